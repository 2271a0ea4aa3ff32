/*
 * In-app billing STAND-IN. Google Play billing is a store service that is not rebuilt here: this
 * package answers "unpaid" (no purchase, nothing owned) unless a test sets a purchase through
 * IabHelper.setTestPurchase. Written from the app's own calls only.
 */
package com.elvatec.chatfind.helpers.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper. It talks to no store: setup succeeds, an inventory
 * query lists no products, and a purchase flow fails with "item unavailable", so nothing is ever
 * bought or owned. Only a test can change that, through the two static test hooks below, which
 * nothing in the app calls.
 *
 * As with a real store, a purchase flow opens the store's purchase screen for a result
 * (ACTION_PURCHASE, which no app on the device handles) and the outcome reaches the purchase
 * listener only when the host passes that activity result to handleActivityResult. Other results
 * are delivered later on the main thread, and starting a second operation before the first has
 * delivered its result throws IabAsyncInProgressException.
 */
public class IabHelper {

    /**
     * These are the response codes carried in IabResult. Only 0 counts as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** The stand-in store's purchase screen, with the SKU in EXTRA_SKU. */
    public static final String ACTION_PURCHASE = "com.elvatec.chatfind.helpers.inappbilling.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    // Set only by the test hooks.
    private static Purchase sTestPurchase;
    /**
     * Guarded by IabHelper.class, like sTestPurchase. Instance methods lock the class when reading
     * them.
     */
    private static final List<SkuDetails> sTestSkuDetails = new ArrayList<>();

    /**
     * Every result is posted here, so listeners run on the main thread and never inside the call
     * that started the operation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set when disposal is asked for while an operation is pending; deliver completes the
     * disposal.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Non-null until the pending operation delivers its result. A purchase flow keeps it until
     * handleActivityResult gets the matching result, and until then every other operation throws.
     */
    private String mAsyncOperation = null;

    // The purchase flow waiting for the purchase screen's result.
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an operation starts while another one has not delivered its result yet.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * TEST HOOK: the purchase the stand-in store completes for its SKU, or null (the default) for
     * none. Only a test calls this.
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        sTestPurchase = purchase;
    }

    /**
     * TEST HOOK: the products the stand-in store lists in an inventory query (none by default).
     * Only a test calls this.
     */
    public static synchronized void setTestSkuDetails(SkuDetails... details) {
        // Replaces the whole list. Calling with no arguments empties it.
        sTestSkuDetails.clear();
        for (SkuDetails d : details) {
            sTestSkuDetails.add(d);
        }
    }

    /**
     * The public key would verify the store's signatures; the stand-in store signs nothing.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        mSetupDone = true;
        // Setup is marked done before the listener is told, and it never takes the in-progress
        // slot, so it can be repeated.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * Lists the details of the products the store has among the given SKUs; the stand-in store
     * has none unless a test set them.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Checks run before startAsync, so a helper that is not set up throws
        // IllegalStateException without taking the slot.
        checkSetupDone("queryInventory");
        startAsync("refresh inventory");
        // Built now, under the lock, so a test hook called before delivery does not change this
        // result.
        final Inventory inventory = new Inventory();
        // The inventory only ever gets SKU details of the listed item SKUs. Subscriptions and
        // purchases are never added.
        if (querySkuDetails && moreItemSkus != null) {
            synchronized (IabHelper.class) {
                for (SkuDetails details : sTestSkuDetails) {
                    if (moreItemSkus.contains(details.getSku())) {
                        inventory.addSkuDetails(details);
                    }
                }
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /**
     * Buys the SKU: opens the store's purchase screen for a result with the request code; the
     * outcome comes through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        startAsync("launchPurchaseFlow");
        // Only one flow is remembered. A result with another request code is left to the caller.
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /**
     * Consumes a bought item so it can be bought again; only the test purchase is owned, and
     * consuming it clears it.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        startAsync("consume");
        final IabResult result;
        synchronized (IabHelper.class) {
            // Compares identity, not equality, so only the exact object set by setTestPurchase is
            // owned.
            if (purchase != null && purchase == sTestPurchase) {
                sTestPurchase = null;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Takes the result of the purchase screen (the request code of the purchase flow in progress)
     * and tells the purchase listener; false for any other result. The stand-in store completes
     * only the purchase a test set for the SKU, once the screen answers RESULT_OK; otherwise the
     * item is unavailable and the purchase is null.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase result is handled once. The listener is cleared before delivery, so a
        // repeated result returns false.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        final Purchase purchase;
        synchronized (IabHelper.class) {
            // Succeeds only with RESULT_OK and a test purchase for the same SKU. The purchase
            // stays owned until it is consumed.
            purchase = (resultCode == Activity.RESULT_OK && sTestPurchase != null && sTestPurchase.getSku().equals(mPurchasingSku)) ? sTestPurchase : null;
        }
        final IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item is not available for purchase: " + mPurchasingSku);
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
        return true;
    }

    /**
     * Disposes of the helper now, or once the operation in progress has delivered its result.
     */
    public synchronized void disposeWhenFinished() {
        // While an operation is pending, the helper stays usable until that operation delivers;
        // deliver then disposes of it before the callback runs.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
        } else {
            // Later calls fail in checkNotDisposed before the setup check is reached.
            mDisposed = true;
            mSetupDone = false;
        }
    }

    /**
     * Synchronized with deliver, so claiming the slot cannot interleave with a delivery freeing
     * it.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void deliver(final Runnable callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The slot is freed before the callback runs, so a listener may start the next
                // operation from inside its callback.
                synchronized (IabHelper.this) {
                    mAsyncOperation = null;
                    // A disposal asked for during the operation takes effect here. The callback
                    // still runs, but any further operation throws.
                    if (mDisposeAfterAsync) {
                        mDisposeAfterAsync = false;
                        mDisposed = true;
                        mSetupDone = false;
                    }
                }
                callback.run();
            }
        });
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }
}
