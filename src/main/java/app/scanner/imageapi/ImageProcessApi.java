/*
 * Wraps each server-side image operation. Every method builds a multipart map with the image under
 * a "file" part and sends it through ImageProcessService. aiFilter runs synchronously and returns
 * the raw Retrofit Response. The other methods hand the Call to NetHeaders.submitRequest and
 * return the batch number it yields, which cancelRequestsByIds accepts. Most methods add user
 * fields through putUserParts from CommonParams, but removeMoire and removeShadow omit them.
 */
package app.scanner.imageapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.AIFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;
import com.ellevik.scannerhd.scanner.request.entity.MagicResult;
import com.ellevik.scannerhd.scanner.request.entity.RemoveWatermarkResult;
import com.ellevik.scannerhd.scanner.request.entity.TranslationResult;

import analytics.storage.Analytics;
import app.cloud.base.CommonParams;
import app.net.NetHeaders;
import app.net.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;

public class ImageProcessApi extends CommonParams {

    /**
     * 取消指定批次的请求
     *
     * @param taskIds 需要取消请求指定的批次
     */
    public static void cancelRequestsByIds(List<Integer> taskIds) {
        // The ids are the batch numbers returned by the submit methods below.
        NetHeaders.cancelRequestsByIds(taskIds);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an absent optional value leaves the part out
     * instead of sending it blank.
     */
    private static void putIfNotEmpty(Map<String, RequestBody> parts, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            parts.put(key, RequestBody.create(NetHeaders.MARKDOWN_TYPE, value));
        }
    }

    /**
     * AI 滤镜（同步请求）
     *
     * @param image 图片
     */
    public static Response<BaseEntity<AIFilterResult>> aiFilter(File image) throws java.io.IOException {
        Map<String, Object> analyticsProps = new HashMap<>();
        analyticsProps.put("name", "aiFilter");
        analyticsProps.put("type", "invoke");
        // Recorded before the request is built, so the event counts attempts whether or not the
        // call succeeds.
        Analytics.trackEvent("scannerHD_psc_developPage", analyticsProps);

        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody image_body = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        // Retrofit writes the key into name="<key>", so the embedded quotes produce name="file";
        // filename="file.jpg" in the part header.
        parts.put("file\"; filename=\"file.jpg", image_body);
        putUserParts(parts);
        // execute() blocks and throws IOException on network failure, so this must not be called
        // on the Android main thread.
        return service.aiFilter(parts).execute();
    }

    /**
     * 摩尔纹去除
     *
     * @param image    图片
     * @param callback 结果回调
     * @return 批次号
     */
    public static int removeMoire(File image, ResultCallback<BaseEntity<AdvanceFilterResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        // Uses the file's own name: scan.png is sent as filename="scan.png".
        parts.put("file\"; filename=\"" + image.getName(), imageBody);
        return NetHeaders.submitRequest(service.removeMoire(parts), callback);
    }

    /**
     * 图像增强
     *
     * @param image    图片
     * @param callback 结果回调
     * @return 批次号
     */
    public static int enhanceDefinition(File image, ResultCallback<BaseEntity<AdvanceFilterResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        parts.put("file\"; filename=\"" + image.getName(), imageBody);
        putUserParts(parts);
        // The value is the constant "1", so this nc part is always added here.
        putIfNotEmpty(parts, "nc", "1");
        return NetHeaders.submitRequest(service.enhanceDefinition(parts), callback);
    }

    /**
     * 图像擦除
     *
     * @param original 原图
     * @param mask     去除蒙版
     * @param callback 结果回调
     * @return 批次号
     */
    public static int inpaintImage(String original, Bitmap mask, ResultCallback<BaseEntity<MagicResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        // The original is given as a path; the file is read when the body is written, not here.
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, new File(original));
        parts.put("file\"; filename=\"file.jpg", imageBody);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The mask is encoded in memory as JPEG at quality 100 and sent as a separate "mask" part.
        mask.compress(Bitmap.CompressFormat.JPEG, 100, output);
        RequestBody maskBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, output.toByteArray());
        parts.put("mask\"; filename=\"mask.jpg", maskBody);
        putUserParts(parts);
        return NetHeaders.submitRequest(service.inpaintImage(parts), callback);
    }

    /**
     * 去水印
     *
     * @param image    图片
     * @param callback 结果回调
     * @return 批次号
     */
    public static int removeWatermark(File image, ResultCallback<BaseEntity<RemoveWatermarkResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        // Sends the fixed filename file.jpg, whatever the file is actually called.
        parts.put("file\"; filename=\"file.jpg", imageBody);
        putUserParts(parts);
        return NetHeaders.submitRequest(service.removeWatermark(parts), callback);
    }

    /**
     * 去阴影
     *
     * @param image    图片
     * @param callback 结果回调
     * @return 批次号
     */
    public static int removeShadow(File image, ResultCallback<BaseEntity<AdvanceFilterResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        parts.put("file\"; filename=\"" + image.getName(), imageBody);
        return NetHeaders.submitRequest(service.removeShadow(parts), callback);
    }

    /**
     * 图片翻译
     *
     * @param image    图片
     * @param from     原始语言
     * @param to       目标语言
     * @param callback 结果回调
     * @return 批次号
     */
    public static int translatePicture(File image, String from, String to, ResultCallback<BaseEntity<TranslationResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        parts.put("file\"; filename=\"" + image.getName(), imageBody);
        // from and to are added as text parts without the empty check that putIfNotEmpty applies.
        parts.put("from", RequestBody.create(NetHeaders.MARKDOWN_TYPE, from));
        parts.put("to", RequestBody.create(NetHeaders.MARKDOWN_TYPE, to));
        putUserParts(parts);
        return NetHeaders.submitRequest(service.translatePicture(parts), callback);
    }

    /**
     * 手写擦除
     *
     * @param image    图片
     * @param callback 结果回调
     * @return 批次号
     */
    public static int eraseHandwriting(File image, ResultCallback<BaseEntity<AdvanceFilterResult>> callback) {
        ImageProcessService service = createService(ImageProcessService.class, true);
        Map<String, RequestBody> parts = new HashMap<>();
        RequestBody imageBody = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, image);
        parts.put("file\"; filename=\"" + image.getName(), imageBody);
        putUserParts(parts);
        // As in enhanceDefinition, the constant nc=1 part is always sent.
        putIfNotEmpty(parts, "nc", "1");
        return NetHeaders.submitRequest(service.eraseHandwriting(parts), callback);
    }
}
