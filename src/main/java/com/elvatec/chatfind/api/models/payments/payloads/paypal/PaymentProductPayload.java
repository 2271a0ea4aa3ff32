/*
 * A line item of a payment. The all-field constructor fills it for sending, and the no-argument
 * one lets Gson create it when reading. There are getters for name, quantity and unit price, but
 * none for amount.
 */
package com.elvatec.chatfind.api.models.payments.payloads.paypal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line item of an invoice: a quantity of a product at a unit price, and the line total.
 */
public class PaymentProductPayload implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("quantity")
    @Expose
    private int quantity;

    /**
     * double, so prices such as 0.10 are kept as binary approximations and written in Java's
     * shortest decimal form.
     */
    @SerializedName("unitprice")
    @Expose
    private double unitprice;

    /**
     * Stored as given: the class never works it out from quantity times unitprice, so getting e.g.
     * 3 × 2.50 = 7.50 right is the caller's job.
     */
    @SerializedName("amount")
    @Expose
    private double amount;

    public PaymentProductPayload() {
    }

    public PaymentProductPayload(String name, int quantity, double unitprice, double amount) {
        this.name = name;
        this.quantity = quantity;
        this.unitprice = unitprice;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitprice() {
        return unitprice;
    }
}
