/*
 * Request body for changing a stored card's name and expiry. Its fields go out under snake_case
 * JSON keys, unlike the camelCase keys of the other payment payloads.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadUpdateCardDetails implements Serializable{

    @SerializedName("credit_card_name")
    @Expose
    private String credit_card_name;
    @SerializedName("expiration_month")
    @Expose
    private String expiration_month;
    @SerializedName("expiration_year")
    @Expose
    private String expiration_year;

    public PaymentsPayloadUpdateCardDetails() {
    }

    /**
     * Expiry month and year are kept as the given text, and nothing checks their range, so values
     * such as "13" or "2" pass through unchanged.
     */
    public PaymentsPayloadUpdateCardDetails(String credit_card_name, String expiration_month, String expiration_year) {
        this.credit_card_name = credit_card_name;
        this.expiration_month = expiration_month;
        this.expiration_year = expiration_year;
    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }

}
