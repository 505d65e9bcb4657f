package translate;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import java.io.File;
import java.io.IOException;

import app.scanner.imageapi.ImageProcessApi;
import o0.f_2;
import o0.g_2;

/**
 * Continuation of the compression task for one page. When task.w() holds or the compressed file is
 * missing, nothing is counted for the page. A failure is counted only if translatePicture throws
 * IOException.
 */
class FileTranslateCallback implements f_2<File, Object> {

    final TranslationManager manager;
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
    public Object a(g_2<File> task) {
        if (task == null || task.w()) {
            return null;
        }
        File file = task.s();
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            int requestId = ImageProcessApi.translatePicture(
                    file,
                    ocrCode,
                    translateCode,
                    new TranslateNetworkCallback(this, BaseApplication.getInstance(), false, true, file)
            );
            // The id is kept so that cancel() can abort this request.
            manager.uploadIds.add(requestId);
        } catch (IOException e) {
            e.printStackTrace();
            manager.countFailure();
        }
        return null;
    }
}
