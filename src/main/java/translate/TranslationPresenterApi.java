/*
 * The contract the translation screen uses to drive its presenter. It covers page navigation and
 * lookup; starting, retrying and cancelling translation; success and failure counts; sharing,
 * copying and submitting; saving; and analytics. TranslationPresenter implements it.
 */
package translate;

import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import mvp.Presenter;

public interface TranslationPresenterApi extends Presenter<TranslationView> {
    void setCurrentIndex(int position);

    /**
     * In TranslationPresenter this reports whether the document has loaded, not whether
     * translation has finished.
     */
    boolean isDone();

    void addPendingPage(Page page);

    int getSuccessCount();

    boolean isSaving();

    void translateAll();

    int indexOfPage(Page page);

    int getCurrentPageIndex();

    void startTranslate();

    void onShare();

    /**
     * In TranslationPresenter this only forgets the request ids, whereas cancelTranslation aborts
     * them.
     */
    void cancelTranslate();

    int getTotalCount();

    void translateCurrent();

    void copyText();

    void openCompare();

    void shareLink(Context context, String projectId);

    void handleResult(int mode, Context context);

    int getPageCount();

    String getProjectId();

    void onSubmit();

    void resetTranslation();

    int getEntryType();

    int getMode();

    void trackPageView();

    boolean hasMultiplePages();

    void retryPending();

    int getFailCount();

    void cancelTranslation();

    void saveAll();

    void onBack();

    void trackExit();
}
