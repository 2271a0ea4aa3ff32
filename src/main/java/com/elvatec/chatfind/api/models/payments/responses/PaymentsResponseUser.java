/*
 * A read-only wallet user that Gson fills from the payments API, with one getter per field. The
 * user's cards arrive as a list of PaymentsResponseCCDetails, which Gson builds as an ArrayList by
 * default.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A wallet user, with the camelCase keys of PaymentsPayloadCreateUser. wepayState tells whether
 * the user can be paid.
 */
public class PaymentsResponseUser implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("businessName")
    @Expose
    private String businessName;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Kept as the server's text; this class neither parses it nor checks it.
     */
    @SerializedName("wepayState")
    @Expose
    private String wepayState;

    /**
     * Null, not empty, when the key is missing; an empty JSON array gives an empty list, so check
     * for null before iterating.
     */
    @SerializedName("creditCards")
    @Expose
    private List<PaymentsResponseCCDetails> creditCards;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getWepayState() {
        return wepayState;
    }

    /**
     * Returns the list Gson built, not a copy, so changes made through it change this object.
     */
    public List<PaymentsResponseCCDetails> getCreditCards() {
        return creditCards;
    }
}
