/*
 * Stand-in for the Play Store's side of Google Play Billing, which is absent here: the products on sale
 * (offered by the app's server, as its operator lists them in the Play Console), the purchases made on
 * this device, and the answer the store gives the app's server about a purchase token (as the Play
 * Developer API does). Nothing pays but the next purchase flow after a test's own call to payNextPurchase.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInPlayStore {

    private static final class Record {
        final String sku;
        final String type;
        final String orderId;
        final String token;
        final String payload;
        volatile boolean acknowledged;

        Record(SkuDetails details, String orderId, String payload) {
            this.sku = details.getSku();
            this.type = details.getType();
            this.orderId = orderId;
            this.token = UUID.randomUUID().toString();
            this.payload = payload;
        }

        Purchase toPurchase() {
            return new Purchase(sku, orderId, token, payload, acknowledged);
        }
    }

    private static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<>();
    private static final Map<String, Record> purchases = new ConcurrentHashMap<>();
    private static final AtomicLong lastOrder = new AtomicLong(1000);
    private static volatile boolean payNext;

    private StandInPlayStore() {
    }

    /** Puts a product on sale, as the app's operator does in the Play Console. */
    public static void offer(String sku, String type, String price, String description) {
        catalogue.put(sku, new SkuDetails(sku, type, price, description));
    }

    /** A test's own call: the user pays in the next purchase flow; without it a flow ends unpaid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** The store's answer about a purchase token: true when it was paid for this product. */
    public static boolean isPurchased(String token, String sku) {
        Record record = token == null ? null : purchases.get(token);
        return record != null && record.sku.equals(sku);
    }

    static List<SkuDetails> details(String type, List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(type)) {
                result.add(details);
            }
        }
        return result;
    }

    /** The end of a purchase flow: the new purchase when the user paid, else null. */
    static synchronized Purchase purchase(SkuDetails details, String payload) {
        if (!payNext || details == null) {
            return null;
        }
        payNext = false;
        Record record = new Record(details, "GPA.3300-" + lastOrder.incrementAndGet(), payload);
        purchases.put(record.token, record);
        return record.toPurchase();
    }

    static boolean acknowledge(String token) {
        Record record = token == null ? null : purchases.get(token);
        if (record == null) {
            return false;
        }
        record.acknowledged = true;
        return true;
    }
}
