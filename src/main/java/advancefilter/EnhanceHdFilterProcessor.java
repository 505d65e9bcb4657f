/*
 * Follows the de-moire flow for filter type 4: it sends the original image to the
 * definition-enhancement API and decodes the returned file into the page's enhance-HD result path.
 */
package advancefilter;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;

import java.io.File;

import app.scanner.imageapi.ImageProcessApi;
import app.net.ResultCallback;
import app.image3.PageUtils;

public class EnhanceHdFilterProcessor extends BaseFilterProcessor {

  @Override
  public void togglePage(Page page) {

  }

  /**
   * A null page gives an empty path rather than null.
   */
  @Override
  protected String getResultFilePath(final Page page) {
    return page == null ? "" : page.getEnhanceHdFilePath();
  }

  @Override
  protected int getFilterType() {
    return 4;
  }

  /**
   * processPages keeps the returned request id so cancel can stop the request. A thrown exception
   * counts as a failure and returns -1.
   */
  @Override
  protected int submitPage(final Page page) {
    try {
      File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
      final File originFile = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);
      return ImageProcessApi.enhanceDefinition(originFile, new ResultCallback<BaseEntity<AdvanceFilterResult>>(BaseApplication.getInstance(), false, true) {
        @Override
        public void onRequestFinished(BaseEntity<AdvanceFilterResult> result) {
          super.onRequestFinished(result);
          onProcessFail(page);
        }

        // Results that arrive after cancel are ignored; only status 0 leads to the download.
        @Override
        public void onSuccess(BaseEntity<AdvanceFilterResult> resultEntity) {
          if (cancelled.get()) {
            return;
          }

          int status = resultEntity.getStatus();
          if (status != 0) {
            onProcessFail(page);
            return;
          }
          AdvanceFilterResult filterFileResult = resultEntity.getPayload();
          String filterContent = filterFileResult.getFile();
          downloadFile(page, filterContent);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      onProcessFail(page);
      return -1;
    }
  }
}
