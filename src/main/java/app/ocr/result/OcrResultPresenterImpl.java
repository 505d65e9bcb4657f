/*
 * Drives the OCR result screen: it finds the document through the edit cache for fromType, loads
 * its recognized text into the view, and builds the list of page images shown when the page
 * preview is toggled on. The document is resolved lazily by getDocDetail and cached in docDetail,
 * while singlePage, set only in initOcrResult, decides whether getCurrentPage, loadOcrPages and
 * deleteOcrResult work on one page or on the whole document, so initOcrResult, run by start, has
 * to come first. Slow work runs on the Bolts background executor and each result reaches the view
 * on the UI thread executor.
 */
package app.ocr.result;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;

import app.docs.callback.DocDetailHandler;
import app.docs.callback.StringListCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.StringUtils;
import app.ocr.OcrLanguageHelper;
import app.pageedit.PageStateContract;
import bolts.Task;
import bolts.Continuation;
import analytics.labels.AnalysisManager;
import logging.Logger;
import model.PageInfo;
import model.item.ItemBase;
import model.item.ItemDetail;
import mvp.BasePresenter;
import share.OcrOptionFactory;
import share.SharePresenter;
import ui.ProjectEditCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class OcrResultPresenterImpl extends BasePresenter<OcrResultView> implements OcrResultPresenter {
    private int fromType = 0;
    private int pageIndex = -1;
    private ProjectDocDetail docDetail;
    private SharePresenter shareDialog;
    private String pageId;
    private int taskType = -1;
    private String lastLanguage = "";
    /**
     * True while the page image preview is switched on; only toggleOcrResult flips it.
     */
    private boolean loading = false;
    private boolean singlePage = false;
    private boolean autoSave = false;
    /**
     * Null until the preview is first switched on, then filled once and reused by every later
     * toggle.
     */
    private List<PageInfo> ocrPages;

    /**
     * Joins the loaded lines with newlines before showing them, so the lines "a" and "b" are shown
     * as "a\nb".
     */
    private StringListCallback ocrCallback = new StringListCallback() {
        @Override
        public void onItemSelected(String item) {
        }

        @Override
        public void onItemsLoaded(List<String> ocrText) {
            String text = StringUtils.join(ocrText, "\n");
            view.showOcrText(text);
        }
    };

    public OcrResultPresenterImpl(OcrResultView view, int fromType, int pageIndex, int taskType, String pageId, boolean autoSave) {
        super(view);
        this.fromType = fromType;
        this.pageIndex = pageIndex;
        this.taskType = taskType;
        this.pageId = pageId;
        this.autoSave = autoSave;
    }

    @Override
    public void start() {
        initOcrResult();
    }

    @Override
    public void initOcrResult() {
        ProjectDocDetail projectDocDetail = getDocDetail();
        docDetail = projectDocDetail;
        // With no document, or one without pages, only a debug message is logged and the view gets
        // no text.
        if (projectDocDetail == null) {
            Logger.debug("initOcrResult:projectDocDetail is null>error!");
        } else {
            int pageSize = CollectionUtils.size(projectDocDetail.getPageList());
            if (pageSize == 0) {
                Logger.debug("initOcrResult:pageSize == " + pageSize);
            } else {
                // A one-page document, or a given pageId, puts the presenter in single-page mode;
                // if no current page can then be found, the method returns without loading any
                // text.
                if (pageSize == 1 || !TextUtils.isEmpty(pageId)) {
                    singlePage = true;
                    if (getCurrentPage() == null) {
                        return;
                    }
                }
                ProjectRepository.getInstance().loadProjectOcrText(BaseApplication.getInstance(), docDetail, true,  ocrCallback);
            }
        }
    }

    @Override
    public void openTranslation() {
        ScannerDocumentPojo documentPojo = getDocDetail();
        // ProjectDocDetail is used here as a ScannerDocumentPojo; without a document the parent id
        // falls back to "0".
        String parentDocId = documentPojo != null ? documentPojo.getFolderIdStr() : "0";
        TranslationResultActivity.launch(view.getContext(), 7, fromType, -1, parentDocId, false, autoSave);
    }

    @Override
    public void openLanguageSetting(Context context) {
        Page page = getCurrentPage();
        if (page == null) {
            return;
        }
        OcrLanguageSettingActivity.launchWithPage(context, singlePage, fromType, page, docDetail);
    }

    @Override
    public int getIndex() {
        return pageIndex;
    }

    @Override
    public boolean isAutoSave() {
        return autoSave;
    }

    @Override
    public int getTaskType() {
        return taskType;
    }

    @Override
    public void loadOcrPages() {
        // Pages are built only on the first switch to on; ocrPages is set before the task starts,
        // so a call that arrives while the build is still running takes the else branch and shows
        // the still-empty list, and each later call simply re-shows the cached list with the
        // current loading flag.
        if (loading && ocrPages == null) {
            ocrPages = new ArrayList<>();
            final List<PageInfo> pages = new ArrayList<>();
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // In multi-page mode every page of the document is converted; in single-page
                    // mode only the current page is, and a null page adds nothing.
                    ProjectDocDetail projectDocDetail = getDocDetail();
                    if (singlePage) {
                        Page page = getCurrentPage();
                        PageInfo pageInfo = toPageItem(page);
                        if (pageInfo != null) {
                            pages.add(pageInfo);
                        }
                        return null;
                    }
                    for (Page page : projectDocDetail.getPageList()) {
                        PageInfo pageInfo = toPageItem(page);
                        if (pageInfo != null) {
                            pages.add(pageInfo);
                        }
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(final Task<Object> task) throws Exception {
                    ocrPages.addAll(pages);
                    view.showLoading(loading);
                    view.showPages(loading, ocrPages);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            view.showLoading(loading);
            view.showPages(loading, ocrPages);
        }
    }

    /**
     * Stores the result image path as the label and the two values from BitmapUtils.getImageSize
     * in pageCount and index, which the adapter reads as width and height; a null page gives null,
     * which both callers skip.
     */
    private PageInfo toPageItem(Page page) {
        if (page != null) {
            PageInfo pageInfo = new PageInfo();
            String imagePath = page.getResultFilePathFaultTolerance();
            pageInfo.setLabel(imagePath);
            int[] size = BitmapUtils.getImageSize(imagePath);
            pageInfo.setPageCount(size[0]);
            pageInfo.setIndex(size[1]);
            return pageInfo;
        }
        return null;
    }

    @Override
    public Page getCurrentPage() {
        // Only single-page mode has a current page: with a pageId it is the edit handler's page,
        // otherwise the document's first page; in multi-page mode the result is always null.
        if (singlePage) {
            if (!TextUtils.isEmpty(pageId)) {
                PageStateContract stateContract = ProjectEditCache.getEditHandler(fromType);
                return stateContract.getPage();
            }
            return getDocDetail().getPageList().get(0);
        }
        return null;
    }

    @Override
    public void toggleOcrResult() {
        // Flipping the flag before loadOcrPages makes that call show or hide the pages for the new
        // state, and the event records the new state as well.
        loading = !loading;
        reportOcrProof(loading);
        loadOcrPages();
    }

    private void reportOcrProof(boolean loading) {
        HashMap<String, Object> params = new HashMap<>(4);
        // "1" records the preview being switched on and "0" switched off.
        params.put("turn", loading ? "1" : "0");
        reportEvent("ocrProof", params);
    }

    private String getFromTag() {
        if (fromType == 0) {
            return "pre";
        } else if (fromType == 1) {
            return "detail";
        }
        return "";
    }

    @Override
    public ProjectDocDetail getDocDetail() {
        // Asked from the edit handler for fromType only while nothing is cached; once found, the
        // document stays in docDetail.
        if (docDetail == null) {
            PageStateContract stateContract = ProjectEditCache.getEditHandler(fromType);
            docDetail = stateContract.getDocDetail();
        }
        return docDetail;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setLastLanguage(String lastLanguage) {
        this.lastLanguage = lastLanguage;
    }

    private void reportEvent(String eventName, HashMap<String, Object> info) {
        if (info == null) {
            info = new HashMap<>();
        }
        // Same mapping as getFromTag: fromType 0 gives "pre", 1 gives "detail", anything else an
        // empty string.
        info.put("from", fromType == 0 ? "pre" : fromType == 1 ? "detail" : "");
        AnalysisManager.eventActionWithMap(eventName, info);
    }

    @Override
    public int getPageCount() {
        PageStateContract stateContract = ProjectEditCache.getEditHandler(fromType);
        if (stateContract != null) {
            // Returns the edit handler's current index, or -1 when the cache has no handler for
            // fromType.
            return stateContract.getCurrentIndex();
        }
        return -1;
    }

    @Override
    public void syncLanguage() {
        final OcrLanguageHelper presenter = new OcrLanguageHelper();
        Task.call(new Callable<List<ItemBase>>() {
            @Override
            public List<ItemBase> call() throws Exception {
                // The language list is built off the UI thread from the view's context; a faulted
                // build leaves the view unchanged.
                return presenter.buildLanguageList(view.getContext());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ItemBase>, Object>() {
            @Override
            public Object then(Task<List<ItemBase>> task) throws Exception {
                if (!task.isFaulted()) {
                    List<ItemBase> languages = task.getResult();
                    String language = OcrLanguageHelper.getLanguageOrAuto();
                    if (CollectionUtils.isNotEmpty(languages)) {
                        for (int index = 0; index < languages.size(); index++) {
                            // Each entry is cast to ItemDetail, so the list must hold only that
                            // type; an entry matches when its subtitle equals the current language
                            // value from getLanguageOrAuto.
                            ItemDetail item = (ItemDetail) languages.get(index);
                            if (language.equals(item.getSubtitle())) {
                                String title = item.getTitle();
                                view.setLanguageName(title);
                                // A non-empty lastLanguage that differs from the matched title
                                // means the language changed after the text was recognized: the
                                // stored OCR result is deleted, the view is told the document
                                // changed, and lastLanguage is updated so this happens once per
                                // change. When lastLanguage is empty only the name is shown.
                                if (!TextUtils.isEmpty(lastLanguage) && !lastLanguage.equals(title)) {
                                    if (getDocDetail() != null) {
                                        ProjectRepository.getInstance().deleteOcrResult(view.getContext(), getDocDetail());
                                    }
                                    view.showDocChanged();
                                    lastLanguage = title;
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public int getType() {
        return fromType;
    }

    /**
     * The view runs a forced recognition in the language chosen, as after a language change.
     */
    @Override
    public void reRecognize(Activity activity) {
        view.showDocChanged();
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    @Override
    public void showShareDialog(Activity context, String ocrText, ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            Logger.error("showShareDialog() projectDocDetail is null>error!");
            return;
        }
        // Created with the first Activity passed and reused for every later share from this
        // presenter.
        if (shareDialog == null) {
            shareDialog = new SharePresenter(context, view.getShareHelper(), 7);
        }
        shareDialog.share2(OcrOptionFactory.createOcrResultOption(getFromTag(), projectDocDetail, ocrText));
    }

    @Override
    public void saveOcrResult(final Context context, final ProjectDocDetail projectDocDetail, final String ocrText, final int index) {
        // The single text is wrapped in a one-entry list, the form the repository save takes.
        List<String> ocrTexts = new ArrayList<>();
        ocrTexts.add(ocrText);
        ProjectRepository.getInstance().saveProjectOcrResult(10006, context, projectDocDetail, ocrTexts, false, new DocDetailHandler() {
            @Override
            public void onDocNameResult(String errorMsg) {
                // Both callbacks check isViewAttached because the save finishes after this method
                // returns and the screen may be gone by then; onDocNameResult is the failure path
                // and is always logged.
                if (isViewAttached()) {
                    view.showSaveError();
                }
                Logger.debug("saveOcrResult:saveOcrResultFailed errorMsg == " + errorMsg);
            }

            @Override
            public void onDocDetailResult(ProjectDocDetail docDetail) {
                if (isViewAttached()) {
                    // index and ocrText are passed straight through from the saveOcrResult call.
                    view.showSavedResult(index, ocrText);
                }
            }
        });
    }

    @Override
    public void deleteOcrResult(final Context context) {
        // The shown text is cleared at once, before any file is removed.
        view.showOcrText("");
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // In single-page mode the page's OCR file is removed first; with no current page
                // the task returns early, skips the repository deletion, and still counts as a
                // success.
                if (singlePage) {
                    Page page = getCurrentPage();
                    if (page == null) {
                        return null;
                    }
                    File file = new File(page.getOcrFilePath());
                    file.delete();
                }
                ProjectRepository.getInstance().deleteOcrResult(context, docDetail);
                ProjectRepository.getInstance().deleteOcrResult(context, docDetail);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // Anything thrown in the background arrives here as a faulted task and is only
                // logged; the view hears of the deletion only when no exception occurred.
                if (task.isFaulted()) {
                    Logger.error("OcrResultPresenter", " delete ocr result fail:." + task.getError().getMessage());
                } else {
                    view.onResultDeleted();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
