package ocr;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.ExceptionUtils;

import ocr.task.OcrFormModel;

import o0.f_2;
import o0.g_2;

/**
 * Continuation for one page's bitmap load. A failed load or a null bitmap ends the page as failed.
 * Otherwise the bitmap goes to form OCR.
 */
class PageBitmapCallback implements f_2<Bitmap, Object> {

    final BatchOcrTask batchTask;
    final Page page;

    PageBitmapCallback(BatchOcrTask module, Page page) {
        this.batchTask = module;
        this.page = page;
    }

    @Override
    public Object a(g_2<Bitmap> task) {

        // The page still counts as finished so the batch can reach its total.
        if (task.w() || task.u()) {
            batchTask.reportError(ExceptionUtils.getMessage(task.r()));
            batchTask.onPageFinished();
            return null;
        }

        Bitmap bitmap = task.s();

        if (null == bitmap) {
            batchTask.onPageFinished();
            batchTask.reportError(ExceptionUtils.getMessage(task.r()));
            return null;
        }
        OcrFormModel formModel = new OcrFormModel();
        formModel.analyseForm(batchTask.context, bitmap, new OcrResultCallback(this));
        return null;
    }
}
