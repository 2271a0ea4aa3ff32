package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How a payment was made: its type and, for a card payment, the card.
 */
public class PaymentsResponsePayPaymentMethod implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Null unless the reply carries "credit_card", so check it before reading its id.
     */
    @SerializedName("credit_card")
    @Expose
    private CreditCard creditCard;

    public String getType() {
        return type;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * The card a payment was made with.
     */
    public static class CreditCard implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;

        public String getId() {
            return id;
        }
    }
}
