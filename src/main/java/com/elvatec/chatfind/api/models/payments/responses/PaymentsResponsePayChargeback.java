/*
 * Holds the chargeback part of a payment: the amount charged back and a dispute URI. Both are
 * Strings read from snake_case JSON keys, and the class has getters, setters and a Gson-based
 * toString.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResponsePayChargeback implements Serializable {
    /**
     * The amount is kept as text, so a JSON number 15 is stored as "15".
     */
    @SerializedName("amount_charged_back")
    @Expose
    private String amountChargedBack;

    @SerializedName("dispute_uri")
    @Expose
    private String disputeUri;

    public String getAmountChargedBack() {
        return amountChargedBack;
    }

    public void setAmountChargedBack(String amountChargedBack) {
        this.amountChargedBack = amountChargedBack;
    }

    public String getDisputeUri() {
        return disputeUri;
    }

    public void setDisputeUri(String disputeUri) {
        this.disputeUri = disputeUri;
    }

    @Override
    public String toString() {
        // Null fields, such as a missing dispute_uri, are omitted, so an empty chargeback prints
        // as {}.
        return new Gson().toJson(this);
    }
}
