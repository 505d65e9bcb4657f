/*
 * Keeps a persistent list of purchase records, looked up by purchase token, in a KeyValueStore
 * inside a folder of the app's internal files directory, plus a static in-memory copy.
 * loadPaymentInfoList returns the in-memory list or reads it from storage, callers change that
 * same list in place, and savePaymentInfoList writes it back and makes it the in-memory copy.
 * Loading and saving lock the same class object.
 */
package com.ellevik.scannerhd.core.pay;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.pay.ThirdPaymentInfo;

import app.file.CollectionUtils;
import app.file.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import cache.KeyValueStore;

public class PaymentCache {
    public static class PaymentInfo implements Serializable {
        /**
         * The class is Serializable, and under Java serialization a changed serialVersionUID makes
         * earlier serialized instances incompatible.
         */
        private static final long serialVersionUID = 5851058614101137711L;
        /**
         * Set only after the server confirms the purchase in verifyPurchases; fillPaymentInfo
         * leaves it unchanged.
         */
        private boolean isVerifyToServer = false;
        private String payToken;
        private int productType;
        private String sdkOrderId;
        private String serverOrderId;
        private String productId;

        public String getPayToken() {
            return payToken;
        }

        public String getProductId() {
            return productId;
        }

        public int getProductType() {
            return productType;
        }

        public String getSdkOrderId() {
            return sdkOrderId;
        }

        public String getServerOrderId() {
            return serverOrderId;
        }

        public boolean isVerifyToServer() {
            return isVerifyToServer;
        }

        public void setPayToken(String payToken) {
            this.payToken = payToken;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public void setSdkOrderId(String sdkOrderId) {
            this.sdkOrderId = sdkOrderId;
        }

        public void setServerOrderId(String serverOrderId) {
            this.serverOrderId = serverOrderId;
        }

        public void setVerifyToServer(boolean verifyToServer) {
            isVerifyToServer = verifyToServer;
        }
    }

    public static class PaymentInfoList implements Serializable {
        private static final long serialVersionUID = -532928825559059215L;
        /**
         * Starts empty, but setPaymentInfoList can replace it with null, which is why callers
         * check it for null.
         */
        public ArrayList<PaymentInfo> paymentInfoList = new ArrayList<>();

        public ArrayList<PaymentInfo> getPaymentInfoList() {
            return paymentInfoList;
        }

        public void setPaymentInfoList(ArrayList<PaymentInfo> paymentInfoList) {
            this.paymentInfoList = paymentInfoList;
        }
    }

    /**
     * Used both as the storage folder name and as the key of the stored list.
     */
    private static final String KEY = "tag_payment_info";
    /**
     * The same instance that loadPaymentInfoList hands out and savePaymentInfoList stores; null
     * until one of them succeeds.
     */
    private static PaymentInfoList cache;

    /**
     * Copies the five purchase fields and leaves isVerifyToServer as it was; does nothing if
     * either argument is null.
     */
    public static void fillPaymentInfo(PaymentInfo paymentInfo, ThirdPaymentInfo thirdPaymentInfo) {
        if (paymentInfo == null || thirdPaymentInfo == null) {
            return;
        }
        paymentInfo.setProductType(thirdPaymentInfo.getProductType());
        paymentInfo.setServerOrderId(thirdPaymentInfo.getServerOrderId());
        paymentInfo.setPayToken(thirdPaymentInfo.getPurchaseToken());
        paymentInfo.setProductId(thirdPaymentInfo.getSkuId());
        paymentInfo.setSdkOrderId(thirdPaymentInfo.getOrderId());
    }

    private static File getStorageDir() {
        return ensureStorageDir(BaseApplication.getInstance());
    }

    /**
     * Builds the folder path from KEY under the internal files directory and creates any missing
     * folders.
     */
    private static File ensureStorageDir(Context context) {
        File dir = new File(
            StorageUtils.getInternalFilesDir(context), File.separator + KEY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Linear search returning the first record with an equal token; a null list, an empty list or
     * an empty token gives null.
     */
    public static PaymentInfo findPaymentInfo(PaymentInfoList list, String purchaseToken) {
        if (list == null || !CollectionUtils.isNotEmpty(list.getPaymentInfoList())) {
            return null;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            return null;
        }
        ArrayList<PaymentInfo> infos = list.getPaymentInfoList();
        int count = infos.size();
        for (int i = 0; i < count; ++i) {
            if (purchaseToken.equals(infos.get(i).payToken)) {
                return infos.get(i);
            }
        }
        return null;
    }

    /**
     * After one successful read the in-memory copy is reused; if nothing valid is stored, null is
     * returned and the next call reads storage again.
     */
    public static PaymentInfoList loadPaymentInfoList() {
        synchronized (PaymentCache.class) {
            if (cache != null) {
                return cache;
            }
            Object o = KeyValueStore.get(getStorageDir()).getAsObject(KEY);
            // Anything stored under the key that is not a PaymentInfoList is ignored.
            if (o != null && o instanceof PaymentInfoList) {
                cache = (PaymentInfoList) o;
                return cache;
            }
            return null;
        }
    }

    /**
     * A null list deletes the stored entry and clears the in-memory copy.
     */
    public static synchronized void savePaymentInfoList(PaymentInfoList list) {
        if (list == null) {
            KeyValueStore.get(getStorageDir()).remove(KEY);
        } else {
            // The 100L literal makes 100 × 365 × 24 × 60 × 60 = 3,153,600,000 a long; in int
            // arithmetic it would exceed 2,147,483,647 and wrap to a negative value.
            KeyValueStore.get(getStorageDir()).put(KEY, list, 100L * 365 * 24 * 60 * 60);
        }
        cache = list;
    }
}
