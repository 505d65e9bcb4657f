/*
 * Drives a result screen with three OCR tabs on behalf of an OcrView: position 0 runs text
 * recognition, 1 produces a Word result and 2 an Excel result. selectOcrPage is the hub: for the
 * chosen tab it shows a stored result, uploads a cached file to get a URL, or starts recognition
 * through a loader that is built once, and each loader's success callback stores its result and
 * calls selectOcrPage again. Shared flags (needsRefresh, ocrRunning, the three loaded flags,
 * pendingStart, vipPending) link the lifecycle calls start, onOcrFinished, resumeOcr and onStop to
 * the VIP checks and the exit flow. Slow work runs as bolts Tasks on background executors, and
 * every view update is continued on the UI thread.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.docs.callback.NameDetailCallback;
import app.export.ProjectRepository;
import app.file.FileUtil;
import app.image3.ProjectDocHandler;
import app.ocr.OcrLanguageHelper;
import app.ocr2.BaseOcrPresenter;
import app.pagination.PageModel;
import app.upload.FileTransfer;
import config.url.ApiUrls;
import executor.ExecutorManager;
import logging.Logger;
import mvp.BasePresenter;
import ocr.OcrPageHandler;
import page.excel.ExcelPageHandler;

import bolts.Task;
import bolts.Continuation;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Holds all screen state in fields and expects to be driven from the UI thread, because each Task
 * continuation that touches the view or these fields runs on Task.UI_THREAD_EXECUTOR.
 */
public class CommonOcrPresenter extends BasePresenter<OcrView> implements OcrPresenter {

    private static final String TAG = "d";

    /**
     * Built from fromTag in the constructor; it supplies the selected page, the Word and Excel
     * cache paths, the project document detail and the copy and cleanup of cache files.
     */
    private OcrFileManager docHolder;

    private int captureFromSource;
    private int fromTag;
    private int fromType;
    private String pageId;

    /**
     * Tab position to open first: start and onOcrFinished pass it to selectOcrPage, and
     * getSelectedOcrPos returns it.
     */
    private int startMode;
    private String savedLanguage;
    /**
     * Set by setCurrentPage and by a language change; each start method passes it to its loader
     * and then clears it, and the retry methods do nothing while it is false.
     */
    private boolean needsRefresh;
    /**
     * True while a simulated Word or Excel run is pending or done; it counts as unsaved work in
     * hasUnsavedChanges and is cleared when real Word or Excel OCR starts.
     */
    private boolean ocrRunning;
    /**
     * Set when start finds no pending page files, so the first tab opens later from onOcrFinished.
     */
    private boolean pendingStart = false;
    private boolean txtLoaded = false;
    private boolean excelLoaded = false;
    private boolean wordLoaded = false;
    /**
     * Set just before the VIP purchase screen opens, so the next resumeOcr repeats the exit flow
     * once.
     */
    private boolean vipPending = false;
    /**
     * Set once a simulated Excel run has finished; later calls to runFakeExcelOcr then only
     * refresh the views.
     */
    private boolean fakeExcelDone;
    private boolean fakeWordDone;

    /**
     * Word result location: the input from tryHandleText, or base URL plus the uploaded file's
     * URL; null after a failed upload.
     */
    private String wordFilePath;
    private String wordFileName;
    private String excelFilePath;
    /**
     * The three loaders are created on the first run of their tab and reused, so the callbacks
     * they override keep reading this presenter's fields.
     */
    private BaseOcrPresenter txtLoader;
    private OcrPageHandler excelLoader;
    private ExcelPageHandler wordLoader;


    public CommonOcrPresenter(OcrView ocrView, int startMode, int fromType, int captureFromSource,
            int fromTag, String pageId) {
        super(ocrView);
        this.docHolder = new OcrFileManager(fromTag);
        this.fromTag = fromTag;
        this.captureFromSource = captureFromSource;
        this.fromType = fromType;
        this.pageId = pageId;
        this.startMode = startMode;
        // Records the OCR language at construction so that resumeOcr can tell whether the user
        // changed it while away.
        saveCurrentLanguage();
    }

    /**
     * The page itself is not stored here; a non-null page only sets needsRefresh, so the next
     * retry or start call asks the loader to process the selected page again. Null is ignored.
     */
    @Override
    public void setCurrentPage(Page page) {
        if (page == null) {
            return;
        }
        needsRefresh = true;
    }

    @Override
    public String getWordResultText() {
        return wordFilePath;
    }

    @Override
    public String getExcelResultText() {
        return excelFilePath;
    }

    @Override
    public String getWordResultPath() {
        return wordFileName;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public int getDocumentType() {
        return captureFromSource;
    }

    /**
     * Calls a stop method on each loader that has been built; loaders that were never created are
     * skipped.
     */
    @Override
    public void cancelOcrTask() {
        if (txtLoader != null) {
            txtLoader.isOcrReady();
        }
        if (excelLoader != null) {
            excelLoader.stopOcr();
        }
        if (wordLoader != null) {
            wordLoader.isLockEnabled();
        }
    }

    @Override
    public ProjectDocDetail getProjectDocDetail() {
        return docHolder.getProjectDocDetail();
    }

    @Override
    public int getOcrType() {
        return fromType;
    }

    /**
     * Runs savePreEditProject on a background thread. The complete view opens only from the detail
     * callback and only if the view is still attached when that callback arrives.
     */
    public void saveProjectDoc(Activity activity) {
        Task.call(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                // fromTag 0 is passed as the boolean flag. A name result is only logged, while a
                // detail result opens the complete view if it is still attached.
                ProjectRepository.getInstance()
                        .savePreEditProject(10005, view.getHostActivity(),
                                fromTag == 0,
                                false, new NameDetailCallback() {
                                    @Override
                                    public void onNameResult(String name) {
                                        Logger.error(TAG,
                                                "save project doc failed:." + name);
                                    }

                                    @Override
                                    public void onDetailResult(ProjectDocDetail projectDocDetail,
                                            PageModel<BaseScannerPojo, String> allData) {
                                        if (isViewAttached()) {
                                            view.showComplete(projectDocDetail);
                                        }
                                    }
                                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * With fromTag 1 this opens CompleteActivity directly for the current document, passing the
     * selected tab, the identifier, 33, 0 and the folder id, and then closes this view. Any other
     * fromTag saves the pre-edit project first, and the complete view opens from that save's
     * callback.
     */
    private void openCompletePage() {
        if (getFromTag() == 1) {
            CompleteActivity.startProjectEdit(view.getActivity(), view.getSelectedOcrPos(),
                    getDocIdentifier(),
                    33, 0,
                    getFolderId());
            view.closeView();
        } else {
            saveProjectDoc(view.getActivity());
        }
    }

    /**
     * Falls back to "0" when docHolder has no document detail, so callers always get a folder id
     * string.
     */
    public String getFolderId() {
        ScannerDocumentPojo detail = docHolder.getProjectDocDetail();
        return detail == null ? "0" : detail.getFolderIdStr();
    }

    /**
     * Returns null when no document detail is loaded; openCompletePage passes the value on as it
     * is.
     */
    public String getDocIdentifier() {
        ScannerDocumentPojo detail = docHolder.getProjectDocDetail();
        return detail == null ? null : detail.getIdentifier();
    }

    /**
     * Reports ocrRunning, which only the simulated Word and Excel runs set to true.
     */
    @Override
    public boolean isFromCapture() {
        return ocrRunning;
    }

    @Override
    public void backToProjectList() {
        if (docHolder != null) {
            docHolder.clearCacheFiles();
        }
    }

    @Override
    public int getSelectedOcrPos() {
        return startMode;
    }

    /**
     * Back press runs the exit flow and lets a non-VIP result open the purchase screen.
     */
    @Override
    public void onBackPressedHandled() {
        startOcrWithVipCheck(true);
    }

    /**
     * Exit flow. With no loaded result and no simulated run it simply goes back. Otherwise tab 0
     * goes straight to openCompletePage, and any other tab refreshes VIP state first: a VIP user
     * gets the cache files copied and then the complete page. A non-VIP user, or a failed lookup,
     * is sent to the purchase screen only when showSettingsOnFail is true; with false nothing
     * happens and the user stays here. resumeOcr passes false so the purchase screen is not
     * reopened right after returning from it.
     */
    private void startOcrWithVipCheck(boolean showSettingsOnFail) {
        if (!isViewAttached()) {
            return;
        }
        if (!hasUnsavedChanges() && !ocrRunning) {
            view.onBackPressed();
            return;
        }

        if (needsVip()) {
            new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoaded(UserVipInfo vipInfo) {
                    if (vipInfo.isUserVip()) {
                        saveThenOpenPage();
                    } else if (showSettingsOnFail) {
                        openVipSettings();
                    }
                }

                @Override
                public void onVipLoadFailed() {
                    if (showSettingsOnFail) {
                        openVipSettings();
                    }
                }
            }).refreshVipSilently();
        } else {
            openCompletePage();
        }
    }

    /**
     * Only runs when needsRefresh is set, so a repeat call without a new page or language change
     * does nothing.
     */
    @Override
    public void retryOcrResult() {
        if (needsRefresh) {
            startTxtOcr();
        }
    }

    @Override
    public void retryExcelOcr() {

        if (needsRefresh) {
            startExcelOcrWithVip();
        }
    }

    /**
     * VIP users get real Excel recognition; a non-VIP result or a failed VIP lookup both lead to
     * the timed simulated run.
     */
    private void startExcelOcrWithVip() {
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                if (vipInfo.isUserVip()) {
                    startExcelOcr();
                } else { // 模拟ocr，excel的vip没有购买时处理
                    runFakeExcelOcr();
                }
            }

            @Override
            public void onVipLoadFailed() {
                if (!isViewAttached()) {
                    return;
                }
                runFakeExcelOcr();
            }
        }).refreshVipSilently();
    }

    //excel的vip没有购买
    private void runFakeExcelOcr() {
        // The first call sets ocrRunning, shows the Excel loading view with 5000, waits five
        // seconds on a background thread and then refreshes the views and sets fakeExcelDone on
        // the UI thread. Any call after that refreshes at once without waiting. Because ocrRunning
        // becomes true, hasUnsavedChanges turns true and back press goes through the VIP check
        // instead of leaving directly.
        if (!isViewAttached()) {
            return;
        }
        if (fakeExcelDone) {
            view.refreshAllViews();
            return;
        }
        ocrRunning = true;
        view.showExcelLoading("",5000);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                Thread.sleep(5000);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                view.refreshAllViews();
                fakeExcelDone = true;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Returns the Word cache path from docHolder.
     */
    @Override
    public String getWordSourceId() {
        return docHolder.getWordCachePath();
    }

    @Override
    public String getExcelSourceId() {
        return docHolder.getExcelCachePath();
    }

    @Override
    public int getFromTag() {
        return fromTag;
    }


    /**
     * True for every tab position except 0, so only the text tab can leave without a VIP check.
     */
    private boolean needsVip() {
        return !(view.getSelectedOcrPos() == 0);
    }

    /**
     * Runs in this order: a pending exit flow from the purchase screen is resumed, then each built
     * loader is re-enabled with true (onStop passes false to the same three methods), and last the
     * language is checked. A changed language therefore reruns recognition after the loaders are
     * active again.
     */
    @Override
    public void resumeOcr() {
        if (vipPending) {
            vipPending = false;
            startOcrWithVipCheck(false);
        }
        if (txtLoader != null) {
            txtLoader.setPaused(true);
        }
        if (excelLoader != null) {
            excelLoader.setAdEnabled(true);
        }
        if (wordLoader != null) {
            wordLoader.setLockVisible(true);
        }
        refreshOnLanguageChange();
    }

    /**
     * Compares the current language with the saved one. For example, if "Auto" was saved and the
     * user picked another language, the new value is saved, needsRefresh becomes true and tab 0
     * reruns text OCR or tab 2 reruns Excel. Tab 1 is not rerun here, but needsRefresh stays set
     * for a later retryWordOcr.
     */
    private void refreshOnLanguageChange() {
        String current = OcrLanguageHelper.getLanguageOrAuto();
        if (!TextUtils.equals(current, savedLanguage)) {
            saveCurrentLanguage();
            needsRefresh = true;
            int pos = view.getSelectedOcrPos();
            if (pos == 0) {
                retryOcrResult();
            } else if (pos == 2) {
                retryExcelOcr();
            }
        }
    }

    public void saveCurrentLanguage() {
        savedLanguage = OcrLanguageHelper.getLanguageOrAuto();
    }

    /**
     * Completes a start that was deferred because no page files were pending; pendingStart is
     * cleared so the first tab opens only once.
     */
    @Override
    public void onOcrFinished() {
        if (pendingStart) {
            selectOcrPage(startMode);
            pendingStart = false;
        }
    }

    @Override
    public void onStop() {
        if (txtLoader != null) {
            txtLoader.setPaused(false);
        }
        if (excelLoader != null) {
            excelLoader.setAdEnabled(false);
        }
        if (wordLoader != null) {
            wordLoader.setLockVisible(false);
        }
    }

    @Override
    public void start() {
        super.start();
        // Opens the first tab at once when page files are pending; otherwise it waits for
        // onOcrFinished.
        if (ProjectRepository.getInstance().hasPendingPageFiles()) {
            selectOcrPage(startMode);
        } else {
            pendingStart = true;
        }
    }

    /**
     * Clears the pre-edit project for the given hash code and removes the progress listener from
     * the repository.
     */
    @Override
    public void saveAndExit(int hashCode, Activity activity) {
        ProjectRepository.getInstance().clearPreEditProject(hashCode, activity);
        ProjectRepository.getInstance().setProgressListener(null);
    }

    /**
     * The copy runs on a background thread, and openCompletePage runs only after it ends, so the
     * complete page never opens before the copy has finished.
     */
    private void saveThenOpenPage() {
        Task.call(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                docHolder.copyCacheFilesToProject();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                openCompletePage();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void retryWordOcr() {
        if (needsRefresh) {
            startWordOcr();
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        // True once any tab has produced a result or a simulated run has started.
        return txtLoaded || excelLoaded || wordLoaded || ocrRunning;
    }

    /**
     * Hides loading and disables the tabs first; a branch enables them again only when a result is
     * shown or a cached file upload starts. Tab 0 enables them at once. For tabs 1 and 2 this
     * method is re-entered from the upload continuation or the loader callback with a stored path,
     * which then takes the show branch. A position other than 0, 1 or 2 leaves the tabs disabled.
     */
    @Override
    public void selectOcrPage(int pos) {
        view.hideLoading();
        view.setTabsEnabled(false);
        if (pos == 2) {
            if (!TextUtils.isEmpty(excelFilePath)) {
                view.switchOcrPage(2);
                view.setTabsEnabled(true);
            } else {
                // A cached Excel file is uploaded to get a URL instead of running OCR again; a
                // failed upload clears excelFilePath and does not call back here.
                if (docHolder.isExcelCacheExists()) {
                    view.setTabsEnabled(true);
                    uploadExcelFile();
                } else {
                    // Tabs stay disabled here until handleLink calls selectOcrPage(2) again with
                    // excelFilePath set.
                    startExcelOcrWithVip();
                }
            }
        } else if (pos == 0) {
            view.setTabsEnabled(true);
            if (docHolder.hasOcrResult()) {
                view.switchOcrPage(0);
                view.refreshResult();
            } else {
                startTxtOcr();
            }
        } else if (pos == 1) {
            if (!TextUtils.isEmpty(wordFilePath)) {
                view.switchOcrPage(1);
                view.setTabsEnabled(true);
            } else {
                // Same choice as the Excel branch: upload a cached Word file, or start OCR through
                // the VIP check, after which the tabs stay disabled until tryHandleText calls back
                // with a path.
                if (docHolder.isWordCacheExists()) {
                    view.setTabsEnabled(true);
                    Logger.debug(TAG," upload word file: ");
                    uploadWordFile();
                }else {
                    startWordOcrWithVip();
                }
            }
        }
    }

    /**
     * Builds the text loader on first use. Its canShowResult marks txtLoaded and re-enters
     * selectOcrPage(0), which now shows the result if docHolder reports one. The language is read
     * on a background thread, then saveResult gets needsRefresh, the selected page and that
     * language on the UI thread.
     */
    private void startTxtOcr() {
        if (!isViewAttached()) {
            return;
        }
        if (txtLoader == null) {
            txtLoader = new BaseOcrPresenter(view.getActivity(), fromTag, 7,
                    true) {
                @Override
                public void stopRecognizer() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                }

                @Override
                protected boolean canShowResult() {
                    if (!isViewAttached()) {
                        // Returns true even when detached, so the loader is told the result was
                        // handled and nothing is shown.
                        return true;
                    }
                    txtLoaded = true;
                    view.showOcrResult();
                    selectOcrPage(0);
                    return true;
                }

                @Override
                public void showPageStatus(String error, int errorId) {
                    if (!isViewAttached()) {
                        return;
                    }
                    String errorTips = view.getActivity().getString(R.string.str_txt_load_fail_msg);
                    view.showMessage(errorTips, errorId);
                }

                @Override
                public void doRecognize(String error) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showErrorMessage(error);
                }
            };
        }
        Task.call(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                return OcrLanguageHelper.getLanguageOrAuto();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                txtLoader.saveResult(needsRefresh, docHolder.getSelectedPage(), task.getResult());
                // Cleared only after the loader has received the flag, so one refresh request is
                // used by exactly one run.
                if (needsRefresh) {
                    needsRefresh = false;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    /**
     * Clears ocrRunning, because real OCR replaces any simulated run. Its loader's handleLink
     * stores the result path, marks excelLoaded, updates the view and re-enters selectOcrPage(2),
     * which then takes the branch for a stored path.
     */
    private void startExcelOcr() {
        if (!isViewAttached()) {
            return;
        }
        ocrRunning = false;
        String language = OcrLanguageHelper.readOcrLanguage();
        if (!TextUtils.isEmpty(language) && !language.equals("zh")) {
            language.equals("Auto");
        }
        if (excelLoader == null) {
            excelLoader = new OcrPageHandler(view.getActivity(), fromTag, 7,
                    true) {
                @Override
                public void refreshView() {
                    view.showLoading();
                }

                @Override
                public void showMessage(String error, int errorId) {
                    if (!isViewAttached()) {
                        return;
                    }
                    String errorTips = view.getActivity()
                            .getString(R.string.str_excel_load_fail_msg);
                    // The Excel tab is shown before the message so the error appears on the tab
                    // that failed.
                    view.switchOcrPage(2);
                    view.hideLoading();
                    view.showMessage(errorTips, errorId);
                }

                @Override
                public boolean handleLink(String filePath) {
                    excelLoaded = true;
                    excelFilePath = filePath;
                    view.updateExcelOcr(excelFilePath, hasUnsavedChanges(), ocrRunning);
                    view.showOcrResult();
                    selectOcrPage(2);
                    return true;
                }

                @Override
                public void showErrorView(String step) {
                    view.showExcelLoading(step, 0);
                }
            };
        }
        Task.call(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                return OcrLanguageHelper.getLanguageOrAuto();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                // Same pattern as the text tab: the language comes from a background read, and
                // needsRefresh is handed over once and then cleared.
                excelLoader.startOcr(needsRefresh, docHolder.getSelectedPage(),
                        task.getResult());
                if (needsRefresh) {
                    needsRefresh = false;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Word counterpart of startExcelOcr. tryHandleText stores input as wordFilePath and output as
     * wordFileName, marks wordLoaded and re-enters selectOcrPage(1); recordPage receives
     * needsRefresh once.
     */
    private void startWordOcr() {
        if (!isViewAttached()) {
            return;
        }
        ocrRunning = false;

        if (wordLoader == null) {
            wordLoader = new ExcelPageHandler(view.getActivity(), fromTag, 7,
                    true) {
                @Override
                public void dismissLoading() {
                    view.showLoading();
                }

                @Override
                public void showError(String error, int errorId) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.switchOcrPage(1);
                    view.hideLoading();
                    String errorTips = view.getActivity().getString(R.string.str_word_load_fail_msg);
                    view.showMessage(errorTips, errorId);
                }

                @Override
                public boolean tryHandleText(String input, String output) {
                    wordLoaded = true;
                    wordFilePath = input;
                    wordFileName = output;
                    view.updateWordOcr(wordFilePath, wordFileName, hasUnsavedChanges(), ocrRunning);
                    view.showOcrResult();
                    selectOcrPage(1);
                    return true;
                }

                @Override
                public void processText(String error) {
                    Logger.debug(TAG," show word loading: ");
                    view.showWordLoading(error, 0);
                }
            };
        }

        Task.call(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                return OcrLanguageHelper.getLanguageOrAuto();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                wordLoader.recordPage(needsRefresh, docHolder.getSelectedPage(), task.getResult());
                if (needsRefresh) {
                    needsRefresh = false;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Unlike the Excel version, this checks that the view is attached before choosing between real
     * and simulated Word OCR.
     */
    private void startWordOcrWithVip() { // 处理word无权限
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(final UserVipInfo vipInfo) {
                if (!isViewAttached()) {
                    return;
                }
                if (vipInfo.isUserVip()) {
                    startWordOcr();
                } else {
                    runFakeWordOcr();
                }
            }

            @Override
            public void onVipLoadFailed() {
                if (!isViewAttached()) {
                    return;
                }
                runFakeWordOcr();
            }
        }).refreshVipSilently();
    }

    // word
    private void runFakeWordOcr() {
        // Same timing as the Excel simulation: one five-second wait on the first call, immediate
        // refresh afterwards. fakeWordDone is set before the refresh here.
        if (!isViewAttached()) {
            return;
        }
        if (fakeWordDone) {
            view.refreshAllViews();
            return;
        }
        ocrRunning = true;
        view.showWordLoading("",5000);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                Logger.debug(TAG,"fake ocr word: ");
                Thread.sleep(5000);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Logger.debug(TAG,"fake ocr word: end");
                fakeWordDone = true;
                view.refreshAllViews();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Maps the selected tab to a feature name: 2 gives "excel", 0 gives "multiText", and 1 or any
     * other value gives "word". vipPending is set before the purchase screen opens so resumeOcr
     * can resume the exit flow.
     */
    private void openVipSettings() {
        int selected = view.getSelectedOcrPos();
        String featureName;
        if (selected == 2) {
            featureName = "excel";
        } else if (selected == 0) {
            featureName = "multiText";
        } else {
            featureName = "word";
        }
        vipPending = true;
        VipManager.openBuyVelreRix(view.getActivity(), 33, featureName,
                "commonOcr", true);
    }


    /**
     * Uploads the cached Excel file on the OCR word executor. An unsuccessful response, a null
     * body or a null payload all give a null URL.
     */
    private void uploadExcelFile() {
        final String filePath = docHolder.getExcelCachePath();
        // Returns without uploading when FileUtils.isFileExists rejects the cache path.
        if (!FileUtils.isFileExists(filePath)) {
            return;
        }
        Task.call(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                Response<BaseEntity<UploadFileBackEntity>> response = FileTransfer.uploadFile(new File(filePath));
                if (response.isSuccessful()) {
                    BaseEntity<UploadFileBackEntity> entity = response.body();
                    if (entity == null) {
                        return null;
                    }
                    final UploadFileBackEntity file = entity.getPayload();
                    return file == null ? null : file.getFile_url();
                }
                return null;
            }
        }, ExecutorManager.getOcrWordExecutor()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                if (!isViewAttached()) {
                    return null;
                }
                String fileUrl = task.getResult();
                // Cancellation, a fault or an empty URL clears excelFilePath and stops without
                // reselecting the tab.
                if (task.isCancelled() || task.isFaulted() || TextUtils.isEmpty(fileUrl)) {
                    excelFilePath = null;
                    return null;
                }
                // Plain concatenation with no separator added: a base of "A/" and a returned URL
                // of "f.xlsx" give "A/f.xlsx".
                excelFilePath = ApiUrls.getFileUrl(view.getActivity()) + task.getResult();
                view.updateExcelOcr(excelFilePath, hasUnsavedChanges(), ocrRunning);
                selectOcrPage(2);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Before uploading, reads the project's Word content file as text into wordFileName on the
     * background thread, so updateWordOcr later gets both values. Any exception here, such as an
     * IOException from reading the file, faults the task, and the continuation then clears
     * wordFilePath.
     */
    private void uploadWordFile() {
        final String filePath = docHolder.getWordCachePath();
        if (!FileUtils.isFileExists(filePath)) {
            return;
        }
        Task.call(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() throws IOException {
                File file = ProjectDocHandler.getProjectWordContentFile(view.getActivity(),
                        docHolder.getProjectDocDetail().getIdentifier());
                String projectPath = FileUtil.readFileText(file.getAbsolutePath());
                wordFileName = projectPath;
                Response<BaseEntity<UploadFileBackEntity>> response = FileTransfer.uploadFile(new File(filePath));
                if (response.isSuccessful()) {
                    BaseEntity<UploadFileBackEntity> entity = response.body();
                    if (entity == null) {
                        return null;
                    }
                    final UploadFileBackEntity uploaded = entity.getPayload();
                    return uploaded == null ? null : uploaded.getFile_url();
                }
                return null;
            }
        }, ExecutorManager.getOcrWordExecutor()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                if (!isViewAttached()) {
                    return null;
                }
                String fileUrl = task.getResult();
                if (task.isCancelled() || task.isFaulted() || TextUtils.isEmpty(fileUrl)) {
                    wordFilePath = null;
                    return null;
                }

                // The stored URL is the base URL followed by the uploaded file's URL, and
                // selectOcrPage(1) then finds a non-empty wordFilePath and shows the Word tab.
                wordFilePath = ApiUrls.getFileUrl(view.getActivity()) + task.getResult();
                view.updateWordOcr(wordFilePath, wordFileName, hasUnsavedChanges(), ocrRunning);
                selectOcrPage(1);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


}
