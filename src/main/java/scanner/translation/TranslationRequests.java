/*
 * Builds and submits the translation network calls through the token-aware Retrofit service and
 * NetHeaders.submitRequest, returning that method's int result. One call fetches the server
 * configuration from a full URL; the other posts a multipart form with the current value plus the
 * shared user parts to get the list of languages.
 */
package scanner.translation;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.ServerConfig;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;
import retrofit2.Call;
import okhttp3.RequestBody;

public class TranslationRequests extends CommonParams {
    
    /**
     * 获取服务器配置
     */
    public static int fetchServerConfig(String url,
                                        ResultCallback<ServerConfig> callback) {
        Call<ServerConfig> apiCall = createServiceWithToken(TranslationService.class)
                .getServerConfig(url);
        // Whatever submitRequest returns is passed straight back to the caller.
        return NetHeaders.submitRequest(apiCall, callback);
    }

    public static int fetchLanguageList(String current,
            final ResultCallback<BaseEntity<List<TranslationLanguageResult>>> callback) {
        final Map<String, RequestBody> partMap = new HashMap<>();
        // Sent as a multipart text part named "current" with NetHeaders.MARKDOWN_TYPE as its media
        // type.
        partMap.put("current", RequestBody.create(NetHeaders.MARKDOWN_TYPE, current));
        // Adds the user parts from CommonParams to the same map before the call is made.
        putUserParts(partMap);
        Call<BaseEntity<List<TranslationLanguageResult>>> apiCall = createServiceWithToken(TranslationService.class).postLanguageList(partMap);
        return NetHeaders.submitRequest(apiCall, callback);
    }
}
