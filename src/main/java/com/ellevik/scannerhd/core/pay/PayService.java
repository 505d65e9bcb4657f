/*
 * Declares the two payment entry points, starting a purchase for a SKU and recovering earlier
 * purchases, both reporting progress through a PayCallback.
 */
package com.ellevik.scannerhd.core.pay;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.OrderInfo;

public interface PayService {
    void recoverPayRecord(PayCallback callback);

    boolean startPay(Activity context, String skuId, int productType, PayCallback callback);

    interface PayCallback {
        void onOrderReady();

        void onPaymentStarted();

        void onPayFailed(String msg);

        void onPaySuccess(OrderInfo orderInfo);
    }
}
