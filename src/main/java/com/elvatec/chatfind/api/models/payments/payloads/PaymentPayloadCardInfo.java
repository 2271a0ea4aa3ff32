/*
 * Holds a card number, CVV and expiry month and year as strings for a payments request. It has no
 * getters or toString, so its fields are read only through reflection, as when
 * PaymentsPayloadAddCardDetails serializes it under "ccInfo".
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentPayloadCardInfo {

    @SerializedName("ccNumber")
    @Expose
    private String ccNumber;
    @SerializedName("cvv")
    @Expose
    private String cvv;
    @SerializedName("expMonth")
    @Expose
    private String expMonth;
    @SerializedName("expYear")
    @Expose
    private String expYear;

    /**
     * Leaves all four fields null, and Gson then writes this object as {}.
     */
    public PaymentPayloadCardInfo() {
    }

    public PaymentPayloadCardInfo(String ccNumber, String cvv, String expMonth, String expYear) {
        super();
        this.ccNumber = ccNumber;
        this.cvv = cvv;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

}
