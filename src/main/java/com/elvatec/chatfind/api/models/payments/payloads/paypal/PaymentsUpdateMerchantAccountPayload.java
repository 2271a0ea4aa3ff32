/*
 * Describes the payor side of an invoice for sending as JSON: invoice id, account type, avatar,
 * name, user id and a nested merchant-account object. It has an empty constructor and a
 * six-argument one, no accessors, and a toString that emits JSON through Gson.
 */
package com.elvatec.chatfind.api.models.payments.payloads.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;

import java.io.Serializable;

public class PaymentsUpdateMerchantAccountPayload implements Serializable {

    @SerializedName("invoiceid")
    @Expose
    private String invoiceid;

    @SerializedName("payoraccounttype")
    @Expose
    private String payoraccounttype;

    @SerializedName("payoravatar")
    @Expose
    String payoravatar;

    /**
     * Serialized as a nested JSON object built from the fields of PaymentsMerchantAccount.
     */
    @SerializedName("payormerchantaccount")
    @Expose
    PaymentsMerchantAccount payormerchantaccount;

    @SerializedName("payorname")
    @Expose
    String payorname;

    @SerializedName("payoruserid")
    @Expose
    String payoruserid;

    /**
     * Leaves every field null, so the default Gson output is {} until fields are assigned from
     * within the package.
     */
    public PaymentsUpdateMerchantAccountPayload() {
    }

    public PaymentsUpdateMerchantAccountPayload(String invoiceid, String payoraccounttype, String payoravatar, PaymentsMerchantAccount payormerchantaccount, String payorname, String payoruserid) {
        this.invoiceid = invoiceid;
        this.payoraccounttype = payoraccounttype;
        this.payoravatar = payoravatar;
        this.payormerchantaccount = payormerchantaccount;
        this.payorname = payorname;
        this.payoruserid = payoruserid;
    }

    @Override
    public String toString() {
        // Fields left null, such as the merchant account after the empty constructor, are omitted
        // from this JSON.
        return new Gson().toJson(this);
    }
}
