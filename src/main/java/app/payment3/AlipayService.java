/*
 * Retrofit interface for the three multipart endpoints used by AlipayApi; each map entry becomes
 * one form part.
 */
package app.payment3;

import com.ellevik.scannerhd.core.request.entity.ProductListResultPayload;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

public interface AlipayService {

    /**
     * Unsign and agreement query return only the base envelope, with no payload.
     */
    @Multipart
    @POST("scanner_api/payment/alipayunsign")
    Call<BaseEntity<Void>> unsignAlipay(@PartMap Map<String, RequestBody> allParams);

    @Multipart
    @POST("scanner_api/payment/alipayhasagreement")
    Call<BaseEntity<Void>> queryAgreement(@PartMap Map<String, RequestBody> allParams);

    @Multipart
    @POST("scanner_api/product/list")
    Call<BaseEntity<ProductListResultPayload>> getProductList(@PartMap Map<String, RequestBody> allParams);

}
