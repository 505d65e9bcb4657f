/*
 * Retrofit declarations for two multipart POST endpoints: one requests an email verification code,
 * and the other binds an email and replies with an EduReward. Each form field is one entry of the
 * part map.
 */
package cloud.zennerex;

import com.ellevik.scannerhd.cloud.user.bean.EduReward;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.Call;

import okhttp3.RequestBody;

public interface EmailApiService {

    /**
     * 获取邮箱验证码
     */
    @Multipart
    @POST("scanner_api/system/emailcode")
    Call<BaseEntity<Object>> sendEmailCode(@PartMap() Map<String, RequestBody> params);

    /**
     * 邮箱绑定
     */
    @Multipart
    @POST("scanner_api/user/emailBind")
    Call<BaseEntity<EduReward>> bindEmail(@PartMap() Map<String, RequestBody> params);
}
