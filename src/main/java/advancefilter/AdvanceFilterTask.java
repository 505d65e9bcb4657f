/*
 * Removes shadows from one page by sending the original pre-edit image to
 * ImageProcessApi.removeShadow and passing the returned file to the inherited downloadFile. It
 * plugs into BaseFilterProcessor by overriding its hooks, and it reads the base class's cancelled
 * flag before starting any download.
 */
package advancefilter;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;

import app.image3.PageUtils;
import app.net.ResultCallback;
import app.scanner.imageapi.ImageProcessApi;
import logging.Logger;

import java.io.File;

/**
 * 增强滤镜
 *
 */

public class AdvanceFilterTask extends BaseFilterProcessor {

    @Override
    public void togglePage(Page page) {
        // nothing
    }

    @Override
    protected String getResultFilePath(Page page) {
        // A null page yields an empty path rather than an exception; otherwise the result is
        // expected at the page's shadow file path.
        return page == null ? "" : page.getShadowFilePath();
    }

    @Override
    protected int getFilterType() {
        return 3;
    }

    /**
     * @param page 单个page提交
     */
    @Override
    protected int submitPage(Page page) {
        try {
            // The source is the original file inside the page's "pre_edit" directory, not any
            // output that was already filtered.
            File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
            File file = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);

            // Whatever removeShadow returns becomes submitPage's result; only the exception path
            // returns -1 itself.
            return ImageProcessApi.removeShadow(file, new ResultCallback<BaseEntity<AdvanceFilterResult>>(BaseApplication.getInstance(), false, true) {
                @Override
                public void onRequestFinished(BaseEntity<AdvanceFilterResult> response) {
                    super.onRequestFinished(response);
                    onProcessFail(page);
                }

                @Override
                public void onSuccess(BaseEntity<AdvanceFilterResult> response) {
                    // After cancellation, a late success is dropped: nothing is downloaded and no
                    // failure is reported.
                    if (cancelled.get()) {
                        return;
                    }
                    // Any non-zero status marks this page as failed, even though the callback
                    // reached onSuccess.
                    if (response.getStatus() != 0) {
                        onProcessFail(page);
                        return;
                    }
                    downloadFile(page, response.getPayload().getFile());
                    Logger.debug("NetworkCallback", " start download file: " + Thread.currentThread().getName());
                }
            });
        } catch (Exception e) {
            // Any exception while locating the file or starting the request, such as from a null
            // page, marks the page failed and returns -1.
            e.printStackTrace();
            onProcessFail(page);
            return -1;
        }
    }
}
