package com.elvatec.chatfind.api.models.payments.responses.generic;

import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the payments API that carries an invoice. status is "ok" on success; otherwise error
 * tells why.
 */
public class PaymentsInvoiceBaseResponse {

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Null when the reply carries no "data". Check status for "ok" before reading it.
     */
    @SerializedName("data")
    @Expose
    private PaymentsResponseInvoice data;

    @SerializedName("error")
    @Expose
    private String error;

    public String getStatus() {
        return status;
    }

    public PaymentsResponseInvoice getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
