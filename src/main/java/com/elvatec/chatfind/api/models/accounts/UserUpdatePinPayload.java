/*
 * Carries a double array under the JSON key pin, with toString giving that JSON; a null pin is
 * left out, giving {}.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserUpdatePinPayload implements Serializable {

    @SerializedName("pin")
    private double [] pin;

    public UserUpdatePinPayload() {

    }

    public double[] getPin() {
        return pin;
    }

    public void setPin(double[] pin) {
        this.pin = pin;
    }

    @Override
    public String toString() {
        Gson g = new Gson();
        return g.toJson(this).toString() ;
    }
}
