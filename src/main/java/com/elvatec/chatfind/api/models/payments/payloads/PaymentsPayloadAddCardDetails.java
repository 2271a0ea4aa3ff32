/*
 * Bundles a user id, card info and billing address into one request body. toString serializes it
 * with Gson, writing ccInfo and address as nested JSON objects under "ccInfo" and "address".
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadAddCardDetails implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("ccInfo")
    @Expose
    private PaymentPayloadCardInfo ccInfo;
    @SerializedName("address")
    @Expose
    private PaymentPayloadCardAddress address;

    public PaymentsPayloadAddCardDetails() {
    }

    /**
     * Stores the given references unchanged; a null argument makes Gson leave that key out of the
     * toString output.
     */
    public PaymentsPayloadAddCardDetails(String userId, PaymentPayloadCardInfo ccInfo, PaymentPayloadCardAddress address) {

        this.userId = userId;
        this.ccInfo = ccInfo;
        this.address = address;
    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }

}
