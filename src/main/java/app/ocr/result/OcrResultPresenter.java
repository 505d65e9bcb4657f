/*
 * Operations the OCR result screen asks of its presenter: loading, saving, deleting and sharing
 * the recognized text, toggling page previews, and opening translation or language settings. The
 * getters expose the parameters the screen was launched with. In OcrResultPresenterImpl,
 * initOcrResult must run before calls that depend on single-page mode.
 */
package app.ocr.result;

import android.app.Activity;
import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import mvp.Presenter;

public interface OcrResultPresenter extends Presenter<OcrResultView> {
    void initOcrResult();

    void showShareDialog(Activity context, String ocrText, ProjectDocDetail projectDocDetail);

    void saveOcrResult(Context context, ProjectDocDetail detail, String ocrText, int index);

    void deleteOcrResult(Context context);

    ProjectDocDetail getDocDetail();

    boolean isEditable();

    void setLastLanguage(String text);

    int getPageCount();

    int getIndex();

    int getType();

    int getTaskType();

    void openTranslation();

    void openLanguageSetting(Context context);

    void toggleOcrResult();

    void loadOcrPages();

    /**
     * Recognizes the pages again, whatever result is stored.
     */
    void reRecognize(Activity activity);

    boolean isAutoSave();

    void syncLanguage();

    Page getCurrentPage();
}
