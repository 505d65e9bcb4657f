/*
 * File transfer helpers built on the service factories inherited from CommonParams. downloadFile
 * blocks until the body is written to disk. downloadFileAsync enqueues the same request and
 * reports back through Listener via DownloadCallback. uploadFile sends a file together with the
 * user parameters as one multipart request and always returns a Response, turning a missing file
 * or an I/O failure into a synthetic error response.
 */
package app.upload;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;

import api.ServerApiService;
import app.cloud.base.CommonParams;
import app.file.FileUtil;
import app.net.NetHeaders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * @Describe 提供下载文件、上传文件的接口实现
 */
public class FileTransfer extends CommonParams {

    /**
     * 同步下载文件
     *
     * @param url      下载文件的请求连接
     * @param filePath 下载文件保存到磁盘的路径
     * @return 下载的结果
     */
    public static boolean downloadFile(String url, String filePath) {
        boolean result = false;
        Call<ResponseBody> api = createService(FileApi.class, false).download(url);
        try {
            final Response<ResponseBody> temp = api.execute();
            // A non-2xx status or a missing body leaves the result false without writing anything.
            if (temp.isSuccessful() && temp.body() != null) {
                InputStream is = temp.body().byteStream();
                result = FileUtil.writeStreamToFile(is, filePath);
                // The stream is closed after writing, whatever the result; a close error is only
                // printed.
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 异步下载文件
     *
     * @param url      下载文件的请求连接
     * @param filePath 下载文件保存到磁盘的路径
     */
    public static void downloadFileAsync(String url, String filePath, Listener listener) {
        // Returns at once; the listener is called later, with false if the call or the write
        // fails.
        Call<ResponseBody> call = createService(FileApi.class, false).download(url);
        call.enqueue(new DownloadCallback(filePath, listener));
    }

    /**
     * 上传文件到云端
     *
     * @param file 需要上传的文件
     */
    public static Response<BaseEntity<UploadFileBackEntity>> uploadFile(File file) {
        if (!FileUtils.isFileExists(file)) {
            // A missing file gives a 404 error Response instead of null, so callers can rely on
            // isSuccessful alone.
            return Response.error(404, ResponseBody.create(null, ""));
        }
        Map<String, RequestBody> fileMap = new HashMap<>();
        putUserParts(fileMap);
        RequestBody body = RequestBody.create(NetHeaders.MARKDOWN_TYPE, "document");
        fileMap.put("action", body);
        final RequestBody fileBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
        // The key carries the filename: used as a multipart part name it yields a header like
        // form-data; name="file"; filename="scan.pdf" for a file named scan.pdf.
        fileMap.put("file\"; filename=\"" + file.getName(), fileBody);
        Call<BaseEntity<UploadFileBackEntity>> apiCall = createServiceWithToken(ServerApiService.class).uploadFileMultipart(fileMap);
        try {
            return apiCall.execute();
        } catch (IOException e) {
            // A request that never got an answer reads as a failed one, like a missing file.
            return Response.error(503, ResponseBody.create(null, String.valueOf(e)));
        }
    }

    public interface Listener {
        /**
         * 下载完成的回调函数
         *
         * @param isSuccess true表示下载成功，否则为失败
         * @param filePath  下载文件保存到本地的绝对位置
         */
        void onDownloadFinished(boolean isSuccess, final String filePath);
    }
}
