/*
 * Runs after a page's image has been compressed. It sends the compressed file and the page's
 * language pair to ImageProcessApi.translatePicture, with a TranslateNetworkCallback that handles
 * the reply. It records the returned request id in the manager's uploadIds so that cancel() can
 * abort the request. The network callback reads this object's manager, page and language codes.
 */
package translate;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import java.io.File;
import java.io.IOException;

import app.scanner.imageapi.ImageProcessApi;
import bolts.Continuation;
import bolts.Task;

/**
 * Continuation of the compression task for one page. When task.isFaulted() holds, the compressed file is
 * missing or translatePicture throws IOException, the page counts as failed.
 */
class FileTranslateCallback implements Continuation<File, Object> {

    final TranslationManager manager;
    /**
     * The source language code sent with the upload. On success, TranslateNetworkCallback stores
     * it in the page's PageConfig.
     */
    final String ocrCode;
    final String translateCode;
    final Page page;

    FileTranslateCallback(TranslationManager manager, String srcLang, String destLang, Page page) {
        this.manager = manager;
        this.ocrCode = srcLang;
        this.translateCode = destLang;
        this.page = page;
    }

    @Override
    public Object then(Task<File> task) {
        if (task == null || task.isFaulted()) {
            manager.countFailure();
            return null;
        }
        File file = task.getResult();
        if (file == null || !file.exists()) {
            manager.countFailure();
            return null;
        }
        try {
            int requestId = ImageProcessApi.translatePicture(
                    file,
                    ocrCode,
                    translateCode,
                    new TranslateNetworkCallback(this, BaseApplication.getInstance(), false, true, file)
            );
            // Continuations for different pages can run on different threads, and cancel() reads
            // the same list, so the add happens under the list's lock.
            synchronized (manager.uploadIds) {
                manager.uploadIds.add(requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.countFailure();
        }
        return null;
    }
}
