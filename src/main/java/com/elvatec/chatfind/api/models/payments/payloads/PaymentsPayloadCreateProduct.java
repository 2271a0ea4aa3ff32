/*
 * Request body for creating a product for a user, with name and amount kept as strings; toString
 * writes it as JSON through a default Gson.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadCreateProduct implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("name")
    @Expose
    String name;
    /**
     * amount is passed through as text with no parsing, so its format is whatever the caller
     * supplies. name and amount are package-private, so code in this package can assign them
     * directly.
     */
    @SerializedName("amount")
    @Expose
    String amount;

    public PaymentsPayloadCreateProduct() {
    }

    public PaymentsPayloadCreateProduct(String userId, String name, String amount) {
        super();
        this.userId = userId;
        this.name = name;
        this.amount = amount;

    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }
}
