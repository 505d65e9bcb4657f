/*
 * Declares two multipart POST endpoints, one that updates and one that fetches the disk setting,
 * each returning a DiskInfo wrapped in BaseEntity.
 */
package app.cloud.api;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;

import retrofit2.http.POST;
import retrofit2.http.Multipart;
import retrofit2.http.PartMap;
import retrofit2.Call;

import java.util.Map;

import okhttp3.RequestBody;

public interface DiskSettingApi {
    @POST("user/diskSetting")
    @Multipart
    Call<BaseEntity<DiskInfo>> updateDiskSetting(@PartMap Map<String, RequestBody> headers);

    @POST("user/getDiskInfo")
    @Multipart
    Call<BaseEntity<DiskInfo>> getDiskInfo(@PartMap Map<String, RequestBody> headers);
}
