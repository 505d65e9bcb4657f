/*
 * Stand-in for Alipay's payment SDK (PayTask of com.alipay.sdk:alipaysdk-android) and for Alipay behind it, whose app
 * and cashier page are absent here. The served SDK pays only in Alipay's app or its web cashier, and the test host
 * (Robolectric) cannot instrument its PayTask to answer in their place, so this class takes its name, with only the
 * member the app calls. A payment ends unpaid (resultStatus 4000, the payment failed) unless a test's own call to
 * payNextOrder made the next one paid: then Alipay's notice that the order is paid goes to the app's server (the
 * receiver that the server named in notifyPaidTo) before the answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class PayTask {

    private static volatile boolean payNext;
    private static volatile Consumer<String> paidNotice;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the user pays the next order handed to Alipay; without it a payment ends unpaid. */
    public static void payNextOrder() {
        payNext = true;
    }

    /** The app's server names where Alipay's notice of a paid order (the order info it was handed) goes. */
    public static void notifyPaidTo(Consumer<String> server) {
        paidNotice = server;
    }

    /** Pays the order (its signed order info) and answers with its resultStatus. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid = payNext;
        payNext = false;
        if (paid && paidNotice != null) {
            paidNotice.accept(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        return result;
    }
}
