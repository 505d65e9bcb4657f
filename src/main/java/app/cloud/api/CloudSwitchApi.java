/*
 * Asks the server whether backup uploads and cropped-image uploads are switched on, sending only
 * the user parts and using a service from createServiceWithToken. Each check runs synchronously
 * and returns true only when a body exists and its payload is Boolean.TRUE. A missing body or a
 * null or false payload gives false. An IOException from execute() escapes unchecked through
 * @SneakyThrows.
 */
package app.cloud.api;

import lombok.SneakyThrows;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import app.cloud.base.CommonParams;
import retrofit2.Call;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Response;

public class CloudSwitchApi extends CommonParams {
    @SneakyThrows
    public static boolean isUploadBackupEnabled() {
        HashMap<String, RequestBody> headers = new HashMap<>();
        putUserParts(headers);
        CloudApi cloudService = createServiceWithToken(CloudApi.class);
        Call<BaseEntity<Boolean>> apiCall = cloudService.getUploadBackupFlag(headers);
        Response<BaseEntity<Boolean>> response = apiCall.execute();
        BaseEntity<Boolean> baseEntity = response.body();
        return baseEntity != null && Boolean.TRUE.equals(baseEntity.getPayload());
    }

    @SneakyThrows
    public static boolean isUploadCroppedImageEnabled() {
        HashMap<String, RequestBody> headers = new HashMap<>();
        putUserParts(headers);
        CloudApi cloudService = createServiceWithToken(CloudApi.class);
        Call<BaseEntity<Boolean>> apiCall = cloudService.getUploadCroppedImageFlag(headers);
        Response<BaseEntity<Boolean>> response = apiCall.execute();
        BaseEntity<Boolean> baseEntity = response.body();
        return baseEntity != null && Boolean.TRUE.equals(baseEntity.getPayload());
    }
}
