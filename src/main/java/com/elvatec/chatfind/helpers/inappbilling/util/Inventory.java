/*
 * In-app billing STAND-IN. Google Play billing is a store service that is not rebuilt here: this
 * package answers "unpaid" (no purchase, nothing owned) unless a test sets a purchase through
 * IabHelper.setTestPurchase. Written from the app's own calls only.
 */
package com.elvatec.chatfind.helpers.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the details of the products on sale, by SKU.
 */
public class Inventory {

    /**
     * Keyed by SKU, so adding details for a SKU already present replaces the earlier entry.
     */
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public Map<String, SkuDetails> getSkuDetails() {
        // Returns the live map itself, so changes made by a caller show up in this inventory.
        return mSkuMap;
    }
}
