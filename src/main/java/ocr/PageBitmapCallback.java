/*
 * Continues each page's bitmap load on the UI thread. A failed, cancelled or null load counts the
 * page and reports an error. A loaded bitmap is handed to a new OcrFormModel with an
 * OcrResultCallback that reads this object's task and page.
 */
package ocr;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.ExceptionUtils;

import ocr.task.OcrFormModel;

import bolts.Continuation;
import bolts.Task;

class PageBitmapCallback implements Continuation<Bitmap, Object> {

    final BatchOcrTask batchTask;
    final Page page;

    PageBitmapCallback(BatchOcrTask module, Page page) {
        this.batchTask = module;
        this.page = page;
    }

    @Override
    public Object then(Task<Bitmap> task) {

        if (task.isFaulted() || task.isCancelled()) {
            batchTask.reportError(ExceptionUtils.getMessage(task.getError()));
            batchTask.onPageFinished();
            return null;
        }

        Bitmap bitmap = task.getResult();

        // A missing image file arrives here as null with no task error.
        if (null == bitmap) {
            batchTask.onPageFinished();
            batchTask.reportError(ExceptionUtils.getMessage(task.getError()));
            return null;
        }
        OcrFormModel formModel = new OcrFormModel();
        formModel.analyseForm(batchTask.context, bitmap, new OcrResultCallback(this));
        return null;
    }
}
