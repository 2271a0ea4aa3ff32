/*
 * In-app billing STAND-IN. Google Play billing is a store service that is not rebuilt here: this
 * package answers "unpaid" (no purchase, nothing owned) unless a test sets a purchase through
 * IabHelper.setTestPurchase. Written from the app's own calls only.
 */
package com.elvatec.chatfind.helpers.inappbilling.util;

/**
 * The outcome of a billing operation: a response code (IabHelper.BILLING_RESPONSE_RESULT_OK for
 * success) and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Every other code, including ITEM_UNAVAILABLE and ITEM_NOT_OWNED, counts as a failure.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        // Example: "IabResult: Setup successful. (response 0)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
