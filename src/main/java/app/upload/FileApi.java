/*
 * Retrofit endpoint that GETs a given URL, streaming the body rather than buffering it.
 */
package app.upload;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface FileApi {
    /**
     * 以文件流方式请求指定地址
     */
    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);
}
