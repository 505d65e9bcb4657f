/*
 * Removes watermarks from one page by sending its original pre-edit image to
 * ImageProcessApi.removeWatermark and downloading the returned file through the inherited
 * downloadFile. Alongside this, it keeps one flag for the whole task that records whether any
 * response reported a watermark. Cancellation is read from the base class's cancelled flag, and
 * failures go through onProcessFail.
 */
package advancefilter;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.request.entity.RemoveWatermarkResult;

import app.image3.PageUtils;
import app.net.ResultCallback;
import app.scanner.imageapi.ImageProcessApi;
import logging.Logger;

import java.io.File;

/**
 * 去水印
 *
 */

public class RemoveWatermarkTask extends BaseFilterProcessor {

    /**
     * Starts true and is only ever ANDed with !hasWatermark, so one positive report keeps it false
     * for the rest of this task's life. For example, pages reporting false, true, false leave it
     * true, then false, then false.
     */
    boolean noWatermark = true;

    public boolean isNoWatermark() {
        return noWatermark;
    }

    @Override
    public void togglePage(Page page) {
        // nothing
    }

    @Override
    protected String getResultFilePath(Page page) {
        // A null page gives an empty path; otherwise the result goes to the page's temporary
        // watermark-removal path.
        return page == null ? "" : page.getRemoveWatermarkTempPath();
    }

    @Override
    protected int getFilterType() {
        return 6;
    }

    @Override
    protected int submitPage(Page page) {
        try {
            File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
            // The input is the page's original file in its "pre_edit" directory.
            File file = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);

            return ImageProcessApi.removeWatermark(file, new ResultCallback<BaseEntity<RemoveWatermarkResult>>(BaseApplication.getInstance(), false, true) {
                @Override
                public void onRequestFinished(BaseEntity<RemoveWatermarkResult> response) {
                    super.onRequestFinished(response);
                    // The watermark flag is folded in here as well, whenever a response and
                    // payload exist, so a reported watermark counts whether or not onSuccess runs.
                    if (response != null) {
                        RemoveWatermarkResult payload  = response.getPayload();
                        if(payload != null) {
                            noWatermark = noWatermark & !payload.isHasWatermark();
                        }
                    }
                    onProcessFail(page);
                }

                @Override
                public void onSuccess(BaseEntity<RemoveWatermarkResult> response) {
                    // The cancellation check comes before the flag update, so onSuccess leaves
                    // noWatermark unchanged for a response that arrives after cancellation.
                    if (cancelled.get()) {
                        return;
                    }
                    // Any non-zero status marks the page as failed before the payload is read.
                    if (response.getStatus() != 0) {
                        onProcessFail(page);
                        return;
                    }
                    RemoveWatermarkResult payload  = response.getPayload();
                    if(payload != null) {
                        noWatermark = noWatermark & !payload.isHasWatermark();
                    }

                    downloadFile(page, response.getPayload().getFile());
                    Logger.debug("NetworkCallback", " start download file: " + Thread.currentThread().getName());
                }
            });
        } catch (Exception e) {
            // Exceptions while resolving the file or starting the request, such as from a null
            // page, fail the page and return -1.
            e.printStackTrace();
            onProcessFail(page);
            return -1;
        }
    }
}
