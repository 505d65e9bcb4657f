/*
 * Presents a page-edit screen that sets color filters on the pages of a scanned-document project,
 * relays results from the shared AdvanceFilterManager to the view, and saves the edit. start()
 * takes the AdvanceFilterManager singleton and registers this presenter as its FilterListener, and
 * detachView() unregisters it. Methods that call filterManager without a null check rely on
 * start() having run first. Filter picks change each PageConfig, post PageBox events and may ask
 * the manager to run type 5 processing. showTips chains saveFilters (one background task per page)
 * with a wait on saveCounter and then the repository save. The presenter also keeps
 * filterType/colorFilter in step and uses pendingSave as a one-shot flag between isProcessing and
 * hasPages.
 */
package app.editor.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ellevik.scannerhd.cloud.synccloud.OriginProjectSyncTask;
import com.ellevik.scannerhd.cloud.synccloud.SinglePageSyncTask;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.WritingLimitDialog;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;

import advancefilter.AdvanceFilterManager;
import advancefilter.FilterListener;
import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import bolts.Task;
import bolts.Continuation;
import org.greenrobot.eventbus.EventBus;
import app.docs.callback.DetailSaveCallback;
import app.docs.callback.DocDetailCallback;
import app.docs.callback.DocDetailListener;
import app.docs.callback.NameDetailCallback;
import app.docs.callback.PojoNameCallback;
import app.docs.callback.PojoSaveCallback;
import app.docs.callback.ProgressListener;
import app.scan.capture.CaptureModeManager;
import app.cloud.api.CloudSwitchApi;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.colorfilter.ColorFilterAdapter;
import app.colorfilter.PageRenderer;
import ui.dialog.CommonDialog;
import app.document.DocumentSession;
import app.draft.DraftRepository;
import app.wrapper.DocumentSavedEvent;
import events.FiltersSavedEvent;
import app.wrapper.NameBox;
import app.wrapper.PageBox;
import executor.ExecutorManager;
import filter.ColorFilterTable;
import app.guide.HelpMessage;
import app.guide.HelpMessageBuilder;
import app.guide.HelpMessageManager;
import logging.Logger;
import mvp.BasePresenter;
import network.NetworkUtils2;
import app.ocr.OcrLanguageHelper;
import app.pageedit.PageStateContract;
import app.pagination.PageModel;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import app.export.ProjectRepository;
import share.OcrOptionFactory;
import share.SharePresenter;
import sysconfig.SystemConfigManager;
import analytics.storage.Analytics;
import ui.ProjectEditCache;
import user.UserManager;
import app.file.CollectionUtils;
import app.file.CountGuard;
import app.file.FileUtils2;
import app.file.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EditPresenter extends BasePresenter<ProjectEditView> implements ProjectEditPresenter,
FilterListener
{
  private static final String TAG = "bg.e";

  /**
   * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
   * creates the presenter; swapPage and showTips route their view updates through it.
   */
  Handler uiHandler = new Handler();

  /**
   * showTips polls this guard until it reads zero, for at most 20 s, before saving the document.
   */
  private CountGuard saveCounter = new CountGuard();

  /**
   * The per-session page source: the current page, the page list, the document page config and the
   * document title all come from here, built from the project type.
   */
  private final DocumentSession pageStore;

  private boolean newProject = false;
  /**
   * Index into ColorFilterTable; setEditable, undo and addPage always set it together with
   * colorFilter so the two describe the same filter.
   */
  private int filterType = ColorFilterTable.defaultFilterIndex;
  /**
   * The filter that applyFilterToAllPages copies onto every page; it stays null until setEditable,
   * undo or addPage sets it, and reportFilterStats reads it for the analytics label.
   */
  private ColorFilterTypeEnum colorFilter;
  /**
   * Set by isProcessing when type 5 work is still pending; hasPages reports it once and clears it.
   */
  private boolean pendingSave;
  /**
   * 0 and 1 pick different paths throughout: getDocDetail maps 0 to the pre-edit handler and 1 to
   * the detail-edit handler, and startOcr and undo return early for 1.
   */
  public int projectType;
  /**
   * -1 means not yet resolved; start() derives it through initEntryType only for project type 1.
   * getDocName and the wipe-writing and de-moire entries branch on it.
   */
  public int entryType = -1;

  private final String projectId;
  /**
   * Created lazily by openDocument with the toolbar of that first call and then reused;
   * hideProgress resumes it after login.
   */
  private SharePresenter exportHelper;

  /**
   * 引导管理器
   */
  private HelpMessageManager guideManager = null;

  /**
   * Null until start(); getFailCount, getSuccessCount, applyFilterLevel, showPageCount and
   * removePageAt guard against that, the other callers do not.
   */
  private AdvanceFilterManager filterManager;
  /**
   * Mode 2 makes showProgress use the global document id and blocks the wipe-writing and de-moire
   * filters; mode 1 skips the analytics in dismissMenu.
   */
  public int openMode = -1;

  public EditPresenter(ProjectEditView view, int type, String projectId, boolean newProject,
                       int openMode)
  {
    // The DocumentSession is keyed by the same type that later selects the edit handler, so the
    // page list and the cached doc detail refer to one project kind.
    super(view);
    this.projectType = type;
    this.projectId = projectId;
    this.pageStore = new DocumentSession(type);
    this.openMode = openMode;
    this.newProject = newProject;
  }

  //region---------------高级滤镜---------------
  @Override
  public void onProcessingStart()
  {
    // Listener callback from the filter manager; it marks type 5 as selected in the view, the same
    // type used for onFilterClick and the pending count elsewhere.
    if (isViewAttached())
    {
      view.setSelectedCount(5);
    }
  }

  /**
   * Listener callback for a finished page: the view always rebinds the page, while scroll reset
   * and title hiding happen only when the page is the current one.
   */
  @Override
  public void onPageFiltered(Page page, int fileType)
  {
    if (page == null)
    {
      return;
    }

    view.bindPage(page);

    Page currentPage = getCurrentPage();
    // Identity is tried first; a different instance still counts as current when its pageId equals
    // the current page's, otherwise the method stops after the rebind.
    if (page != currentPage)
    {
      if (currentPage == null || !currentPage.getPageId().equals(page.getPageId()))
      {
        return;
      }
    }
    view.resetScroll();
    // With no config on the page, the title is left as it was.
    if (page.getPageConfig() == null)
    {
      return;
    }
    view.setTitleVisible(false);
  }

  @Override
  public Page getCurrentPage() {
    return pageStore.getCurrentPage();
  }

  /**
   * Reads 0 before start() has set the manager.
   */
  @Override
  public int getFailCount(int type) {
    return filterManager != null ? filterManager.getFailCount(type) : 0;
  }

  /**
   * Returns false while any type 5 work is pending, and in that case resumes all queued work and
   * sets pendingSave; with nothing pending it returns true. Example: a pending count of 2 resumes
   * the manager, sets pendingSave and yields false. Needs start() first.
   */
  @Override
  public boolean isProcessing() {
    boolean result = filterManager.getPendingCountByType(5) > 0;
    if (result) {
      filterManager.resumeAll();
      pendingSave = true;
    }
    return !result;
  }

  @Override
  public void onProgressUpdate(int filterType, int fileType, int current, boolean status) {
    view.setPageStatus(filterType, fileType, current, status);
  }

  @Override
  public void setEditable(boolean enable) {
    // A null default means a missing current page yields null, and the method then leaves
    // filterType, colorFilter and the view unchanged.
    ColorFilterTypeEnum colorFilterType = resolveColorFilter(null);
    if (colorFilterType == null) {
      return;
    }
    filterType = ColorFilterTable.indexOfFilter(colorFilterType);
    colorFilter = colorFilterType;
    view.setCheckable(enable, filterType);
  }

  /**
   * True only while the repository reports that the current page's file is still being created;
   * without a current page it is false.
   */
  @Override
  public boolean isEditable() {
    Page page = pageStore.getCurrentPage();
    if (page == null) {
      return false;
    }
    return ProjectRepository.getInstance().isPageFileCreating(page.getPageId());
  }

  @Override
  public void setSubMenuShown(boolean enable) {
    // The document page config must be non-null here because it is dereferenced right away.
    PageConfig pageConfig = pageStore.getDocPageConfig();
    String filter = pageConfig.getFilter();
    if (filter == null) {
      filter = ColorFilterTypeEnum.NONE.getColorType();
    }
    int advanceFilterType = pageConfig.getAdvanceFilterType();
    // A non-zero advance filter type re-runs the filter at the view's current index; otherwise,
    // when enabled, the stored colorFilter is copied to every page and the AI filter is rerun if
    // needed, so colorFilter must already be set.
    if (advanceFilterType != 0) {
      applyFilterLevel(view.getCurrentIndex());
    } else if (enable) {
      applyFilterToAllPages();
      applyAiFilterIfNeeded();
    }
    // The VIP tip is hidden on every path.
    view.hideVipTip();
  }

  @Override
  public void updateItemState(int index, boolean level, boolean disable) {
    // Clicks are ignored while the current page carries the AI filter.
    if (canExport()) {
      return;
    }
    filterManager.onFilterClick(index, level, disable);
  }

  @Override
  public boolean hasUnsavedChanges() {
    // Reports whether the repository still has page files pending.
    return ProjectRepository.getInstance().hasPendingPageFiles();
  }

  @Override
  public void openPreview(Activity activity) {
    if (isViewAttached()) {
      // Clears any error text before the pre-edit project is built from the doc detail of the
      // current project type.
      view.showErrorMessage("");
    }

    ProjectRepository.getInstance()
        .createPreEditFromProject(activity, getDocDetail(projectType), new DocDetailCallback() {
          @Override
          public void onDetailLoaded(ProjectDocDetail docDetail) {
            if (isViewAttached()) {
              view.showLoading();
              view.hideEditBar();
            }

          }

          @Override
          public void onNameChanged(String docId) {
            // Both callbacks show loading; this one also logs the returned doc id as an error.
            Logger.error(TAG, "loadDetailProject2PreProject.error," + "create fill:" + docId);
            if (isViewAttached()) {
              view.showLoading();
            }
          }
        });
  }

  /**
   * True only when the current page's filter is the AI filter and the legacy feature switch is
   * off; a missing page or config gives false.
   */
  @Override
  public boolean isPreviewing() {
    Page page = getCurrentPage();
    if (page == null) {
      return false;
    }

    PageConfig pageConfig = page.getPageConfig();
    if (pageConfig == null) {
      return false;
    }
    String filter = pageConfig.getFilter();

    return ColorFilterTypeEnum.AI_FILTER.getColorType().equals(filter)
        && !SystemConfigManager.isLegacyFeatureEnabled();
  }

  public void setEntryType(int type) {
    entryType = type;
  }

  @Override
  public int getSuccessCount(int type) {
    // Reads 0 before start() has set the manager.
    return filterManager != null ? filterManager.getSuccessCount(type) : 0;
  }

  private void reportFilterStats() {
    boolean isEmptyPage = isViewAttached() && view.isEmptyView();

    // Reports only when the view is attached, shows its empty view and the document has more than
    // one page.
    boolean canShowDialog = isViewAttached() && isEmptyPage && pageStore.getPageCount() > 1;

    if (!canShowDialog) {
      return;
    }

    HashMap<String, Object> eventMap = new HashMap<>(4);
    ProjectDocDetail docDetail = null;
    PageStateContract editHandler = ProjectEditCache.getDetailEditHandler();
    if (editHandler != null) {
      docDetail = editHandler.getDocDetail();
    }
    // A doc detail in the detail-edit handler labels the source fileDetail, otherwise newProject.
    // Example: ENHANCE with a cached detail yields from=fileDetail, filter=enh.
    eventMap.put("from", docDetail == null ? "newProject" : "fileDetail");
    String filterName = "";
    if (colorFilter != null) {

      switch (colorFilter) {
        case NONE: {
          filterName = "none";
          break;
        }
        case ENHANCE: {
          filterName = "enh";
          break;
        }
        case ENHANCE2: {
          filterName = "enh2";
          break;
        }
        case BLACK_WHITE: {
          filterName = "bw";
          break;
        }
        case GRAY_SCALE: {
          filterName = "gray";
          break;
        }
        case DEINKING: {
          filterName = "print";
          break;
        }
        // Values without a label here, such as AI_FILTER, are reported as an empty filter name.
        default:
          break;
      }
    }
    eventMap.put("filter", filterName);
    AnalysisManager.eventActionWithMap("filterALL", eventMap);
  }

  /**
   * Positive-button target of the confirm dialog; confirmMagicThenApply passes (isLevel,
   * isFilterAllPages), so the click matches its direct no-dialog branch.
   */
  private void confirmRemoveMagic(boolean level, boolean disable, View v) {
    filterManager.onFilterClick(5, level, disable);
  }

  private void applyFilterToAllPages() {
    // Needs colorFilter to be non-null; each non-null page gets its type and an advance filter
    // type of 0, and a page without a config gets a new one.
    List<Page> pages = pageStore.getPageList();
    if (CollectionUtils.isNotEmpty(pages)) {
      for (int i = 0; i < pages.size(); i++) {
        Page page = pages.get(i);
        if (page == null) {
          continue;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig != null) {
          pageConfig.getFilter();
          pageConfig.setFilter(colorFilter.getColorType());
          pageConfig.setAdvanceFilterType(0);
        } else {
          PageConfig config = new PageConfig();
          config.setFilter(colorFilter.getColorType());
          config.setAdvanceFilterType(0);
          page.setPageConfig(config);
        }
        // One PageBox event per page, so subscribers refresh each page on its own.
        EventBus.getDefault().post(new PageBox(page));
      }
    }
  }

  public void applyAiFilterIfNeeded() {
    // Reruns type 5 on the current page only when the legacy switch is on and that page's filter
    // is the AI filter; the page's config is dereferenced without a null check.
    boolean showAiFilter = SystemConfigManager.isLegacyFeatureEnabled();

    boolean enableAiFilter = false;

    Page page = getCurrentPage();
    if (page != null) {
      PageConfig pageConfig = page.getPageConfig();
      String filterType = pageConfig.getFilter();
      enableAiFilter = ColorFilterTypeEnum.AI_FILTER.getColorType()
          .equals(filterType);
    }

    if (showAiFilter && enableAiFilter) {
      filterManager.onFilterClick(5, false, true);
    }
  }

  public void applyFilterLevel(int index) {
    // Does nothing before start().
    if (filterManager != null) {
      filterManager.onFilterClick(index, false, true);
    }
  }

  //endregion

  @Override
  public void startOcr() {
    // Project type 1 never scrolls; otherwise the view scrolls to the position given by the
    // document's advance filter type.
    if (projectType == 1) {
      return;
    }
    PageConfig pageConfig = pageStore.getDocPageConfig();
    if (pageConfig != null) {
      view.scrollTo(pageConfig.getAdvanceFilterType());
    }
  }

  @Override
  public void setOpenMode(int openMode) {
    this.openMode = openMode;
  }

  @Override
  public void hideMenu() {
    // Routes repository progress into showSaveProgress; showModeOptions removes this listener
    // again.
    ProjectRepository.getInstance().setProgressListener(new ProgressListener() {
      @Override
      public void onProgressUpdate(float progress) {
        Logger.log("onCreateProgress progress=" + progress);
        showSaveProgress(progress);
      }
    });
  }

  private void exitFullScreen() {
    view.setFullScreen(false);
  }

  @Override
  public void showModeOptions(int index, Context context) {
    // Clears the pre-edit project and then drops the progress listener, so later progress no
    // longer reaches this presenter.
    ProjectRepository.getInstance().clearPreEditProject(index, context);
    ProjectRepository.getInstance().setProgressListener(null);
  }

  @Override
  public void showProgress() {
    // Only project type 0 records a draft; the identifier comes from the global document in open
    // mode 2 and is null otherwise.
    if (projectType == 0) {
      String id = null;
      if (openMode == 2) {
        ScannerDocumentPojo pojo = pageStore.getGlobalDocDetail();
        if (pojo != null) {
          id = pojo.getIdentifier();
        }
      }
      boolean newProjectFlag = newProject;
      DraftRepository.getInstance()
          .saveDraftProjectId(id, newProjectFlag, projectId, pageStore.getCurrentDocTitle());
    }
  }

  @Override
  public void hideProgress() {
    if (exportHelper != null) {
      exportHelper.loginSuccessResume();
    }
  }

  @Override
  public ProjectDocDetail getDocDetail(int index) {
    ProjectDocDetail projectDocDetail = null;
    // 0 reads the pre-edit handler, 1 the detail-edit handler, any other value gives null; both
    // handlers are dereferenced without a null check.
    switch (index) {
      case 0: {
        PageStateContract preEditHandler = ProjectEditCache.getPreEditHandler();
        projectDocDetail = preEditHandler.getDocDetail();
        break;
      }
      case 1: {
        PageStateContract detailEditHandler = ProjectEditCache.getDetailEditHandler();
        projectDocDetail = detailEditHandler.getDocDetail();
        break;
      }
      default: {
        projectDocDetail = null;
      }
    }
    return projectDocDetail;
  }

  @Override
  public void updatePages(List<Page> pageList) {
    // Merges the given pages into a new project; on success the new identifier is loaded before
    // any navigation happens.
    ProjectRepository.getInstance()
        .mergeProjects(view.getActivity21(), projectId, pageList, pageStore.getDocDetail(),
                       new PojoNameCallback() {
                         @Override
                         public void onNameFailed(String message) {
                           // A failed merge shows the split-failure message for 3000 ms.
                           if (isViewAttached()) {
                             view.showMessage(
                                 view.getActivity21().getString(R.string.str_split_fail),
                                 3000);
                           }
                         }

                         @Override
                         public void onPojoNameSaved(PageModel<BaseScannerPojo, String> pojo,
                                                     final String identifier) {
                           ProjectRepository.getInstance()
                               .loadProjectDetail(view.getActivity21(), identifier, true,
                                                  new DocDetailListener() {
                                                    @Override
                                                    public void onDocName(String docName) {
                                                      if (!isViewAttached()) {
                                                        return;
                                                      }
                                                      view.showMessage(view.getActivity21()
                                                                           .getString(
                                                                               R.string.load_fail),
                                                                       1000);
                                                    }

                                                    @Override
                                                    public void onDocDetail(
                                                        ProjectDocDetail docDetail) {
                                                      if (!isViewAttached() || docDetail == null) {
                                                        return;
                                                      }
                                                      // The pre-edit project is cleared (index -1) and the
                                                      // detail handler is given the new detail before the
                                                      // complete page opens, then the cloud download
                                                      // starts and DocumentSavedEvent goes out.
                                                      showModeOptions(-1, view.getActivity21());
                                                      ProjectEditCache.getDetailEditHandler()
                                                          .setDocDetail(docDetail);
                                                      CompleteActivity.startEdit(
                                                          view.getActivity21(),
                                                          docDetail.getIdentifier(),
                                                          31,
                                                          0,
                                                          docDetail.getFolderIdStr());
                                                      CloudProjectDownloadPresenter.downloadProject(
                                                          identifier);
                                                      EventBus.getDefault()
                                                          .post(new DocumentSavedEvent());
                                                    }
                                                  });
                         }
                       });
  }

  @Override
  public void scrollToPage(int currentPage) {
    // Guides are registered only when the first page is shown.
    if (currentPage != 0) {
      return;
    }
    if (guideManager == null) {
      guideManager = HelpMessageManager.getInstance();
    }

    HelpMessage preEditSlide =
        new HelpMessageBuilder(1, null, view.getContainer(), 3, 2)
            .setAfterHideTask(new Runnable() {
              @Override
              public void run() {
                // After the swipe guide hides, the manager is enabled again so the queued guides
                // can show.
                guideManager.enable();
              }
            })
            .setLayoutRes(R.layout.pre_edit_slid_help)
            .getHelper();

    HelpMessage previewClick =
        new HelpMessageBuilder(0, view.getMenuView(), view.getContainer(),
                               3, 4)
            .setHelpText(view.getActivity21().getString(R.string.help_message_mark))
            .getHelper();

    HelpMessage previewName =
        new HelpMessageBuilder(0, view.getBottomBar(), view.getContainer(),
                               3, 5)
            .setHelpText(view.getActivity21().getString(R.string.help_message_rename))
            .getHelper();
    // the swipe guide only makes sense with more than one page
    if (pageStore.getPageCount() > 1) {
      guideManager.register(preEditSlide);
    }
    guideManager.register(previewClick);
    guideManager.register(previewName);
  }

  @Override
  public void dismissDialog() {
    // Enables the manager before showing everything, which clearSelection below does not do.
    if (guideManager != null) {
      guideManager.enable();
      guideManager.displayAll();
    }
  }

  @Override
  public void clearSelection() {
    if (guideManager != null) {
      guideManager.displayAll();
    }
  }

  @Override
  public void saveDocument() {
    if (guideManager != null) {
      // Hides the guide built with (3, 4), the menu-view hint from scrollToPage.
      guideManager.hideByGuide(3, 4);
    }
  }

  private void showSaveProgress(float progress) {
    // Negative progress is ignored; the fraction is scaled to a percent and capped at 100.
    // Example: 0.456 gives "(45%)", 0 gives no percent part, 1.2 gives "(100%)".
    if (progress < 0) {
      return;
    }
    int progressInt = (int) (progress * 100);
    if (progressInt > 100) {
      progressInt = 100;
    }
    String message = BaseApplication.getInstance().getString(R.string.saving);
    message += "\n";
    if (progressInt > 0) {
      message += "(" + progressInt + "%)";
    }

    if (isViewAttached()) {
      view.setDocName(message);
    }
  }

  @Override
  public void reloadPages() {
    // An empty view means the whole document is in scope, otherwise only the current page.
    boolean needConfirmErase = isViewAttached() && view.isEmptyView();
    confirmMagicThenApply(needConfirmErase, false);
  }

  public void confirmMagicThenApply(boolean isFilterAllPages, boolean isLevel) {
    // Asks for confirmation before type 5 runs over pages that are magic-erase pages; with none in
    // scope it runs directly.
    if (needMagicRemoveConfirm(isFilterAllPages)) {
      new CommonDialog(view.getActivity21())
          .build()
          .setTitle(view.getActivity21().getString(R.string.hint))
          .setMessage(view.getActivity21().getString(R.string.str_remove_magic_tip))
          .setPositiveButtonWhite(
              view.getActivity21().getString(R.string.ok), v -> confirmRemoveMagic(
                  isLevel, isFilterAllPages, v))
          .setNegativeButton(view.getActivity21().getString(R.string.cancel), null)
          .show();
    } else {
      filterManager.onFilterClick(5, isLevel, isFilterAllPages);
    }
  }

  private boolean needMagicRemoveConfirm(boolean isFilterAllPages) {
    // Whole-document scope checks every page, page scope only the current page.
    return (isFilterAllPages && hasMagicErasePage()) || (!isFilterAllPages && pageStore.isMagicPage(
        getCurrentPage()));
  }

  private boolean hasMagicErasePage() {
    List<Page> pages = pageStore.getPageList();
    // An empty or null list has no magic-erase page.
    if (!CollectionUtils.isNotEmpty(pages)) {
      return false;
    }
    for (int i = 0; i < pages.size(); i++) {
      Page page = pages.get(i);
      if (pageStore.isMagicPage(page)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onPageFailed(Page page, int type) {
    boolean isViewBind = isViewAttached();
    // Failures of any type but 5 only reset the scroll; type 5 failures get the same page handling
    // as onPageFiltered.
    if (type != 5) {
      if (isViewBind) {
        view.resetScroll();
      }
      return;
    }

    view.bindPage(page);
    Page currentPage = getCurrentPage();
    if (page != currentPage) {
      if (currentPage == null || !currentPage.getPageId().equals(page.getPageId())) {
        return;
      }
    }

    view.resetScroll();
    if (page.getPageConfig() == null) {
      return;
    }
    view.setTitleVisible(false);
  }

  @Override
  public void onVipRequired() {
    // Shows the writing-limit dialog, resets the scroll and then shows the VIP tip.
    new WritingLimitDialog(view.getActivity21()).show();
    view.resetScroll();
    view.showVipTip();
  }

  @Override
  public void refreshList() {
    // Opens the translation result screen only while the view is attached.
    if (!isViewAttached()) {
      return;
    }
    TranslationResultActivity.launch(view.getActivity21(), 2, projectType,
                                     openMode, projectId, false, false);
  }

  @Override
  public void deleteCurrentPage(Context context, ProjectDocDetail docDetail) {
    // The index comes from the edit handler of this project type and must be valid for the passed
    // page list, otherwise the call only logs.
    int currentIndex = ProjectEditCache.getEditHandler(projectType).getCurrentIndex();
    if (!CollectionUtils.isValidIndex(currentIndex, docDetail.getPageList())) {
      Logger.log("deleteCurrentPage:index error! index=" + currentIndex);
      return;
    }
    // Deleting the only remaining page deletes the whole project instead.
    if (CollectionUtils.size(docDetail.getPageList()) <= 1) {
      Logger.log("deleteCurrentPage:size <=1 and delete project!");
      deleteProject(context, docDetail.getIdentifier());
    } else {
      Page deletePage = docDetail.getPageList().get(currentIndex);
      String deletePageId = deletePage.getPageId();
      ProjectRepository.getInstance()
          .removePage(10010, context, docDetail, deletePageId,
                      new DetailSaveCallback() {
                        @Override
                        public void onDetailSaved(ProjectDocDetail detail,
                                                  PageModel<BaseScannerPojo, String> pojo) {
                          // Pre-edit ids get no NameBox event; the cached page is cleared before
                          // the view gets the new detail.
                          if (!ProjectDocHandler.isPreEditId(detail.getIdentifier())) {
                            EventBus.getDefault().post(new NameBox(detail.getIdentifier()));
                          }
                          ProjectEditCache.getEditHandler(projectType).clearPage();
                          if (isViewAttached()) {
                            view.setDocDetail(detail);
                          }
                        }

                        @Override
                        public void onFailed(String productDir) {
                          Logger.log("saveOperate multiPageSaveFailed " + productDir);
                          if (isViewAttached()) {
                            view.hideToolbar();
                          }
                        }
                      });
    }
  }

  @Override
  public void enterWipeWriting() {
    Logger.debug(TAG, "enter wipe writing: ");
    // Type 1 runs only for entry type 6 outside open mode 2; otherwise the title is hidden.
    if (openMode != 2 && entryType == 6) {
      filterManager.onFilterClick(1, false, true);
    } else {
      view.setTitleVisible(false);
    }
  }

  @Override
  public void undo() {
    if (projectType == 1) {
      return;
    }
    // Unlike setEditable, this falls back to the table default, so a missing page still gives a
    // filter and the tool items are rebuilt.
    ColorFilterTypeEnum colorFilterType = resolveColorFilter(ColorFilterTable.defaultFilter);
    filterType = ColorFilterTable.indexOfFilter(colorFilterType);
    colorFilter = colorFilterType;
    if (isViewAttached()) {
      view.setPages(PageRenderer.buildToolItems(view.getActivity21()), filterType, isPreviewing());
    }
  }

  private ColorFilterTypeEnum resolveColorFilter(ColorFilterTypeEnum defColorFilter) {
    // The current page only gates the lookup; the filter string is read from the document page
    // config, not from the page.
    Page page = pageStore.getCurrentPage();
    if (page == null) {
      Logger.error(TAG, ": getColorFilterType:currentPage null error");
      return defColorFilter;
    }
    String filter = null;
    PageConfig docPageConfig = pageStore.getDocPageConfig();
    if (docPageConfig != null) {
      filter = docPageConfig.getFilter();
    }
    Logger.debug(TAG, "getColorFilterType filter type :" + filter);
    // The default is passed through so the enum lookup can fall back to it.
    return ColorFilterTypeEnum.getEnum(filter, defColorFilter);
  }

  @Override
  public void redo() {
    // Reopens capture with the delete option for this project and entry type.
    CaptureActivity.startCaptureWithDeleteOption(view.getActivity21(), 2,
                                                 projectId, entryType, false);
  }

  public Task<Void> saveFilters() {
    view.showErrorMessage("");
    // When the view reports nothing to save, the result is a task that resolves to null and the
    // continuation below never runs.
    if (!view.needSaveFilters()) {
      return Task.call(new Callable<Void>() {
        @Override
        public Void call() {
          return null;
        }
      });
    }
    ProjectDocDetail preDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
    List<Page> pages = pageStore.getPageList();
    // An empty page list also returns at once, so no event is posted and loading is not reset.
    if (!CollectionUtils.isNotEmpty(pages)) {
      return Task.forResult(null);
    }
    long start = System.currentTimeMillis();
    List<Task<Void>> tasks = new ArrayList<>();
    for (int i = 0; i < pages.size(); i++) {
      Page page = pages.get(i);
      if (page == null) {
        continue;
      }
      PageConfig pageConfig = page.getPageConfig();
      if (pageConfig == null) {
        continue;
      }
      // Each page with a config gets its own task on the filter executor; pages without one are
      // skipped.
      tasks.add(Task.call(new Callable<Void>() {
        @Override
        public Void call() {
          Logger.debug(TAG, "saveFilter task running: ");
          boolean isAiFilter = ColorFilterTypeEnum.AI_FILTER.getColorType()
              .equals(pageConfig.getFilter());
          // Files are regenerated unless the content type is 1 or the page carries the AI filter.
          boolean regenerate = pageConfig.getContentType() != 1 && !isAiFilter;
          PageUtils.updatePageFiles(page, preDetail, regenerate);
          return null;
        }
      }, ExecutorManager.getFilterProcessExecutor()));
    }
    // whenAll waits for every page; the continuation runs on the UI thread and returns null, so
    // the returned task completes without fault even when a page task failed.
    return Task.whenAll(tasks).continueWith(new Continuation<Void, Void>() {
      @Override
      public Void then(Task<Void> task) {
        if (task.isFaulted()) {
          Logger.error(TAG, "then: task error:" + task.getError());
        }
        Logger.debug(TAG, "all cost: " + (System.currentTimeMillis() - start));
        // Stats are reported and loading stops before FiltersSavedEvent is posted with the current
        // document.
        reportFilterStats();
        view.setLoading(false);
        EventBus.getDefault().post(new FiltersSavedEvent(pageStore.getDocument()));
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void showTips(final Context context) {
    // Runs on the background executor after saveFilters, whether or not that succeeded, because
    // the loop below blocks while it sleeps.
    saveFilters().continueWith(
        new Continuation<Void, Object>() {
          @Override
          public Object then(Task<Void> task) {
            long start = System.currentTimeMillis();
            // wait up to 20 s for pending page saves before saving the document
            while (!saveCounter.isZero()) {
              Logger.log("savePreFile:wait count=" + saveCounter.getCount());
              try {
                Thread.sleep(100);
              } catch (Exception e) {
                e.printStackTrace();
              }
              long end = System.currentTimeMillis();
              // Example: a counter that never reaches zero gives about 200 polls of 100 ms, and
              // then the save still goes ahead.
              if (end - start >= 20000L) {
                Logger.log("savePreFile:wait out of time!");
                break;
              }
            }
            // 保存文档
            ProjectRepository.getInstance()
                .savePreEditProject(10005, context, newProject,
                                    true, new NameDetailCallback() {
                      @Override
                      public void onNameResult(String identifier) {
                        view.scrollToTop();
                      }

                      @Override
                      public void onDetailResult(final ProjectDocDetail docDetail,
                                                 final PageModel<BaseScannerPojo, String> model) {
                        EventBus.getDefault().post(new NameBox(docDetail.getIdentifier()));

                        if (isViewAttached()) {
                          // Shows 100% and then shows the doc info after 300 ms, checking again
                          // that the view is still attached.
                          showSaveProgress(1F);
                          uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              if (isViewAttached()) {
                                view.showDocInfo(docDetail);
                              }
                            }
                          }, 300);
                        }
                      }
                    });
            return null;
          }
        }, Task.BACKGROUND_EXECUTOR
    );
  }

  @Override
  public void stopOcr() {
    //证件，或者中文，直接走普通OCR
    String ocrLanguage = OcrLanguageHelper.readOcrLanguage();
    // An empty, "zh" or "Auto" language goes straight to common OCR; any other language shows the
    // more menu.
    if (TextUtils.isEmpty(ocrLanguage) || "zh".equals(ocrLanguage) || "Auto".equals(ocrLanguage)) {
      startCommonOcr();
    } else {
      view.showMoreMenu();
    }
  }

  private void startCommonOcr() {
    // Page code 2 is used for project type 1 and 3 for the others.
    CommonOcrActivity.start(view.getActivity21(), 2,
                            projectType == 1 ? 2 : 3,
                            projectType);
  }

  private void initEntryType() {
    // Assigning the ProjectDocDetail to a ScannerDocumentPojo needs the detail to be that pojo
    // type; the entry type is derived from its project type.
    ScannerDocumentPojo pojo = getDocDetail(projectType);
    if (pojo == null) {
      return;
    }
    entryType = CaptureModeManager.getEntryType(pojo.getProjectType());
    view.setViewMode(entryType);
  }

  @Override
  public void renameDocument(Context context, ProjectDocDetail docDetail, String fileName) {
    ProjectRepository.getInstance()
        .renameDocument(context, docDetail, fileName);
    // Renames through the repository and then records a rename event with the page label for this
    // project type.
    Map<String, Object> eventMap = new HashMap<>(1);
    eventMap.put("source", ReportLabels.pageName(projectType == 1 ? 2 : 3));
    Analytics.trackEvent("scannerHD_psc_global_global_rename", eventMap);
  }

  @Override
  public void openDocument(Activity activity, ProjectDocDetail docDetail, boolean isOcr) {
    if (exportHelper == null) {
      // The share helper is built once, so later calls reuse the toolbar and page code of the
      // first one.
      exportHelper = new SharePresenter(activity, view.getToolbar(), projectType == 1 ? 2 : 3);
    }
    ArrayList<ProjectDocDetail> items = new ArrayList<>();
    items.add(docDetail);
    exportHelper.share2(OcrOptionFactory.createDetailOption("detail", docDetail, isOcr));
  }

  @Override
  public void shareLink(Context context, String link) {
    // Fills the share template with the app name and the link before handing it to the text share
    // sheet.
    String body = String.format(context.getString(R.string.link_share_content),
                                context.getString(R.string.app_name), link);
    ShareUtils.shareText(context, context.getString(R.string.link_share), body);
  }

  public void deleteProject(Context context, String projectId) {
    // Removes the given project with code 10009 and also passes this presenter's own projectId.
    ProjectRepository.getInstance()
        .removeProject(10009, context, null, projectId, this.projectId,
                       new PojoSaveCallback() {
                         @Override
                         public void onPojoSaved(PageModel<BaseScannerPojo, String> pojo) {
                           if (isViewAttached()) {
                             view.notifyDataChanged();
                           }
                         }

                         @Override
                         public void onPojoFailed(String productDir) {
                           Logger.log("deleteScannerDoc onDeleteFailed " + productDir);
                         }
                       });
  }

  @Override
  public String getDocName() {
    // Entry types 0, 1, 4, 5, 6 and 7 have names; anything else, including -1, gives "".
    int type = this.entryType;
    if (type == 0) {
      return "file";
    }
    if (1 == type) {
      return "idCard";
    }
    if (4 == type) {
      return "toText";
    }
    if (5 == type) {
      return "Screen";
    }
    if (6 == type) {
      return "wipeWriting";
    }
    if (7 == type) {
      return "translation";
    }
    return "";
  }

  @Override
  public void enterDeMoire() {
    // Type 2 runs only for entry type 5 outside open mode 2; otherwise the title is hidden.
    if (openMode != 2 && entryType == 5) {
      filterManager.onFilterClick(2, false, true);
    } else {
      view.setTitleVisible(false);
    }
  }

  @Override
  public void deletePage(int pageIndex) {
    // Resets the filter manager's counters for that page index.
    filterManager.resetProcessorCounters(pageIndex);
  }

  @Override
  public void updatePageAt(int entryType, int care, Page page) {
    // All four checks run on the calling thread: entry type 0, a network type other than "None",
    // single-photo mode and a logged-in user; the backup switch is checked later on the background
    // thread.
    if (entryType == 0
        && !"None".equals(NetworkUtils2.getNetworkType(BaseApplication.getInstance()))
        && CaptureModeManager.isSinglePhotoMode(care) && UserManager.getInstance().isLoggedIn()) {
      Task.call(new Callable<Void>() {
        @Override
        public Void call() {
          if (CloudSwitchApi.isUploadBackupEnabled()) {
            new SinglePageSyncTask(BaseApplication.getInstance(), page.getPageId()).startSync(
                false);
          }
          return null;
        }
      }, Task.BACKGROUND_EXECUTOR);
    }
  }

  @Override
  public void removePageAt(int pageIndex) {
    // Resets that index in the filter manager when present, then refreshes the title.
    if (this.filterManager != null) {
      this.filterManager.resetProcessor(pageIndex);
    }

    if (isViewAttached()) {
      this.view.refreshTitle();
    }
  }

  @Override
  public void movePage(int entryType, int care) {
    // The guard needs entryType 0, so getDocDetail below always reads the pre-edit handler's
    // detail.
    if (entryType == 0
        && !"None".equals(NetworkUtils2.getNetworkType(BaseApplication.getInstance()))
        && CaptureModeManager.isSinglePhotoMode(care) && UserManager.getInstance().isLoggedIn()) {
      Task.call(new Callable<Void>() {
        @Override
        public Void call() {
          if (CloudSwitchApi.isUploadBackupEnabled()) {
            new OriginProjectSyncTask(BaseApplication.getInstance(),
                                      getDocDetail(entryType).getIdentifier(), "").startSync(false);
          }
          return null;
        }
      }, Task.BACKGROUND_EXECUTOR);
    }
  }

  @Override
  public void resetEditHandler(int type) {
    ProjectEditCache.getEditHandler(type).reset();
  }

  @Override
  public void showPageCount(int index) {
    // Adds the page index to the filter manager's current pages once start() has set it.
    if (filterManager != null) {
      filterManager.addCurrentPage(index);
    }
  }

  @Override
  public void refreshView() {
    Page page = getCurrentPage();
    if (page == null) {
      return;
    }
    // Marks type 5 as selected when the current page is waiting on the AI filter check.
    if (filterManager.isAiFilterPendingChecked(page) && isViewAttached()) {
      view.setSelectedCount(5);
    }
  }

  @Override
  public void downloadProject(String projectId) {
    CloudProjectDownloadPresenter.downloadProject(projectId);
  }

  @Override
  public void addPage(ColorFilterAdapter.ColorFilterItem item, int index) {
    // An empty view means the whole document takes the new filter, otherwise only the current
    // page.
    boolean needMigrateAllPages = isViewAttached() && view.isEmptyView();
    // Type 5 is reset before the new filter is stored, so earlier AI work does not carry over.
    filterManager.resetProcessor(5);
    filterType = index;
    colorFilter = item.getFilterType();
    if (needMigrateAllPages) {
      applyFilterToAllPages();
      if (isViewAttached()) {
        view.refreshTitle();
      }
    } else {
      Page page = getCurrentPage();
      if (page == null) {
        return;
      }
      PageConfig pageConfig = page.getPageConfig();
      if (pageConfig == null) {
        return;
      }
      pageConfig.setFilter(item.getFilterType().getColorType());
      // Choosing a plain filter clears the advance filter type, and PageBox tells subscribers
      // about the change.
      pageConfig.setAdvanceFilterType(0);
      EventBus.getDefault().post(new PageBox(page));
      if (isViewAttached()) {
        view.bindPage(page);
      }
    }
    // Example: picking AI_FILTER on an empty view copies it to all pages and then asks for type 5
    // on all pages, with a confirm dialog if any is a magic-erase page.
    if (item.getFilterType() == ColorFilterTypeEnum.AI_FILTER) {
      confirmMagicThenApply(needMigrateAllPages, false);
    }
    if (isViewAttached()) {
      view.setTitleVisible(false);
    }
  }

  @Override
  public void start() {
    // The filter manager and its listener are set here, before anything that calls the manager
    // without a null check.
    exitFullScreen();
    filterManager = AdvanceFilterManager.getInstance();
    filterManager.setListener(this);
    if (projectType == 0) {
      view.setTitleVisible(true);
    } else if (projectType == 1 && entryType == -1) {
      initEntryType();
    }
  }

  @Override
  public void detachView() {
    // The listener is cleared after super.detachView, so later manager callbacks no longer reach
    // this presenter.
    super.detachView();
    if (filterManager != null) {
      filterManager.setListener(null);
    }
  }

  @Override
  public void setCurrentIndex(int index) {
    // The edit handler of this project type stores the current index, which deleteCurrentPage
    // reads later.
    ProjectEditCache.getEditHandler(projectType).setCurrentIndex(index);
  }

  @Override
  public boolean canExport() {
    Page page = getCurrentPage();
    if (page != null) {
      PageConfig pageConfig = page.getPageConfig();
      if (pageConfig != null) {
        // True only when the current page's filter equals the AI filter type.
        return ColorFilterTypeEnum.AI_FILTER.getColorType().equals(pageConfig.getFilter());
      }
    }
    return false;
  }

  @Override
  public boolean hasPages() {
    // Example: after isProcessing saw pending work, the first call returns true and notifies the
    // view, and the next call returns false.
    boolean wasPending = pendingSave;
    if (pendingSave) {
      pendingSave = false;
      if (isViewAttached()) {
        view.onDocEdited();
      }
    }
    return wasPending;
  }

  @Override
  public void dismissMenu() {
    // Open mode 1 sends no filter analytics.
    if (openMode == 1) {
      return;
    }
    List<Page> pages = pageStore.getPageList();
    if (CollectionUtils.isNotEmpty(pages)) {
      for (int i = 0; i < pages.size(); i++) {
        Page page = pages.get(i);
        if (page == null) {
          continue;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
          continue;
        }
        String filter = pageConfig.getFilter();
        // The AI filter string is reported under the label "ai"; one event is sent per page that
        // has a config.
        if (filter != null && !filter.equals(ColorFilterTypeEnum.NONE.getColorType())
            && filter.equals(ColorFilterTypeEnum.AI_FILTER.getColorType())) {
          filter = "ai";
        }
        Map<String, Object> labels = new HashMap<>(2);
        labels.put("filter", ReportLabels.enhanceModeLabel(filter));
        labels.put("type", ReportLabels.filterLabel(page));
        Analytics.trackEvent("scannerHD_psc_edit_funcBar_filter", labels);
      }
    }
  }

  @Override
  public void startScan() {
    if (guideManager != null) {
      // Hides the guide built with (3, 5), the bottom-bar rename hint.
      guideManager.hideByGuide(3, 5);
    }
  }

  @Override
  public void swapPage(int timeLeft, int projectCount) {
    Task.call(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        // Counts files off the UI thread and then posts the view update through uiHandler.
        final long count = ProjectRepository.getInstance().getFileCount();
        uiHandler.post(() -> {
          if (isViewAttached()) {
            view.showTiming(count, timeLeft, projectCount);
          }
        });
        return Boolean.TRUE;
      }
    }, Task.BACKGROUND_EXECUTOR);
  }

  @Override
  public boolean isNewProject() {
    return newProject;
  }

  @Override
  public ArrayList<String> getPaths() {
    // Collects filter names, not file paths, for pages that use an advance filter; the list is
    // empty when there are no pages.
    List<Page> pages = pageStore.getPageList();
    ArrayList<String> list = new ArrayList<>();
    if (CollectionUtils.isNotEmpty(pages)) {
      for (int i = 0; i < pages.size(); i++) {
        Page page = pages.get(i);
        if (page == null) {
          continue;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
          continue;
        }
        if (AdvanceFilterManager.isAdvanceFilter(pageConfig)) {
          list.add(AdvanceFilterManager.getFilterName(pageConfig));
        }
      }
    }
    return list;
  }

  @Override
  public void showToast(String name, boolean isOcr) {
    Task.call(new Callable<Boolean>() {
                  @Override
                  public Boolean call() throws IOException {
                    File root = ProjectDocHandler.getPreEditDir(view.getActivity21());
                    // The source file lives under the named page of the pre-edit directory: the
                    // OCR file when isOcr is true, the Excel file otherwise.
                    File from = PageUtils.getPageDir(view.getActivity21(), root, name);
                    File formFile = null;
                    if (isOcr) {
                      formFile = PageUtils.getOcrFile(view.getActivity21(), from);
                    } else {
                      formFile = PageUtils.getExcelFile(view.getActivity21(), from);
                    }
                    ProjectDocDetail detailEditDoc =
                        ProjectEditCache.getDetailEditHandler().getDocDetail();
                    // A missing detail doc or target page directory returns false, and nothing is
                    // copied.
                    if (detailEditDoc == null) {
                      return false;
                    }
                    File detailDir = ProjectDocHandler.getProjectDirById(view.getActivity21(),
                                                                         detailEditDoc.getIdentifier());

                    File toPath = PageUtils.getPageDir(view.getActivity21(), detailDir, name);
                    if (toPath == null || !toPath.exists()) {
                      return false;
                    }
                    File toFile = null;
                    if (isOcr) {
                      toFile =
                          PageUtils.getOcrFileById(view.getActivity21(),
                                                   detailEditDoc.getIdentifier(),
                                                   name);
                    } else {
                      toFile = PageUtils.getExcelFile(view.getActivity21(), toPath);
                    }

                    // An existing target is deleted first so the copy replaces it.
                    if (toFile.exists()) {
                      toFile.delete();
                    }
                    FileUtils2.copyFile(formFile, toFile);
                    return true;
                  }
                }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Boolean, Void>() {
          @Override
          public Void then(Task<Boolean> task) {
            // Any error is logged; otherwise the empty view is shown, also when the copy returned
            // false.
            if (task.getError() != null) {
              Logger.error(TAG, " savePreOcrResult2Detail fail .e:" + task.getError().getMessage());
            } else {
              view.showEmpty();
            }
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
  }

}
