/*
 * Sends a page's original image to the moire-removal API and writes the returned base64 file into
 * the page's de-moire result path through downloadFile.
 */
package advancefilter;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.request.entity.AdvanceFilterResult;

import java.io.File;

import app.scanner.imageapi.ImageProcessApi;
import logging.Logger;
import app.net.ResultCallback;
import app.image3.PageUtils;

public class DeMoireFilterProcessor extends BaseFilterProcessor {

    @Override
    public void togglePage(Page page) {

    }

    @Override
    protected String getResultFilePath(final Page page) {
        if(page == null){
            return null;
        }
        return page.getDeMoireFilePath();
    }

    @Override
    protected int getFilterType() {
        return 2;
    }
    
    /**
     * Returns the request id from ImageProcessApi.removeMoire, which processPages stores so cancel
     * can stop the request. The original file is looked up in the page's pre_edit folder. Any
     * exception while building or sending the request counts as a failure and returns -1, so no id
     * is stored.
     */
    @Override
    protected int submitPage(final Page page) {
        try {
            File pageDir = PageUtils.getProjectPageDir(BaseApplication.getInstance(), "pre_edit", page.getPageId());
            final File originFile = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);

            return ImageProcessApi.removeMoire(originFile, new ResultCallback<BaseEntity<AdvanceFilterResult>>(BaseApplication.getInstance(), false, true) {
                @Override
                public void onRequestFinished(BaseEntity<AdvanceFilterResult> result) {
                    super.onRequestFinished(result);
                    onProcessFail(page);
                }

                // Results that arrive after cancel are dropped without counting. A nonzero status
                // counts as a failure; status 0 decodes the payload file into the result path.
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
                    Logger.debug("NetworkCallback", " start download file: " + Thread.currentThread().getName());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            onProcessFail(page);
            return -1;
        }
    }
}
