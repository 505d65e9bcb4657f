/*
 * Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing), with only the members the
 * app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * The stand-in store answers product queries with SkuDetails only, so no ProductDetails is ever made.
 */
public final class ProductDetails {
    private String description;
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails() {
    }

    public String getDescription() {
        return description;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private PricingPhases pricingPhases;

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
    }
}
