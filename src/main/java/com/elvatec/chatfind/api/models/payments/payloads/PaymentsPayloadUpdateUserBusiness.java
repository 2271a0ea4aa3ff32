/*
 * Request body carrying only a business name; toString writes it as {"businessName":"..."}, or as
 * {} when the name is null.
 */
package com.elvatec.chatfind.api.models.payments.payloads;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsPayloadUpdateUserBusiness implements Serializable {


    @SerializedName("businessName")
    @Expose
    String businessName;


    public PaymentsPayloadUpdateUserBusiness() {
    }

    /**
     * Stores the name as given; an empty string is still written out, whereas null drops the key.
     */
    public PaymentsPayloadUpdateUserBusiness(String businessName) {
        super();
        this.businessName = businessName;


    }

    @Override
    public java.lang.String toString() {
        return new Gson().toJson(this);
    }
}
