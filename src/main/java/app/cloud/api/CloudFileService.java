/*
 * Builds and sends cloud disk requests for packages, backups, share links, uploads and downloads.
 * Each method fills a new map with the user fields from CommonParams plus its own values and
 * creates a fresh CloudApi service. It then either hands the call to NetHeaders.submitRequest with
 * a callback and returns that int, or runs it synchronously with execute(). The upload methods
 * also send app_id, app_name, a seconds timestamp and an MD5 signature as text parts. downloadFile
 * streams the body into a file and reports progress through an optional map and the EventBus.
 */
package app.cloud.api;

import lombok.SneakyThrows;
import com.ellevik.scannerhd.cloud.request.cloud.SyncCloudFileResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverBean;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverDeleteResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import com.ellevik.scannerhd.core.base.BaseApplication;
import config.url.ApiUrls;
import app.cloud.base.CommonParams;
import app.file.CollectionUtils;
import app.file.FileUtil;
import org.apache.commons.codec.digest.DigestUtils;
import app.file.SizeFormat;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.network.RetrofitClient;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import model4.FileListEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class CloudFileService extends CommonParams {

    /**
     * Builds a Retrofit service against the cloud-disk base URL on every call. No service instance
     * is kept between requests.
     */
    public static <T> T createService(Class<T> serviceClass) {
        return RetrofitClient.getCloudDiskService(ApiUrls.getCloudDiskUrl(BaseApplication.getInstance()), serviceClass);
    }

    // MD5 of the request parameters, sent as "md5sum".
    private static String createSignature() {
        // Joins app_id, app_name, the current Unix time in seconds and app_key in that order. The
        // clock is read here on its own, separately from the "time" part the upload methods build.
        StringBuilder sb = new StringBuilder();
        sb.append("app_id=").append("YOUR_APP_ID")
                .append("&app_name=").append("scanner")
                .append("&time=").append(System.currentTimeMillis() / 1000)
                .append("&app_key=").append("YOUR_APP_KEY");
        String signature = DigestUtils.md5Hex(sb.toString());
        return signature;
    }

    /**
     * The modify time is sent as its decimal string under "updated_at". The result is whatever int
     * NetHeaders.submitRequest returns for the queued call.
     */
    public static int renamePackage(String packageId, String packageName, long modifyTime, ResultCallback<BaseEntity<Object>> callback) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("package_id", packageId);
        headers.put("package_name", packageName);
        headers.put("updated_at", String.valueOf(modifyTime));
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<Object>> apiCall = cloudService.renamePackage(headers);
        return NetHeaders.submitRequest(apiCall, callback);
    }

    /**
     * Exactly one id uses the single-delete endpoint with "package_id". Any other count uses the
     * batch endpoint with the ids joined by commas, so [a, b, c] becomes "a,b,c" and an empty list
     * sends an empty string.
     */
    public static int deleteFiles(List<String> ids, ResultCallback<BaseEntity<Object>> callback) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        Call<BaseEntity<Object>> apiCall;
        CloudApi cloudService = createService(CloudApi.class);
        int size = CollectionUtils.size(ids);
        if (size == 1) {
            headers.put("package_id", ids.get(0));
            apiCall = cloudService.deleteFile(headers);
        } else {
            StringBuilder builder = new StringBuilder();
            // The comma is left out after the last id, so the list has no trailing separator.
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                int lastIndex = ids.size() - 1;
                builder.append(id);
                if (i != lastIndex) {
                    builder.append(",");
                }
            }
            headers.put("package_id_list", builder.toString());
            apiCall = cloudService.deleteFiles(headers);
        }
        return NetHeaders.submitRequest(apiCall, callback);
    }



    public static int generateShareLink(String id, ResultCallback<BaseEntity<CloudShareLinkInfo>> callback) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("package_id", id);
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<CloudShareLinkInfo>> apiCall = cloudService.generateShareLink(headers);
        return NetHeaders.submitRequest(apiCall, callback);
    }



    @SneakyThrows
    public static Response<BaseEntity<CloudRecoverResult>> backupPackage(String id) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("package_id", id);
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<CloudRecoverResult>> apiCall = cloudService.backupPackage(headers);
        return apiCall.execute();
    }

    /**
     * The response is not returned, so only an exception thrown by execute() reaches the caller.
     */
    @SneakyThrows
    public static void deleteBackup(String id) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("package_id", id);
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<CloudRecoverDeleteResult>> apiCall = cloudService.deleteBackup(headers);
        apiCall.execute();
    }

    @SneakyThrows
    public static Response<BaseEntity<List<CloudRecoverBean>>> getBackupList() {
        HashMap<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<List<CloudRecoverBean>>> apiCall = cloudService.getBackupList(headers);
        Response<BaseEntity<List<CloudRecoverBean>>> call = apiCall.execute();
        return call;
    }

    /**
     * Sends every field as a text part: the four signing fields, then the file type, config and
     * both timestamps. The package id goes under "folder_name". The file is a separate "file" part
     * named after the file, and the service comes from createService.
     */
    @SneakyThrows
    public static Response<BaseEntity<SyncCloudFileResult>> uploadFile(String fileType, String packageId,
                                                                  long createTime, long modifyTime,
                                                                  String config, File file) {
        Map<String, RequestBody> headers = new HashMap<>();
        MediaType mediaType = NetHeaders.MARKDOWN_TYPE;
        RequestBody appId = RequestBody.create(mediaType, "YOUR_APP_ID");
        RequestBody appName = RequestBody.create(mediaType, "scanner");
        RequestBody time = RequestBody.create(mediaType, String.valueOf(System.currentTimeMillis() / 1000));
        RequestBody md5sum = RequestBody.create(mediaType, createSignature());
        RequestBody partFileType = RequestBody.create(mediaType, fileType);
        RequestBody partPackageId = RequestBody.create(mediaType, packageId);
        RequestBody partConfig = RequestBody.create(mediaType, config);
        RequestBody partCreateTime = RequestBody.create(mediaType, String.valueOf(createTime));
        RequestBody partModifyTime = RequestBody.create(mediaType, String.valueOf(modifyTime));
        headers.put("app_id", appId);
        headers.put("app_name", appName);
        headers.put("time", time);
        headers.put("md5sum", md5sum);
        headers.put("file_type", partFileType);
        headers.put("folder_name", partPackageId);
        headers.put("config", partConfig);
        headers.put("created_at", partCreateTime);
        headers.put("updated_at", partModifyTime);
        // These parts are added after the request's own parts, so any key they share with those
        // parts ends up with the user value.
        putUserParts(headers);
        RequestBody partFile = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), partFile);
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<SyncCloudFileResult>> apiCall = cloudService.uploadFile(headers, part);
        return apiCall.execute();
    }

    /**
     * Sends the same parts as uploadFile except the timestamps. The file goes into the part map
     * itself, and the service comes from createServiceWithToken instead of createService.
     */
    @SneakyThrows
    public static Response<BaseEntity<Boolean>> uploadBackup(String fileType, String packageId,
                                                                  String config, File file) {
        Map<String, RequestBody> headers = new HashMap<>();
        MediaType mediaType = NetHeaders.MARKDOWN_TYPE;
        RequestBody appId = RequestBody.create(mediaType, "YOUR_APP_ID");
        RequestBody appName = RequestBody.create(mediaType, "scanner");
        RequestBody time = RequestBody.create(mediaType, String.valueOf(System.currentTimeMillis() / 1000));
        RequestBody md5sum = RequestBody.create(mediaType, createSignature());
        RequestBody partFileType = RequestBody.create(mediaType, fileType);
        RequestBody partPackageId = RequestBody.create(mediaType, packageId);
        RequestBody partConfig = RequestBody.create(mediaType, config);
        headers.put("app_id", appId);
        headers.put("app_name", appName);
        headers.put("time", time);
        headers.put("md5sum", md5sum);
        headers.put("file_type", partFileType);
        headers.put("folder_name", partPackageId);
        headers.put("config", partConfig);
        putUserParts(headers);
        RequestBody partFile = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
        // The key carries the filename so this entry is sent as a file part.
        headers.put("file\"; filename=\"" + file.getName(), partFile);
        CloudApi cloudService = createServiceWithToken(CloudApi.class);
        Call<BaseEntity<Boolean>> apiCall = cloudService.uploadBackup(headers);
        return apiCall.execute();
    }

    /**
     * Builds the same request as uploadBackup and sends it to the cropped-image endpoint instead.
     */
    @SneakyThrows
    public static Response<BaseEntity<Boolean>> uploadCroppedImage(String fileType, String packageId,
                                                        String config, File file) {
        Map<String, RequestBody> headers = new HashMap<>();
        MediaType mediaType = NetHeaders.MARKDOWN_TYPE;
        RequestBody appId = RequestBody.create(mediaType, "YOUR_APP_ID");
        RequestBody appName = RequestBody.create(mediaType, "scanner");
        RequestBody time = RequestBody.create(mediaType, String.valueOf(System.currentTimeMillis() / 1000));
        RequestBody md5sum = RequestBody.create(mediaType, createSignature());
        RequestBody partFileType = RequestBody.create(mediaType, fileType);
        RequestBody partPackageId = RequestBody.create(mediaType, packageId);
        RequestBody partConfig = RequestBody.create(mediaType, config);
        headers.put("app_id", appId);
        headers.put("app_name", appName);
        headers.put("time", time);
        headers.put("md5sum", md5sum);
        headers.put("file_type", partFileType);
        headers.put("folder_name", partPackageId);
        headers.put("config", partConfig);
        putUserParts(headers);
        RequestBody partFile = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
        headers.put("file\"; filename=\"" + file.getName(), partFile);
        CloudApi cloudService = createServiceWithToken(CloudApi.class);
        Call<BaseEntity<Boolean>> apiCall = cloudService.uploadCroppedImage(headers);
        return apiCall.execute();
    }


    /**
     * The numbers are sent as decimal strings, so page 2 with pageSize 20 becomes "2" and "20".
     */
    @SneakyThrows
    public static Response<BaseEntity<CloudProjectListInfo>> getProjectList(int page, int pageSize, int needFileOrder) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("page",page + "");
        headers.put("page_size", pageSize + "");
        headers.put("need_file_order", needFileOrder + "");
        CloudApi cloudService = createService(CloudApi.class);
        Call<BaseEntity<CloudProjectListInfo>> apiCall = cloudService.getProjectList(headers);
        return apiCall.execute();
    }

    /**
     * Returns false if execute() throws or if the response is unsuccessful or has no body.
     * Otherwise it returns what writeStreamWithProgress reports. Progress uses a scale of 10000,
     * is stored in progressMap under the id when a map is given, and is posted on the EventBus.
     */
    public static boolean downloadFile(int fileType, int extType, String id, String filePath,
                                         final Map<String, Integer> progressMap) {
        Map<String, String> headers = new HashMap<>();
        putUserHeaders(headers);
        headers.put("file_type", fileType + "");
        headers.put("ext_type", extType + "");
        headers.put("id", id);
        CloudApi cloudService = createService(CloudApi.class);
        Call<ResponseBody> apiCall = cloudService.downloadFile(headers);
        Response<ResponseBody> call = null;
        try {
            call = apiCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        boolean success = false;
        // Here call cannot be null, because a null call means execute() threw and the method has
        // already returned.
        if (call.isSuccessful() && call.body() != null) {
            InputStream is = call.body().byteStream();
            FileUtil.ProgressCallback callback = new FileUtil.ProgressCallback() {
                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                    //回调函数，用于接受进度
                    int progressNumber = SizeFormat.calcProgressValue(downloadedBytes + "", totalBytes + "", 10000);
                    if (progressMap != null) {
                        progressMap.put(id, progressNumber);
                    }
                    EventBus.getDefault().post(new FileListEvent(id, progressNumber, 10000L, 1));
                }
            };
            // The Content-Length is passed as the total, and OkHttp reports it as -1 when the
            // server sends none.
            success = FileUtil.writeStreamWithProgress(is, filePath, call.body().contentLength(), callback);
            // The stream is closed once writing returns, whatever the result, and a failure to
            // close is only printed.
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

}
