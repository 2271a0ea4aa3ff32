/*
 * A read-only card record that Gson fills from the payments API. It has getters only and no
 * constructor, so any field whose key is missing from the reply stays null. The expiry month and
 * year come as text.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A credit card of a wallet user. Only the last four digits of the number are given.
 */
public class PaymentsResponseCCDetails implements Serializable {

    @SerializedName("creditCardId")
    @Expose
    private String creditCardId;

    @SerializedName("creditCardName")
    @Expose
    private String creditCardName;

    /**
     * Only these digits reach the app; the full card number has no field here.
     */
    @SerializedName("lastFour")
    @Expose
    private String lastFour;

    /**
     * Text, not int, so leading zeros such as "07" survive; parse it before comparing dates.
     */
    @SerializedName("expMonth")
    @Expose
    private String expMonth;

    @SerializedName("expYear")
    @Expose
    private String expYear;

    /**
     * inputSource and state are kept exactly as the server sends them; no value is checked here.
     */
    @SerializedName("inputSource")
    @Expose
    private String inputSource;

    @SerializedName("state")
    @Expose
    private String state;

    public String getCreditCardId() {
        return creditCardId;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getInputSource() {
        return inputSource;
    }

    public String getState() {
        return state;
    }
}
