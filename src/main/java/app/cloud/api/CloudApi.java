/*
 * Declares the Retrofit POST endpoints of the cloud disk service. Form-encoded calls take their
 * fields from a string map, and multipart calls take their parts from a RequestBody map, so the
 * caller builds every parameter, including the signing fields. Every call except downloadFile
 * returns a BaseEntity wrapper around a typed payload, and downloadFile returns the raw body.
 */
package app.cloud.api;

import com.ellevik.scannerhd.cloud.request.cloud.SyncCloudFileResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverBean;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverDeleteResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.FieldMap;
import retrofit2.http.Multipart;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.FormUrlEncoded;
import retrofit2.Call;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface CloudApi {

    @FormUrlEncoded
    @POST("file/delete")
    Call<BaseEntity<Object>> deleteFile(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("file/batchDelete")
    Call<BaseEntity<Object>> deleteFiles(@FieldMap Map<String, String> headers);

    /**
     * This is the only endpoint that takes the file as a separate Part next to the part map.
     */
    @POST("file/upload")
    @Multipart
    Call<BaseEntity<SyncCloudFileResult>> uploadFile(@PartMap Map<String, RequestBody> header,
                                                        @Part MultipartBody.Part file);

    /**
     * There is no file Part parameter here. The file travels as a part-map entry whose key carries
     * the filename, and the same holds for uploadCroppedImage.
     */
    @POST("scanner_api/file/uploadBackup")
    @Multipart
    Call<BaseEntity<Boolean>> uploadBackup(@PartMap Map<String, RequestBody> header);

    @POST("scanner_api/file/uploadcroppedimage")
    @Multipart
    Call<BaseEntity<Boolean>> uploadCroppedImage(@PartMap Map<String, RequestBody> header);

    @POST("file/download")
    @FormUrlEncoded
    @Streaming
    Call<ResponseBody> downloadFile(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("userpackage/backup")
    Call<BaseEntity<CloudRecoverResult>> backupPackage(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("userpackage/deletebackup")
    Call<BaseEntity<CloudRecoverDeleteResult>> deleteBackup(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("userpackage/backuplist")
    Call<BaseEntity<List<CloudRecoverBean>>> getBackupList(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("userPackage/list")
    Call<BaseEntity<CloudProjectListInfo>> getProjectList(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("userPackage/rename")
    Call<BaseEntity<Object>> renamePackage(@FieldMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("share/generate")
    Call<BaseEntity<CloudShareLinkInfo>> generateShareLink(@FieldMap Map<String, String> headers);

    /**
     * Both flag endpoints return a Boolean payload, and CloudSwitchApi treats only TRUE as
     * enabled.
     */
    @POST("scanner_api/system/getuploadcroppedimageflag")
    @Multipart
    Call<BaseEntity<Boolean>> getUploadCroppedImageFlag(@PartMap Map<String, RequestBody> header);

    @POST("scanner_api/system/getUploadBackupFlag")
    @Multipart
    Call<BaseEntity<Boolean>> getUploadBackupFlag(@PartMap Map<String, RequestBody> header);

}
