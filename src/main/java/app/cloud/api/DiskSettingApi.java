package app.cloud.api;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;

import httpapi.Endpoint;
import httpapi.MultipartForm;
import httpapi.PartFields;
import httpcall.ApiCall;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Both endpoints take multipart parts: the user parts, plus disk_switch for updates.
 */
public interface DiskSettingApi {
    @Endpoint("user/diskSetting")
    @MultipartForm
    ApiCall<BaseEntity<DiskInfo>> updateDiskSetting(@PartFields Map<String, RequestBody> headers);

    @Endpoint("user/getDiskInfo")
    @MultipartForm
    ApiCall<BaseEntity<DiskInfo>> getDiskInfo(@PartFields Map<String, RequestBody> headers);
}
