/*
 * Builds multipart form parts for the OCR endpoints in OcrService and submits each call through
 * NetHeaders.submitRequest, which returns an int request id that callers can later pass to
 * cancelRequests. Every request first goes through putCommonParams, which adds app identity, a
 * time in seconds, an MD5 signature over those values and a key, user parts from CommonParams, and
 * a language. Request-specific parts follow, with image files sent under a part name that embeds a
 * file name. Each call uses the service RetrofitClient creates for type 0.
 */
package net.fenbelix;

import android.text.TextUtils;

import app.cloud.base.CommonParams;
import app.file.LocaleInfo;
import org.apache.commons.codec.digest.DigestUtils;
import app.net.NetHeaders;
import app.net.ResultCallback;
import app.network.RetrofitClient;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.BatchOcrUploadResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrAnalyseResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrMergeResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrWordResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

//图片识别
public class OcrUploader extends CommonParams {
    /**
     * The same seconds value goes into both the "time" part and the signature, so the two always
     * match. A certType of "id_card" adds "cert_type" and forces "zh-CN"; any other value,
     * including null (TextUtils.equals accepts null), uses the phone language.
     */
    private static void putCommonParams(Map<String, RequestBody> map, String certType) {
        RequestBody appId = RequestBody.create(NetHeaders.MARKDOWN_TYPE, "YOUR_APP_ID");
        RequestBody appName = RequestBody.create(NetHeaders.MARKDOWN_TYPE, "scanner");
        long seconds = System.currentTimeMillis() / 1000;
        RequestBody time = RequestBody.create(NetHeaders.MARKDOWN_TYPE, seconds + "");
        RequestBody md5sum = RequestBody.create(NetHeaders.MARKDOWN_TYPE, buildSign(seconds));

        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("time", time);
        map.put("md5sum", md5sum);

        CommonParams.putUserParts(map);

        String language;
        if (TextUtils.equals(certType, "id_card")) {// 身份证
            RequestBody validCodeBody = RequestBody.create(NetHeaders.MARKDOWN_TYPE, certType);
            map.put("cert_type", validCodeBody);
            language = "zh-CN";
        } else {
            language = LocaleInfo.getPhoneLanguage(BaseApplication.getInstance());
        }

        RequestBody lang = RequestBody.create(NetHeaders.MARKDOWN_TYPE, language);
        map.put("language", lang);
    }

    private static void putImageFile(Map<String, RequestBody> map, File imageFile) {
        RequestBody file = RequestBody.create(NetHeaders.OCTET_STREAM_TYPE, imageFile);
        // Retrofit writes a PartMap key into the header as form-data; name="<key>", so this key
        // closes the name as "data" and adds a filename attribute holding whatever
        // getFileNameWithoutExtension returns for the absolute path.
        map.put("data\"; filename=\"" + NetHeaders.getFileNameWithoutExtension(imageFile.getAbsolutePath()), file);
    }

    /**
     * Skips null and empty values. Numbers passed as strings, such as "0", are never empty, so
     * they are always sent.
     */
    private static void putIfNotEmpty(Map<String, RequestBody> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            RequestBody data = RequestBody.create(NetHeaders.MARKDOWN_TYPE, "" + value);
            map.put(key, data);
        }
    }

    /**
     * Sends no image data, only the common parts and text fields; "brand_status" and "nc" are
     * always sent, while "file_name" and "spec_lang" are sent only when non-empty.
     */
    public static int analyseOcr(String certType, int identifyCheck, String fileName, int brandStatus,
                                 String specLang, ResultCallback<BaseEntity<OcrAnalyseResult>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        putCommonParams(map, certType);
        putIfNotEmpty(map, "brand_status", "" + brandStatus);
        putIfNotEmpty(map, "file_name", fileName);
        putIfNotEmpty(map, "spec_lang", specLang);
        putIfNotEmpty(map, "nc", "1");
        return NetHeaders.submitRequest(RetrofitClient.getServiceByType(OcrService.class, 0)
                .batchAnalyse(map), callback);
    }

    /**
     * Sends the image file with the common parts; "identify_check" is always sent because its
     * string form is never empty.
     */
    public static int uploadBatchOcr(File file, String certType, int identifyCheck,
                                     ResultCallback<BaseEntity<BatchOcrUploadResult>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        putCommonParams(map, certType);
        putImageFile(map, file);
        putIfNotEmpty(map, "identify_check", "" + identifyCheck);
        putIfNotEmpty(map, "nc", "1");
        return NetHeaders.submitRequest(RetrofitClient.getServiceByType(OcrService.class, 0)
                .batchUpload(map), callback);
    }

    public static void cancelRequests(List<Integer> requestIdList) {
        NetHeaders.cancelRequestsByIds(requestIdList);
    }

    /**
     * Example: time 100 gives the string
     * "app_id=YOUR_APP_ID&app_name=scanner&time=100&app_key=YOUR_APP_KEY", and md5Hex returns its
     * 32-character lowercase hex digest.
     */
    private static String buildSign(long time) {
        StringBuilder builder = new StringBuilder("");

        builder.append("app_id=").append("YOUR_APP_ID")
                .append("&app_name=").append("scanner")
                .append("&time=").append(time);
        builder.append("&app_key=").append("YOUR_APP_KEY");

        return DigestUtils.md5Hex(builder.toString());
    }

    /**
     * Passes a null certType, so the language part comes from the phone.
     */
    public static int analyseForm(File file, int identifyCheck,
                                  ResultCallback<BaseEntity<OcrFormResult>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        putCommonParams(map, null);
        putImageFile(map, file);
        putIfNotEmpty(map, "identify_check", "" + identifyCheck);
        putIfNotEmpty(map, "nc", "1");
        return NetHeaders.submitRequest(RetrofitClient.getServiceByType(OcrService.class, 0)
                .analyseForm(map), callback);
    }

    /**
     * The "files" part is left out when filesString is null or empty.
     */
    public static int mergeOcrFiles(String filesString,
                                    ResultCallback<BaseEntity<OcrMergeResult>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        putCommonParams(map, null);
        putIfNotEmpty(map, "files", filesString);
        return NetHeaders.submitRequest(RetrofitClient.getServiceByType(OcrService.class, 0)
                .mergeOcr(map), callback);
    }

    /**
     * The "file" part holds the comma-joined names and is always added, even as an empty string
     * for an empty list; a null list throws NullPointerException in joinFileNames.
     */
    public static int recognizeWords(List<String> imageNames,
                                     ResultCallback<BaseEntity<OcrWordResult>> callback) {
        Map<String, RequestBody> map = new HashMap<>();
        putCommonParams(map, null);
        RequestBody data = RequestBody.create(NetHeaders.MARKDOWN_TYPE,
                joinFileNames(imageNames));
        RequestBody type = RequestBody.create(NetHeaders.MARKDOWN_TYPE,
                "1");
        map.put("file", data);
        map.put("type", type);
        return NetHeaders.submitRequest(RetrofitClient.getServiceByType(OcrService.class, 0)
                .recognizeWord(map), callback);
    }

    /**
     * For example, ["a", "b"] gives "a,b" and an empty list gives "". Only the one trailing comma
     * added here is removed, and commas inside names are not escaped.
     */
    public static String joinFileNames(List<String> fileNames) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < fileNames.size(); i++) {
            stringBuilder.append(fileNames.get(i)).append(",");
        }
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }
}
