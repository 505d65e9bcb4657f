/*
 * Reads and changes the user's disk setting through DiskSettingApi, sending the user parts from
 * CommonParams as multipart text. The setter and fetchDiskInfo go through NetHeaders.submitRequest
 * with a callback. getDiskInfoCall runs the same read synchronously and lets an IOException escape
 * via @SneakyThrows.
 */
package app.cloud.api;

import lombok.SneakyThrows;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;

import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;
import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;

public class DiskService extends CommonParams {

    public static int setDiskSwitch(int isDiskOn, ResultCallback<BaseEntity<DiskInfo>> callback) {
        // Any positive value means on, so 5 sends "1" while 0 or a negative value sends "0".
        int diskSwitch = isDiskOn > 0 ? 1 : 0;
        Map<String, RequestBody> headers = new HashMap<>();
        putUserParts(headers);
        // This RequestBody.create overload takes the content first and the media type second, the
        // reverse of the order used in CloudFileService.
        headers.put("disk_switch", RequestBody.create(String.valueOf(diskSwitch), NetHeaders.MARKDOWN_TYPE));
        DiskSettingApi cloudService = CloudFileService.createService(DiskSettingApi.class);
        Call<BaseEntity<DiskInfo>> apiCall = cloudService.updateDiskSetting(headers);
        return NetHeaders.submitRequest(apiCall, callback);
    }

    public static int fetchDiskInfo(ResultCallback<BaseEntity<DiskInfo>> callback) {
        Map<String, RequestBody> headers = new HashMap<>();
        putUserParts(headers);
        DiskSettingApi cloudService = CloudFileService.createService(DiskSettingApi.class);
        Call<BaseEntity<DiskInfo>> apiCall = cloudService.getDiskInfo(headers);
        return NetHeaders.submitRequest(apiCall, callback);
    }

    @SneakyThrows
    public static Response<BaseEntity<DiskInfo>> getDiskInfoCall() {
        Map<String, RequestBody> headers = new HashMap<>();
        putUserParts(headers);
        DiskSettingApi cloudService = CloudFileService.createService(DiskSettingApi.class);
        Call<BaseEntity<DiskInfo>> apiCall = cloudService.getDiskInfo(headers);
        return apiCall.execute();
    }
}
