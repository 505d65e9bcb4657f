package app.scanner.imageapi;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.AIFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.MagicResult;
import com.ellevik.scannerhd.scanner.request.entity.RemoveWatermarkResult;
import com.ellevik.scannerhd.scanner.request.entity.TranslationResult;

import java.util.Map;

import call.ApiCall;

import ln.l_2;
import ln.o_2;
import ln.r_2;

import okhttp3.RequestBody;

/**
 * Each method takes the RequestBody map assembled by the matching ImageProcessApi method and
 * returns an ApiCall that is either submitted through NetHeaders or executed directly.
 */
public interface ImageProcessService {
    @l_2
    @o_2("scanner_api/moire/demoire")
    ApiCall<BaseEntity<AdvanceFilterResult>> removeMoire(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/enhance/definition")
    ApiCall<BaseEntity<AdvanceFilterResult>> enhanceDefinition(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/image/removewatermark")
    ApiCall<BaseEntity<RemoveWatermarkResult>> removeWatermark(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/shadow/remove")
    ApiCall<BaseEntity<AdvanceFilterResult>> removeShadow(@r_2 Map<String, RequestBody> params);

    /**
     * The only call here that ImageProcessApi executes directly instead of submitting it.
     */
    @l_2
    @o_2("scanner_api/vision/algorithm")
    ApiCall<BaseEntity<AIFilterResult>> aiFilter(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/image/inpaint")
    ApiCall<BaseEntity<MagicResult>> inpaintImage(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/translation/picture")
    ApiCall<BaseEntity<TranslationResult>> translatePicture(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/handwritten/erase")
    ApiCall<BaseEntity<AdvanceFilterResult>> eraseHandwriting(@r_2 Map<String, RequestBody> params);
}
