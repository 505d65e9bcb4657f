package app.verify;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

/**
 * 验证码相关控制接口
 */
public interface VerifyCodeApi {

    /**
     * @param paramMap 请求参数
     */
    @Multipart
    @POST("scanner_api/system/verifycode")
    Call<BaseEntity<CloudBaseUserInfo>> sendVerifyCode(@PartMap Map<String, RequestBody> paramMap);

    /**
     * @param paramMap 请求参数
     */
    @Multipart
    @POST("scanner_api/user/verifyExchangePhoneCode")
    Call<BaseEntity<CodeInfo>> verifyExchangePhone(@PartMap Map<String, RequestBody> paramMap);

}
