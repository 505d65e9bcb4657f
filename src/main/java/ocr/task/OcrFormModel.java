/*
 * Recognizes a table in one page. analyseForm writes the bitmap to a cache JPEG off the main
 * thread and then hands the file to runOcr. runOcr uploads the file together with the user level
 * and routes the server's answer to one of the three OcrFormCallback methods.
 */
package ocr.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;

import java.io.File;
import java.util.concurrent.Callable;

import app.file.ExceptionUtils;
import app.net.ResultCallback;
import bolts.Continuation;
import bolts.Task;
import executor.ExecutorManager;
import net.fenbelix.OcrUploader;

/**
 * 表格识别: one image is sent to ocr/multichanformanalyse, which answers the url of the .xlsx built
 * from it.
 */
public class OcrFormModel extends BaseOcrModel {

    /**
     * The server's status when the user may not recognize more tables without VIP.
     */
    public static final int CODE_MAX_TIMES = 2000101;

    /**
     * Replaced by each analyseForm call, so only the latest caller hears the answer.
     */
    private OcrFormCallback callback;

    public interface OcrFormCallback {
        void onFormResult(OcrFormResult result);

        void onError(String errorMsg, int errorCode);

        void onMaxTimes(String errorMsg, int errorCode);
    }

    /**
     * The bitmap is written on the excel OCR executor; the answer comes on the main thread.
     */
    public void analyseForm(Context context, final Bitmap bitmap, OcrFormCallback callback) {
        this.context = context;
        this.callback = callback;
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                return saveBitmapToFile(bitmap);
            }
        }, ExecutorManager.getOcrExcelExecutor()).continueWith(new Continuation<File, Object>() {
            @Override
            public Object then(Task<File> task) {
                // A bitmap that is null or can't be written ends here with code -1, and no upload
                // happens.
                if (task.isFaulted()) {
                    OcrFormModel.this.callback.onError(ExceptionUtils.getMessage(task.getError()), -1);
                } else {
                    // Runs on the UI thread, so the upload request is started from there.
                    runOcr(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void runOcr(File file) {
        OcrUploader.analyseForm(file, userLevel, new ResultCallback<BaseEntity<OcrFormResult>>(context, false, true) {
            @Override
            public void onSuccess(BaseEntity<OcrFormResult> entity) {
                super.onSuccess(entity);
                // Hands on the payload as it is, without a null check of its own.
                callback.onFormResult(entity.getPayload());
            }

            @Override
            public void onRequestFinished(BaseEntity<OcrFormResult> entity) {
                super.onRequestFinished(entity);
                // A missing entity is reported with code -2, which keeps it apart from the -1 used
                // for write failures.
                int code = entity == null ? -2 : entity.getStatus();
                String msg = entity == null ? null : entity.getMsg();
                // Only the VIP limit status goes to onMaxTimes; every other status, including -2,
                // goes to onError.
                if (code == CODE_MAX_TIMES) {
                    callback.onMaxTimes(msg, code);
                } else {
                    callback.onError(msg, code);
                }
            }
        });
    }
}
