/*
 * Retrofit interface for the translation endpoints: a multipart POST to a fixed relative path for
 * the language list, and a GET whose whole address comes from the @Url argument.
 */
package scanner.translation;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.ServerConfig;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * The service is created through createServiceWithToken in TranslationRequests.
 */
public interface TranslationService {

    //获取可用翻译语种
    @Multipart
    @POST("scanner_api/translation/languagelist")
    Call<BaseEntity<List<TranslationLanguageResult>>> postLanguageList(
            @PartMap Map<String, RequestBody> partMap);

    /**
     * 服务器配置
     */
    @GET
    Call<ServerConfig> getServerConfig(@Url String url);
}
