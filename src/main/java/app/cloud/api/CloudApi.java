package app.cloud.api;

import com.ellevik.scannerhd.cloud.request.cloud.SyncCloudFileResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverBean;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverDeleteResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverResult;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import httpapi.Endpoint;
import httpapi.FilePart;
import httpapi.FormFields;
import httpapi.MultipartForm;
import httpapi.PartFields;
import httpapi.StreamingBody;
import httpapi.UrlEncodedForm;
import httpcall.ApiCall;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Form endpoints take plain string fields; multipart ones take RequestBody parts.
 */
public interface CloudApi {

    /**
     * deleteFile expects package_id; deleteFiles expects a comma-joined package_id_list.
     */
    @UrlEncodedForm
    @Endpoint("file/delete")
    ApiCall<BaseEntity<Object>> deleteFile(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("file/batchDelete")
    ApiCall<BaseEntity<Object>> deleteFiles(@FormFields Map<String, String> headers);

    /**
     * The file travels as its own part here, unlike the backup and cropped-image uploads that
     * carry it in the map.
     */
    @Endpoint("file/upload")
    @MultipartForm
    ApiCall<BaseEntity<SyncCloudFileResult>> uploadFile(@PartFields Map<String, RequestBody> header,
                                                        @FilePart MultipartBody.Part file);

    @Endpoint("scanner_api/file/uploadBackup")
    @MultipartForm
    ApiCall<BaseEntity<Boolean>> uploadBackup(@PartFields Map<String, RequestBody> header);

    @Endpoint("scanner_api/file/uploadcroppedimage")
    @MultipartForm
    ApiCall<BaseEntity<Boolean>> uploadCroppedImage(@PartFields Map<String, RequestBody> header);

    /**
     * Returns the raw body; the caller reads and closes the stream.
     */
    @Endpoint("file/download")
    @UrlEncodedForm
    @StreamingBody
    ApiCall<ResponseBody> downloadFile(@FormFields Map<String, String> headers);

    /**
     * Backup endpoints use lowercase userpackage while list and rename use userPackage; keep each
     * path exactly as written.
     */
    @UrlEncodedForm
    @Endpoint("userpackage/backup")
    ApiCall<BaseEntity<CloudRecoverResult>> backupPackage(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("userpackage/deletebackup")
    ApiCall<BaseEntity<CloudRecoverDeleteResult>> deleteBackup(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("userpackage/backuplist")
    ApiCall<BaseEntity<List<CloudRecoverBean>>> getBackupList(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("userPackage/list")
    ApiCall<BaseEntity<CloudProjectListInfo>> getProjectList(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("userPackage/rename")
    ApiCall<BaseEntity<Object>> renamePackage(@FormFields Map<String, String> headers);

    @UrlEncodedForm
    @Endpoint("share/generate")
    ApiCall<BaseEntity<CloudShareLinkInfo>> generateShareLink(@FormFields Map<String, String> headers);

    /**
     * Both flag endpoints answer with a Boolean payload read by CloudSwitchApi.
     */
    @Endpoint("scanner_api/system/getuploadcroppedimageflag")
    @MultipartForm
    ApiCall<BaseEntity<Boolean>> getUploadCroppedImageFlag(@PartFields Map<String, RequestBody> header);

    @Endpoint("scanner_api/system/getUploadBackupFlag")
    @MultipartForm
    ApiCall<BaseEntity<Boolean>> getUploadBackupFlag(@PartFields Map<String, RequestBody> header);

}
