/*
 * Carries the four parts of a billing address, fixed in the constructor, with no getters or
 * setters, so Gson is the only reader when the card request is written. @Expose only matters to a
 * Gson built with excludeFieldsWithoutExposeAnnotation.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Billing address of a card that is added to a wallet.
 */
public class PaymentPayloadCardAddress implements Serializable {

    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;

    /**
     * All four parts are set at once; any of them may be null.
     */
    public PaymentPayloadCardAddress(String street, String city, String state, String zip) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }
}
