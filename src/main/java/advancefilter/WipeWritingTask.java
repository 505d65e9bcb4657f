/*
 * Erases handwriting from one page by uploading its original pre-edit image to
 * ImageProcessApi.eraseHandwriting and downloading the result through the inherited downloadFile.
 * Each successful response increments a counter kept in AppConfigPrefs, and acceptsCount consults
 * AppConfigPrefs to decide whether a given count is still accepted. Unlike a plain request path,
 * it first checks that the original file exists and fails the page straight away if it does not.
 */
package advancefilter;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;

import app.image3.PageUtils;
import app.net.ResultCallback;
import app.scanner.imageapi.ImageProcessApi;
import account.AppConfigPrefs;
import logging.Logger;

import java.io.File;

/**
 * 擦除笔记
 *
 */

public class WipeWritingTask extends BaseFilterProcessor {
    private static final String TAG = "i";

    @Override
    public void togglePage(Page page) {
        // nothing
    }

    @Override
    protected String getResultFilePath(Page page) {
        // A null page yields an empty path; otherwise the result is expected at the page's
        // wipe-writing file path.
        return page == null ? "" : page.getWipeWritingFilePath();
    }

    @Override
    protected int getFilterType() {
        return 1;
    }

    /**
     * @param page 单个page提交
     */
    @Override
    protected int submitPage(Page page) {
        try {
            File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
            File file = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);
            // A null or missing original file fails the page with -1 before any request is sent,
            // as the error message notes can happen after single capture.
            if (file != null && file.exists()) {
                return ImageProcessApi.eraseHandwriting(file, new ResultCallback<BaseEntity<AdvanceFilterResult>>(BaseApplication.getInstance(), false, true) {
                    @Override
                    public void onRequestFinished(BaseEntity<AdvanceFilterResult> response) {
                        super.onRequestFinished(response);
                        onProcessFail(page);
                    }

                    @Override
                    public void onSuccess(BaseEntity<AdvanceFilterResult> response) {
                        // The success counter is incremented before the cancellation and status
                        // checks, so every onSuccess call counts, including cancelled responses
                        // and those with a non-zero status.
                        AppConfigPrefs.incrementWipeWritingSuccessCount();
                        if (cancelled.get()) {
                            return;
                        }
                        // A non-zero status fails the page instead of downloading.
                        if (response.getStatus() != 0) {
                            onProcessFail(page);
                            return;
                        }
                        downloadFile(page, response.getPayload().getFile());
                    }
                });
            }else{
                Logger.error(TAG," WipeWritingPage: page origin file not exists : usually single capture screen mode enter ");
                onProcessFail(page);
                return -1;
            }

        } catch (Exception e) {
            // Only the exception message is logged; the page is failed and -1 returned, the same
            // result as a missing file.
            Logger.error(TAG, ": invokeApiImpl:"+e.getMessage());
            onProcessFail(page);
            return -1;
        }
    }

    @Override
    protected boolean acceptsCount(int count) {
        // Returns true only while AppConfigPrefs does not report enough wipe-writing successes for
        // this count; the threshold itself lives in AppConfigPrefs.
        return !AppConfigPrefs.isWipeWritingSuccessEnough(count);
    }
}
