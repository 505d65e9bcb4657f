/*
 * Retrofit interface for the scanner server's form-encoded endpoints, each a POST whose map
 * entries become URL-encoded form fields and whose reply is parsed into a BaseEntity carrying the
 * named payload type.
 */
package app.payment3;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.user.bean.ServerVerifyOrderInfoList;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * scanner服务器接口类
 */
public interface ScannerApiService {

    /**
     * Invite-code redemption; the payload is left untyped as Object.
     */
    @FormUrlEncoded
    @POST("scanner_api/vip/exchange")
    Call<BaseEntity<Object>> exchangeVip(@FieldMap Map<String, String> allParams);

    /**
     * Receipt verification returns the server's list of verified orders.
     */
    @FormUrlEncoded
    @POST("scanner_api/payment/verifyReceipt")
    Call<BaseEntity<ServerVerifyOrderInfoList>> verifyReceipt(@FieldMap Map<String, String> allParams);

    @FormUrlEncoded
    @POST("scanner_api/product/get")
    Call<BaseEntity<ProductInfo>> getProduct(@FieldMap Map<String, String> allParams);

    @FormUrlEncoded
    @POST("scanner_api/activity/collection")
    Call<BaseEntity<ActivityCollection>> getActivityCollection(@FieldMap Map<String, String> allParams);

    /**
     * The VIP-info call posts to the user lookup endpoint.
     */
    @FormUrlEncoded
    @POST("scanner_api/user/getUuidUser")
    Call<BaseEntity<UserVipInfo>> getUserVipInfo(@FieldMap Map<String, String> allParams);

    /**
     * Order creation returns the new order's details.
     */
    @FormUrlEncoded
    @POST("scanner_api/order/generate")
    Call<BaseEntity<OrderInfo>> generateOrder(@FieldMap Map<String, String> params);

}
