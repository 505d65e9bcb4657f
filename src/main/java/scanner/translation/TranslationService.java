package scanner.translation;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.ServerConfig;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;

import java.util.List;
import java.util.Map;

import ln.f_2;
import ln.l_2;
import ln.o_2;
import ln.r_2;
import ln.x_2;

import okhttp3.RequestBody;

import jn.a_2;

/**
 * postLanguageList takes the part map built in TranslationRequests.fetchLanguageList;
 * getServerConfig has no fixed path here and goes to the url argument.
 */
public interface TranslationService {

    //获取可用翻译语种
    @l_2
    @o_2("scanner_api/translation/languagelist")
    a_2<BaseEntity<List<TranslationLanguageResult>>> postLanguageList(
            @r_2 Map<String, RequestBody> partMap);

    /**
     * 服务器配置
     */
    @f_2
    a_2<ServerConfig> getServerConfig(@x_2 String url);
}
