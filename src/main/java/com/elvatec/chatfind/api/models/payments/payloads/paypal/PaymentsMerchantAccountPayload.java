/*
 * Bundles a merchant account type, two custom arguments and a client metadata id for sending as
 * JSON. The class has no accessors, so outside its package the values can be given only through
 * the four-argument constructor and read only through serialization.
 */
package com.elvatec.chatfind.api.models.payments.payloads.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsMerchantAccountPayload implements Serializable {

    @SerializedName("merchantaccounttype")
    @Expose
    private String merchantaccounttype;

    @SerializedName("customarg")
    @Expose
    String customarg;

    @SerializedName("customarg2")
    @Expose
    String customarg2;

    @SerializedName("clientmetadataid")
    @Expose
    String clientmetadataid;

    /**
     * Leaves all four fields null, so a default Gson prints this object as {}.
     */
    public PaymentsMerchantAccountPayload() {
    }

    public PaymentsMerchantAccountPayload(String merchantaccounttype, String customarg, String customarg2, String clientmetadataid) {
        this.merchantaccounttype = merchantaccounttype;
        this.customarg = customarg;
        this.customarg2 = customarg2;
        this.clientmetadataid = clientmetadataid;
    }

    @Override
    public String toString() {
        // A fresh Gson writes only the non-null fields, under the annotated keys.
        return new Gson().toJson(this);
    }
}
