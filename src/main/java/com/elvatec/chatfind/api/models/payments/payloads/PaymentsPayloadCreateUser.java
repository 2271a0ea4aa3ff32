/*
 * Request body describing a new payments user, with business name, email, first and last name,
 * city and description as strings. toString serializes it with a default Gson, which drops any
 * field left null.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadCreateUser implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    /**
     * Fields without the private modifier are package-private, so other classes in this package
     * can set them directly.
     */
    @SerializedName("businessName")
    @Expose
    String businessName;
    @SerializedName("email")
    @Expose
    String email;
    @SerializedName("firstName")
    @Expose
    String firstName;
    @SerializedName("lastName")
    @Expose
    String lastName;
    @SerializedName("city")
    @Expose
    String city;
    @SerializedName("description")
    @Expose
    String description;

    public PaymentsPayloadCreateUser() {
    }

    /**
     * Parameters are assigned in the order businessName, email, firstName, lastName, city,
     * description. Because all six are String, swapping two at a call site still compiles.
     */
    public PaymentsPayloadCreateUser(String businessName, String email, String firstName, String lastName, String city, String description) {
        super();
        this.businessName = businessName;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.description = description;
    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }
}
