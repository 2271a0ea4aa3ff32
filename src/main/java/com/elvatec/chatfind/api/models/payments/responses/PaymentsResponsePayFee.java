/*
 * Carries the fee breakdown of a payment response (app fee, processing fee and fee payer), each
 * bound by Gson annotations to the JSON keys app_fee, processing_fee and fee_payer, and prints it
 * back as JSON through toString.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResponsePayFee implements Serializable {

    /**
     * Amounts are held as text, so a caller must parse them before doing any arithmetic.
     */
    @Expose @SerializedName("app_fee") private String appFee;

    public String getAppFee() {
        return appFee;
    }

    public void setAppFee(String appFee) {
        this.appFee = appFee;
    }


    @Expose @SerializedName("processing_fee") private String processingFee;

    public String getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(String processingFee) {
        this.processingFee = processingFee;
    }


    @Expose @SerializedName("fee_payer") private String feePayer;

    public String getFeePayer() {
        return feePayer;
    }

    public void setFeePayer(String feePayer) {
        this.feePayer = feePayer;
    }


    @Override
    public String toString() {

        return new Gson().toJson(this);
    }


}
