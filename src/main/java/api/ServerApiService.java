/*
 * Retrofit interface that declares the server's POST endpoints. Each method returns a Call
 * wrapping a BaseEntity of its result type. Every endpoint except the upload is form-encoded from
 * a FieldMap, and the upload is multipart from a PartMap. The paths are relative and resolve
 * against the base URL of whichever Retrofit client creates the service.
 */
package api;

import com.ellevik.scannerhd.core.request.entity.OpenAdResult;
import com.ellevik.scannerhd.core.request.entity.ServerTimeResult;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * 私有服务器接口服务类，相对于服务器，这里是客户端-服务端接口
 */
public interface ServerApiService {

    /**
     * This is the only path under common_server; the rest are under scanner_api. Retrofit rejects
     * a null key or value in a FieldMap, so callers fill in defaults such as "none".
     */
    @FormUrlEncoded
    @POST("common_server/eventLog/upload")
    Call<BaseEntity<Object>> uploadEventLog(@FieldMap Map<String, String> paramMap);

    /**
     * 上传文件
     */
    @Multipart
    @POST("scanner_api/file/upload")
    Call<BaseEntity<UploadFileBackEntity>> uploadFileMultipart(@PartMap Map<String, RequestBody> params);

    /**
     * Receives inner_version and channel alongside the common user fields.
     */
    @FormUrlEncoded
    @POST("scanner_api/appupdate/info")
    Call<BaseEntity<UpdateInfo>> checkUpdateInfo(@FieldMap Map<String, String> paramMap);

    /**
     * Expects the id, timestamp, generate_timestamp and sign that ServerApi.scanLogin builds.
     */
    @FormUrlEncoded
    @POST("scanner_api/user/scanCode")
    Call<BaseEntity<Object>> scanCode(@FieldMap Map<String, String> paramMap);

    @FormUrlEncoded
    @POST("scanner_api/system/startupAd")
    Call<BaseEntity<OpenAdResult>> fetchStartupAd(@FieldMap Map<String, String> paramMap);

    /**
     * Called through a service created without the token.
     */
    @FormUrlEncoded
    @POST("scanner_api/ng_api/timestamp")
    Call<BaseEntity<ServerTimeResult>> fetchServerTime(@FieldMap Map<String, String> paramMap);

    /**
     * 同步用户
     */
    @FormUrlEncoded
    @POST("scanner_api/user/sync")
    Call<BaseEntity<Object>> syncUser(@FieldMap Map<String, String> paramMap);

    /**
     * Takes only the id plus the common user fields, with no sign.
     */
    @FormUrlEncoded
    @POST("scanner_api/user/cancelScanLogin")
    Call<BaseEntity<Object>> cancelScanLogin(@FieldMap Map<String, String> paramMap);

    /**
     * Receives the same signed fields as scanCode.
     */
    @FormUrlEncoded
    @POST("scanner_api/user/uploadAesData")
    Call<BaseEntity<Object>> uploadAesData(@FieldMap Map<String, String> paramMap);
}
