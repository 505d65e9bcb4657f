/*
 * Runs one purchase or restore at a time against PayManager and the server. startPay stores the
 * request fields, fetchOrder creates a server order, submitServerOrder launches the purchase, and
 * billingListener receives the outcome. onPurchased caches the purchase in PaymentCache and then
 * calls verifyPurchases, which acknowledges confirmed purchases so that onConsumed can report the
 * result. recoverPayRecord instead registers billingListener, whose onPurchasesRestored matches
 * restored purchases against the cache and verifies them. A static paying flag blocks a second
 * request until notifyPayFailed or notifyPaySuccess clears it, and callbacks to the caller are
 * posted to the UI thread.
 */
package com.ellevik.scannerhd.core.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ServerVerifyOrderInfoList;
import com.ellevik.scannerhd.core.user.bean.VerifyOrderInfo;
import com.ellevik.scannerhd.pay.ThirdPaymentInfo;

import app.file.CollectionUtils;
import app.gson.GsonUtils;
import app.net.ResultCallback;
import app.payment2.Mode;
import app.payment2.ModeUtils;
import app.payment2.PayManager;
import app.payment3.ScannerApi;

import analytics.storage.Analytics;
import logging.Logger;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 负责所有支付RPC能力，只做支付。
 */
public class PayClient implements PayService {
    /**
     * Static, so the busy state is shared by every PayClient instance; reads and writes go through
     * the synchronized accessors below.
     */
    private static volatile boolean paying = false;

    private static synchronized boolean isPaying() {
        return paying;
    }

    private static synchronized void markPaying() {
        paying = true;
    }

    /**
     * Called only from notifyPayFailed and notifyPaySuccess, so a path that ends without calling
     * one of them leaves the flag set.
     */
    private static synchronized void clearPaying() {
        paying = false;
    }

    /**
     * Set from the server's createOrder payload in fetchOrder; onPurchased copies the price, pay
     * type text and product description into it before it is passed to onPaySuccess.
     */
    private OrderInfo orderInfo;
    /**
     * skuId and productType come from startPay; skuId is also sent as the payid in
     * reportPayResult.
     */
    private String skuId;
    private int productType;

    /**
     * Replaced by each startPay or recoverPayRecord call; the notify methods read it when their
     * UI-thread task runs, not when the task is posted.
     */
    private PayCallback callback;

    /**
     * Set when the server rejects verification, so onConsumed then reports failure code -21
     * instead of success. Reset at the start of each request.
     */
    private boolean verifyFailed = false;
    /**
     * Passed to launchPurchase; only startPay sets it.
     */
    Activity activity;

    /**
     * Skips reporting when payId is empty. A nonzero result also logs a payment-failure event
     * carrying that code; each reported result then logs subPayResult with the code as a string,
     * so result -22 is sent as "-22".
     */
    private void reportPayResult(int result, String payId) {
        if (TextUtils.isEmpty(payId)) {
            return;
        }
        if (result != 0) {
            HashMap<String, Object> params = new HashMap<>(1);
            params.put("type", result);
            Analytics.trackEvent("scannerHD_psc_NewVIP_Paymentfailed_show", params);
        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("result", result + "");
        eventParams.put("payid", payId);
        eventParams.put("type", "gp");
        Analytics.trackEvent("subPayResult", eventParams);
    }

    /**
     * The paying flag is cleared first, before the callback is handed to Task.call. A null callback is
     * tolerated.
     */
    private void notifyPayFailed(int resultCode, String msg) {
        //标记支付结束
        clearPaying();
        // The callback is posted to the UI thread, and the report below does not wait for it.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (callback != null) {
                    callback.onPayFailed(msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        reportPayResult(resultCode, skuId);
    }

    /**
     * Reports result 0, so no failure event is logged; the callback receives orderInfo as it
     * stands when the UI task runs.
     */
    private void notifyPaySuccess() {
        //标记支付结束
        clearPaying();
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (callback != null) {
                    callback.onPaySuccess(orderInfo);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        reportPayResult(0, skuId);
    }

    /**
     * Leaves the paying flag alone; it is posted just before the billing flow is launched.
     */
    private void notifyPaymentStarted() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (callback != null) {
                    callback.onPaymentStarted();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posted from onPurchased once orderInfo holds the price and description of the purchase.
     */
    private void notifyOrderReady() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (callback != null) {
                    callback.onOrderReady();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Retry budget shared by fetchOrder and verifyPurchases; retryCount is reset to 0 only when an
     * order is created and in onPurchased.
     */
    int maxRetries = 3;
    int retryCount = 0;

    /**
     * Receives PayManager results for both startPay and recoverPayRecord and drives the rest of
     * the flow.
     */
    private PayManager.PayCallback billingListener = new PayManager.PayCallback() {
        @Override
        public void onConsumed(String token) {
            Log.d("PayClient", "onConsumeSuccess!!!!");
            // Runs after an acknowledgement; the result depends on verifyFailed, which the
            // verification failure path sets before it acknowledges the purchases anyway.
            if (verifyFailed) {
                notifyPayFailed(-21, "");
            } else {
                notifyPaySuccess();
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d("PayClient", "onPurchaseFailed:errorCode=" + errorCode);
            String msg = "";
            // Maps some codes to messages. Example: errorCode 1 gives the pay_failed text followed
            // by " -20" and is reported as -20; a code not listed here is reported unchanged with
            // an empty message.
            if (errorCode == 7) {
                msg = BaseApplication.getInstance().getString(R.string.pay_owned_already);
            } else if (errorCode == -10) {
                msg = BaseApplication.getInstance().getString(R.string.pay_restore_not_get_order);
            } else if (errorCode == 3) {
                msg = BaseApplication.getInstance().getString(R.string.pay_not_support_in_this_device) + " " + errorCode;
            } else if (errorCode == 1) {
                msg = BaseApplication.getInstance().getString(R.string.pay_failed) + " -20";
                errorCode = -20;
            }
            notifyPayFailed(errorCode, msg);
        }

        @Override
        public void onPurchased(final List<ThirdPaymentInfo> thirdPaymentInfoList) {
            // A completed purchase starts verification retries from zero.
            retryCount = 0;
            Log.d("PayClient", "callThirdPay:onPurchaseSuccess!!! thirdPaymentInfoList.size=" + thirdPaymentInfoList.size());
            // Without a server order the purchase cannot be tied to one, so the flow fails with
            // -10.
            if (orderInfo != null) {
                // Only the first purchase in the list is used and tagged with the server order id
                // and product type, and productTypes holds that single type.
                ThirdPaymentInfo info = thirdPaymentInfoList.get(0);
                info.setServerOrderId(orderInfo.getOrder_id());
                info.setProductType(productType);
                final List<Integer> productTypes = new ArrayList<>();
                productTypes.add(productType);

                orderInfo.setPrice(info.getPrice());
                orderInfo.setPay_type_string(BaseApplication.getInstance().getResources().getString(OrderInfo.getPayTypeInfoResByPayType()));
                orderInfo.setServer_name(info.getProductDescription());
                notifyOrderReady();

                //先缓存cache，再verify
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Appends this purchase to the persistent cache on a background thread
                        // before verifying, so onPurchasesRestored can later find it by purchase
                        // token.
                        PaymentCache.PaymentInfoList list = PaymentCache.loadPaymentInfoList();
                        // Either the stored list or its inner list may be absent, so both are
                        // created on demand.
                        if (list == null) {
                            list = new PaymentCache.PaymentInfoList();
                        }
                        ArrayList<PaymentCache.PaymentInfo> paymentInfoList = list.getPaymentInfoList();
                        if (paymentInfoList == null) {
                            paymentInfoList = new ArrayList<>();
                            list.setPaymentInfoList(paymentInfoList);
                        }
                        PaymentCache.PaymentInfo paymentInfo = new PaymentCache.PaymentInfo();
                        PaymentCache.fillPaymentInfo(paymentInfo,thirdPaymentInfoList.get(0));
                        paymentInfoList.add(paymentInfo);
                        PaymentCache.savePaymentInfoList(list);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        // continueWith runs even if saving failed, so verification goes ahead
                        // either way; type 1 marks a purchase verification.
                        verifyPurchases(thirdPaymentInfoList, productTypes, 1);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            } else {
                Log.e("PayClient", "callThirdPay:onPurchaseSuccess:mOrderInfo is null>error");
                notifyPayFailed(-10, BaseApplication.getInstance().getString(R.string.pay_order_create_error));
            }
        }

        @Override
        public void onPurchasesRestored(final List<ThirdPaymentInfo> thirdPaymentInfoList, final boolean hasHistory) {
            // A null or empty restore list ends the request with -10.
            if (!CollectionUtils.isNotEmpty(thirdPaymentInfoList)) {
                Log.d("PayClient", "onQueryPurchaseBack:has no payment record!");
                notifyPayFailed(-10, BaseApplication.getInstance().getString(R.string.pay_restore_not_get_order));
                return;
            }

            //参考本地是否有缓存，查询服务端恢复
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Runs on the background executor, so verifyPurchases and its network call
                    // start from that thread here.
                    PaymentCache.PaymentInfoList list = PaymentCache.loadPaymentInfoList();
                    List<Integer> productTypes = new ArrayList<>();
                    List<ThirdPaymentInfo> resumeList = null;
                    for (ThirdPaymentInfo info : thirdPaymentInfoList) {
                        // Purchases are collected only when hasHistory is false; when it is true
                        // the loop adds nothing, resumeList stays null and the task returns below
                        // without notifying the callback.
                        if (!hasHistory) {
                            if (resumeList == null) {
                                resumeList = new ArrayList<>();
                            }
                            PaymentCache.PaymentInfo paymentInfo = PaymentCache.findPaymentInfo(list, info.getPurchaseToken());
                            // A purchase with no cached record gets its product type parsed from
                            // its SKU and no server order id; a cached one regains the server
                            // order id and type saved in onPurchased.
                            if (paymentInfo == null) {
                                Logger.error("onQueryPurchaseBack: verify this order has no cache!");
                                int productType = ModeUtils.parseMode(info.getSkuId());
                                productTypes.add(productType);
                            } else {
                                info.setServerOrderId(paymentInfo.getServerOrderId());
                                info.setProductType(paymentInfo.getProductType());
                                productTypes.add(paymentInfo.getProductType());
                            }
                            resumeList.add(info);
                        }
                    }

                    if (!CollectionUtils.isNotEmpty(resumeList)) {
                        Logger.error("onQueryPurchaseBack: no order to resume!");
                        return null;
                    }

                    // Type 2 marks a restore verification; productTypes lines up index by index
                    // with resumeList.
                    verifyPurchases(resumeList, productTypes, 2);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    };

    /**
     * Acknowledges one purchase through PayManager; the outcome arrives in
     * billingListener.onConsumed or onError. A null purchase fails the request with -10.
     */
    private void consumePurchase(ThirdPaymentInfo info, int type) {
        if (info != null) {
            PayManager.getInstance(BaseApplication.getInstance()).acknowledgePurchase(info.getPurchaseToken(), info.getDeveloperPayload(), type);
        } else {
            Log.d("PayClient", "consumeProduct:thirdPaymentInfo is null>error!");
            notifyPayFailed(-10, BaseApplication.getInstance().getString(R.string.pay_restore_not_get_order));
        }
    }

    /**
     * Sends all purchases in one verifyReceipt request as a JSON array holding the token, server
     * order id, transaction id and product id of each.
     */
    private void verifyPurchases(final List<ThirdPaymentInfo> thirdPaymentInfoList, final List<Integer> productTypes, final int type) {
        // An empty list fails at once with -10 without contacting the server.
        if (!CollectionUtils.isNotEmpty(thirdPaymentInfoList)) {
            Log.d("PayClient", "callVerifyPayment:thirdPaymentInfoList is null>error!");
            notifyPayFailed(-10, BaseApplication.getInstance().getString(R.string.pay_restore_not_get_order));
            return;
        }

        List<VerifyOrderInfo> verifyOrders = new ArrayList<>();
        for (ThirdPaymentInfo info : thirdPaymentInfoList) {
            VerifyOrderInfo verifyOrder = new VerifyOrderInfo();
            verifyOrder.setToken(info.getPurchaseToken());
            verifyOrder.setOrder_id(info.getServerOrderId());
            verifyOrder.setTrans_id(info.getOrderId());
            verifyOrder.setProduct_id(info.getSkuId());
            verifyOrders.add(verifyOrder);
        }

        String json = GsonUtils.getOrdinaryGson().toJson(verifyOrders);
        ScannerApi.verifyReceipt(BaseApplication.getInstance(), ModeUtils.getMode(), "", json, type, new ResultCallback<BaseEntity<ServerVerifyOrderInfoList>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<ServerVerifyOrderInfoList> response) {
                Log.d("PayClient", "callVerifyPayment:onFail!!");
                super.onRequestFinished(response);
                // A non-null response here means the server answered with an error: the request
                // fails with its status and message, and each unacknowledged purchase is still
                // acknowledged, so onConsumed later reports -21 as well.
                if (response != null) {
                    verifyFailed = true;
                    notifyPayFailed(response.getStatus(), response.getMsg());
                    //验证失败也要消费
                    int size = thirdPaymentInfoList.size();
                    for (int i = 0; i < size; i++) {
                        if (!thirdPaymentInfoList.get(i).isAcknowledged()) {
                            int productType;
                            // If productTypes is shorter than the purchase list, the first type is
                            // used; with 2 purchases and 1 type, purchase 1 uses
                            // productTypes.get(0).
                            if (CollectionUtils.isValidIndex(i, productTypes)) {
                                productType = productTypes.get(i);
                            } else {
                                productType = productTypes.get(0);
                            }
                            consumePurchase(thirdPaymentInfoList.get(i), productType);
                        }
                    }
                } else {
                    //重试
                    if (retryCount < maxRetries) {
                        // A null response repeats the same request: starting from retryCount 0
                        // there are up to 3 repeats, and the fourth missing response fails with
                        // -22.
                        retryCount++;
                        verifyPurchases(thirdPaymentInfoList, productTypes, type);
                    } else {
                        notifyPayFailed(-22, BaseApplication.getInstance().getString(R.string.pay_verify_failed));
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<ServerVerifyOrderInfoList> response) {
                super.onSuccess(response);
                Log.d("PayClient", "callVerifyPayment:onSuccess!!");
                // The request counts as accepted only if the payload reports at least one
                // successful order; otherwise it fails with -21.
                ServerVerifyOrderInfoList verifyOrderInfoList = response.getPayload();
                if (verifyOrderInfoList != null && verifyOrderInfoList.isHasSuccessOrder()) {
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Syncs the cache with the server result: records whose transaction id
                            // was not confirmed are dropped, confirmed ones are created or updated
                            // and marked as verified, and the list is saved once at the end.
                            PaymentCache.PaymentInfoList list = PaymentCache.loadPaymentInfoList();
                            if (list == null) {
                                list = new PaymentCache.PaymentInfoList();
                            }
                            ArrayList<PaymentCache.PaymentInfo> paymentInfoList = list.getPaymentInfoList();
                            if (paymentInfoList == null) {
                                paymentInfoList = new ArrayList<>();
                                list.setPaymentInfoList(paymentInfoList);
                            }
                            for (ThirdPaymentInfo purchase : thirdPaymentInfoList) {
                                PaymentCache.PaymentInfo paymentInfo = PaymentCache.findPaymentInfo(list, purchase.getPurchaseToken());
                                if (!verifyOrderInfoList.isTransIdInListAndSuccess(purchase.getOrderId())) {
                                    Log.d("PayClient", "callVerifyPayment:order=" + purchase.getOrderId() + " not success!");
                                    //删除未验证成功的
                                    if (paymentInfo != null) {
                                        paymentInfoList.remove(paymentInfo);
                                    }
                                    continue;
                                }
                                if (paymentInfo == null) {
                                    paymentInfo = new PaymentCache.PaymentInfo();
                                    paymentInfoList.add(paymentInfo);
                                }
                                PaymentCache.fillPaymentInfo(paymentInfo,purchase);
                                paymentInfo.setVerifyToServer(true);
                            }
                            PaymentCache.savePaymentInfoList(list);
                            return null;
                        }
                    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) {
                            // Acknowledges only unacknowledged purchases that the server
                            // confirmed. If any acknowledgement is sent, success is reported later
                            // from onConsumed; if none is, for example because each confirmed
                            // purchase was already acknowledged, success is reported here.
                            int commitConsumeCount = 0;
                            int size = thirdPaymentInfoList.size();
                            for (int i = 0; i < size; i++) {
                                ThirdPaymentInfo purchase = thirdPaymentInfoList.get(i);
                                if (!purchase.isAcknowledged()) {
                                    if (!verifyOrderInfoList.isTransIdInListAndSuccess(purchase.getOrderId())) {
                                        Log.d("PayClient", "callVerifyPayment:consumeProduct order=" + purchase.getOrderId() + " not success!");
                                        continue;
                                    }
                                    commitConsumeCount++;
                                    int productType;
                                    if (CollectionUtils.isValidIndex(i, productTypes)) {
                                        productType = productTypes.get(i);
                                    } else {
                                        productType = productTypes.get(0);
                                    }
                                    consumePurchase(purchase, productType);
                                }
                            }

                            if (commitConsumeCount == 0) {
                                notifyPaySuccess();
                            } else {
                                Log.d("PayClient", "callVerifyPaymentonSuccess:commitConsumeCount = 0");
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

                } else {
                    Log.d("PayClient", "callVerifyPayment:onSuccess:has no success order!");
                    notifyPayFailed(-21, BaseApplication.getInstance().getString(R.string.pay_verify_failed));
                }
            }

        });
    }

    /**
     * Asks the server to create an order for the SKU. A null response is retried with the shared
     * retryCount, up to 3 repeats before failing with -23; a server error fails with its own
     * status and message.
     */
    private void fetchOrder(final String skuId) {
        ScannerApi.createOrder(BaseApplication.getInstance(), ModeUtils.getMode(), skuId, new ResultCallback<BaseEntity<OrderInfo>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<OrderInfo> response) {
                super.onRequestFinished(response);
                Log.d("PayClient", "getOrder:onFail!!!");
                if (response == null) {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        fetchOrder(skuId);
                    } else {
                        notifyPayFailed(-23, BaseApplication.getInstance().getString(R.string.pay_order_create_error));
                    }
                } else {
                    notifyPayFailed(response.getStatus(), response.getMsg());
                }
            }

            @Override
            public void onSuccess(BaseEntity<OrderInfo> response) {
                super.onSuccess(response);
                Log.d("PayClient", "getOrder:onSuccess!!!");
                // The payload becomes the shared orderInfo; an empty payload fails with -23.
                orderInfo = response.getPayload();
                if (orderInfo != null) {
                    retryCount = 0;
                    submitServerOrder();
                } else {
                    Log.d("PayClient", "getOrder:onSuccess!!! orderInfo is null>error!");
                    notifyPayFailed(-23, BaseApplication.getInstance().getString(R.string.pay_order_create_error));
                }
            }

        });
    }

    /**
     * Needs orderInfo to be set, since its order id is passed to launchPurchase; results come back
     * to billingListener.
     */
    private void submitServerOrder() {
        notifyPaymentStarted();
        PayManager.getInstance(BaseApplication.getInstance()).launchPurchase(skuId, orderInfo.getOrder_id(), activity, productType, billingListener);
    }

    //---------------------public start--------------------------------------------------//
    private boolean isPaySupported() {
        // Both public entry points fail with code 3 when this is false.
        return Mode.TYPE == 2;
    }

    /**
     * Returns without calling the callback while another request runs. Otherwise it claims the
     * paying flag and registers billingListener with PayManager with auto connect switched off;
     * restored purchases are then handled in onPurchasesRestored.
     */
    @Override
    public void recoverPayRecord(PayCallback callback) {
        if (isPaying()) {
            Log.d("PayClient", "recoverPayRecord:paying!!!");
            return;
        }
        markPaying();
        verifyFailed = false;
        this.callback = callback;
        if (!isPaySupported()) {
            notifyPayFailed(3, BaseApplication.getInstance().getString(R.string.pay_not_support_in_this_device));
            return;
        }
        PayManager.getInstance(BaseApplication.getInstance()).setCallback(billingListener);
        PayManager.getInstance(BaseApplication.getInstance()).setAutoConnect(false);
    }

    /**
     * Returns false if a request is already running or payments are unsupported, in the second
     * case after posting onPayFailed; true means the order request has been sent and the outcome
     * will arrive through the callback.
     */
    @Override
    public boolean startPay(Activity context, String skuId, int productType, PayCallback callback) {
        Log.d("PayClient", "startPay:entry! skuId=" + skuId + " productType=" + productType);
        //逻辑如下：
        //1、先请求服务器生成order
        //2、调用第三方支付火箭
        //3、支付成功后调用服务器服务验证
        //4、服务器验证成功后消费订单
        if (isPaying()) {
            Log.d("PayClient", "startPay:paying!!!");
            return false;
        }
        // The busy check returns before any field is replaced, so a rejected call does not
        // overwrite the fields of the running request.
        markPaying();
        verifyFailed = false;
        this.activity = context;
        this.callback = callback;
        this.skuId = skuId;
        this.productType = productType;
        if (!isPaySupported()) {
            notifyPayFailed(3, BaseApplication.getInstance().getString(R.string.pay_not_support_in_this_device));
            return false;
        }

        fetchOrder(skuId);
        return true;
    }
    //---------------------public end--------------------------------------------------//
}
