/*
 * Turns the server reply for one page into an outcome that the TranslationManager counts. A
 * status-0 reply with a payload is written to the page's translation files through
 * saveTranslation. If that save works, the reply counts as a success; if it fails, it counts as a
 * failure. Any other status, or a missing payload, also counts as a failure. After a success, the
 * page's config records the language pair used and is written back to its config file. The
 * manager, the page and the language codes are all read through the FileTranslateCallback that
 * created this object.
 */
package translate;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.request.entity.TranslationResult;

import java.io.File;

import app.image3.PageConfigUtils;
import retrofit2.Call;
import logging.Logger;
import app.net.ResultCallback;
import retrofit2.Response;

/**
 * Handles the server reply for one page. Both onFailure and onResponse pass the compressed file to
 * FileUtils.delete after the base handling has run.
 */
class TranslateNetworkCallback extends ResultCallback<BaseEntity<TranslationResult>> {
    final FileTranslateCallback fileCallback;
    final File file;

    TranslateNetworkCallback(FileTranslateCallback fileCallback, Context context, boolean showDialog, boolean showErrorDialog, File file) {
        super(context, showDialog, showErrorDialog);
        this.fileCallback = fileCallback;
        this.file = file;
    }

    @Override
    public void onFailure(Call<BaseEntity<TranslationResult>> call, Throwable t) {
        super.onFailure(call, t);
        FileUtils.delete(file);
    }

    @Override
    public void onResponse(Call<BaseEntity<TranslationResult>> call, Response<BaseEntity<TranslationResult>> response) {
        super.onResponse(call, response);
        FileUtils.delete(file);
    }

    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
    }

    @Override
    public void onRequestFinished(BaseEntity<TranslationResult> entity) {
        super.onRequestFinished(entity);
        fileCallback.manager.countFailure();
    }

    @Override
    public void onSuccess(BaseEntity<TranslationResult> entity) {
        super.onSuccess(entity);
        // Once the manager is cancelled, a late reply is dropped without touching the counters, so
        // they stay as reset() left them.
        if (fileCallback.manager.cancelled) {
            return;
        }
        // Only status 0 with a non-null payload can lead to a success. Any other status, or a null
        // payload, falls through to the failure count at the end.
        if (entity.getStatus() == 0) {
            TranslationResult result = entity.getPayload();
            if (result != null) {
                boolean success = fileCallback.manager.saveTranslation(fileCallback.page, result.getFile(), result.getFromText(), result.getToText());
                Logger.debug("NetworkCallback", " start download file: " + Thread.currentThread().getName());
                // countSuccess runs before the config is written, so a progress update is posted
                // even if the config save below throws.
                if (success) {
                    fileCallback.manager.countSuccess();
                    PageConfig pageConfig = fileCallback.page.getPageConfig();
                    if (pageConfig != null) {
                        // Clearing the rebuild flag and storing both codes lets the presenter's
                        // applyLanguageCodes hand this language pair back to the view when the
                        // page is current.
                        pageConfig.setTranslate_rebuild(false);
                        pageConfig.setTranslate_ocrCode(fileCallback.ocrCode);
                        pageConfig.setTranslate_translateCode(fileCallback.translateCode);
                        try {
                            PageConfigUtils.savePageConfig(fileCallback.page.getConfigFilePath(), pageConfig);
                        } catch (Exception e) {
                            // A failed config save is rethrown as an unchecked exception inside
                            // the network callback. It is not counted as a failure.
                            throw new RuntimeException(e);
                        }
                    }
                } else {
                    fileCallback.manager.countFailure();
                }
                // Returning here keeps a page that was already counted, as a success or a failure,
                // from reaching the failure count below.
                return;
            }
        }
        fileCallback.manager.countFailure();
    }
}
