/*
 * Wraps the scanner server's invite-code, activity, order, product, VIP-info and
 * receipt-verification endpoints. Each method builds a token-carrying ScannerApiService, fills a
 * string map with user headers, adds call-specific fields, and returns what submitRequest gives.
 * Invite redemption, order creation, product lookup and receipt verification also add a timestamp
 * and signature. Activity and VIP-info requests send only the user headers.
 */
package app.payment3;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.user.bean.ServerVerifyOrderInfoList;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;

import app.file.AppInfoUtil;
import org.apache.commons.codec.digest.DigestUtils;
import app.net.NetHeaders;
import app.net.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * scanner接口
 */
public class ScannerApi extends NetHeaders {

    /**
     * 添加签名的参数sign和timestamp
     * @param allParams 需添加sign和timestamp参数的列表
     */
    private static void addSignParams(Map<String, String> allParams) {
        // The sign is an MD5 hex digest of the client string, app code, timestamp and key, joined
        // in that order; the server must concatenate the same way to check it.
        String app_code = "scanner";
        String token = "YOUR_SIGN_SECRET";
        // The client string is "android/" plus the app's version name.
        String from = "android/" + AppInfoUtil.getVersionName(BaseApplication.getInstance());
        // The timestamp is in whole seconds, and the same value goes into both the timestamp field
        // and the sign.
        long timeStamp = System.currentTimeMillis() / 1000;

        allParams.put("timestamp", "" + timeStamp);
        allParams.put("sign", DigestUtils.md5Hex(from + app_code + timeStamp + token));
    }

    /**
     * 兑换vip
     * @param inviteCode 邀请码
     * @param callback 回调
     */
    public static int redeemInviteCode(String inviteCode, ResultCallback<BaseEntity<Object>> callback) {
        ScannerApiService service
            = createServiceWithToken(ScannerApiService.class);

        // User headers go in first and the sign fields second, so with HashMap any same-named key
        // from the headers is overwritten by the sign values.
        Map<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        addSignParams(allParams);

        // The invite code is added after signing and is not part of the sign.
        allParams.put("invite_code", inviteCode);

        return submitRequest(service.exchangeVip(allParams), callback);
    }

    /**
     * 获取活动信息
     * @param context 上下文
     * @param callback 回调
     */
    public static int getActivityCollection(Context context, ResultCallback<BaseEntity<ActivityCollection>> callback) {
        ScannerApiService service
                = createServiceWithToken(ScannerApiService.class);
        // No sign fields are added here; only user headers are sent.
        HashMap<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        return submitRequest(service.getActivityCollection(allParams), callback);
    }

    /**
     * 生成订单
     * @param context 上下文
     * @param payType 支付方式
     * @param productId 产品id
     * @param callback 回调
     */
    public static int createOrder(Context context, int payType, String productId, ResultCallback<BaseEntity<OrderInfo>> callback) {
        ScannerApiService service 
                = createServiceWithToken(ScannerApiService.class);
        
        Map<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        addSignParams(allParams);

        // payType is sent as its decimal string, for example 2 becomes "2".
        allParams.put("pay_type", payType + "");
        allParams.put("product_id", productId);

        return submitRequest(service.generateOrder(allParams), callback);
    }

    /**
     * 获取产品信息
     * @param context 上下文
     * @param payType 支付方式
     * @param productId 产品id
     * @param callback 回调
     */
    public static int getProductInfo(Context context, int payType, String productId, ResultCallback<BaseEntity<ProductInfo>> callback) {
        ScannerApiService service
            = createServiceWithToken(ScannerApiService.class);

        Map<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        addSignParams(allParams);

        // Same fields as createOrder, sent to the product lookup endpoint instead.
        allParams.put("pay_type", payType + "");
        allParams.put("product_id", productId);

        return submitRequest(service.getProduct(allParams), callback);
    }

    /**
     * 获取用户vip信息
     * @param context 上下文
     * @param callback 回调
     */
    public static int getUserVipInfo(Context context, ResultCallback<BaseEntity<UserVipInfo>> callback) {
        ScannerApiService service = createServiceWithToken(ScannerApiService.class);
        // Sent unsigned, with user headers only.
        HashMap<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        return submitRequest(service.getUserVipInfo(allParams), callback);
    }

    /**
     * 对订单进行验证
     * @param context 上下文
     * @param payType 支付方式
     * @param receiptData 回执信息
     * @param orderList 订单列表
     * @param action 验证类型
     * @param callback 回调
     */
    public static int verifyReceipt(Context context, int payType, String receiptData, String orderList, int action, ResultCallback<BaseEntity<ServerVerifyOrderInfoList>> callback) {
        ScannerApiService service
            = createServiceWithToken(ScannerApiService.class);
        Map<String, String> allParams = new HashMap<>();
        putUserHeaders(allParams);
        addSignParams(allParams);

        allParams.put("pay_type", "" + payType);
        // receipt_data is left out entirely when null or empty, not sent as a blank field.
        if(!TextUtils.isEmpty(receiptData)) {
            allParams.put("receipt_data", receiptData);
        }
        allParams.put("order_list", orderList);
        // action is sent as its decimal string.
        allParams.put("action", action + "");

        return submitRequest(service.verifyReceipt(allParams), callback);
    }

}
