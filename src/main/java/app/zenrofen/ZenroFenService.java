package app.zenrofen;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;
import com.zenvivo.zenrofen.http.entity.GenerateStatus;

import java.util.List;
import java.util.Map;

import jn.a_2;
import ln.l_2;
import ln.o_2;
import ln.r_2;

import okhttp3.RequestBody;

/**
 * Each method takes the part map built in ZenroFenApi, and all paths share the
 * scanner_api/animate/ prefix.
 */
public interface ZenroFenService {

  @l_2
  @o_2("scanner_api/animate/status")
  a_2<BaseEntity<GenerateStatus>> getGenerateStatus(@r_2 Map<String, RequestBody> params);

  @l_2
  @o_2("scanner_api/animate/start")
  a_2<BaseEntity<Void>> startGenerate(@r_2 Map<String, RequestBody> params);

  @l_2
  @o_2("scanner_api/animate/list")
  a_2<BaseEntity<List<ZenroFenResult>>> getGalleryList(@r_2 Map<String, RequestBody> params);

  /**
   * Called through ZenroFenApi.markChecked with only the user parts.
   */
  @l_2
  @o_2("scanner_api/animate/checked")
  a_2<BaseEntity<Void>> markChecked(@r_2 Map<String, RequestBody> params);

  @l_2
  @o_2("scanner_api/animate/patternlist")
  a_2<BaseEntity<List<ZenroFenItem>>> getPatternList(@r_2 Map<String, RequestBody> params);
}
