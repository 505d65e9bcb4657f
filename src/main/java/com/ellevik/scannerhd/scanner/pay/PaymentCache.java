/*
 * Stores a list of payment records under one key in a key-value store kept in the app data dir,
 * and mirrors it in a static field so that loads after the first skip the store.
 * savePaymentInfoList writes or removes that entry and then replaces the copy. loadPaymentInfoList
 * returns the copy, or reads, type-checks and keeps the stored value. Both hold the PaymentCache
 * class lock, so a save and a load never interleave.
 */
package com.ellevik.scannerhd.scanner.pay;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.pay.ThirdPaymentInfo;
import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import util.CollectionUtils;
import util.StorageDirUtils;

import cache.KeyValueStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 缓存支付结果
 */
public class PaymentCache {

    /**
     * Null means either not loaded yet or nothing stored; a load that finds nothing leaves it
     * null, so the next load reads the store again.
     */
    private static PaymentInfoList cachedPaymentInfoList;

    /**
     * Purchase token becomes pay token, SKU id becomes product id, and order id becomes SDK order
     * id. A null argument makes this a no-op, and the verify flag is never touched.
     */
    public static void copyPaymentFields(PaymentCache.PaymentInfo payInfo, ThirdPaymentInfo thirdPayInfo) {
        if (payInfo == null || thirdPayInfo == null) {
            return;
        }
        payInfo.setProductType(thirdPayInfo.getProductType());
        payInfo.setServerOrderId(thirdPayInfo.getServerOrderId());
        payInfo.setPayToken(thirdPayInfo.getPurchaseToken());
        payInfo.setProductId(thirdPayInfo.getSkuId());
        payInfo.setSdkOrderId(thirdPayInfo.getOrderId());
    }

    private static File getCacheFile() {
        return getCacheFileIn(BaseApplication.getAppContext());
    }

    /**
     * Directory named tag_payment_info under the data dir, created along with any missing parents
     * if it is absent.
     */
    private static File getCacheFileIn(Context context) {
        File cacheFile = new File(StorageDirUtils.getDataDir(context),
                File.separator + "tag_payment_info");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    public synchronized static void savePaymentInfoList(PaymentInfoList paymentInfoList) {
        // Null removes the stored entry and also clears the cached copy below.
        if (paymentInfoList == null) {
            KeyValueStore.get(getCacheFile())
                    .remove("tag_payment_info");
        } else {
            KeyValueStore.get(getCacheFile())
                    .put("tag_payment_info",
                            paymentInfoList,
                            -1141367296);
        }
        // Set after the write, so later loads return this same instance.
        PaymentCache.cachedPaymentInfoList = paymentInfoList;
    }

    public static PaymentCache.PaymentInfoList loadPaymentInfoList() {
        synchronized (PaymentCache.class) {
            if (PaymentCache.cachedPaymentInfoList != null) {
                return PaymentCache.cachedPaymentInfoList;
            }
            Object obj = KeyValueStore.get(getCacheFile())
                    .getAsObject("tag_payment_info");
            // Missing or foreign values give null and are not cached.
            if (obj == null || !(obj instanceof PaymentCache.PaymentInfoList)) {
                return null;
            }
            return PaymentCache.cachedPaymentInfoList = (PaymentCache.PaymentInfoList) obj;
        }
    }

    /**
     * Returns the first record whose payToken equals the token. Returns null for a null wrapper, a
     * list CollectionUtils calls empty, a null or empty token, or no match; e.g. records with
     * tokens a, b, a searched for a give the first record.
     */
    public static PaymentCache.PaymentInfo findPaymentInfo(PaymentInfoList paymentInfoList, String payToken) {
        if (paymentInfoList == null) {
            return null;
        }
        if (!CollectionUtils.isNotEmpty(paymentInfoList.getPaymentInfoList())) {
            return null;
        }
        if (TextUtils.isEmpty(payToken)) {
            return null;
        }
        ArrayList<PaymentInfo> paymentInfoArray = paymentInfoList.getPaymentInfoList();
        for (int ii = 0, length = paymentInfoArray.size(); ii < length; ++ii) {
            // equals is called on the argument, so records with a null token are simply skipped.
            if (payToken.equals(paymentInfoArray.get(ii).payToken)) {
                return paymentInfoArray.get(ii);
            }
        }
        return null;
    }

    public static class PaymentInfo extends BaseRequestProguardEntity implements Serializable {
        /**
         * Fixed so that records already stored through Java serialization still read back after
         * the class is rebuilt.
         */
        private static final long serialVersionUID = 5851058614101137711L;

        private int productType;
        private String payToken;

        private String productId;
        private String serverOrderId;
        private String sdkOrderId;
        private boolean isVerifyToServer = false;

        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getServerOrderId() {
            return serverOrderId;
        }

        public void setServerOrderId(String serverOrderId) {
            this.serverOrderId = serverOrderId;
        }

        public String getSdkOrderId() {
            return sdkOrderId;
        }

        public void setSdkOrderId(String sdkOrderId) {
            this.sdkOrderId = sdkOrderId;
        }

        public String getPayToken() {
            return payToken;
        }

        public void setPayToken(String payToken) {
            this.payToken = payToken;
        }


        public boolean isVerifyToServer() {
            return isVerifyToServer;
        }

        public void setVerifyToServer(boolean verifyToServer) {
            isVerifyToServer = verifyToServer;
        }
    }

    public static class PaymentInfoList extends BaseRequestProguardEntity implements Serializable {
        private static final long serialVersionUID = -532928825559059215L;

        public ArrayList<PaymentInfo> getPaymentInfoList() {
            return paymentInfoList;
        }

        public void setPaymentInfoList(ArrayList<PaymentInfo> paymentInfoList) {
            this.paymentInfoList = paymentInfoList;
        }

        /**
         * Starts empty, but the setter may replace it with null.
         */
        public ArrayList<PaymentInfo> paymentInfoList = new ArrayList<PaymentCache.PaymentInfo>();
    }
}
