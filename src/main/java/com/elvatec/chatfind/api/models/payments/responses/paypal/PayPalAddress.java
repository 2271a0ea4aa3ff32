/*
 * Holds a country code, a street line and a zip, bound to JSON by Gson, and renders them as one
 * display line through toAddress.
 */
package com.elvatec.chatfind.api.models.payments.responses.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mukesh.countrypicker.Country;

import java.io.Serializable;

public class PayPalAddress implements Serializable {


    @Expose @SerializedName("country")
    String country;
    @Expose @SerializedName("street1")
    String street1;
    @Expose @SerializedName("zip")
    String zip;

    public PayPalAddress(){
        this.country = "";
        this.street1 = "";
        this.zip = "";
    }

    public PayPalAddress(String address){
        this.street1 = address;
        this.country = "";
        this.zip = "";

    }

    /**
     * Stores only country, street1 and zip and drops the other four arguments; a null zip or
     * country passed here makes toAddress throw.
     */
    public PayPalAddress(String city,
                             String country,
                             String line1,
                             String street1,
                             String line2,
                             String phone,
                             String zip){
        this.country = country;
        this.street1 = street1;
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet1() {
        return street1;
    }

    public String getZip() {
        return zip;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Skips empty parts: street1 "Main St 5", zip "1000" and country "" give "Main St 5 1000"; a
     * non-empty country is read as an ISO code and replaced by its name.
     */
    public String toAddress(){
        return street1 + ((zip.length()>0)?(" " + zip):"") + ((country.length()>0)?(" " +Country.getCountryByISO(country)
                .getName()):"");
    }

}
