/*
 * Retrofit service with one multipart POST to scanner_api/user/update: each map key names a form
 * part, and the reply parses into BaseEntity of CloudUserInfo.
 */
package cloud.pelrivio;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface ProfileApi {

    @Multipart
    @POST("scanner_api/user/update")
    Call<BaseEntity<CloudUserInfo>> updateUser(@PartMap Map<String, RequestBody> params);
}
