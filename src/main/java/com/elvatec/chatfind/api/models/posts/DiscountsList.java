package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One discount a category offers, keyed as SupernovaPost.CategoryDiscount.
 */
public class DiscountsList implements Serializable {
    /**
     * The JSON key is all lowercase, while the Java name is camel case.
     */
    @SerializedName("discountname")
    private String discountName;

    public String getDiscountName() {
        return discountName;
    }
}
