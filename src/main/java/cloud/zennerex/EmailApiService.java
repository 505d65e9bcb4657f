package cloud.zennerex;

import com.ellevik.scannerhd.cloud.user.bean.EduReward;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import http.Multipart;
import http.POST;
import http.PartMap;
import network.ApiCall;

import okhttp3.RequestBody;

/**
 * Multipart POST endpoints. Each entry in the part map becomes one form part, named by its key.
 */
public interface EmailApiService {

    /**
     * 获取邮箱验证码
     */
    @Multipart
    @POST("scanner_api/system/emailcode")
    ApiCall<BaseEntity<Object>> sendEmailCode(@PartMap() Map<String, RequestBody> params);

    /**
     * 邮箱绑定
     */
    @Multipart
    @POST("scanner_api/user/emailBind")
    ApiCall<BaseEntity<EduReward>> bindEmail(@PartMap() Map<String, RequestBody> params);
}
