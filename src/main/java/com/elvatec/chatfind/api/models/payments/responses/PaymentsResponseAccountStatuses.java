/*
 * Maps an account-status JSON object, whose snake_case keys become camelCase fields, onto four
 * Strings. With no accessors or toString, the values are read only through reflection.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResponseAccountStatuses implements Serializable {

    /**
     * A missing key leaves the field null, and a JSON number or boolean arrives as its text.
     */
    @SerializedName("account_review_status")
    @Expose
    private String accountReviewStatus;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("incoming_payments_status")
    @Expose
    private String incomingPaymentsStatus;
    @SerializedName("outgoing_payments_status")
    @Expose
    private String outgoingPaymentsStatus;

}
