/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing), with only the members the
 * app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A purchase as the store reported it. The stand-in store keeps the purchase flow's obfuscated profile
 * id as its developer payload.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final String developerPayload;
    private final boolean acknowledged;

    Purchase(String sku, String orderId, String purchaseToken, String developerPayload, boolean acknowledged) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.acknowledged = acknowledged;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
