/*
 * Static wrappers for the image-generation endpoints. Each one builds a multipart part map and
 * adds the user parts from putUserParts. It then creates a token-bearing ZenroFenService and
 * enqueues the call, so the result arrives on the given callback. Only uploadImage adds fields of
 * its own.
 */
package app.zenrofen;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;
import com.zenvivo.zenrofen.http.entity.GenerateStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.NetHeaders;
import app.net.ResultCallback;
import okhttp3.RequestBody;

/**
 * AI图片相关接口
 */
public class ZenroFenApi extends NetHeaders {

  // 开始生成
  public static void uploadImage(String filePath, int width, int height,
                                 ResultCallback<BaseEntity<Void>> callback) {
    Map<String, RequestBody> requestBody = new HashMap<>();
    // User parts go in first, so a later put with the same key would replace them.
    putUserParts(requestBody);
    // Each added part, including img, is a text body built from a string with MARKDOWN_TYPE. Width
    // and height are sent as decimal text, so 1080 becomes "1080".
    requestBody.put("img", RequestBody.create(MARKDOWN_TYPE, filePath));
    requestBody.put("width", RequestBody.create(MARKDOWN_TYPE, String.valueOf(width)));
    requestBody.put("height", RequestBody.create(MARKDOWN_TYPE, String.valueOf(height)));
    // enqueue returns at once; success or failure is delivered only through the callback.
    createServiceWithToken(ZenroFenService.class).startGenerate(requestBody).enqueue(callback);
  }

  // 获取AI图片列表
  public static void fetchGalleryList(ResultCallback<BaseEntity<List<ZenroFenResult>>> callback) {
    HashMap<String, RequestBody> requestBody = new HashMap<>();
    putUserParts(requestBody);
    createServiceWithToken(ZenroFenService.class).getGalleryList(requestBody).enqueue(callback);
  }

  // 获取生成状态
  public static void fetchGenerateStatus(ResultCallback<BaseEntity<GenerateStatus>> callback) {
    HashMap<String, RequestBody> requestBody = new HashMap<>();
    putUserParts(requestBody);
    createServiceWithToken(ZenroFenService.class).getGenerateStatus(requestBody).enqueue(callback);
  }

  // 获取风格列表
  public static void fetchPatternList(ResultCallback<BaseEntity<List<ZenroFenItem>>> callback) {
    HashMap<String, RequestBody> requestBody = new HashMap<>();
    putUserParts(requestBody);
    createServiceWithToken(ZenroFenService.class).getPatternList(requestBody).enqueue(callback);
  }

  /**
   * Sends only the user parts, and the response carries no payload.
   */
  public static void markChecked(ResultCallback<BaseEntity<Void>> callback) {
    HashMap<String, RequestBody> requestBody = new HashMap<>();
    putUserParts(requestBody);
    createServiceWithToken(ZenroFenService.class).markChecked(requestBody).enqueue(callback);
  }
}
