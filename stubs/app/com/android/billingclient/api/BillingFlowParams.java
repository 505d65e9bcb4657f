/*
 * Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient:billing), with only the members the
 * app calls; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;
    private String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Play Billing's build throws when no product details were set; this stub builds without
         * that check.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
