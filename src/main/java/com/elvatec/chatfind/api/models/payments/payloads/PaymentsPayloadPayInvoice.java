/*
 * Request body for paying an invoice, identifying the invoice, the paying user and the card by id
 * strings; toString writes it as JSON.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadPayInvoice implements Serializable {

    @SerializedName("invoiceId")
    @Expose
    private String invoiceId;
    /**
     * The field is named userid but is written to JSON as "userId"; the constructor's second
     * argument fills it.
     */
    @SerializedName("userId")
    @Expose
    private String userid;
    @SerializedName("ccId")
    @Expose
    private String ccId;

    /**
     * Leaves all three ids null, so Gson prints this object as {}.
     */
    public PaymentsPayloadPayInvoice() {

    }



    public PaymentsPayloadPayInvoice(String invoiceId, String userid, String ccId) {
        this.invoiceId = invoiceId;
        this.userid = userid;
        this.ccId = ccId;
    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }


}
