/*
 * Works out whether an invoice linked to a chat message is paid, and refreshes that status in the
 * background. checkforPaidInvoiceMessage first looks in a memory cache keyed by message id. On a
 * miss it hands the lookup to a private Looper thread, which checks the local content provider. If
 * no paid row is found there, it asks the payments service through Retrofit. A paid reply is
 * written back to the invoice and payment tables on the same worker thread. Each result is cached
 * and, when it differs from the status the caller passed, reported through PaymentStatusCallback
 * on the thread that built the loader.
 */
package com.elvatec.chatfind.loaders.payments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AsyncInvoicePaidLoader {

    private final Context mContext;

    private final String mDefaultPAIDText;

    private final String mDefaultPENDINGText;

    /**
     * Maps a message id to its last computed status, "paid" or "pending". Soft references let the
     * garbage collector drop entries under memory pressure. A cleared entry reads as a miss and is
     * computed again.
     */
    private final HashMap<String, SoftReference<String>> mInvoicePaidCache;

    private static final int INVOICEPAIDCACHE_INITIAL_CAPACITY = 500;

    /**
     * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the loader. Cache writes and callbacks run on that thread.
     */
    private final Handler mHandler;

    private final BackgroundReadLoader mBackgroundReadLoader;

    public AsyncInvoicePaidLoader(Context context) {
        mContext = context;
        mDefaultPAIDText="1";
        mDefaultPENDINGText="0";
        mInvoicePaidCache = new HashMap<String, SoftReference<String>>(
                INVOICEPAIDCACHE_INITIAL_CAPACITY);
        mHandler = new Handler();
        mBackgroundReadLoader = new BackgroundReadLoader();
        mBackgroundReadLoader.start();
        // The worker makes its handler on its own thread; wait for it, so that a lookup made
        // right after construction can be posted.
        synchronized (mBackgroundReadLoader) {
            while (mBackgroundReadLoader.mHandler == null) {
                try {
                    mBackgroundReadLoader.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the background thread. It returns "paid" for an empty id, when the passed status is
     * already "paid" or when the local query finds a paid row. Every other path returns "pending".
     */
    String markaspaidInvoiceMessageText(String id, String paymentstatus, String invoiceId) {

        if(TextUtils.isEmpty(id)) return "paid";

        if(!TextUtils.isEmpty(paymentstatus)&&paymentstatus.equalsIgnoreCase("paid")) return "paid";
        Cursor mCursor =null;
        String status = "pending";
        try {
            mCursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_WITHINVOICE_CONTENT_URI, null,
                    "chatmessages_invoiceid= ? and invoicedetails_paymentstatus = ?", new String[] {invoiceId, "paid"}, null);

            // With no local paid row, a remote check starts. It may mark the invoice paid in the
            // provider later, but this call still returns "pending" and never updates the cache or
            // the callback.
            if (!mCursor.moveToFirst()) {
                checkInvoicePaymentStatus(invoiceId);
            } else {
                status = "paid";
            }
        } catch (Exception e) {
            // A failing query yields "pending".
            return "pending";
        }
        try{
            mCursor.close();
        }catch(Exception e){
            //eat the exception for now
        }
        return status;
    }

    /**
     * Returns the cached status when one is still held. Otherwise it schedules a lookup and
     * returns the caller's own paymentstatus unchanged, so the caller shows that value until
     * paidLoaded fires for this id.
     */
    public String checkforPaidInvoiceMessage(final String id, final String paymentstatus, final String invoiceid, final PaymentStatusCallback textCallback) {
        String value = null;
        final SoftReference<String> valueReference = mInvoicePaidCache.get(id);

        if (valueReference != null) {
            value = valueReference.get();
        }

        if (value != null) {
            Log.d("cached inv pay status", value.toString());
            return value;
        } else {
            // Posting at the front of the queue means the newest request runs before lookups
            // already waiting on the worker.
            mBackgroundReadLoader.mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {

                    final String paid = markaspaidInvoiceMessageText(id,paymentstatus,invoiceid);
                    // The worker hands its result back to the constructing thread, so the cache
                    // map is written and the callback runs there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInvoicePaidCache.put(id, new SoftReference<String>(paid));
                            // Notify only if the status differs from the one passed in
                            if(TextUtils.isEmpty(paymentstatus)){
                                textCallback.paidLoaded(id);
                            }else if (!paymentstatus.equalsIgnoreCase(paid)) {
                                textCallback.paidLoaded(id);
                            }
                        }
                    });
                }
            });
        }
        return paymentstatus;
    }


    public interface PaymentStatusCallback {

        public void paidLoaded(String id);
    }

    /**
     * Worker thread with its own Looper. mHandler is assigned only after run() has started; the
     * constructor of the loader waits for it.
     */
    private static class BackgroundReadLoader extends Thread {
        public Handler mHandler;

        public BackgroundReadLoader() {
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                mHandler = new Handler();
                notifyAll();
            }
            Looper.loop();
        }
    }

    /**
     * Fetches the invoice from the payments API with an asynchronous Retrofit call. Only a
     * successful reply whose status is "ok", whose invoice counts as paid and which carries
     * payment details leads to a database write. Error replies and network failures are only
     * logged.
     */
    private void checkInvoicePaymentStatus(String invoiceId){
        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        Call<PaymentsInvoiceBaseResponse> call = service.searchinvoice(invoiceId);
        call.enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                if (response.isSuccessful()) {
                    PaymentsInvoiceBaseResponse baseResponse = response.body();
                    String status = baseResponse.getStatus();
                    if (status.equalsIgnoreCase("ok")) {
                        final PaymentsResponseInvoice invoiceDetails = baseResponse.getData();
                        final PaymentsResponsePay paymentDetails = invoiceDetails.getPayment();

                        // Retrofit on Android delivers callbacks on the main thread, so the
                        // database writes are moved onto the worker thread.
                        mBackgroundReadLoader.mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //first update the invoice table
                                    final String paid = invoiceDetails.getIsPaid();
                                    // The is-paid flag is accepted as "1", "paid" or "true", in
                                    // any letter case. Any other value, or an empty one, leaves
                                    // the database untouched.
                                    if (!TextUtils.isEmpty(paid) && (paid.equalsIgnoreCase("1")||paid.equalsIgnoreCase("paid")||paid.equalsIgnoreCase("true"))) {
                                       if(paymentDetails!=null) {
                                            updateInvoice(paymentDetails, invoiceId);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } else {
                    // The error text is built only for logging. It falls back to the
                    // unable-to-connect string resource when the error body gives no message, and
                    // it is neither shown nor returned.
                    PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                    String errormessage=null;
                    try{
                        errormessage = error.getError().toString();
                    }catch (Exception e) {
                        //eat the exception, use default message
                    }
                    if(TextUtils.isEmpty(errormessage)){
                        errormessage = mContext.getString(R.string.payments_unabletoconnect);
                        Log.d("error message", response.toString());
                    }else {
                        Log.d("error message", errormessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Records a paid invoice in two independent steps. First it sets the invoice row's status to
     * "paid", then it inserts a payment-details row. A failure in the first step does not stop the
     * second.
     */
    private void updateInvoice(PaymentsResponsePay paymentDetails, String invoiceId){
        String now = String.valueOf(System.currentTimeMillis());
        // The current time in milliseconds is passed as a string and turned into the app's date
        // format for the payment row.
        now = ChatFindConstants.getFormattedDate(now);

        try {
            ContentValues values = new ContentValues();

            values.put("invoicedetails_paymentstatus", "paid");

            // The invoice row is matched on its third-party id, which is compared with the invoice
            // id used in the API call.
            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, values,
                    "invoicedetails_thirdpartyid=?",

                    new String[]{invoiceId});

        }catch(Exception e){
            //eat the exception
        }
        try {
            ContentValues values = new ContentValues();

            values.put("invoicepaymentdetails_accountid", paymentDetails.getAccountId());
            values.put("invoicepaymentdetails_amount", paymentDetails.getAmount());

            // Each nested getter chain sits in its own try, so a missing sub-object such as no
            // chargeback, fee or payer only leaves that column out instead of dropping the whole
            // row.
            try {
                values.put("invoicepaymentdetails_chargebackamount", paymentDetails.getChargeback().getAmountChargedBack());
            } catch (Exception e) {
                //eat the exception
            }
            values.put("invoicepaymentdetails_chargebackdisputeuri", paymentDetails.getAccountId());
            values.put("invoicepaymentdetails_checkoutid", paymentDetails.getCheckoutId());
            try{
                values.put("invoicepaymentdetails_creditcardid", paymentDetails.getPaymentMethod().getCreditCard().getId());
            }catch(Exception e){
                //eat the exception
            }
            values.put("invoicepaymentdetails_currency", paymentDetails.getCurrency());
            try {
                values.put("invoicepaymentdetails_feeapp", paymentDetails.getFee().getAppFee());
            }catch(Exception e){
                //eat the exception
            }
            try{
                values.put("invoicepaymentdetails_feepayer", paymentDetails.getFee().getFeePayer());
            }catch(Exception e){
                //eat the exception
            }
            values.put("invoicepaymentdetails_date", now);
            try {
                values.put("invoicepaymentdetails_feeprocessing", paymentDetails.getFee().getProcessingFee());
            }catch (Exception e){
                //eat the exception
            }
            values.put("invoicepaymentdetails_gross", paymentDetails.getGross());
            values.put("invoicepaymentdetails_invoiceid", invoiceId);

            try{
                values.put("invoicepaymentdetails_payeraddress", paymentDetails.getPayer().getHomeAddress().toString());
            }catch(Exception e){
                //eat the exception
            }
            try{
                values.put("invoicepaymentdetails_payeremail", paymentDetails.getPayer().getEmail());
            }catch(Exception e){
                //eat the exception
            }
            try{
                values.put("invoicepaymentdetails_payername", paymentDetails.getPayer().getName());
            }catch(Exception e){
                //eat the exception
            }
            try{
                values.put("invoicepaymentdetails_paymentmethod", paymentDetails.getPaymentMethod().getType());
            }catch(Exception e){
                //eat the exception
            }

            values.put("invoicepaymentdetails_shortdescription", paymentDetails.getShortDescription());
            values.put("invoicepaymentdetails_softdescriptor", paymentDetails.getSoftDescriptor());

            values.put("invoicepaymentdetails_state", paymentDetails.getState());
            values.put("invoicepaymentdetails_type", paymentDetails.getType());

            // The insert happens once every available column is filled; an exception from it is
            // printed and swallowed.
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI, values);
        }catch(Exception e){
            e.printStackTrace();
            //eat the exception
        }


    }
}
