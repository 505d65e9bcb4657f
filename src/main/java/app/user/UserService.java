package app.user;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import java.util.Map;

import call.ApiCall;
import request.Multipart;
import request.PartMap;
import request.Post;

import okhttp3.RequestBody;

/**
 * 用户信息相关的网络请求接口。
 */
public interface UserService {

    /**
     * 获取用户信息接口。
     *
     * @param params 参数映射表，key 为参数名，value 为请求体内容。
     * @return 用于执行该请求的 ApiCall 对象。
     */
    @Multipart
    @Post("scanner_api/user/get")
    ApiCall<BaseEntity<PersonalInfo>> fetchUserInfo(@PartMap Map<String, RequestBody> params);
}
