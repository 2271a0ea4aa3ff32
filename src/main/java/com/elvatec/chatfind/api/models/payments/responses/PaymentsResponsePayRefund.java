package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Refund details nested in a payment; null when the payment was not refunded.
 */
public class PaymentsResponsePayRefund implements Serializable {

    /**
     * There are no getters; these are filled by Gson and kept only through serialization.
     */
    @SerializedName("amount_refunded")
    @Expose
    private String amountRefunded;

    @SerializedName("refund_reason")
    @Expose
    private String refundReason;
}
