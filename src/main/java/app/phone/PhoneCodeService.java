/*
 * Retrofit interface for two multipart POST endpoints that request a verification code, one for a
 * phone action and one for an exchanged phone. Both take the same part map and return a BaseEntity
 * wrapping CodeInfo.
 */
package app.phone;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface PhoneCodeService {
    // 根据 APP 传的参数发送验证码
    @Multipart
    @POST("scanner_api/system/phonecode2")
    Call<BaseEntity<CodeInfo>> requestPhoneCode(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/user/getexchangephonecode2")
    Call<BaseEntity<CodeInfo>> requestExchangePhoneCode(@PartMap Map<String, RequestBody> params);

}
