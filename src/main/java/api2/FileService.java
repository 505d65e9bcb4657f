package api2;

import com.ellevik.scannerhd.core.request.entity.UploadFileBackEntity;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import http.GET;
import http.Multipart;
import http.POST;
import http.PartMap;
import http.Streaming;
import http.Url;

import netcall.ApiCall;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface FileService {
   @GET
   @Streaming
   ApiCall<ResponseBody> download(@Url String url);

   /**
    * Multipart POST in which each map entry becomes one part, named by its key.
    */
   @POST(value = "scanner_api/file/upload")
   @Multipart
   ApiCall<BaseEntity<UploadFileBackEntity>> upload(@PartMap Map<String, RequestBody> parts);
}
