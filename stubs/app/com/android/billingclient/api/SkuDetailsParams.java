/*
 * Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient:billing), with only the members the
 * app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private List<String> skusList = new ArrayList<>();
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /**
         * Play Billing's build throws when the SKU type or list is unset; this stub builds without
         * checking.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
