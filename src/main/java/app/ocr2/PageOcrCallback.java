/*
 * Handles one page's stored OCR text during a batch. Both outcomes first check the task's running
 * flag and report a stop instead when it is false. A failed load, empty text or force leads to an
 * upload. Existing text marks the page done without any upload.
 */
package app.ocr2;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.docs.callback.StringListCallback;
import app.file.CollectionUtils;

import java.util.List;

class PageOcrCallback implements StringListCallback {
    final Page page;
    final BatchStartCallback batchStartCallback;

    PageOcrCallback(BatchStartCallback batchStartCallback1, Page page1) {
        super();
        batchStartCallback = batchStartCallback1;
        page = page1;
    }

    @Override
    public void onItemSelected(String errorMessage) {
        // A failed load of stored text is not an error; the page is simply uploaded.
        if (!batchStartCallback.batchOcrTask.running) {
            batchStartCallback.batchOcrTask.notifyStopOcr("getOcrResultFailed isOcring is false>warn!");
        } else {
            batchStartCallback.batchOcrTask.uploadPage(page);
        }
    }

    @Override
    public void onItemsLoaded(List<String> ocrTexts) {
        if (!batchStartCallback.batchOcrTask.running) {
            batchStartCallback.batchOcrTask.notifyStopOcr("getOcrResultSuccess isOcring is false>warn!");
            return;
        }
        // Same rule as the project-level check in BatchStartCallback, applied to a single page.
        if (!CollectionUtils.isNotEmpty(ocrTexts) || batchStartCallback.force) {
            batchStartCallback.batchOcrTask.uploadPage(page);
        } else {
            batchStartCallback.batchOcrTask.dealNativeOcrSuccess(page);
        }
    }
}
