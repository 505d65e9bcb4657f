/*
 * Runs an Alipay purchase in stages: startPay claims the static paying flag, requestOrder asks the
 * server for an order for the SKU, startAlipay hands the order's pay sign to ShareHelper on a
 * background thread, and callPaySuccess or callPayFailed end the run. Both end paths clear the
 * flag and deliver the PayCallback on the UI thread. Per-run state lives in instance fields set by
 * startPay, so one instance serves one payment at a time.
 */
package pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import analytics.storage.Analytics;
import app.net.ResultCallback;
import app.payment2.ModeUtils;
import app.payment3.ScannerApi;
import app.share6.ShareHelper;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.pay.PayService;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;

import bolts.Task;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 支付宝支付
 *
 */
public class AliPayClient implements PayService {

    Activity activity;

    private PayService.PayCallback callback;

    private OrderInfo orderInfo;

    private String skuId;

    private int productType;

    /**
     * This flag is static, so only one payment can run at a time across all instances. Within this
     * class, callPayFailed and callPaySuccess clear it.
     */
    private static volatile boolean paying = false;

    @Override
    public void recoverPayRecord(PayCallback callback) {

    }

    @Override
    public boolean startPay(Activity activity, String skuId, int productType, PayCallback callback) {
        Log.d("AliPayClient","startPay:entry! skuId="+skuId+" productType="+productType);
        // A second start while any payment runs, on any instance, returns false without touching
        // the stored callback.
        if (isPaying()) {
            Log.d("AliPayClient","startPay:paying!!!");
            return false;
        }
        markPaying();
        this.activity = activity;
        this.callback = callback;
        this.skuId = skuId;
        this.productType = productType;
        // Clearing the retry count here gives each payment its own budget of order retries.
        retryCount = 0;
        requestOrder(skuId);
        return true;
    }

    /**
     * Skips reporting when the id is empty; callPayFailed passes the SKU id here.
     */
    private void reportPayResult(int state, String orderId) {
        if (TextUtils.isEmpty(orderId)){
            return;
        }
        HashMap<String, String> sub = new HashMap<>();
        sub.put("result", "" + state);
        sub.put("type", "alipay");
        sub.put("payid", orderId);
        Analytics.trackEvent("subPayResult", sub);
    }

    /**
     * Upper bound for order retries after a null response.
     */
    int maxRetryCount = 3;

    /**
     * Counts retries after a null order response. It is reset to 0 when a payment starts and when
     * an order payload arrives.
     */
    int retryCount = 0;

    private void requestOrder(String skuId) {
        ScannerApi.createOrder(BaseApplication.getInstance(), ModeUtils.getMode(), skuId, new ResultCallback<BaseEntity<OrderInfo>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<OrderInfo> orderInfoBaseEntity) {
                super.onRequestFinished(orderInfoBaseEntity);
                Log.d("AliPayClient","getOrder:onFail!!!");
                // A null response is retried while retryCount is below 3: counts 0, 1 and 2 each
                // trigger another request, so four requests in total are made before failing with
                // -23.
                if(orderInfoBaseEntity == null){
                    if(retryCount < maxRetryCount){
                        retryCount++;
                        requestOrder(skuId);
                        return;
                    }else{
                        callPayFailed(-23 ,BaseApplication.getInstance().getString(R.string.pay_order_create_error));
                        return;
                    }
                }
                // A non-null response here fails with the server's own status and message.
                callPayFailed(orderInfoBaseEntity.getStatus(), orderInfoBaseEntity.getMsg());
            }

            @Override
            public void onSuccess(BaseEntity<OrderInfo> orderInfoBaseEntity) {
                super.onSuccess(orderInfoBaseEntity);
                Log.d("AliPayClient","getOrder:onSuccess!!!");
                // The payload is kept in orderInfo because callPaySuccess later returns it to the
                // callback.
                orderInfo = orderInfoBaseEntity.getPayload();
                if(orderInfo != null){
                    retryCount = 0;
                    startAlipay(orderInfo.getPay_sign());
                    return;
                }
                Log.d("AliPayClient","getOrder:onSuccess!!! orderInfo is null>error!");
                callPayFailed(-23 ,BaseApplication.getInstance().getString(R.string.pay_order_create_error));
            }
        });
    }

    /**
     * The start notice is queued on the UI thread before ShareHelper runs on the background
     * executor.
     */
    private void startAlipay(String sign) {
        notifyPayStart();
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.share(activity, sign, new ShareHelper.ShareListener() {
                    @Override
                    public void onResult(String resultStatus) {
                        // Status 9000 counts as success; any other status string is parsed as an
                        // int and reported as the failure code.
                        if ("9000".equals(resultStatus)) {
                            callPaySuccess();
                        } else {
                            callPayFailed(Integer.parseInt(resultStatus), BaseApplication.getInstance().getString(R.string.pay_failed));
                        }
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private void callPayFailed(final int state, final String message) {
        // The flag is cleared first, so a new payment can start even before the UI callback runs.
        resetPaying();
        Log.d("AliPayClient","callPayFailed:errorCode:"+state+" msg="+message);
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String msg = message;
                // For state 6001 the message is blanked, so the callback gets an empty string.
                if (6001 == state) {
                    msg = "";
                }
                if (callback != null) {
                    callback.onPayFailed(msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        reportPayResult(state, skuId);
        if (state != 0) {   // 非成功的状态上报事件才通报事件
            HashMap<String, Object> sub = new HashMap<>(1);
            sub.put("type", state);
            Analytics.trackEvent("scannerHD_psc_NewVIP_Paymentfailed_show", sub);
        }
    }

    /**
     * Alipay answered that the order is paid: the paying flag is cleared and the callback gets the
     * order on the main thread.
     */
    private void callPaySuccess() {
        resetPaying();
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (callback != null) {
                    callback.onPaySuccess(orderInfo);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void notifyPayStart() {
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
     * All three accessors lock on the class and read or write the shared volatile flag.
     */
    private static synchronized boolean isPaying(){
        return paying;
    }

    private static synchronized void markPaying(){
        paying = true;
    }

    private static synchronized void resetPaying(){
        paying = false;
    }
}
