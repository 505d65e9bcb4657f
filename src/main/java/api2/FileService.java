/*
 * Retrofit interface for file transfer: a GET to a URL supplied per call, and a multipart POST to
 * the upload endpoint.
 */
package api2;

import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import retrofit2.Call;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface FileService {
   @GET
   @Streaming
   Call<ResponseBody> download(@Url String url);

   @POST(value = "scanner_api/file/upload")
   @Multipart
   Call<BaseEntity<UploadFileBackEntity>> upload(@PartMap Map<String, RequestBody> parts);
}
