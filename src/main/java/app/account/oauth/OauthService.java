/*
 * Declares two Retrofit multipart POST endpoints, one for third-party login and one for
 * third-party binding, each taking a map of named form parts and returning a call whose body
 * parses as BaseEntity wrapping CloudBaseUserInfo.
 */
package app.account.oauth;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;

import java.util.Map;

import retrofit2.Call;

import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface OauthService {

    @Multipart
    @POST("scanner_api/user/oauthlogin")
    Call<BaseEntity<CloudBaseUserInfo>> oauthLogin(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("scanner_api/user/oauthbind")
    Call<BaseEntity<CloudBaseUserInfo>> oauthBind(@PartMap Map<String, RequestBody> map);

}
