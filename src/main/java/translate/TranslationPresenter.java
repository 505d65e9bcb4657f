/*
 * Drives the translation screen. It builds a PageManager for the entry mode and a
 * TranslationManager over it, and forwards the manager's progress to the view while the view is
 * attached. start() translates every page that needs it, using the view's language codes. The
 * class also handles sharing the whole document or only the current page, copying text, opening
 * the compare screen, and submitting. A submit of a new scan saves the project through
 * ProjectRepository and shows a percentage as it goes. In other cases it opens the completion
 * screen or finishes the page. Analytics events record the entry source and whether a translation
 * batch ran.
 */
package translate;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationcompare.TranslationCompareActivity;

import app.docs.callback.NameDetailCallback;
import app.docs.callback.ProgressListener;
import app.export.ProjectRepository;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.ShareUtils;
import app.image3.ProjectDocHandler;
import app.pagination.PageModel;
import app.wrapper.NameBox;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import logging.Logger;
import mvp.BasePresenter;
import share.OcrOptionFactory;
import share.SharePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import document.PageManager;

public class TranslationPresenter extends BasePresenter<TranslationView>
        implements TranslationPresenterApi {

    /**
     * The entry source passed to the constructor. A value of 4 makes onBack show the exit dialog,
     * and it is reported to analytics through ReportLabels.pageName.
     */
    private int sourceType = -1;
    /**
     * The mode passed to PageManager and to the compare screen. In onSubmit, for a scan that is
     * not new, 0 finishes the page and any other value opens CompleteActivity.
     */
    private int entryType = -1;

    private SharePresenter shareDialog;
    private PageManager pageManager;
    /**
     * Pages queued by addPendingPage. retryPending copies this list and clears it before
     * resubmitting the pages.
     */
    private final List<Page> pendingPages = new ArrayList<>();
    private String projectId;
    private final TranslationManager translationManager;
    /**
     * Set by saveProject when the page manager is not ready yet, in place of saving at once.
     * Callers read it through isSaving().
     */
    private boolean isSaving = false;
    private boolean isRebuild = false;
    /**
     * Supplied by the constructor and returned by getTotalCount. It is separate from the page
     * manager's page count.
     */
    private int count;
    private boolean isNewScan;
    /**
     * The result of the latest translateAll call from start or startTranslate. It is true only
     * when a batch was actually started. Together with isNewScan, it drives setTranslated and the
     * analytics labels.
     */
    private boolean translatedFlag;
    /**
     * Registers the listener on the shared ProjectRepository instance. handleResult later replaces
     * it with null.
     */
    private void observeProgress() {
        ProjectRepository.getInstance().setProgressListener(new ProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                Logger.debug("onCreateProgress progress=" + progress);
                showProgress(progress);
            }
        });
    }

    private void saveProject() {
        Context context = view.getActivity();
        if (context == null) {
            return;
        }
        String message = context.getString(R.string.saving) + "\n";
        view.showErrorMessage(message);

        // The repository progress listener is registered before saving starts, so early progress
        // updates reach showProgress.
        observeProgress();

        if (pageManager.isReady()) {
            saveAll();
        } else {
            isSaving = true;
        }
    }

    /**
     * Passes the current page's stored language pair to the view only when both codes are
     * non-empty. start() calls this before it reads the view's language codes for translateAll.
     */
    private void applyLanguageCodes() {
        Page page = pageManager.getCurrentPage();
        if (page == null) {
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            return;
        }
        String source = pageConfig.getTranslate_ocrCode();
        String target = pageConfig.getTranslate_translateCode();
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
            view.saveLanguageCodes(source, target);
        }
    }

    private boolean isSourceEditing() {
        return this.sourceType == 4;
    }

    /**
     * Shares whatever pageManager.getShareDetail() holds, so callers must set the share detail
     * first. The share presenter is created on first use and reused after that.
     */
    private void shareProject(boolean isCurrent) {
        Activity context = view.getActivity();
        if (!isViewAttached()) {
            return;
        }
        if (!pageManager.isDocLoaded()) {
            return;
        }
        if (context == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new SharePresenter(context, view.getShareHelper(), 12);
        }
        shareDialog.share2(OcrOptionFactory.createDocDetailOption("detail", pageManager.getShareDetail(), isCurrent));
    }

    public TranslationPresenter(TranslationView view, int sourceType, int mode, int count,
                                String projectId, boolean isRebuild, boolean isNewScan) {
        super(view);
        this.sourceType = sourceType;
        this.entryType = mode;
        this.count = count;
        this.isNewScan = isNewScan;
        this.pageManager = new PageManager(this.entryType);
        this.projectId = projectId;
        this.isRebuild = isRebuild;
        this.translationManager = new TranslationManager(pageManager);
        // Both callbacks check isViewAttached, and detachView drops this listener, so progress
        // that arrives after detaching never reaches the view.
        this.translationManager.setListener(new TranslationManager.ProgressListener() {
            @Override
            public void onProgress(final int index, final int total) {
                if(isViewAttached()) {
                    view.onProgressUpdate(index, total);
                }
            }

            @Override
            public void onItemFailed(int total) {
                if (isViewAttached()) {
                    view.onItemFailed(total);
                }
            }
        });
    }

    @Override
    public void addPendingPage(Page page) {
        if (page == null) {
            return;
        }
        pendingPages.add(page);
    }

    @Override
    public boolean isDone() {
        return pageManager.isDocLoaded();
    }

    @Override
    public int getSuccessCount() {
        return translationManager.getSuccessCount();
    }

    @Override
    public boolean isSaving() {
        return isSaving;
    }

    /**
     * Goes through translatePages, which deletes the old translation files first. startTranslate,
     * by contrast, keeps them and records whether a batch started.
     */
    @Override
    public void translateAll() {
        translationManager.translatePages(pageManager.getPages(), view.getSourceLang(), view.getTargetLang());
    }

    @Override
    public int indexOfPage(Page page) {
        return pageManager.indexOf(page);
    }

    @Override
    public void startTranslate() {
        if(this.translationManager != null) {
            translatedFlag = this.translationManager.translateAll(view.getSourceLang(), view.getTargetLang());
            view.setTranslated(isNewScan || translatedFlag);
        }
    }

    /**
     * A single-page document is shared whole without asking. Otherwise an action sheet offers two
     * choices: share every page or only the current one.
     */
    @Override
    public void onShare() {
        if (pageManager.getPageCount() == 1) {
            pageManager.setShareDetail(pageManager.getDocDetail());
            shareProject(false);
            return;
        }
        Context context = view.getActivity();
        if (context == null) {
            return;
        }
        String shareAll = context.getString(R.string.share_count_all);
        String shareCurrent = context.getString(R.string.share_count_current);
        new ActionSheetDialog(context).build()
            .setCancelable(true)
            .setCancelOnOutsideTouch(true)
            .addItem(shareAll, ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        Logger.debug("onClick share all");
                        pageManager.setShareDetail(pageManager.getDocDetail());
                        shareProject(false);
                    }
            })
            .addItem(shareCurrent, ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        Logger.debug("onClick share current!");
                        // The document detail is cloned on a background thread. The page list of
                        // the share detail that was just set is then cut down to the current page
                        // alone. Sharing starts on the UI thread once that is done.
                        Task.call(new Callable<Object>() {
                            @Override
                            public Object call() {
                                ProjectDocDetail projectDocDetail = pageManager.getDocDetail();
                                pageManager.setShareDetail(projectDocDetail.clone());
                                List<Page> list = pageManager.getShareDetail().getPageList();
                                list.clear();
                                list.add(pageManager.getCurrentPage());
                                return null;
                            }
                        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                            @Override
                            public Object then(Task<Object> task) {
                                shareProject(true);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
            }).show();
    }

    /**
     * Calls release(), which only forgets request ids. cancelTranslation, in contrast, calls
     * cancel() and aborts the requests.
     */
    @Override
    public void cancelTranslate() {
        this.translationManager.release();
    }

    @Override
    public int getTotalCount() {
        return count;
    }

    @Override
    public void translateCurrent() {
        if (this.translationManager != null) {
            this.translationManager.translateCurrent(view.getSourceLang(), view.getTargetLang());
        }
    }

    @Override
    public void copyText() {
        // The text reaches the clipboard and the toast is shown only when the load did not fault
        // and the view is still attached. This runs on the UI thread.
        pageManager.loadCopyText().continueWith(new Continuation<String, Object>() {

            @Override
            public Object then(Task<String> task) {
                if (!task.isFaulted() && isViewAttached()) {
                    ClipboardUtils.copyText(view.getActivity(), task.getResult());
                    view.showToast(view.getActivity().getString(R.string.copy_success));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Nothing opens while the current page still needs translation.
     */
    @Override
    public void openCompare() {
        if (pageManager.needsTranslation(pageManager.getCurrentPage())) {
            return;
        }
        TranslationCompareActivity.start(view.getActivity(), this.entryType);
    }

    @Override
    public void shareLink(Context context, String projectId) {
        // The link text is formatted with two values, the app name and the project id, in that
        // order.
        String shareMessage = String.format(context.getString(R.string.link_share_content),
                context.getString(R.string.app_name), projectId);
        ShareUtils.shareText(context, context.getString(R.string.link_share), shareMessage);
    }

    @Override
    public void handleResult(int mode, Context context) {
        ProjectRepository.getInstance().clearPreEditProject(mode, context);
        ProjectRepository.getInstance().setProgressListener(null);
    }

    @Override
    public int getPageCount() {
        return this.pageManager.getPageCount();
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    /**
     * A new scan is saved. Otherwise a non-zero entry type opens the completion screen for
     * editing, and a zero entry type finishes the page. The submit event is tracked after any of
     * these branches whenever a batch ran or the scan is new.
     */
    @Override
    public void onSubmit() {
        if(isNewScan) {
            saveProject();
        } else if (this.entryType != 0) {
            CompleteActivity.startEdit(view.getActivity(),
                    pageManager.getDocDetail().getIdentifier(), 12, pageManager.getEditSource(), pageManager.getEditOptions());
        } else if (isViewAttached()) {
            view.finishPage();
        }
        if(translatedFlag || isNewScan) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("sourceLang", view.getSourceLang());
            params.put("targetLang", view.getTargetLang());
            Analytics.trackEvent("scannerHD_psc_translateResult_funcBar_submit", params);
        }
    }

    @Override
    public void resetTranslation() {
        translationManager.reset();
    }

    @Override
    public int getEntryType() {
        return this.entryType;
    }

    @Override
    public int getMode() {
        return entryType;
    }

    @Override
    public void setCurrentIndex(int position) {
        pageManager.setCurrentIndex(position);
    }

    @Override
    public void trackPageView() {
        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportLabels.pageName(sourceType));

        params.put("mode", ReportLabels.recognizeAction(isNewScan || translatedFlag));
        Analytics.trackEvent("scannerHD_psc_translateResult", params);
    }

    @Override
    public boolean hasMultiplePages() {
        return this.pageManager.getPageCount() > 1;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Dropping the listener also releases the manager's reference back to this presenter's
        // view callbacks.
        this.translationManager.setListener(null);
    }

    @Override
    public int getCurrentPageIndex() {
        return pageManager.getCurrentIndex();
    }

    /**
     * The pending list is copied before it is cleared, so pages added during the retry are kept
     * for the next call. translatePages deletes the old translation files before translating.
     */
    @Override
    public void retryPending() {
        if (translationManager != null && CollectionUtils.isNotEmpty(pendingPages)) {
            ArrayList<Page> pages = new ArrayList<>(pendingPages);
            pendingPages.clear();
            translationManager.translatePages(pages, view.getSourceLang(), view.getTargetLang());
        }
    }

    /**
     * Order matters. The view gets the pages and shows loading first, then the stored language
     * pair is applied, and only then does translateAll read the view's codes.
     */
    @Override
    public void start() {
        super.start();
        this.view.setPages(pageManager.getPages());
        this.view.showLoading();
        applyLanguageCodes();
        translatedFlag = this.translationManager.translateAll(view.getSourceLang(), view.getTargetLang());
        view.setTranslated(isNewScan || translatedFlag);
    }

    @Override
    public int getFailCount() {
        return translationManager.getFailCount();
    }

    @Override
    public void cancelTranslation() {
        translationManager.cancel();
    }

    /**
     * The save runs on a background thread. When the resulting identifier is not a pre-edit id, a
     * NameBox event is posted. After showing 100%, a 300 ms background pause comes before
     * showDocument runs on the UI thread, and attachment is checked on each side of the pause.
     */
    @Override
    public void saveAll() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                ProjectRepository.getInstance().savePreEditProject(10005, view.getActivity(), isRebuild, false, new NameDetailCallback() {
                    @Override
                    public void onDetailResult(final ProjectDocDetail projectDocDetail, PageModel<BaseScannerPojo, String> model) {
                        if (!ProjectDocHandler.isPreEditId(projectDocDetail.getIdentifier())) {
                            NameBox nameBox = new NameBox(projectDocDetail.getIdentifier());
                            EventBus.getDefault().post(nameBox);
                        }

                        if (isViewAttached()) {
                            showProgress(1.0F);
                            Task.call(new Callable<Object>() {
                                @Override
                                public Object call() throws InterruptedException {
                                    Thread.sleep(300L);
                                    return null;
                                }
                            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                                @Override
                                public Object then(Task<Object> task) {
                                    if (isViewAttached()) {
                                        view.showDocument(projectDocDetail);
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }

                    @Override
                    public void onNameResult(String name) {
                        view.showError();
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    public void onBack() {
        if (isSourceEditing()) {
            view.showExitDialog();
        } else {
            view.finishPage();
        }
    }

    /**
     * The negated check rejects both negative values and NaN. For example, 0.456 gives 45 and
     * "(45%)", 1.2 gives 120 and is clamped to 100, and 0.004 gives 0, so only the saving text is
     * shown.
     */
    private void showProgress(float progress) {
        if (!(progress >= 0)) {
            return;
        }
        int percent = (int) (progress * 100);
        if (percent > 100) {
            percent = 100;
        }
        String text = BaseApplication.getInstance().getString(R.string.saving) + "\n";
        if (percent > 0) {
            text += "(" + percent + "%)";
        }
        if (isViewAttached()) {
            view.updateProgressText(text);
        }
    }

    @Override
    public void trackExit() {
        // The page count is reported only once the document has loaded; before that it is reported
        // as 0.
        AnalysisManager.eventActionWithMap("preExit", AnalyticsParams.getNumParams(pageManager.isDocLoaded() ? pageManager.getPageCount() : 0));
    }
}
