/*
 * Request body carrying seven profile fields for updating a payments user: state, city,
 * description, business name, first and last name, and email. toString uses a default Gson, which
 * drops null fields, so an instance filled with only some values prints only those keys.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadUpdateUser implements Serializable {


    @SerializedName("state")
    @Expose
    String state;
    @SerializedName("city")
    @Expose
    String city;
    @SerializedName("description")
    @Expose
    String description;
    @SerializedName("businessName")
    @Expose
    String businessName;
    @SerializedName("firstName")
    @Expose
    String firstName;
    @SerializedName("lastName")
    @Expose
    String lastName;
    @SerializedName("email")
    @Expose
    String email;


    /**
     * Leaves every field null. The fields are package-private, so code in this package can then
     * set just the ones it needs.
     */
    public PaymentsPayloadUpdateUser() {
    }

    /**
     * Arguments are stored in the order state, city, description, businessName, firstName,
     * lastName, email; swapping two strings here compiles without error.
     */
    public PaymentsPayloadUpdateUser(String state, String city,
                                     String description, String businessName,
                                     String firstName, String lastName, String email) {
        super();
        this.state = state;
        this.city = city;
        this.description = description;
        this.businessName = businessName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;


    }

    @Override
    public java.lang.String toString() {
        // A new Gson is built per call. For example, an instance with only city set to "Austin"
        // prints {"city":"Austin"}.
        return new Gson().toJson(this);
    }
}
