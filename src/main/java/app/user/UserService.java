package app.user;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.PartMap;
import retrofit2.http.POST;

import okhttp3.RequestBody;

/**
 * 用户信息相关的网络请求接口。
 */
public interface UserService {

    /**
     * 获取用户信息接口。
     *
     * @param params 参数映射表，key 为参数名，value 为请求体内容。
     * @return 用于执行该请求的 Call 对象。
     */
    @Multipart
    @POST("scanner_api/user/get")
    Call<BaseEntity<PersonalInfo>> fetchUserInfo(@PartMap Map<String, RequestBody> params);

    /**
     * 退出登录接口。
     */
    @Multipart
    @POST("scanner_api/user/logout")
    Call<BaseEntity<Object>> logout(@PartMap Map<String, RequestBody> params);

    /**
     * 注销账号接口：删除当前账号。
     */
    @Multipart
    @POST("scanner_api/user/delete")
    Call<BaseEntity<Object>> deleteAccount(@PartMap Map<String, RequestBody> params);
}
