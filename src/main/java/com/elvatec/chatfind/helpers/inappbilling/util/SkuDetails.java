/*
 * In-app billing STAND-IN. Google Play billing is a store service that is not rebuilt here: this
 * package answers "unpaid" (no purchase, nothing owned) unless a test sets a purchase through
 * IabHelper.setTestPurchase. Written from the app's own calls only.
 */
package com.elvatec.chatfind.helpers.inappbilling.util;

/**
 * A product on sale: its SKU, title, description, display price and the price in micro-units of
 * its currency (e.g. 990000 for 0.99).
 */
public class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    /**
     * Display text only. Use mPriceAmountMicros and mPriceCurrencyCode for arithmetic.
     */
    private final String mPrice;
    /**
     * The amount times 1,000,000, e.g. 4990000 for 4.99. It is kept as a long, so prices carry no
     * floating-point rounding.
     */
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String sku, String title, String description, String price, long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
