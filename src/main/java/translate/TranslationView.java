/*
 * The screen side the presenter drives. It supplies the activity and the chosen language codes,
 * and it receives pages, loading state, progress, failures, translated state, errors and the saved
 * document.
 */
package translate;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.View2;
import share.CloudShareView;

public interface TranslationView extends View2<TranslationPresenterApi> {
    void showLoading();

    Activity getActivity();

    void showError();

    String getTargetLang();

    void showToast(String msg);

    void showDocument(ProjectDocDetail projectDocDetail);

    CloudShareView getShareHelper();

    void finishPage();

    void setTranslated(boolean hasTranslationSuccess);

    /**
     * TranslationPresenter passes the number of finished pages and the batch total, starting with
     * 0 when a batch begins.
     */
    void onProgressUpdate(int progress, int max);

    void setPages(List<Page> pageList);

    String getSourceLang();

    void updateProgressText(String text);

    /**
     * TranslationPresenter forwards the manager's total page count here, not a page index.
     */
    void onItemFailed(int index);

    void showExitDialog();

    void saveLanguageCodes(String sourceCode, String targetCode);

    void updateIndexText();

    Activity getHostActivity();
}
