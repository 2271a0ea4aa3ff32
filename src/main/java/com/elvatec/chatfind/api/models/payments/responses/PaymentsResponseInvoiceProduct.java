/*
 * A read-only invoice line that Gson fills from the payments API. Amount and quantity stay text,
 * so callers parse them, e.g. Double.parseDouble("2.50").
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product line of an invoice. Amount and quantity are text, like the invoice's amounts.
 */
public class PaymentsResponseInvoiceProduct implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Not validated here; an empty or non-numeric value makes Double.parseDouble throw
     * NumberFormatException.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("quantity")
    @Expose
    private String quantity;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getQuantity() {
        return quantity;
    }
}
