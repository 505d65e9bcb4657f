package translate;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.View2;
import share.CloudShareView;

/**
 * Screen driven by the presenter. onProgressUpdate receives the finished-page index and the total.
 * getSourceLang and getTargetLang supply the pair used for every translation call.
 */
public interface TranslationView extends View2<TranslationPresenterApi> {
    void showLoading();

    Activity getActivity();

    void showError();

    String getTargetLang();

    void showToast(String str);

    void showDocument(ProjectDocDetail projectDocDetail);

    CloudShareView getShareHelper();

    void finishPage();

    void setTranslated(boolean z);

    void onProgressUpdate(int i, int i2);

    void setPages(List<Page> list);

    String getSourceLang();

    void updateProgressText(String str);

    void onItemFailed(int i);

    void showExitDialog();

    void saveLanguageCodes(String str, String str2);

    void updateIndexText();

    Activity getHostActivity();
}
