/*
 * The product of a post: its SKU and an array of type variations, each with a price, a stock count
 * and a description. Both levels have no-argument constructors and setters, so the client can
 * build one field by field before Gson writes it. They also have getters for reading one Gson has
 * parsed.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The product a post sells, with its type variations (price and stock), keyed as
 * SupernovaPost.Product.
 */
public class PostProduct implements Serializable {
    @SerializedName("customproductsku")
    private String customproductsku;
    /**
     * The setter keeps the caller's array itself and the getter returns that same array, so
     * editing it changes this product.
     */
    @SerializedName("typevariations")
    private PostProductTypeVariation[] typevariations;

    public PostProduct() {
    }

    public String getCustomproductsku() {
        return customproductsku;
    }

    public void setCustomproductsku(String customproductsku) {
        this.customproductsku = customproductsku;
    }

    public PostProductTypeVariation[] getTypevariations() {
        return typevariations;
    }

    public void setTypevariations(PostProductTypeVariation[] typevariations) {
        this.typevariations = typevariations;
    }

    /**
     * One variation of the product, keyed as SupernovaPost.TypeVariation.
     */
    public static class PostProductTypeVariation implements Serializable {
        /**
         * The price as text, e.g. "19.99"; nothing here checks that it parses as a number.
         */
        @SerializedName("amountinusd")
        private String amountinusd;
        /**
         * A primitive long, so an unset stock is written as 0 rather than left out.
         */
        @SerializedName("stockquantity")
        private long stockquantity;
        @SerializedName("description")
        private String description;

        public PostProductTypeVariation() {
        }

        public String getAmountinusd() {
            return amountinusd;
        }

        public void setAmountinusd(String amountinusd) {
            this.amountinusd = amountinusd;
        }

        public long getStockquantity() {
            return stockquantity;
        }

        public void setStockquantity(long stockquantity) {
            this.stockquantity = stockquantity;
        }

        /**
         * description can be set but this class gives no getter for it.
         */
        public void setDescription(String description) {
            this.description = description;
        }
    }
}
