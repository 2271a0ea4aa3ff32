/*
 * Describes one invoice line as a product id and a quantity, both strings. It can be built from
 * plain values or from a JSONObject row.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsPayloadCreateInvoiceProduct implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("quantity")
    @Expose
    private String quantity;

    public PaymentsPayloadCreateInvoiceProduct() {
    }

    public PaymentsPayloadCreateInvoiceProduct(String id, String quantity) {
        super();
        this.id = id;
        this.quantity = quantity;
    }

    public PaymentsPayloadCreateInvoiceProduct(JSONObject obj) throws JSONException {

        // Copies two differently named keys into id and quantity; get throws JSONException if
        // either key is missing. Non-string values are converted with toString, so
        // {"productdetails_thirdpartyid":"p9","invoiceitems_quantity":2} gives id "p9" and
        // quantity "2".
        this.id = obj.get("productdetails_thirdpartyid").toString();
        this.quantity = obj.get("invoiceitems_quantity").toString();

    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }

}
