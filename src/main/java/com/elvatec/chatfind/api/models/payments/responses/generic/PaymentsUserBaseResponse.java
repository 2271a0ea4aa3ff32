package com.elvatec.chatfind.api.models.payments.responses.generic;

import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the payments API that carries a wallet user. status is "ok" on success; otherwise error
 * tells why.
 */
public class PaymentsUserBaseResponse {

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Null when the reply carries no "data". Check status for "ok" before reading it.
     */
    @SerializedName("data")
    @Expose
    private PaymentsResponseUser data;

    @SerializedName("error")
    @Expose
    private String error;

    public String getStatus() {
        return status;
    }

    public PaymentsResponseUser getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
