/*
 * In-app billing STAND-IN. Google Play billing is a store service that is not rebuilt here: this
 * package answers "unpaid" (no purchase, nothing owned) unless a test sets a purchase through
 * IabHelper.setTestPurchase. Written from the app's own calls only.
 */
package com.elvatec.chatfind.helpers.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of one SKU: its state (0 purchased, 1 cancelled, 2 refunded) and the developer
 * payload given when the purchase flow started. toString gives the purchase as JSON, which the
 * app sends to its server as the payment response.
 */
public class Purchase {

    private final String mSku;
    private final int mPurchaseState;
    private final String mDeveloperPayload;

    /**
     * The state is stored as given, with no check that it is 0, 1 or 2.
     */
    public Purchase(String sku, int purchaseState, String developerPayload) {
        mSku = sku;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        try {
            // With org.json, a null SKU or payload removes that key, so it is simply absent from
            // the JSON.
            return new JSONObject()
                    .put("productId", mSku)
                    .put("purchaseState", mPurchaseState)
                    .put("developerPayload", mDeveloperPayload)
                    .toString();
        } catch (JSONException e) {
            // Only reached if building the JSON fails. The result is then a plain label, not JSON.
            return "Purchase: " + mSku;
        }
    }
}
