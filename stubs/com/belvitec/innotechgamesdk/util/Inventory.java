/*
 * Stand-in for the in-app billing helper's inventory (Inventory), which games ship as source beside
 * the SDK; for running and testing the SDK here. It holds the purchases owned when it was queried.
 */
package com.belvitec.innotechgamesdk.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new LinkedHashMap<>(purchases);
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.itemType.equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
