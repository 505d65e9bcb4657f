/*
 * Receives the form OCR outcome for the single page wrapped by PageBitmapCallback and feeds it
 * into that page's BatchOcrTask. A result with a link is counted and may be recorded, an error
 * counts the page and fails the run, and a quota refusal opens the purchase screen and fails the
 * run. If the task is no longer running, the callbacks report a stop instead.
 */
package ocr;

import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import logging.Logger;

import ocr.task.OcrFormModel;

class OcrResultCallback implements OcrFormModel.OcrFormCallback {

    final PageBitmapCallback pageCallback;

    OcrResultCallback(PageBitmapCallback module) {
        this.pageCallback = module;
    }

    @Override
    public void onError(String excelFileLink, int errCode) {
        // The page is counted before the running check, so a late error still advances the count
        // toward the merge trigger.
        pageCallback.batchTask.onPageFinished();
        if (!pageCallback.batchTask.ocring) {
            pageCallback.batchTask.notifyStopOcr("batchOcrUpload callback onFail isOcring is false>warn!");
            return;
        }
        pageCallback.batchTask.callError(errCode, excelFileLink);
    }

    @Override
    public void onFormResult(OcrFormResult formResult) {
        Logger.error("ocrAnalyseSuccess!" + "" + Thread.currentThread().getName());

        if (!pageCallback.batchTask.ocring) {
            pageCallback.batchTask.notifyStopOcr("batchOcrUpload callback onSuccess isOcring is false>warn!");
            return;
        }

        if (null != formResult) {
            String excelFileLink = formResult.getUrl();
            if (TextUtils.isEmpty(excelFileLink)) {
                // An empty link reports an error, which stops the run, but the page is still
                // counted below.
                pageCallback.batchTask.reportError("excel download url null error");
            }
            // A successful page counts toward the total here. Its link is recorded only with
            // analyseAfterUpload true.
            if (pageCallback.batchTask.analyseAfterUpload) {
                pageCallback.batchTask.addPageUrl(pageCallback.page.getPageId(), excelFileLink);
            }
            pageCallback.batchTask.onPageFinished();

        } else {
            // A null result counts the page and ends the run as a stop.
            pageCallback.batchTask.onPageFinished();
            pageCallback.batchTask.notifyStopOcr("batchOcrUpload callback onSuccess isOcring is false>warn!");
        }
    }

    @Override
    public void onMaxTimes(String errorMsg, int errCode) {
        Logger.error("ocrAnalyseMoreThanMaxTimes!");

        if (!pageCallback.batchTask.ocring) {
            pageCallback.batchTask.notifyStopOcr("batchOcrUpload callback onFail isOcring is false>warn!");
            return;
        }

        // Picks the purchase screen type from the task's docType before failing the run.
        int excelOcr = 3;
        if (pageCallback.batchTask.docType == 1) {
            excelOcr = 2;
        }
        VipManager.openBuyVelreRix(pageCallback.batchTask.context, excelOcr,
                "excel", "ocr", true);

        pageCallback.batchTask.callError(errCode, errorMsg);
    }

}
