/*
 * A read-only payer record from a payment reply, filled by Gson. The address is a nested object
 * whose fields have no getters, so HomeAddress.toString, which writes it back out as JSON, is the
 * only way to read it.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The person who paid, with their home address.
 */
public class PaymentsResponsePayPayer implements Serializable {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Null when the reply has no home_address key.
     */
    @SerializedName("home_address")
    @Expose
    private HomeAddress homeAddress;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public HomeAddress getHomeAddress() {
        return homeAddress;
    }

    /**
     * A payer's address; toString gives its JSON.
     */
    public static class HomeAddress implements Serializable {

        /**
         * address1 is the only street field; the class has no second address line.
         */
        @SerializedName("address1")
        @Expose
        private String address1;

        @SerializedName("city")
        @Expose
        private String city;

        @SerializedName("state")
        @Expose
        private String state;

        @SerializedName("zip")
        @Expose
        private String zip;

        @SerializedName("country")
        @Expose
        private String country;

        @Override
        public String toString() {
            // A new Gson with default settings: it ignores @Expose and leaves nulls out, so an
            // address with only a city set prints as {"city":"Cape Town"}.
            return new Gson().toJson(this);
        }
    }
}
