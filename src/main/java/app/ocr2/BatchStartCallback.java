/*
 * Decides how a batch starts, from the project's stored OCR text. If text exists and force is off,
 * it puts the text on the document and reports all pages done without any upload. Otherwise it
 * registers every page with the task and requests each page's stored text through a
 * PageOcrCallback. A failed project load ends the batch with reportError.
 */
package app.ocr2;

import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.docs.callback.StringListCallback;
import app.file.CollectionUtils;

import java.util.List;

class BatchStartCallback implements StringListCallback {
    final boolean force;
    final BatchOcrTask batchOcrTask;
    final List pages;

    BatchStartCallback(BatchOcrTask batchOcrTask1, boolean force1, List pages1) {
        super();
        batchOcrTask = batchOcrTask1;
        force = force1;
        pages = pages1;
    }

    @Override
    public void onItemSelected(String msg) {
        batchOcrTask.reportError(msg);
    }

    @Override
    public void onItemsLoaded(List<String> ocrTextList) {
        // Empty or missing project text, or force, means the pages must be worked through one by
        // one.
        if (!CollectionUtils.isNotEmpty(ocrTextList) || force) {
            if (!batchOcrTask.running) {
                batchOcrTask.notifyStopOcr(" callback isOcring is false>warn!");
                return;
            }
            // All pages are registered before any per-page request, so the success target already
            // equals the full page count when the first page finishes.
            for (Page page : (List<Page>) pages) {
                BatchOcrTask.PageOcrData pageOcrData = new BatchOcrTask.PageOcrData();
                pageOcrData.setPageId(page.getPageId());
                batchOcrTask.pageOcrDataMap.put(page.getPageId(), pageOcrData);
                batchOcrTask.pageMap.put(page.getPageId(), page);
            }
            // Counts the pages already requested, so an error for the third page reports index=2.
            int index = 0;
            for (Page page : (List<Page>) pages) {
                if (!batchOcrTask.running) {
                    batchOcrTask.notifyStopOcr("traversing page isOcring is false>warn!");
                    return;
                } else if (page == null) {
                    batchOcrTask.reportError("traversing page page is null>warn! index=" + index);
                    return;
                } else if (TextUtils.isEmpty(page.getPageId())) {
                    batchOcrTask.reportError("traversing pageId is null>warn! index=" + index);
                    return;
                }
                index++;
                batchOcrTask.getNativeOcrResult(batchOcrTask.context4, page, new PageOcrCallback(this, page));
            }
        } else {
            // The stored text is used as the result for the whole document.
            batchOcrTask.projectDocDetail.setOcrContentList(ocrTextList);
            batchOcrTask.notifyAllSuccess();
        }
    }
}
