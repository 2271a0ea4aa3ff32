/*
 * Shipping choice with a cost in USD and a type, both kept as strings and mapped by Gson.
 */
package com.elvatec.chatfind.api.models.product;

import com.google.gson.annotations.SerializedName;

public class ShippingOption {

    @SerializedName("amountinusd")
    String amountinusd;

    @SerializedName("type")
    String type;

    public String getAmountinusd() {
        return amountinusd;
    }

    public void setAmountinusd(String amountinusd) {
        this.amountinusd = amountinusd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This is the only constructor; Gson can still build instances from JSON without calling it.
     */
    public ShippingOption(String amountinusd, String type) {
        this.amountinusd = amountinusd;
        this.type = type;
    }
}
