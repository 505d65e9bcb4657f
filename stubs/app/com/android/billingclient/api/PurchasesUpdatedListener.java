/*
 * Stand-in for Google Play Billing's purchase listener (com.android.billingclient:billing), with only the members the
 * app calls; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
