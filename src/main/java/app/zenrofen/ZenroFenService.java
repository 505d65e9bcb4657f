/*
 * Retrofit interface for the image-generation server. Each method posts a multipart form to one
 * endpoint and returns a Call that ZenroFenApi enqueues.
 */
package app.zenrofen;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;
import com.zenvivo.zenrofen.http.entity.GenerateStatus;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

/**
 * Each method takes the part map built in ZenroFenApi, and all paths share the
 * scanner_api/animate/ prefix.
 */
public interface ZenroFenService {

  /**
   * The payload is a single GenerateStatus; ZenroFenApi sends only the user parts.
   */
  @Multipart
  @POST("scanner_api/animate/status")
  Call<BaseEntity<GenerateStatus>> getGenerateStatus(@PartMap Map<String, RequestBody> params);

  /**
   * The payload is Void, so only the BaseEntity envelope carries information.
   */
  @Multipart
  @POST("scanner_api/animate/start")
  Call<BaseEntity<Void>> startGenerate(@PartMap Map<String, RequestBody> params);

  /**
   * Returns a list of ZenroFenResult, requested with the user parts only.
   */
  @Multipart
  @POST("scanner_api/animate/list")
  Call<BaseEntity<List<ZenroFenResult>>> getGalleryList(@PartMap Map<String, RequestBody> params);

  /**
   * Called through ZenroFenApi.markChecked with only the user parts.
   */
  @Multipart
  @POST("scanner_api/animate/checked")
  Call<BaseEntity<Void>> markChecked(@PartMap Map<String, RequestBody> params);

  /**
   * Returns the ZenroFenItem list that ZenroFenApi.fetchPatternList requests with the user parts
   * only.
   */
  @Multipart
  @POST("scanner_api/animate/patternlist")
  Call<BaseEntity<List<ZenroFenItem>>> getPatternList(@PartMap Map<String, RequestBody> params);
}
