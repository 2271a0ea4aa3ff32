/*
 * Wraps the array of payment merchant accounts under the JSON key paymentaccounts, with toString
 * rendering it back as JSON.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;

import java.io.Serializable;

public class People implements Serializable {

    /**
     * Expose only takes effect with a Gson built to exclude unannotated fields; the plain new
     * Gson() in toString ignores it.
     */
    @SerializedName("paymentaccounts")
    @Expose
    PaymentsMerchantAccount[] paymentaccounts;

    public People(PaymentsMerchantAccount[] paymentaccounts) {
        this.paymentaccounts = paymentaccounts;
    }


    public PaymentsMerchantAccount[] getPaymentaccounts() {
        return paymentaccounts;
    }

    public void setPaymentaccounts(PaymentsMerchantAccount[] paymentaccounts) {
        this.paymentaccounts = paymentaccounts;
    }

    @Override
    public String toString() {
        Gson g = new Gson();
        return g.toJson(this).toString() ;
    }
}
