/*
 * Runs one page-handling screen whose behavior branches on fromActivity, with subclasses supplying
 * the page list view through the abstract hooks. initContent reads the arguments, binds views and
 * menus, loads the document from the ProjectEditPresenter and builds the top bar. Menu clicks go
 * to the presenter or start other activities. EventBus events replace projectDetail, rebind the
 * list and clamp currentPosition. projectDetail, currentPosition, actionPending and pendingSave
 * are shared by click handlers, event handlers and RefreshRunnable, and attachPresenter must run
 * before initContent because readArguments and initProjectData use presenter.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import analytics.manager.ActivityStack;

import app.ads.NativeAdManager;

import analytics.AnalyticsManager;

import app.settings2.AppSettings;

import app.colorfilter.ColorFilterAdapter;

import com.bumptech.glide.util.Preconditions;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.load.AdvanceFilterLoadingView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.LinkShareDialog;
import com.ellevik.scannerhd.scanner.vp.addwatermark.AddWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.doodle.OcrDoodlePicActivity;
import com.ellevik.scannerhd.scanner.vp.magic.MagicActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage.SplitSelectPageActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.scanner.vp.sort.PageSortActivity;

import ui.dialog.CommonDialog;
import ui.dialog.RenameDialog;
import ui.dialog.Toaster;

import app.image3.ProjectDocHandler;

import ui.ProjectEditCache;

import app.editor.filter.ProjectEditMenuView;
import app.editor.filter.ProjectEditPresenter;
import app.editor.filter.ProjectEditView;

import app.wrapper.CloseCapturePageEvent;
import app.wrapper.CloseEvent;
import events.DeferredEvent;
import app.wrapper.DocumentEntry;
import app.wrapper.EmptyEvent;
import app.wrapper.EventDetailUpdate;
import app.wrapper.IntHolder;
import app.wrapper.NameBox;
import app.wrapper.PageBox;
import app.wrapper.PageModeBox;
import app.wrapper.ProjectDocPair;
import app.wrapper.ProjectDocWithIndex;
import events.RefreshNeededEvent;
import events.ResultStatusEvent;
import events.ShareLinkUpdatedEvent;
import app.wrapper.SinglePageBox;
import app.wrapper.TaggedFlags;

import config.flags.AppFlags;

import model3.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pageedit.EditActionListener;
import input.EditTextWatcher;
import pageedit.PageOpsListener;

import model2.IndexHolder;

import app.privacy.PrivacyPolicyPresenter;

import saveevents.EventPageSaved;

import share.CloudShareView;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import syncevents.RefreshPageEvent;

import sysconfig.SystemConfigManager;

import analytics.storage.Analytics;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.StatusBarUtils;
import app.file.TextPaintUtil;

/**
 * Shared page handling screen for the pre-edit (fromActivity 0) and file detail (fromActivity 1) flows.
 */
public abstract class PageHandlerFragment extends BaseFragment<ProjectEditPresenter> implements EditActionListener, PageOpsListener, ProjectEditView,
    CloudShareView {

    /**
     * Stays -1 until readArguments runs; 0 and 1 pick the branches in nearly every handler, and
     * other values make most of those branches do nothing.
     */
    private int fromActivity = -1;
    /**
     * Package-private so RefreshRunnable can pass it to the capture screen; readArguments fills it
     * from the bundle only while it is still -1, so a value set earlier through setFromSource
     * wins.
     */
    int fromSource = -1;
    /**
     * Read from the "default_open_edit" argument; when true, initContent ends by calling
     * onEditClick.
     */
    private boolean openEditOnStart = false;
    /**
     * Built on first use and reused, listeners included, for every later exit prompt.
     */
    private CommonDialog exitDialog;
    private CommonDialog deleteDialog;

    protected ProjectDocDetail projectDetail;
    private RenameDialog renameDialog = null;
    private RenameDialog spareRenameDialog = null;

    /**
     * Progress overlay added to the activity's decor view on the first setPageStatus call that has
     * a non-zero total; reused for later updates and hidden in onDestroy.
     */
    private AdvanceFilterLoadingView demoireLoading = null;
    /**
     * Second overlay created by setSelectedCount and hidden again by resetScroll.
     */
    private AdvanceFilterLoadingView filterLoading = null;

    private int pendingCount = -1;
    /**
     * Set by onDocEdited when the presenter reports no unsaved changes yet; the EmptyEvent handler
     * then starts the save tips and clears it.
     */
    private boolean pendingSave = false;

    /**
     * Zero-based index of the shown page; each place that changes it also passes it to
     * presenter.setCurrentIndex.
     */
    protected int currentPosition;
    protected RecyclerView pageRecycler;

    protected String folderId;
    protected int captureMode;

    /**
     * When true, updateTakePhotoUi leaves the tip, compare button and bottom bar untouched for a
     * valid page.
     */
    protected boolean suppressUi = false;
    /**
     * While true, OCR, crop, delete and move clicks return early.
     */
    protected boolean busy = false;

    /**
     * Document that shareCurrentDetail hands to presenter.openDocument; onExportClick copies
     * projectDetail into it first.
     */
    protected ProjectDocDetail pendingDetail;

    /**
     * Gates the right title button, title rename and next clicks behind a privacy-policy callback.
     */
    protected PrivacyPolicyPresenter privacyChecker = new PrivacyPolicyPresenter(null);

    /**
     * Marks that the user changed something in this session; showExitConfirm reads it to decide
     * whether a fromSource 2 session asks before closing.
     */
    protected boolean actionPending = false;

    private boolean uploadingFlag = false;

    private TextView titleText;
    private ImageView renameIcon;
    private View titleView;
    private View gradientView;
    private ViewGroup contentRoot;

    /**
     * Set by RefreshNeededEvent; the next onResume clears it and calls
     * AppFlags.setFirstOcrRate(false).
     */
    private boolean needsRefresh = false;
    /**
     * Page count taken when a save starts; showTiming reports it as addPageNum.
     */
    private int addedCount = 0;
    private int lastPageCount = 0;

    protected FrameLayout bottomLayout;
    private TextView indexText;
    private View indexLayout;
    private AppCompatTextView tipText;
    private View compareButton;
    private AppCompatImageView flipLeftButton;
    private AppCompatImageView flipRightButton;
    private View aiFilterButton;
    // Update codes ignored by the file detail screen
    private static final int[] captureCodesDetail = {10006, 10007, 10015};

    // Update codes ignored by the pre-edit screen
    private static final int[] captureCodesEdit = {10000, 10001, 10005, 10010, 10006};

    /**
     * Created by initMenus in both flows but attached to the layout only when fromActivity is 0,
     * so its getters still work in the detail flow.
     */
    protected PagePreHandlerBar editMenu;

    /**
     * Created by initMenus but attached to bottomSubFrame only when fromActivity is 1.
     */
    protected ProjectEditMenuView detailMenu;
    protected FrameLayout bottomSubMenu;
    private FrameLayout bottomSubFrame;
    /**
     * Assigned by attachPresenter, which rejects null.
     */
    protected ProjectEditPresenter presenter;
    /**
     * Reported through needSaveFilters; set by a color-filter pick and by the automatic de-moire
     * or wipe-writing start in initProjectData.
     */
    protected boolean edited = false;

    /**
     * Loaded from the application context when the fragment is constructed; the end listener set
     * in initAnimations hides the sub menu and shows the bottom layout.
     */
    Animation dismissAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.dissmiss_to_bottom);

    /**
     * Its start listener, set in initAnimations, makes the sub menu visible.
     */
    Animation popInAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.pop_from_bottom);

    /**
     * Rebinds the subclass's page list; called whenever projectDetail is replaced by a document
     * that still has pages.
     */
    abstract protected void setPages(List<Page> pages);

    abstract protected void updateBottomBar();

    /**
     * Receives true when the feature-three switch is on for a non-VIP user, or when the VIP lookup
     * fails.
     */
    abstract protected void applyVipFilter(boolean vip);

    /**
     * When false, setAiFilterVisibility keeps the AI filter button GONE whatever visibility is
     * requested.
     */
    abstract protected boolean isAiFilterAvailable();

    /**
     * When false, setIndexVisibility keeps the index GONE whatever visibility is requested.
     */
    abstract protected boolean canShowIndex();

    abstract protected void onEditUpdated();

    /**
     * Returns the view showing that page, or null; setDocDetail and setPreviewBitmap act only when
     * it is a PhotoPreview.
     */
    abstract protected View getPageView(int index);

    protected void onCompareViewReady(View compareButton) {
    }

    /**
     * Package-private and final so RefreshRunnable can test the document it installs; false for a
     * null document or an empty page list.
     */
    final boolean hasPages() {
        return projectDetail != null && CollectionUtils.isNotEmpty(projectDetail.getPageList());
    }

    /**
     * Called from the PageModeBox and SinglePageBox event handlers with the page taken from the
     * event.
     */
    abstract protected void onPageCreated(Page page);

    /**
     * Called from the IntHolder handler when the changed index is not the current page or when no
     * cached preview bitmap exists.
     */
    abstract protected void onPageCompleted(int index);

    /**
     * Uses the document's own page count, which updateIndexUi also uses for its last-page check.
     */
    private boolean hasMultiplePages() {
        return projectDetail != null && projectDetail.getPageCount() > 1;
    }

    /**
     * Picks the code table by flow: only fromActivity 0 uses the pre-edit table, and every other
     * value uses the detail table. For example, 10006 is in both tables, so it matches in either
     * flow, while 10015 matches only when fromActivity is not 0.
     */
    private boolean isInCaptureCodes(int index) {
        int[] codes = fromActivity == 0 ? captureCodesEdit : captureCodesDetail;
        for (int code : codes) {
            if (code == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prompts unless the session is fromSource 2 with no pending action. Both the drop button and
     * the no-prompt path call presenter.showModeOptions(-1, ...) before finishing the activity.
     */
    private void showExitConfirm() {
        Logger.debug("showCancelDialog");
        // Without changes in multi-page mode the screen closes without asking
        if (actionPending || fromSource != 2) {
            if (exitDialog == null) {
                exitDialog = new CommonDialog(getActivity())
                    .build()
                    .setTitle(getString(R.string.str_edit_click_back_alert_tip))
                    .setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The count falls back to 0 without pages, so the exit event is still
                            // logged.
                            int count = hasPages() ? projectDetail.getPageList().size() : 0;
                            AnalysisManager.eventActionWithMap("preExit", AnalyticsParams.getNumParams(count));
                            presenter.showModeOptions(-1, getContext());
                            finishActivity();
                        }
                    })
                    .setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only closes the prompt; the screen stays open for further editing.
                            exitDialog.dismiss();
                            Map<String, String> param = new HashMap<>(4);
                            param.put("type", "1");
                            AnalyticsManager.getInstance().logEvent("aExitPre", param);
                        }
                    });
            }
            exitDialog.show();
        } else {
            presenter.showModeOptions(-1, getContext());
            finishActivity();
        }
    }

    /**
     * Order matters: readArguments sets fromActivity, fromSource and currentPosition before
     * initViews attaches the matching menu; initProjectData needs pageRecycler and the index
     * views; initTopBar needs tipText and compareButton from initViews; and the optional
     * onEditClick runs last, once the presenter holds data.
     */
    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_edit_prehandler);
        readArguments();
        initViews();
        initAnimations();
        initProjectData();
        initTopBar();
        setupViews();
        loadPresenterData();
        openEditIfNeeded();
    }

    /**
     * May be called before attachPresenter, so a missing presenter makes this a no-op.
     */
    public void onNewIntentFromSource(int mode) {
        Logger.debug(logTag, " on new Intent:  fromSource:" + mode);
        if (presenter == null) {
            return;
        }
        // Refreshes the presenter's view, then re-enables editing through setTitleVisible(true).
        presenter.refreshView();
        setTitleVisible(true);
    }

    /**
     * Counts pages per filter name and logs only the non-zero counts as preSaveFilter. For
     * example, filters none, enhance, enhance give {none=1, enh=2}; unknown names are not counted.
     */
    private void reportFilterStats() {
        if (!hasPages()) {
            return;
        }
        int none = 0, eh = 0, bw = 0, duh = 0, gray = 0;

        for (Page page : projectDetail.getPageList()) {
            if (page != null && page.getPageConfig() != null) {
                String filter = page.getPageConfig().getFilter();
                if (TextUtils.equals(filter, "none")) {
                    none++;
                } else if (TextUtils.equals(filter, "enhance")) {
                    eh++;
                } else if (TextUtils.equals(filter, "black_white")) {
                    bw++;
                } else if (TextUtils.equals(filter, "deinking")) {
                    duh++;
                } else if (TextUtils.equals(filter, "gray_scale")) {
                    gray++;
                }
            } else {
                // A single page without a config drops the whole event, even if earlier pages were
                // already counted.
                return;
            }
        }

        HashMap<String, Object> args = new HashMap<>(4);
        if (none > 0) {
            args.put("none", none);
        }
        if (eh > 0) {
            args.put("enh", eh);
        }
        if (bw > 0) {
            args.put("bw", bw);
        }
        if (duh > 0) {
            args.put("print", duh);
        }
        if (gray > 0) {
            args.put("gray", gray);
        }
        AnalysisManager.eventActionWithMap("preSaveFilter", args);
    }

    /**
     * Writes the keys that readArguments reads back; "default_open_edit" is not written here, so
     * it reads as false unless the caller adds it. A null fragment is only logged.
     */
    public static void putPageArguments(Fragment fragment, int fromActivity, int fromSource, int position,
        String folderId, int captureMode) {

        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_from_activity", fromActivity);
        bundle.putInt("key_from_source", fromSource);
        bundle.putInt("key_show_position", position);
        bundle.putString("key_folderId", folderId);
        bundle.putInt("key_capture_mode", captureMode);
        fragment.setArguments(bundle);
    }

    /**
     * Attaches the listeners once; both assume initViews has already bound bottomSubMenu and
     * bottomLayout.
     */
    protected void initAnimations() {
        popInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug(logTag, " onAnimationStart: ");
                bottomSubMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomSubMenu.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void showBottomSubMenu() {
        if (null != bottomSubMenu) {
            bottomSubMenu.setVisibility(View.VISIBLE);
            // The start listener sets VISIBLE again, so the menu shows whether or not the
            // animation actually starts.
            bottomSubMenu.startAnimation(popInAnimation);
        }
    }

    protected void hideBottomSubMenu() {
        if (null != bottomSubMenu) {
            // Visibility changes only in the end listener, so the menu stays visible while it
            // slides out and the bottom layout reappears only after it has gone.
            bottomSubMenu.startAnimation(dismissAnimation);
        }
    }

    private void setIndexVisibility(int visibility) {
        if (!canShowIndex()) {
            indexLayout.setVisibility(View.GONE);
        } else {
            indexLayout.setVisibility(visibility);
        }
    }

    private void setAiFilterVisibility(int visibility) {
        if (!isAiFilterAvailable()) {
            aiFilterButton.setVisibility(View.GONE);
        } else {
            aiFilterButton.setVisibility(visibility);
        }
    }

    private void openEditIfNeeded() {
        if (openEditOnStart) {
            // Opens the presenter's preview as if the user had tapped edit.
            onEditClick();
        }
    }

    /**
     * With no paths it saves at once. Otherwise it refreshes the VIP state: VIP users save, while
     * non-VIP users and failed lookups are sent to showVelreRix with the first path as source.
     */
    private void checkVipThenSave() {
        final List<String> paths = presenter.getPaths();
        if (!CollectionUtils.isNotEmpty(paths)) {
            saveIfNeeded();
            return;
        }

        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                if (vipInfo.isUserVip()) {
                    saveIfNeeded();
                } else {
                    showVelreRix(paths.get(0));
                }
            }

            @Override
            public void onVipLoadFailed() {
                showVelreRix(paths.get(0));
            }
        });
        vipManager.refreshVipSilently();
    }

    /**
     * Saves through onDocEdited only while presenter.isProcessing() is true; otherwise the call
     * does nothing.
     */
    private void saveIfNeeded() {
        if (presenter.isProcessing()) {
            onDocEdited();
        }
    }

    @Override
    public void hideToolbar() {

    }

    @Override
    public View getMenuView() {
        // Hands the presenter the pre-edit bar's preview image, even in the detail flow where that
        // bar is not attached.
        return editMenu.previewImage;
    }

    /**
     * The dialog and its cancel button are built once, but the delete listener is set again on
     * every call.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(getActivity())
                .build()
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.scanner_delete_currentPage))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                    }
                });
        }

        deleteDialog.setPositiveButtonWhite(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A document must keep at least one page, so with one page or none the delete is
                // refused with a toast.
                if (projectDetail == null || getPageCount() <= 1) {
                    showToastResource(R.string.scanner_delete_fail);
                    return;
                }
                // Marks the session as changed before the presenter deletes the page; the result
                // comes back through setDocDetail.
                actionPending = true;
                presenter.deleteCurrentPage(getActivity(), projectDetail);
            }
        });
        deleteDialog.show();
    }

    /**
     * Returning true consumes the press. Checked in order: an editable presenter blocks back, a
     * showing loader blocks back in detail, any flow other than 0 falls through to the base class,
     * and pre-edit goes through showExitConfirm.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter.isEditable()) {
            return true;
        } else if (fromActivity == 1 && isLoadingShowing()) {
            return true;
        } else if (fromActivity != 0) {
            return super.onBackPressed();
        } else {
            showExitConfirm();
            return true;
        }
    }

    @Override
    protected void onLeftClick() {
        // Ignored while the presenter is in its editable state.
        if (presenter.isEditable()) {
            return;
        }
        if (fromActivity == 0) {
            showExitConfirm();
        } else if (fromActivity == 1) {
            // Detail closes without a prompt, first telling the capture screen to close; other
            // flow values do nothing.
            EventBus.getDefault().post(new CloseCapturePageEvent());
            getActivity().finish();
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void startOcrActivity() {
        // Detail passes mode 2, any other flow mode 3; the same mapping is used by onWordClick.
        int mode = fromActivity == 1 ? 2 : 3;
        CommonOcrActivity.start(getContext(), 0, mode, fromActivity);
    }

    public void startOcrIfIdle() {
        // Does nothing while busy.
        if (busy) {
            return;
        }
        startOcrActivity();
    }

    @Override
    protected void onRightClick() {
        // Taps within 300 ms of the previous one are dropped.
        if (ClickUtils.isClickWithin(300)) {
            return;
        }
        privacyChecker.checkAndCallback(getContext(), new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean proceed, boolean finish) {
                if (!proceed) {
                    return;
                }
                // Only pre-edit adds pages from this button; in other flows a confirmed tap does
                // nothing further.
                if (fromActivity != 0) {
                    return;
                }
                onContinueAddClick();
            }
        });
    }

    @Override
    public void onEditClick() {
        AnalyticsManager.getInstance().logEvent("cFileEdit", null);
        presenter.openPreview(getHostActivity());
    }

    @Override
    public void onCropClick() {
        // Refused for an invalid page, while busy, while editable, or when presenter.canExport()
        // is true.
        if (!isPageValid(currentPosition) || busy || presenter.isEditable() || presenter.canExport()) {
            return;
        }
        actionPending = true;
        AnalysisManager.eventAction("preCrop");
        // Opens batch crop for result with the flow, source, current position and folder, so the
        // crop screen starts on the shown page.
        BatchCropActivity.startForResult(getActivity(), 3, fromSource, fromActivity, currentPosition,
            folderId);
    }

    protected abstract boolean isPageValid(int pos);

    protected abstract boolean shouldShowGuide(int pos);

    @Override
    protected String createPageTag() {
        // Detail reports "fileDetail", pre-edit "preEdit", and any other flow an empty tag.
        if (fromActivity == 1) {
            return "fileDetail";
        } else if (fromActivity == 0) {
            return "preEdit";
        }
        return "";
    }

    protected void afterShareCancelled() {
    }

    protected abstract void initViewHook();

    /**
     * Runs once the views and the title bar are set up.
     */
    public void setupViews() {
    }

    @Override
    public void hideEditBar() {
        // Reopens the pre-handler activity on the current position and folder with its delete flag
        // set.
        ProjectPreHandlerActivity.startWithDeleteFlag(getHostActivity(), 2, 2, currentPosition, folderId, true);
    }

    @Override
    public boolean needSaveFilters() {
        // True once a filter was picked or an automatic filter was started in initProjectData.
        return edited;
    }

    @Override
    public boolean isEmptyView() {
        // Reports the pre-edit bar's cover-all state.
        return editMenu.isCoverAllChecked();
    }

    @Override
    public void showLinkCopied(String link) {
        showSuccessToast(link, 3000);
    }

    @Override
    public View getBottomBar() {
        return titleText;
    }

    @Override
    public ViewGroup getContainer() {
        return contentRoot;
    }

    @Override
    public void setCheckable(boolean reset, int position) {
        // Skipped while the pre-edit bar does not exist; the preview state is read from the
        // presenter at call time.
        if (editMenu != null) {
            editMenu.applyColorFilter(position, reset, presenter.isPreviewing());
        }
    }

    @Override
    public int getCurrentIndex() {
        return editMenu.getColorFilterIndex();
    }

    @Override
    public void onColorItemClicked(ColorFilterAdapter.ColorFilterItem item, int position) {
        // Only marks the session as changed, so leaving afterwards goes through the exit prompt.
        actionPending = true;
    }

    @Override
    public void setPages(List<ColorFilterAdapter.ColorFilterItem> items, int position, boolean refresh) {
        editMenu.setColorFilterItems(items, position, refresh);
    }

    @Override
    public void onWordClick() {
        int mode = fromActivity == 1 ? 2 : 3;
        CommonOcrActivity.start(getContext(), 1, mode, fromActivity);
    }

    @Override
    public void onEditToolClick(int source) {
        // Without a valid current page nothing is saved or opened.
        if (!isPageValid(currentPosition)) {
            return;
        }
        // The presenter saves the document before the doodle screen opens, and actionPending is
        // set as well.
        presenter.saveDocument();
        actionPending = true;
        OcrDoodlePicActivity.start(getActivity(), 0, 3, source);
    }

    @Override
    public void onExtractClick() {
    }

    @Override
    public void onEraserClick() {
        // Refused when presenter.canExport() is true, the same check that blocks crop.
        if (presenter.canExport()) {
            return;
        }
        Activity activity = getHostActivity();
        if (activity != null) {
            MagicActivity.start(activity);
        }
    }


    @Override
    public void onContinueAddClick() {
        // Set before the limit check, so a refused add still counts as a change for
        // showExitConfirm.
        actionPending = true;
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("num", getPageCount());
        int currentPageSize = 0;

        // In multi-page mode the pages already held by the detail editor count towards the limit
        if (this.fromSource == 2 && !presenter.isNewProject()) {
            currentPageSize = ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList().size();
        }

        // The limit is 200 pages across both editors. Example: detail holds 150 and this session
        // 50, so 50 + 150 >= 200 refuses and the toast offers 200 - 150 = 50; a new project or
        // another source counts this session only.
        if (hasPages() && getPageCount() + currentPageSize >= 200) {
            showToast2(String.format(getString(R.string.ocr_multi_page_max_count), "" + (200 - currentPageSize)));
            return;
        }

        String event = "detailAdd";
        // Detail redoes through the presenter and logs detailAdd; pre-edit opens capture in the
        // folder and logs preAdd; any other flow returns without logging.
        if (fromActivity == 1) {
            presenter.redo();
        } else if (fromActivity == 0) {
            CaptureActivity.startCaptureInFolderById(getActivity(), 3, folderId, captureMode);
            event = "preAdd";
        } else {
            return;
        }

        AnalysisManager.eventActionWithMap(event, params);
    }

    /**
     * Hides only the AI filter button; the page index is left as it is.
     */
    protected void hideIndexUi() {
        setAiFilterVisibility(View.GONE);
    }

    protected void onFlipLeft() {
    }

    protected void onFlipRight() {
    }

    /**
     * Shows a one-based counter and sets the flip buttons by position. Example: with 3 pages,
     * position 0 shows "1/3" with left disabled, position 2 shows "3/3" with right disabled, and
     * position 1 enables both. With one page or none, the index becomes INVISIBLE.
     */
    protected void updateIndexUi() {
        if (hasPages() && hasMultiplePages()) {
            setIndexVisibility(View.VISIBLE);
            Logger.debug("mMultiPage_index_tv updateIndexUI" + currentPosition);
            String bottomIndexString = String.valueOf(currentPosition + 1) + "/" + String.valueOf(getPageCount());
            if (indexText != null) {
                indexText.setText(bottomIndexString);
            }

            if (currentPosition == 0) {
                flipLeftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_left_disable, null));
                flipRightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_right_enable, null));
                flipLeftButton.setEnabled(false);
            } else if (currentPosition == projectDetail.getPageCount() - 1) {
                flipLeftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_left_enable, null));
                flipRightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_right_disable, null));
                flipLeftButton.setEnabled(true);
                flipRightButton.setEnabled(false);
                // Returns early so the shared setEnabled(true) below does not re-enable the right
                // button on the last page.
                return;
            } else {
                flipLeftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_left_enable, null));
                flipRightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flip_right_enable, null));
                flipLeftButton.setEnabled(true);

            }
            flipRightButton.setEnabled(true);
        } else {
            setIndexVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both menus are created in every flow but at most one is attached; a fromSource 2 pre-edit
     * session swaps the next button's icon.
     */
    protected void initMenus() {
        detailMenu = new ProjectEditMenuView(getContext(), this, privacyChecker);
        editMenu = new PagePreHandlerBar(getContext(), this);

        if (fromActivity == 1) {
            detailMenu.attachTo(bottomSubFrame);
        } else if (fromActivity == 0) {
            editMenu.attachTo(bottomSubFrame);

            if (fromSource == 2) {
                editMenu.setNextButtonBackground(R.drawable.ic_page_edit_check);
            }
        }
    }

    /**
     * Starts the presenter and reads this flow's document first, then records the page count;
     * without pages it stops there and leaves the list unbound. Otherwise it binds pages, applies
     * the argument position, refreshes index and VIP filter state, and for pre-edit outside
     * fromSource 2 with auto crop on it starts de-moire for capture mode 5 or wipe-writing for
     * mode 6.
     */
    private void initProjectData() {
        presenter.start();
        projectDetail = presenter.getDocDetail(fromActivity);
        Logger.debug(logTag, "file not creating upload");
        presenter.movePage(fromActivity, captureMode);

        lastPageCount = getPageCount();
        if (!hasPages()) {
            Logger.debug("initViewPager mProjectDocDetail is null or mProjectDocDetail.getPageList() is not Available");
            return;
        }
        if (projectDetail != null) {
            setPages(projectDetail.getPageList());
        }
        // Re-applies the position read from the arguments so the list scrolls to it and the index
        // matches.
        setCurrentPosition(currentPosition);
        presenter.refreshView();
        updateIndexUi();
        hideIndexUi();
        checkVipAndApply();
        if (fromActivity == 0 && fromSource != 2 && AppSettings.isAutoCrop()) {
            if (captureMode == 5) {
                edited = true;
                presenter.enterDeMoire();
            } else if (captureMode == 6) {
                edited = true;
                presenter.enterWipeWriting();
            }
        }
    }

    private void checkVipAndApply() {
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                // The feature switch only applies to users without VIP
                boolean a3Enabled = (vipInfo == null || !vipInfo.isUserVip()) && SystemConfigManager.isFeatureThreeEnabled();
                applyVipFilter(a3Enabled);
            }

            // A failed VIP lookup applies the filter as enabled.
            @Override
            public void onVipLoadFailed() {
                applyVipFilter(true);
            }
        });
        vipManager.refreshVipSilently();
    }

    private void loadPresenterData() {
        // Called after initProjectData, so the presenter already holds this flow's document.
        presenter.scrollToPage(fromActivity);
        presenter.clearSelection();
    }

    private ProjectDocDetail getPendingDetail() {
        return this.pendingDetail;
    }

    /**
     * Reopens capture only for fromSource 0 or 1, then finishes the activity 2000 ms later through
     * contentRoot; the delayed finish is skipped if the fragment has lost its activity by then.
     */
    private void retakeAndFinish() {
        if (fromSource == 0 || fromSource == 1) {
            CaptureActivity.startCaptureInFolderById(getActivity(), fromSource, folderId, captureMode);
        }
        contentRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 2000L);
    }

    /**
     * Shows a saving message, closes the presenter's menus and logs filter counts. With unsaved
     * changes the save tips start at once after addedCount is taken; otherwise the tips wait for
     * the EmptyEvent handler through pendingSave.
     */
    @Override
    public void onDocEdited() {
        showErrorMessage(getString(R.string.saving) + "\n");
        presenter.hideMenu();
        reportFilterStats();
        presenter.dismissMenu();
        if (presenter.hasUnsavedChanges()) {
            addedCount = getPageCount();
            presenter.showTips(getActivity());
        } else {
            // Saved once all page files have been created
            pendingSave = true;
        }
    }

    /**
     * Rebuilds the top bar for the new source and passes it to the presenter; since readArguments
     * fills fromSource only while it is -1, a value set here before initContent takes precedence.
     */
    public void setFromSource(int source) {
        fromSource = source;
        initTopBar();
        presenter.setOpenMode(fromSource);
    }

    @Override
    public void hideLoading() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void setLoading(boolean pullToRefresh) {
        showLoading();
    }

    /**
     * Shows loading and passes the page count to the presenter, then hands the saved document to
     * onSaveSuccess, which acts only in pre-edit.
     */
    @Override
    public void showDocInfo(ProjectDocDetail docDetail) {
        showLoading();
        presenter.swapPage(0, getPageCount());
        onSaveSuccess(docDetail);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Activity getActivity21() {
        return getActivity();
    }

    @Override
    public void onTextOcrClick() {
        AnalysisManager.eventAction("detailCheckText");
        // Shares the busy guard with startOcrIfIdle, so no OCR screen opens while busy.
        startOcrIfIdle();
    }

    @Override
    public void onExcelOcrClick() {
        AnalysisManager.eventAction("detailCheckExcel");
        presenter.stopOcr();
    }

    @Override
    public void onLinkCreated() {
        showMessage(getString(R.string.drive_over_size), 3000);
    }

    @Override
    public void onLinkExpired() {
        showMessage(getString(R.string.save_image_tip_fail), 3000);
    }

    @Override
    public void onShareDeleted() {
        showSuccessToast(getString(R.string.save_image_tip_success), 3000);
    }

    @Override
    public void showShareUrl(String url) {
        showMessage(getString(R.string.link_create_fail), 3000);
    }


    /**
     * Each guard returns silently except a null document, which is logged.
     */
    public void onDeleteClick() {
        if (busy) {
            return;
        } else if (presenter.isEditable()) {
            return;
        } else if (projectDetail == null) {
            Logger.debug("mLlDelete mProjectDocDetail is null");
            return;
        }
        AnalyticsManager.getInstance().logEvent("cDeletePre", null);
        AnalysisManager.eventActionWithMap("preDel", AnalyticsParams.getNumParams(getPageCount()));
        showDeleteDialog();
    }

    public void onMoveClick() {
        // Set before the busy check, so even a blocked move marks the session as changed.
        actionPending = true;
        if (busy) {
            return;
        }
        String event;
        if (fromActivity == 0) {
            event = "preMove";
            // Pre-edit also refuses while editable; detail opens the sort screen whenever it is
            // not busy.
            if (presenter.isEditable()) {
                return;
            } else {
                AnalyticsManager.getInstance().logEvent("cMovePre", null);
            }
        } else {
            event = "detailMove";
            AnalyticsManager.getInstance().logEvent("cEditMove", null);
        }
        AnalysisManager.eventAction(event);
        PageSortActivity.start(getActivity(), fromActivity);
    }

    @Override
    public void setViewMode(int mode) {
        this.captureMode = mode;
    }

    @Override
    public void resetScroll() {
        // Does nothing once the fragment has no activity; otherwise hides the filter overlay if
        // one was created.
        if (getHostActivity() == null) {
            return;
        }
        if (filterLoading != null) {
            filterLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSortClick() {
        PageSortActivity.start(getActivity(), 1);
    }

    @Override
    public void scrollToTop() {
        showLoading();
        showMessage(getString(R.string.sort_page_saveing_failer), 3000);
    }

    @Override
    public void setDocName(String title) {
        // The title only updates the loader's prompt, and only while the loader is showing.
        if (isLoadingShowing()) {
            setLoadingPrompt(title);
        }
    }

    @Override
    public void refreshTitle() {

    }

    /**
     * Runs from initContent and again from setFromSource, inflating a fresh title view each time,
     * and returns early without an activity. The top margin is status bar height + title height +
     * 10dip; in detail the gradient spans that margin plus the index height.
     */
    protected void initTopBar() {
        if (getActivity() == null) {
            return;
        }
        int topBarMargin = StatusBarUtils.getStatusBarHeight(getActivity())
            + getResources().getDimensionPixelSize(R.dimen.fragment_title_height)
            + getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);

        gradientView = findChildView(R.id.top_gradient_bg);
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        headParams.setMargins(headParams.leftMargin, topBarMargin, headParams.rightMargin, headParams.bottomMargin);

        if (fromActivity == 1) {
            tipText.setVisibility(View.GONE);
            compareButton.setVisibility(View.GONE);
            gradientView.setBackgroundResource(R.color.transparent);
            int indexHeight = getResources().getDimensionPixelSize(R.dimen.page_handle_index_height);

            ViewGroup.LayoutParams gradientParams = gradientView.getLayoutParams();
            gradientParams.height = topBarMargin + indexHeight;
            gradientView.setLayoutParams(gradientParams);
            int bgColor = R.color.black_picture_bg;
            setTitleBarBackground(bgColor);
            contentRoot.setBackground(getResources().getDrawable(bgColor));
        } else if (fromActivity == 0) {
            tipText.setVisibility(View.VISIBLE);
            compareButton.setVisibility(View.VISIBLE);
            gradientView.setBackgroundResource(R.drawable.pre_handle_top_bg);
            contentRoot.setBackgroundColor(getResources().getColor(R.color.black_picture_bg));
        }

        if (fromActivity == 1) {
            setRightIcon(R.drawable.ic_detail_share_dark);
        } else if (fromActivity == 0) {
            setRightIcon(R.drawable.ic_page_edit_add_image);
        }
        titleView = LayoutInflater.from(getActivity()).inflate(R.layout.view_canedit_middler_title, null);
        titleText = (TextView) titleView.findViewById(R.id.midTitleTxt);
        titleText.setTextColor(getResources().getColor(R.color.title_text_color));
        TextPaintUtil.setBoldText(titleText);
        renameIcon = (ImageView) titleView.findViewById(R.id.iv_rename);
        if (projectDetail != null && titleText != null) {
            titleText.setText(projectDetail.getTitle());
        }
        // Tapping the title or the rename icon renames the document
        View.OnClickListener titleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean proceed, boolean finish) {
                        AnalysisManager.eventAction("projRenameClick");
                        if (!proceed) {
                            return;
                        }
                        // A blank title skips the dialog.
                        if (titleText.getText().toString().trim().length() > 0) {
                            showRenameDialog();
                        }
                    }
                });
                // presenter.startScan runs on every title tap, whatever the privacy result.
                presenter.startScan();
            }
        };
        titleText.setOnClickListener(titleClickListener);
        renameIcon.setOnClickListener(titleClickListener);
        setMidContentView(titleView);
        setMidContentAlignment(3);
        updateBottomBar();
    }

    /**
     * Builds a new dialog on each call, prefilled with the current title, cursor at the end and
     * input limited to 40 characters; a null document is only logged.
     */
    protected void showRenameDialog() {
        if (projectDetail == null) {
            Logger.debug("showRenameFileDialog mProjectDocDetail is null");
            return;
        }

        final String originTitle = projectDetail.getTitle();
        renameDialog = new RenameDialog(getActivity()).build()
            .setInputText(originTitle)
            .setSelection(originTitle.length())
            .setConfirmText(getResources().getString(R.string.save))
            .setTitle(getString(R.string.rename_ocr_document_name_title))
            .setCanceledOnTouchOutside(false)
            .setMaxLength(40, false);

        // Captured in a final local so the listeners keep using this dialog even after
        // renameDialog is replaced by a later call.
        final RenameDialog dialog = renameDialog;
        renameDialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Input is locked and the keyboard hidden before the dialog closes.
                dialog.lockInput();
                PageHandlerFragment.this.hideKeyboardFromView(dialog.getInputView(), PageHandlerFragment.this.getActivity());

                dismissRenameDialog();
                projectDetail.clone().setTitle(dialog.getInputText());
                // The rename goes through the presenter; projectDetail itself is replaced only
                // when a DocumentEntry event reaches onDocRenamed.
                PageHandlerFragment.this.presenter.renameDocument(PageHandlerFragment.this.getActivity(), PageHandlerFragment.this.projectDetail, dialog.getInputText());

            }
        });

        renameDialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialogInterface, EditText editText) {
                // Shows the keyboard 20 ms after the dialog appears.
                showKeyboardDelayed(editText, 20L, PageHandlerFragment.this.getActivity());
            }

        });
        renameDialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PageHandlerFragment.this.hideKeyboardFromView(renameDialog.getInputView(), PageHandlerFragment.this.getContext());
            }
        });
        renameDialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        renameDialog.getInputView().addTextChangedListener(new EditTextWatcher(renameDialog.getInputView()));
        renameDialog.show();
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void setTitleVisible(boolean idBuild) {
        // Starts OCR through the presenter and sets its editable state; the refresh paths in this
        // file call it with true.
        presenter.startOcr();
        presenter.setEditable(idBuild);
    }

    /**
     * Without a bundle it returns, leaving fromActivity at -1. fromSource and folderId are read
     * only when not already set. Absent int keys read as 0, so a missing position shows page 0 and
     * is passed to the presenter.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        fromActivity = bundle.getInt("key_from_activity");
        if (fromSource == -1) {
            fromSource = bundle.getInt("key_from_source");
        }
        openEditOnStart = bundle.getBoolean("default_open_edit");
        if (TextUtils.isEmpty(folderId)) {
            folderId = bundle.getString("key_folderId");
        }
        this.captureMode = bundle.getInt("key_capture_mode");
        currentPosition = bundle.getInt("key_show_position");
        presenter.setCurrentIndex(currentPosition);
    }

    @Override
    public CloudShareView getToolbar() {
        return this;
    }

    /**
     * Binds views, wires the AI filter and flip buttons, then lets the subclass bind its own views
     * before the menus are built and the compare button is handed to onCompareViewReady.
     */
    public void initViews() {
        contentRoot = (ViewGroup) findChildView(R.id.content_root);
        bottomLayout = (FrameLayout) findChildView(R.id.bottom_layout);
        bottomSubFrame = (FrameLayout) findChildView(R.id.bottom_flayout);
        bottomSubMenu = (FrameLayout) findChildView(R.id.bottom_sub_menu_layout);
        indexText = (TextView) findChildView(R.id.multi_index_tv);
        indexLayout = findChildView(R.id.rl_index);
        aiFilterButton = findChildView(R.id.img_btn_ai_filter);
        aiFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.reloadPages();
            }
        });

        tipText = (AppCompatTextView) findChildView(R.id.tv_slide_tip);
        compareButton = findChildView(R.id.iv_compare);
        flipLeftButton = (AppCompatImageView) findChildView(R.id.iv_flip_left);
        flipRightButton = (AppCompatImageView) findChildView(R.id.iv_flip_right);
        flipLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 200 ms of the previous one are dropped, the same for both flip
                // buttons.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                onFlipLeft();
            }
        });
        flipRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                onFlipRight();
            }
        });

        pageRecycler = (RecyclerView) findChildView(R.id.rv_project_handle_img);

        initViewHook();
        initMenus();
        onCompareViewReady(compareButton);
    }

    protected int getPageCount() {
        // Counts the page list, or 0 without pages; hasMultiplePages uses the document's own count
        // instead.
        return hasPages() ? projectDetail.getPageList().size() : 0;
    }

    @Override
    public void attachPresenter(ProjectEditPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        uploadingFlag = fullScreen;
    }

    /**
     * Reports advanced-filter progress: resultType items done out of loadingType, for the filter
     * kind pageType. A total of 0, or a missing activity, ends the call before any view is
     * touched.
     */
    @Override
    public void setPageStatus(int resultType, int loadingType, int pageType, boolean hasDeMoireError) {
        Logger.debug(logTag, " refreshDemoireLoading: comp:" + resultType + " total:" + loadingType);
        final Activity activity = getHostActivity();

        if (loadingType == 0) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Created once; hasDeMoireError only sets the close button when the overlay is first
        // built.
        if (demoireLoading == null) {
            demoireLoading = new AdvanceFilterLoadingView(activity);
            demoireLoading.setCloseVisible(!hasDeMoireError);
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(demoireLoading);
        }
        final int demoireType = pageType;
        // Replaced on every update so cancelling uses the current pageType.
        demoireLoading.setOnCancel(new Runnable() {
            @Override
            public void run() {
                Logger.debug(logTag, " cancel advance loading click: ");
                presenter.removePageAt(demoireType);
            }
        });
        // Example: 2 of 5 done shows the progress text with 2 and 5; a total of 1 shows the plain
        // processing text for the type.
        if (resultType < loadingType) {
            String loadingLabel;
            if (loadingType == 1) {
                loadingLabel = getProcessingText(demoireType);
            } else {
                loadingLabel = getProcessingProgressText(demoireType, resultType, loadingType);
            }
            if (!demoireLoading.isLoading()) {
                demoireLoading.showLoading(loadingLabel, false);
            } else {
                demoireLoading.setPrompt(loadingLabel);
            }
        } else {
            // If presenter.hasPages() is true the finished overlay just hides, with no toast.
            if (presenter.hasPages()) {
                demoireLoading.setVisibility(View.GONE);
            } else {
                // A single item: any success count other than 1 shows the network error, and the
                // entry for this type is then deleted through the presenter.
                if (loadingType == 1) {
                    demoireLoading.setVisibility(View.GONE);
                    int resultCount = presenter.getSuccessCount(demoireType);
                    if (resultCount != 1) {
                        showToastResource(R.string.network_err);
                    }
                    presenter.deletePage(demoireType);
                } else {
                    // Several items: the final count stays on screen for 300 ms before the overlay
                    // hides. Example: 4 of 5 succeeded gives the part-success text with 4 and the
                    // fail count; 5 of 5 gives the type's success text.
                    if (resultType == loadingType) {
                        String finishText = getProcessingProgressText(demoireType, resultType, loadingType);
                        demoireLoading.setPrompt(finishText);
                        demoireLoading.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                demoireLoading.setVisibility(View.GONE);
                                String toastString;
                                int resultCount = presenter.getSuccessCount(demoireType);

                                if (resultCount == loadingType) {
                                    toastString = getSuccessText(demoireType);
                                } else {
                                    toastString = getString(R.string.advance_filter_part_success, resultCount, presenter.getFailCount(demoireType));
                                }
                                showToast2(toastString);
                                presenter.clearSelection();
                            }
                        }, 300L);

                    }
                }
            }
        }
    }

    @Override
    public void showPasswordError(String error) {

    }


    /**
     * Replaces projectDetail with the renamed document and logs preTitle for pre-edit or
     * detailTitle otherwise.
     */
    public void onDocRenamed(ProjectDocDetail detail) {
        AnalysisManager.eventAction(fromActivity == 0 ? "preTitle" : "detailTitle");
        projectDetail = detail;
        if (titleText != null) {
            titleText.setText(detail.getTitle());
        }
    }

    /**
     * Shows the deleted toast, then plays the dismiss animation on the current page; the new
     * document is applied only when DetailRefreshCallback fires, and not at all if the current
     * view is not a PhotoPreview.
     */
    @Override
    public void setDocDetail(ProjectDocDetail docDetail) {
        showToast2(getResources().getString(R.string.already_delete));
        View view = getPageView(currentPosition);
        if (view != null && view instanceof PhotoPreview) {
            ((PhotoPreview) view).playDismissAnimation(new DetailRefreshCallback(this, docDetail));
        }
    }


    /**
     * Checks which OCR outputs the document has and pushes them to this flow's menu: the export
     * dialog in detail, the status of the edit bar otherwise. Any exception is printed and
     * swallowed, so the event handlers that call it continue.
     */
    @Override
    public void showEmpty() {
        try {
            boolean hasResult = ProjectDocHandler.hasOcrResult(getContext(), projectDetail);
            boolean hasExcelFile = ProjectDocHandler.hasExcelFile(projectDetail);
            boolean hasImage = ProjectDocHandler.hasTranslationImage(projectDetail);
            boolean hasDoc = ProjectDocHandler.hasWordFile(projectDetail);
            if (fromActivity == 1) {
                detailMenu.showExportDialog(hasResult, hasExcelFile, hasImage, hasDoc, hasMultiplePages());
            } else {
                editMenu.updateOcrResultStatus(hasResult, hasExcelFile, hasImage, hasDoc, hasMultiplePages());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1 to 5 pick wipe-writing, de-moire, remove-shadow, enhance-HD and AI-crop formats; 1
     * and 2 get the counts as ints, 3 to 5 as strings, and any other type gets an empty label.
     */
    private String getProcessingProgressText(int pageType, int resultType, int loadingType) {
        switch (pageType) {
            case 1:
                return getResources().getString(R.string.wipe_writing_ing_format, resultType, loadingType);
            case 2:
                return getResources().getString(R.string.de_moire_ing_format, resultType, loadingType);
            case 3:
                return getResources().getString(R.string.str_remove_shadow_processing, String.valueOf(resultType), String.valueOf(loadingType));
            case 4:
                return getResources().getString(R.string.str_enhance_hd_processing, String.valueOf(resultType), String.valueOf(loadingType));
            case 5:
                return getResources().getString(R.string.str_aicrop_processing, String.valueOf(resultType), String.valueOf(loadingType));
            default:
                return "";
        }
    }


    /**
     * Single-item labels for the same five types as getProcessingProgressText.
     */
    private String getProcessingText(int pageType) {
        switch (pageType) {
            case 1:
                return getResources().getString(R.string.wipe_writing);
            case 2:
                return getResources().getString(R.string.de_moire_ing);
            case 3:
                return getResources().getString(R.string.str_remove_shadow);
            case 4:
                return getResources().getString(R.string.str_enhancing_hd);
            case 5:
                return getResources().getString(R.string.str_aicrop_ing);
            default:
                return "";
        }
    }

    /**
     * Any other type returns before a resource is looked up.
     */
    private String getSuccessText(int pageType) {
        int resource;
        switch (pageType) {
            case 1:
                resource = R.string.wipe_writing_success;
                break;
            case 2:
                resource = R.string.scanner_de_moire_success;
                break;
            case 3:
                resource = R.string.str_scanner_remove_shadow_success;
                break;
            case 4:
                resource = R.string.str_scanner_enhance_hd_success;
                break;
            case 5:
                resource = R.string.str_aicrop_success;
                break;
            default:
                return "";
        }
        return getString(resource);
    }

    @Override
    public void onClearFilterClicked(boolean enable) {
    }

    @Override
    public void onSubMenuStateChanged(boolean enabled) {

    }

    @Override
    public void onCoverAllChanged(boolean coverAll) {

    }

    @Override
    public void onExportClick() {
        // Copies the current document into pendingDetail and shares without re-saving.
        pendingDetail = projectDetail;
        shareCurrentDetail(false);
    }

    /**
     * Shares pendingDetail, not projectDetail, so callers must fill it first; returns without
     * pages.
     */
    protected void shareCurrentDetail(boolean againSave) {
        if (!hasPages()) {
            return;
        }
        presenter.openDocument(getActivity(), getPendingDetail(), againSave);
    }

    @Override
    public void onTranslationClick() {
        presenter.refreshList();
    }

    @Override
    public void onRefresh() {
        showMessage(getString(R.string.share_wechat_fail), 3000);
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo linkInfo) {
        // After the dialog is shown, a ShareLinkUpdatedEvent is posted; showShareDialog does
        // nothing for null info.
        showShareDialog(linkInfo);
        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    @Override
    public void onShareCancelled() {
        showLoading();
        afterShareCancelled();
    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed), 3000);
    }


    /**
     * Shows the share link dialog and copies the link text to the clipboard.
     */
    private void showShareDialog(CloudShareLinkInfo shareLinkInfo) {
        if (shareLinkInfo == null) {
            return;
        }
        // Combines the link and its expiry value into the dialog text.
        String linkStr = String.format(getString(R.string.link_share_dialog_link), shareLinkInfo.getShare_link(), Integer.valueOf(shareLinkInfo.getShare_expire_in()));

        final LinkShareDialog shareDialog = new LinkShareDialog(getActivity())
            .buildDialog()
            .setCanceledOnTouchOutside(true)
            .setCancelable(true);
        shareDialog.setLinkText(linkStr);
        shareDialog.setShareActionListener(new LinkShareDialog.ShareActionListener() {
            @Override
            public void onShare() {
                shareDialog.dismiss();
                presenter.shareLink(getContext(), shareLinkInfo.getShare_link());
            }

            @Override
            public void onCopyLink() {
                Logger.debug("onCopyLink");
                shareDialog.dismiss();
                ClipboardUtils.copyText(getActivity(), shareLinkInfo.getShare_link());
                Toaster.showResource(R.string.copy_already);
            }
        });
        // The formatted message with the app name is copied as soon as the dialog opens; the
        // copy-link button copies the bare URL instead.
        copyShareLink(shareLinkInfo.getShare_link());
        shareDialog.show();
    }

    private void copyShareLink(String url) {
        // Null or empty URLs copy nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String link = String.format(getString(R.string.link_copy_content), url, getString(R.string.app_name));
        ClipboardUtils.copyText(getActivity(), link);
    }

    @Override
    public void scrollTo(int index) {
        // Skipped while the pre-edit bar does not exist.
        if (editMenu != null) {
            editMenu.selectColorFilter(index, presenter.isPreviewing());
        }
    }

    @Override
    public void notifyDataChanged() {
        presenter.swapPage(1, getPageCount());
    }

    /**
     * Tag 0 logs a pre-edit save with time, addedCount and total pages; tag 1 logs a detail
     * deletion; any other tag logs nothing.
     */
    @Override
    public void showTiming(long time, int tag, int pageCount) {
        HashMap<String, Object> params = new HashMap<>(4);
        if (tag == 0) {
            params.put("fileNum", time);
            params.put("addPageNum", addedCount);
            params.put("totalPageNum", pageCount);
            AnalysisManager.eventActionWithMap("preSave", params);
        } else if (tag == 1) {
            AnalysisManager.eventActionWithMap("detailDel", AnalyticsParams.getFileNumParams(time));
        }
    }

    /**
     * Only pre-edit reacts: it posts close events, opens main for fromSource 0, then opens the
     * completion screen unless fromSource is 2, which just finishes. fromSource 0 therefore starts
     * both main and completion.
     */
    private void onSaveSuccess(final ProjectDocDetail docDetail) {
        if (fromActivity == 0) {
            presenter.showModeOptions(10005, getActivity());

            EventBus.getDefault().post(new CloseCapturePageEvent());
            EventBus.getDefault().post(new TaggedFlags(true));

            if (fromSource == 0) {
                MainActivity.start(getActivity());
            }

            if (fromSource != 2) {
                CompleteActivity.startEdit(getActivity(), docDetail.getIdentifier(), 3,
                    captureMode, docDetail.getFolderIdStr());
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * For an invalid position the index hides and the tip and compare button use GONE in detail
     * but INVISIBLE in pre-edit, which keeps their layout space; the sub menu is dismissed.
     */
    protected void updateTakePhotoUi() {
        if (!isPageValid(currentPosition)) {
            setIndexVisibility(View.INVISIBLE);
            tipText.setVisibility(fromActivity == 1 ? View.GONE : View.INVISIBLE);
            compareButton.setVisibility(fromActivity == 1 ? View.GONE : View.INVISIBLE);
            if (editMenu != null) {
                editMenu.dismissSubMenu();
            }
            Logger.debug("mMultiPage_index_tv updateTakePhotoShowUI" + currentPosition);
            // The ad manager is told an ad is shown only when the subclass says the guide applies
            // to this position.
            if (shouldShowGuide(currentPosition)) {
                NativeAdManager.getInstance().onAdShown(getActivity());
            }
        } else {
            if (suppressUi) {
                return;
            }
            tipText.setVisibility(View.VISIBLE);
            compareButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (editMenu != null) {
                editMenu.restoreSubMenu();
            }
        }
    }

    /**
     * Calls VipManager.openBuyVelreRix with the given source only while an activity is attached.
     */
    private void showVelreRix(String source) {
        if (getHostActivity() != null) {
            VipManager.openBuyVelreRix(getHostActivity(), 3, source, "WipeWriting", true);
        }
    }

    /**
     * Marks filters as edited and tracks a click event for types 1 to 3. It then logs projDeMoire
     * with action 1 for a pick and 0 for a cancel, closes the presenter's dialog and hands the
     * choice to the presenter.
     */
    @Override
    public void onColorFilterSelected(int filterType, boolean fromCancel, boolean onlySet) {
        edited = true;
        String eventId = null;
        if (filterType == 2) {
            eventId = "scannerHD_psc_advancefilter_qupingwen_click";
            Analytics.trackEvent(eventId, null);
        } else if (filterType == 1) {
            eventId = "scannerHD_psc_advancefilter_qushouxie_click";
            Analytics.trackEvent(eventId, null);
        } else if (filterType == 3) {
            eventId = "scannerHD_psc_advancefilter_quyinying_click";
            Analytics.trackEvent(eventId, null);
        }
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action", !fromCancel ? 1 : 0);
        params.put("pattern", presenter.getDocName());
        AnalysisManager.eventActionWithMap("projDeMoire", params);
        presenter.dismissDialog();
        presenter.updateItemState(filterType, fromCancel, onlySet);
    }

    @Override
    public void onAddWatermarkClick() {
        AddWatermarkActivity.start(getContext(), 2, fromActivity);
    }

    @Override
    public void onNextClick() {
        Log.d(logTag, "click next: ");
        // Only a confirmed privacy check goes on to the VIP check and save.
        privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean proceed, boolean finish) {
                if (proceed) {
                    checkVipThenSave();
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(RefreshPageEvent event) {
        // Ignored until a presenter is attached.
        if (presenter != null) {
            presenter.refreshView();
        }
    }

    /**
     * Detail only. showEmpty runs before projectDetail is replaced, so it reflects the previous
     * document. With no pages left the activity finishes; a matching update code returns after
     * projectDetail is replaced but before the list is rebound.
     */
    @Subscribe
    public void onEventMainThread(ProjectDocPair entry) {
        Logger.debug(logTag, "mFromTag:." + fromActivity + " onEventMainThread EBPDDetailUpdate");
        if (fromActivity != 1) {
            return;
        }

        showEmpty();

        projectDetail = entry.getDocument();
        if (!hasPages()) {
            getActivity().finish();
        } else {
            if (isInCaptureCodes(entry.getIndex())) {
                return;
            }
            setPages(projectDetail.getPageList());

            // Clamped only below 200 pages; e.g. 3 pages with position 4 move to position 2.
            if (getPageCount() < 200) {
                if (currentPosition >= getPageCount()) {
                    currentPosition = getPageCount() - 1;
                    presenter.setCurrentIndex(currentPosition);
                }
            }

            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            updateIndexUi();
            hideIndexUi();
            setTitleVisible(true);
            updateTakePhotoUi();
            // Records the count after the rebind.
            lastPageCount = getPageCount();
        }
    }

    @Subscribe
    public void onEventMainThread(PageModeBox pageModeEvent) {
        Page page = pageModeEvent.getPage();
        // Events without a page are ignored.
        if (page == null) {
            return;
        }
        Logger.debug(logTag, " page create success upload");
        // The presenter stores the page for this flow and capture mode before the subclass is
        // told.
        presenter.updatePageAt(fromActivity, captureMode, page);
        onPageCreated(page);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PageBox pageShowEvent) {
        Page page = pageShowEvent.getPage();
        Page currentPage = presenter.getCurrentPage();
        // Hides the AI filter button only when the event's page id matches the presenter's current
        // page.
        if (page != null && currentPage != null && page.getPageId() != null && page.getPageId().equals(currentPage.getPageId())) {
            hideIndexUi();
        }
    }

    /**
     * For any flow other than detail. projectDetail is replaced before the code check; with no
     * pages it restarts capture and finishes after a delay instead of at once, and it also scrolls
     * the list to the clamped position.
     */
    @Subscribe
    public void onEventMainThread(ProjectDocWithIndex entry) {
        if (fromActivity == 1) {
            return;
        }
        projectDetail = entry.getDocument();
        if (isInCaptureCodes(entry.getIndex())) {
            return;
        }
        if (!hasPages()) {
            retakeAndFinish();
        } else {
            Logger.debug("viewGone EBPreEditProjectDetailUpdate");
            setPages(projectDetail.getPageList());
            // Clamping and scrolling run only up to 200 pages, one more than the detail handler
            // allows.
            if (getPageCount() <= 200) {
                if (currentPosition >= getPageCount()) {
                    currentPosition = getPageCount() - 1;
                    presenter.setCurrentIndex(currentPosition);
                }
                pageRecycler.scrollToPosition(currentPosition);
            }

            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            updateIndexUi();
            hideIndexUi();
            setTitleVisible(true);
            updateTakePhotoUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SinglePageBox view) {
        Page page = view.getPage();
        onPageCreated(page);
    }

    /**
     * Completes a save deferred by onDocEdited, then in a resumed pre-edit screen starts de-moire
     * for capture mode 5 or wipe-writing for mode 6, unless the advanced-filter overlay is already
     * loading.
     */
    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        Logger.debug(logTag, " OnEventMainThread: EBAllPageFileCreated");
        if (pendingSave) {
            addedCount = getPageCount();
            presenter.showTips(getActivity());
            pendingSave = false;
        }
        if (fromActivity == 0 && isResumed()) {
            if (demoireLoading == null || !demoireLoading.isLoading()) {
                if (captureMode == 5) {
                    presenter.enterDeMoire();
                } else if (captureMode == 6) {
                    presenter.enterWipeWriting();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventPageSaved scanEffectSelectedEvent) {
        onEditUpdated();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Option option) {
        // Toasts only in detail, for an enabled option keyed by a pre-edit id; showEmpty runs for
        // every option.
        if (ProjectDocHandler.isPreEditId(option.getKey()) && fromActivity == 1 && option.isEnabled()) {
            presenter.showToast(option.getValue(), true);
        }
        showEmpty();
    }

    @Subscribe
    public void onEventMainThread(NameBox postProjectRenameResult) {
        Logger.debug(logTag, "onEventMainThread:EBAutoUploadOnProjectSaved");
        // Passes the name from the event to presenter.downloadProject.
        presenter.downloadProject(postProjectRenameResult.getName());
    }

    @Subscribe
    public void onEventMainThread(EventDetailUpdate entry) {
        // Toasts only in detail for a pre-edit id that asks for one; the menu refresh is also
        // detail-only.
        if (ProjectDocHandler.isPreEditId(entry.getId()) && fromActivity == 1 && entry.shouldShowToast()) {
            presenter.showToast(entry.getTitle(), false);
        }
        if (fromActivity == 1) {
            showEmpty();
        }
    }

    @Subscribe
    public void onEventMainThread(final DocumentEntry entry) {
        Logger.debug(logTag, "onEventMainThread:EBRenameProject");
        // Only enabled entries whose document is a ProjectDocDetail reach onDocRenamed.
        if (entry.isEnabled()) {
            ScannerDocumentPojo pojo = entry.getDocument();
            if (pojo == null) {
                return;
            }
            if (pojo instanceof ProjectDocDetail) {
                onDocRenamed((ProjectDocDetail) pojo);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ResultStatusEvent event) {
        showEmpty();
    }

    @Subscribe
    public void onEventMainThread(RefreshNeededEvent event) {
        // Acted on at the next onResume.
        needsRefresh = true;
    }

    @Subscribe
    public void onEventMainThread(DeferredEvent event) {
        throw null;
    }

    @Subscribe
    public void onEventMainThread(CloseEvent close) {
        // Finishes the host activity whenever attached, in any flow.
        Activity activity = getActivity();
        if (activity != null) {
            Logger.debug("test", ":receive close ");
            activity.finish();
        }
    }

    /**
     * Pre-edit only. The value is a page index: the current page gets the cached preview bitmap
     * directly, while any other index, or a missing bitmap, goes to onPageCompleted.
     */
    @Subscribe
    public void onEventMainThread(IntHolder bitMapChanged) {
        if (fromActivity != 0) {
            return;
        }
        Bitmap previewBitmap = ProjectEditCache.getPreEditHandler().getBitmap();
        if (bitMapChanged.getValue() == currentPosition && previewBitmap != null) {
            setPreviewBitmap(previewBitmap);
        } else {
            onPageCompleted(bitMapChanged.getValue());
        }
    }

    /**
     * Does nothing when the current page's view is missing or not a PhotoPreview.
     */
    public void setPreviewBitmap(Bitmap previewBitmap) {
        View view = getPageView(currentPosition);
        if (view != null && view instanceof PhotoPreview) {
            PhotoPreview photoPreview = (PhotoPreview) view;
            Logger.debug(logTag, "photoPreview." + photoPreview + ":" + previewBitmap);
            photoPreview.setBitmap(previewBitmap);
        }
    }

    @Subscribe
    public void onEventMainThread(final IndexHolder position) {
        // Editing is re-enabled even when the position is rejected.
        setCurrentPosition(position.getIndex());
        setTitleVisible(true);
    }

    /**
     * With no pages or a position at or beyond the count, currentPosition is kept and only the AI
     * filter button hides. Pre-edit also scrolls the list to the new position.
     */
    public void setCurrentPosition(int pos) {
        if (!hasPages() || pos >= getPageCount()) {
            hideIndexUi();
            return;
        }
        Logger.debug("setmCurrentPosition:position=" + pos + " mCurrentPosition=" + currentPosition);
        currentPosition = pos;
        presenter.setCurrentIndex(currentPosition);
        if (fromActivity == 0) {
            pageRecycler.scrollToPosition(currentPosition);
        }
        updateIndexUi();
        hideIndexUi();
    }

    /**
     * Shows the filter overlay for the given type. Its cancel action is bound when the overlay is
     * first created, with that first call's type.
     */
    @Override
    public void setSelectedCount(int type) {
        final Activity activity = getHostActivity();

        if (activity == null) {
            return;
        }

        if (filterLoading == null) {
            filterLoading = new AdvanceFilterLoadingView(activity);
            filterLoading.setOnCancel(new Runnable() {
                @Override
                public void run() {
                    presenter.showPageCount(type);
                }
            });
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(filterLoading);
        }
        String loadingTip = getProcessingText(type);
        filterLoading.showLoading(loadingTip, false);
    }

    @Override
    public void showVipTip() {
        // Hides the advanced-filter overlay, if one exists.
        if (demoireLoading != null) {
            demoireLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideVipTip() {

    }

    @Override
    public void showExpireTime(String message) {
        showMessage(message, 3000);
    }

    @Override
    public void showMoreMenu() {
        showToastResource(R.string.excel_ocr_lang_tip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once; showEmpty and presenter.showProgress run on every resume.
        if (needsRefresh) {
            AppFlags.setFirstOcrRate(false);
            needsRefresh = false;
        }
        showEmpty();
        presenter.showProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any presenter dialog when the screen leaves view.
        presenter.dismissDialog();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPasswordRequired(boolean success) {
        // The success toast shows only on success, but ShareLinkUpdatedEvent is posted either way.
        if (success) {
            showSuccessToast(getString(R.string.upload_success), 3000);
        }
        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    /**
     * Keeps the presenter's edit handler while any of the detail, pre-edit or split-select
     * activities is still in the stack; only when none remain is it reset for this flow.
     */
    protected void autoSaveOnExit() {
        boolean isDetail = ActivityStack.getInstance().hasActivity(ProjectEditActivity.class);
        boolean isPreEdit = ActivityStack.getInstance().hasActivity(ProjectPreHandlerActivity.class);
        boolean isSplit = ActivityStack.getInstance().hasActivity(SplitSelectPageActivity.class);
        Logger.debug(logTag, ": isDetail\uff1a" + isDetail + " isPreEdit:" + isPreEdit + " isSplit:" + isSplit);
        if (isDetail || isPreEdit || isSplit) {
            return;
        }
        presenter.resetEditHandler(fromActivity);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base class has torn down the view.
        autoSaveOnExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both menus are created in initMenus, so both are detached whichever one was attached.
        if (detailMenu != null) {
            detailMenu.detach();
        }
        if (editMenu != null) {
            editMenu.detach();
        }
        if (demoireLoading != null && demoireLoading.isLoading()) {
            demoireLoading.setVisibility(View.GONE);
        }
        // Called with -1, not a filter type, when the fragment is destroyed.
        presenter.removePageAt(-1);
    }
}
