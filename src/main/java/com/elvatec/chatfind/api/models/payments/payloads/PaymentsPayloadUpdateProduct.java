/*
 * Request body for updating a product, with the same userId, name and amount strings and JSON keys
 * as the create-product payload.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadUpdateProduct implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("name")
    @Expose
    String name;
    @SerializedName("amount")
    @Expose
    String amount;

    public PaymentsPayloadUpdateProduct() {
    }



    /**
     * Stores the three strings as given, without validation; any argument left null is omitted
     * from the toString JSON.
     */
    public PaymentsPayloadUpdateProduct(String userId, String name, String amount) {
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
