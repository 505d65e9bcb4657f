/*
 * Declares the multipart POST endpoints for image processing as Retrofit calls, with each path
 * resolved against the base URL of the Retrofit that creates the service. Each map entry becomes
 * one part, and its key becomes the part name.
 */
package app.scanner.imageapi;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.AIFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.MagicResult;
import com.ellevik.scannerhd.scanner.request.entity.RemoveWatermarkResult;
import com.ellevik.scannerhd.scanner.request.entity.TranslationResult;

import java.util.Map;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

/**
 * Each method takes the RequestBody map assembled by the matching ImageProcessApi method and
 * returns an Call that is either submitted through NetHeaders or executed directly.
 */
public interface ImageProcessService {
    /**
     * These paths have no leading slash, so Retrofit appends them to the base URL's path; Retrofit
     * rejects a base URL that does not end in '/'.
     */
    @Multipart
    @POST("scanner_api/moire/demoire")
    Call<BaseEntity<AdvanceFilterResult>> removeMoire(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/enhance/definition")
    Call<BaseEntity<AdvanceFilterResult>> enhanceDefinition(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/image/removewatermark")
    Call<BaseEntity<RemoveWatermarkResult>> removeWatermark(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/shadow/remove")
    Call<BaseEntity<AdvanceFilterResult>> removeShadow(@PartMap Map<String, RequestBody> params);

    /**
     * The only call here that ImageProcessApi executes synchronously instead of submitting through
     * NetHeaders.
     */
    @Multipart
    @POST("scanner_api/vision/algorithm")
    Call<BaseEntity<AIFilterResult>> aiFilter(@PartMap Map<String, RequestBody> params);

    /**
     * Expects both a "file" part and a "mask" part in the map.
     */
    @Multipart
    @POST("scanner_api/image/inpaint")
    Call<BaseEntity<MagicResult>> inpaintImage(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/translation/picture")
    Call<BaseEntity<TranslationResult>> translatePicture(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("scanner_api/handwritten/erase")
    Call<BaseEntity<AdvanceFilterResult>> eraseHandwriting(@PartMap Map<String, RequestBody> params);
}
