/*
 * Retrofit interface that declares the OCR server endpoints as multipart POST calls. Each method
 * takes its form parts as a map from part name to body, which OcrUploader fills, and returns a
 * Call that yields a BaseEntity wrapping that endpoint's result type. The paths have no leading
 * slash, so Retrofit resolves them against the base URL of whichever Retrofit instance creates the
 * service.
 */
package net.fenbelix;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.BatchOcrUploadResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrAnalyseResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrMergeResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrWordResult;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

//OCR图片识别
public interface OcrService {

    /**
     * 表格识别
     */
    @Multipart
    @POST("ocr/multichanformanalyse")
    Call<BaseEntity<OcrFormResult>> analyseForm(@PartMap Map<String, RequestBody> map);

    /**
     * 图片识别
     */
    @Multipart
    @POST("batchocr/analyse")
    Call<BaseEntity<OcrAnalyseResult>> batchAnalyse(@PartMap Map<String, RequestBody> map);

    /**
     * 合并excel
     */
    @Multipart
    @POST("ocr/excel/merge")
    Call<BaseEntity<OcrMergeResult>> mergeOcr(@PartMap Map<String, RequestBody> map);

    /**
     * OCR图片识别文字，多张
     */
    @Multipart
    @POST("scanner_api/image/toword")
    Call<BaseEntity<OcrWordResult>> recognizeWord(@PartMap Map<String, RequestBody> map);

    /**
     * Uploads one image for batch OCR; OcrUploader.uploadBatchOcr sends the image under the "data"
     * part with a file name.
     */
    @Multipart
    @POST("batchocr/upload")
    Call<BaseEntity<BatchOcrUploadResult>> batchUpload(@PartMap Map<String, RequestBody> map);

}
