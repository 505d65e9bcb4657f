/*
 * Wraps two blocking Retrofit calls from FileService. downloadFile streams the body fetched from a
 * URL into a local file path. uploadFile sends a file, an action field and the parts added by
 * NetHeaders.putUserParts as a multipart POST, through a service created with a token.
 */
package api2;

import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import app.file.FileNames;
import app.file.FileUtil;
import app.net.NetHeaders;
import app.network.RetrofitClient;

import retrofit2.Call;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class FileApi extends NetHeaders {
   /**
    * Blocks until the download ends. Returns false if the call throws, isSuccessful() is false or
    * body() is null; otherwise returns writeStreamToFile's result.
    */
   public static boolean downloadFile(String url, String filePath) {
      boolean success = false;
      Call<ResponseBody> apiCall = RetrofitClient.getService(FileService.class, false, "").download(url);
      Response<ResponseBody> response;

      try {
         response = apiCall.execute();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }

      if (response.isSuccessful() && response.body() != null) {
         InputStream inputStream = response.body().byteStream();

         // The finally block closes the stream and the body even if writeStreamToFile throws, and
         // that exception still reaches the caller.
         try {
            success = FileUtil.writeStreamToFile(inputStream, filePath);
         } finally {
            try {
               inputStream.close();
               response.body().close();
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      }

      return success;
   }

   /**
    * Blocks on execute(): network failures surface as IOException, while HTTP error codes come
    * back inside the returned Response.
    */
   public static Response<BaseEntity<UploadFileBackEntity>> uploadFile(File file, String action) throws IOException {
      Map<String, RequestBody> params = new HashMap<>();
      NetHeaders.putUserParts(params);
      params.put("action", RequestBody.create(NetHeaders.MARKDOWN_TYPE, action));
      String fileName = FileNames.urlEncode(file.getName());
      RequestBody body = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, file);
      // Retrofit writes a PartMap key inside name="..." of the Content-Disposition header, so
      // appending a quote and filename=" adds a filename parameter; the name goes through
      // FileNames.urlEncode first.
      params.put("file\"; filename=\"" + fileName, body);
      return NetHeaders.createServiceWithToken(FileService.class).upload(params).execute();
   }
}
