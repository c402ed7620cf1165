/*
 * Stand-in for the in-app billing helper's purchase (Purchase), which games ship as source beside
 * the SDK; for running and testing the SDK here. It reads orderId, productId and developerPayload
 * from the purchase JSON.
 */
package com.belvitec.innotechgamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    /**
     * @throws IllegalArgumentException when jsonPurchaseInfo is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        try {
            JSONObject json = new JSONObject(jsonPurchaseInfo);
            this.orderId = json.optString("orderId");
            this.sku = json.optString("productId");
            this.developerPayload = json.optString("developerPayload");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Purchase data is not JSON: " + jsonPurchaseInfo, e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
