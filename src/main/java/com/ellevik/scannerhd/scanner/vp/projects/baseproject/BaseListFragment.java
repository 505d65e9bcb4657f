/*
 * Drives a pull-to-refresh list of scanned documents and folders, and subclasses fill in its
 * abstract hooks for folder id, title view, bottom bar, presenter and selection rules. initContent
 * registers a keyboard listener, creates the presenter, builds the title bar, search bar, toolbar,
 * multi-select bar, pull frame and RecyclerView, and then loads projects using the sort order
 * stored in AppSettings. User actions come from adapter callbacks and toolbar clicks, many of them
 * gated by privacyChecker, and go to the presenter. The presenter answers through the
 * IProjectsView callbacks, which update the adapter and the empty view. EventBus subscribers
 * refresh rows or reload the list, and isInCurrentPage limits some of them to the top-most project
 * page.
 */
package com.ellevik.scannerhd.scanner.vp.projects.baseproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.storage.Analytics;

import activity.ActivityInfoManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.FileListNativeAdPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.LinkShareDialog;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.projects.folderproject.FolderProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.MainProjectListActivity;
import com.ellevik.scannerhd.scanner.vp.projects.searchproject.SearchProjectActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.projects.presenter.BaseView;
import app.projects.presenter.IProjectsView;
import share.CloudShareView;

import app.pagination.PageModel;

import ui.dialog.RenameDialog;
import ui.dialog.Toaster;

import app.wrapper.CloudDriveStatusUpdateEvent;
import drive.EBLoginDriveSuccess;

import app.wrapper.SingleStringList;
import events.EBFolderClosed;
import events.EBFolderUpdated;
import model4.CloudListChanged;
import app.wrapper.ScannerQueryIndex;
import events.EBProjectsMoved;
import events.EBRefreshProjectList;
import app.wrapper.DocumentEntry;

import app.rename.FolderMemory;

import guide.GuideHost;

import helper.ListHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import input.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import listui.KeyboardWatcher;
import app.scanner.ScanFileAdapter;
import app.export.ProjectRepository;

import logging.Logger;

import mvp.Presenter;

import ui.ActivityStack;

import bolts.Continuation;
import bolts.Task;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.settings2.AppSettings;

import app.privacy.PrivacyPolicyPresenter;


import analytics.AnalyticsManager;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import upload.UploadFailEvent;
import model4.FileListEvent;
import model4.TitleHolder;
import upload.UploadStateEvent;
import upload.UploadSuccessEvent;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.StatusBarUtils;

public abstract class BaseListFragment<T extends BaseView> extends BaseFragment<T>
        implements IProjectsView<T>, GuideHost {
    // Update types that this list ignores
    private static final int[] IGNORED_UPDATE_TYPES = {10008, 10011};
    protected String mExtraInfo;
    /**
     * Built in initViews. checkIfShowUserGuide posts it with a 300 ms delay, and onHiddenChanged
     * removes it when the fragment is hidden, so a pending guide never appears over a hidden list.
     */
    private Runnable mGuideRunnable;
    protected ListHelper mListHelper;
    protected Dialog loadingHelper;
    /**
     * Holds the most recently shown rename dialog so that the confirm and cancel continuations can
     * close it through dismissRenameDialog. It is reassigned after each show and is not cleared
     * afterwards.
     */
    private RenameDialog mRenameDialog;
    private RecyclerView mRecyclerView;
    private LinearLayout mNoFileLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created by initAdapter during initViews. Most methods null-check it, but hasItems,
     * getSelectedCount, isAllSelectedFolders and isAllSelectedDocuments call it directly, so they
     * assume initContent has already run.
     */
    protected ScanFileAdapter mAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private View mAddScanFileView;
    protected FrameLayout mSelectMultipleContainer;
    private TextView mNoDataTextView;
    private View mStatusGap;
    protected View mTopView;
    private View mSearchBarView;
    protected View mOperationBar;
    private LinearLayout mSearchBarLayout;
    private RelativeLayout mNewFolderLayout;
    private RelativeLayout mMultiSelectButton;
    private ViewGroup mRootView;
    private RelativeLayout mFileSortLayout;
    private ImageView mMultiSelectImage;
    private TextView mMoveTextView;
    private TextView mDeleteTextView;
    private TextView mShareTextView;
    private TextView mMergeTextView;
    private ImageView mMoveImage;
    private ImageView mDeleteImage;
    private ImageView mShareImage;
    private ImageView mMergeImage;
    /**
     * Created by the subclass in initContent. Several listeners and callbacks call it without a
     * null check, so it must exist before any of them can fire.
     */
    BaseView mPresenter;
    /**
     * Holds the page model from the last folder creation or rename. reloadList posts it inside an
     * EBProjectsMoved event when the list is in move mode, and then sets it back to null.
     */
    private PageModel<BaseScannerPojo, String> mPendingResult;
    /**
     * Only the value 1 counts as multi-select for isMultipleSelected, isNothingSelected and
     * onItemLongClick, and only the value 0 lets createSearchBar build a search bar. No shown code
     * changes it from 0.
     */
    protected int mListMode = 0;
    /**
     * Set to true just before a folder rename goes to the presenter, and cleared by
     * onFolderRenamed and showRenameError, which reload the list themselves. While it is true, the
     * keyboard-hidden listener skips its own reloadList.
     */
    boolean mIsRenaming = false;
    /**
     * Holds the sort code passed to the presenter. showSortDialog maps 4 and 5 to the update-time
     * items, 0 and 1 to the time items, and 2 and 3 to the name items. initSortType replaces the
     * default 4 with the stored setting, and onResume resynchronises it.
     */
    protected int mSortType = 4;
    /**
     * Gate placed in front of most user actions. checkAndCallback runs the action only when its
     * callback reports granted.
     */
    protected PrivacyPolicyPresenter privacyChecker = new PrivacyPolicyPresenter(null);
    private int mLastPosition = 0;
    /**
     * Registered in initContent. When the soft keyboard hides, for example after inline
     * folder-name editing, the list reloads unless a folder rename is still in flight.
     */
    private KeyboardWatcher.OnKeyboardListener mKeyboardListener = new KeyboardWatcher.OnKeyboardListener() {
        @Override
        public void onKeyboardHidden(int height) {
            if (!BaseListFragment.this.mIsRenaming) {
                BaseListFragment.this.reloadList();
            }
        }

        @Override
        public void onKeyboardShown(int height) {}
    };

    /**
     * Asks for confirmation before a folder that still holds documents is passed to the
     * presenter's loadFolderContent with the "folder" tag. onItemDelete skips this sheet when the
     * folder count is 0. A null folder is only logged.
     */
    private void showConfirmDeleteFolderDialog(ScannerDirPojo dirPojo) {
        Logger.log(logTag + "showConfirmDeleteEmailDialog");
        if (dirPojo == null) {
            Logger.log(logTag + "showConfirmDeleteEmailDialog documentPojoMap is null>error!");
            return;
        }
        // The sheet can be dismissed with back or by tapping outside it. Only the red item calls
        // the presenter.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCancelOnOutsideTouch(true).setTitle(getString(R.string.folder_delete_tip));
        dialog.addItem(getString(R.string.done), ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                BaseListFragment.this.mPresenter.loadFolderContent(dirPojo, "folder");
            }
        });
        dialog.show();
    }

    /**
     * Reads the stored sort order and starts the first load with force set to false. It therefore
     * has to run after createPresenter in initContent. With a null presenter the load is skipped
     * and only the field is set.
     */
    private void initSortType() {
        mSortType = AppSettings.getFileOrderType();
        BaseView presenter = this.mPresenter;
        if (presenter != null) {
            presenter.loadProjects(getContext(), false, mSortType);
        }
    }

    /**
     * Wires the three toolbar buttons found by initToolbar. Each button is optional in the layout,
     * and a missing view simply gets no listener. Any click that comes within 500 ms of the
     * previous one is dropped through ClickUtils.isClickWithin.
     */
    private void initToolbarListeners() {
        if (mNewFolderLayout != null) {
            mNewFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isClickWithin(500)) {
                        return;
                    }
                    // When no privacy prompt is needed, the folder is created immediately.
                    // Otherwise creation waits for consent and then for a further 300 ms posted on
                    // the fragment handler.
                    if (!PrivacyPolicyPresenter.shouldShowPrivacy()) {
                        BaseListFragment.this.createFolder();
                        return;
                    }
                    privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                        @Override
                        public void onResult(boolean granted, boolean finish) {
                            if (granted) {
                                BaseListFragment.this.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseListFragment.this.createFolder();
                                    }
                                }, 300L);
                            }
                        }
                    });
                }
            });
        }
        if (mFileSortLayout != null) {
            mFileSortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isClickWithin(500)) {
                        return;
                    }
                    // Unlike new folder, sorting always goes through checkAndCallback, which
                    // decides by itself whether to prompt.
                    privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                        @Override
                        public void onResult(boolean granted, boolean finish) {
                            if (granted) {
                                BaseListFragment.this.showSortDialog();
                            }
                        }
                    });
                }
            });
        }
        if (mMultiSelectButton != null) {
            mMultiSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isClickWithin(500)) {
                        return;
                    }
                    // The help guide and any open keyboard are dismissed first, before the privacy
                    // check, even if consent is then refused.
                    BaseListFragment.this.mPresenter.hideHelpGuide();
                    hideKeyboardFromView(getActivity().getCurrentFocus(), BaseListFragment.this.getContext());
                    privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                        @Override
                        public void onResult(boolean granted, boolean finish) {
                            if (granted) {
                                BaseListFragment.this.enterMultiSelectMode();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Configures the pull frame in both directions. Pulling down starts a cloud sync, and pulling
     * up at the bottom pages in more documents using the current sort order. The header is not
     * kept visible while refreshing.
     */
    private void initPtrFrame() {
        (mPtrFrame = (PtrClassicFrameLayout) findChildView(R.id.ptr_frame)).setKeepHeaderWhenRefresh(false);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The footer is made visible before more documents are requested from the
                // presenter.
                BaseListFragment.this.mPtrFrame.setPtrClassicFooterVisible(true);
                if (BaseListFragment.this.mPresenter != null) {
                    BaseListFragment.this.mPresenter.loadMoreDocList(BaseListFragment.this.getContext(),
                            BaseListFragment.this.mSortType);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // refreshComplete runs as soon as syncCloud returns, so the header collapses at
                // once. Sync progress is then shown through the presenter's download dialog and
                // onDownloadProgress, not by the header.
                HashMap<String, Object> map = new HashMap<>(1);
                map.put("type", "dragDown");
                Analytics.trackEvent("scannerHD_psc_cloud_cloudSync_byUser", map);
                BaseListFragment.this.syncCloud();
                BaseListFragment.this.mPtrFrame.refreshComplete();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // True only when the list is already at its bottom, since canScrollVertically(1)
                // asks whether it can still scroll down.
                return !BaseListFragment.this.mRecyclerView.canScrollVertically(1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is refused while a download is running, so the gesture cannot start a
                // second sync. Otherwise the standard check allows it only when the list is
                // scrolled to the top.
                if (BaseListFragment.this.mPresenter != null && BaseListFragment.this.mPresenter.isDownloadRunning()) {
                    return false;
                }
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, BaseListFragment.this.mRecyclerView, header);
            }
        });
    }

    /**
     * Opens a rename dialog for either a document or a folder. It is prefilled with the current
     * title, places the cursor at the end and limits input to 40 characters. The type is worked
     * out once and captured by the confirm listener, which sends folders to renameFolder and
     * documents to renameDocument together with the adapter position.
     */
    private void showRenameDialog(int position, BaseScannerPojo pojo) {
        if (pojo == null) {
            Logger.log("showRenameProjectDialog:baseScannerPojo is null");
            return;
        }
        ScannerDocumentPojo documentPojo;
        ScannerDirPojo dirPojo;
        boolean isFolder;
        if (pojo instanceof ScannerDocumentPojo) {
            documentPojo = (ScannerDocumentPojo) pojo;
            dirPojo = null;
            isFolder = false;
        } else if (pojo instanceof ScannerDirPojo) {
            dirPojo = (ScannerDirPojo) pojo;
            documentPojo = null;
            isFolder = true;
        } else {
            dirPojo = null;
            documentPojo = null;
            isFolder = false;
        }
        String title;
        if (isFolder) {
            title = dirPojo.getTitle();
        } else {
            title = documentPojo.getTitle();
        }
        RenameDialog dialog = new RenameDialog(getActivity()).build().setInputText(title).setSelection(title.length())
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(getString(R.string.rename_ocr_document_name_title)).setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);
        dialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Executor executor = Task.UI_THREAD_EXECUTOR;
                // Hide the keyboard first, then apply the rename on the UI thread
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() {
                        hideKeyboardFromView(dialog.getInputView(), getActivity());
                        return null;
                    }
                }, executor).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        // The rename is issued after the dialog is dismissed. mIsRenaming is
                        // raised only for folders, which matches onFolderRenamed and
                        // showRenameError, the two callbacks that clear it.
                        dialog.lockInput();
                        dismissRenameDialog();
                        if (isFolder) {
                            if (mPresenter != null) {
                                mIsRenaming = true;
                                mPresenter.renameFolder(dirPojo, dialog.getInputText());
                            }
                        } else if (mPresenter != null) {
                            mPresenter.renameDocument(position, documentPojo, dialog.getInputText());
                        }
                        return null;
                    }
                }, executor);
            }
        });
        dialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialogInterface, EditText editText) {
                // The keyboard is requested for the dialog's input 20 ms after the dialog shows.
                showKeyboardDelayed(editText, 20L, getActivity());
            }
        });
        dialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // getActivity() returns null once the fragment is detached. Any resulting
                // exception is caught and printed so that dismissing the dialog does not crash.
                try {
                    hideKeyboardFromView(getActivity().getCurrentFocus(), BaseListFragment.this.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Cancel follows the same steps as confirm, hiding the keyboard on the UI thread
                // and then dismissing the dialog, but performs no rename.
                Executor executor = Task.UI_THREAD_EXECUTOR;
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() {
                        hideKeyboardFromView(dialog.getInputView(), getActivity());
                        return null;
                    }
                }, executor).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        dismissRenameDialog();
                        return null;
                    }
                }, executor);
            }
        });
        // The dialog is stored only after show, so dismissRenameDialog always targets the one
        // currently on screen.
        dialog.getInputView().addTextChangedListener(new EditTextWatcher(dialog.getInputView()));
        dialog.show();
        mRenameDialog = dialog;
    }

    /**
     * Sets up the list with RecyclerViewNoBugLinearLayoutManager, fixed size, no over-scroll and
     * 300 ms add and remove animations, and then builds the adapter. resetItemAnimator restores
     * the same animator settings after edit or move mode has removed the animator.
     */
    private void initRecyclerView() {
        (mRecyclerView = (RecyclerView) findChildView(R.id.recycler_view)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAnimation(null);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        mRecyclerView.setItemAnimator(animator);
        initAdapter();
    }

    /**
     * Fills the link_share_dialog_link format with the link and its expiry value and shows the
     * result in a share dialog. Before showing, the link is also copied to the clipboard in the
     * link_copy_content format. Copy replaces the clipboard text with the bare link, and Share
     * passes the link to the presenter. A null info shows nothing.
     */
    private void showShareLinkDialog(CloudShareLinkInfo info) {
        if (info == null) {
            return;
        }
        String content = String.format(getString(R.string.link_share_dialog_link), info.getShare_link(),
                Integer.valueOf(info.getShare_expire_in()));
        LinkShareDialog shareDialog = new LinkShareDialog(getActivity()).buildDialog().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        shareDialog.setLinkText(content);
        shareDialog.setShareActionListener(new LinkShareDialog.ShareActionListener() {
            @Override
            public void onCopyLink() {
                Logger.log("onCopyLink");
                shareDialog.dismiss();
                ClipboardUtils.copyText(BaseListFragment.this.getActivity(), info.getShare_link());
                Toaster.showResource(R.string.copy_already);
            }

            @Override
            public void onShare() {
                shareDialog.dismiss();
                BaseListFragment.this.mPresenter.shareLink(BaseListFragment.this.getContext(), info.getShare_link());
            }
        });
        copyShareLink(info.getShare_link());
        shareDialog.show();
    }

    private void initStatusGap() {
        mStatusGap = findChildView(R.id.status_gap);
        // Gives the gap view match-parent width (-1) and the height of the status bar.
        // initTitleBar later decides whether the gap is visible.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                StatusBarUtils.getStatusBarHeight(getActivity()));
        mStatusGap.setLayoutParams(params);
    }

    /**
     * Inflates the list layout and builds each part in turn. The empty-state layout starts hidden,
     * and updateEmptyView controls it from then on.
     */
    private void initViews() {
        addContentLayout(R.layout.layout_base_project_list);
        mRootView = (ViewGroup) findChildView(R.id.id_rl_base_project_root_view);
        initTitleBar();
        initSearchBar();
        initToolbar();
        initMultiSelectBar();
        (mNoFileLayout = (LinearLayout) findChildView(R.id.no_file_layout)).setVisibility(View.GONE);
        mNoDataTextView = (TextView) findChildView(R.id.no_data_tv);
        initPtrFrame();
        initRecyclerView();
        // Anchors the help guide on the item_content view of the first attached row, or on null
        // when the list has no child. It exits early once getContext, and so the activity, is
        // null.
        mGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (BaseListFragment.this.getContext() == null) {
                    return;
                }
                View childAt = BaseListFragment.this.mRecyclerView.getChildAt(0);
                View view = childAt != null ? childAt.findViewById(R.id.item_content) : childAt;
                BaseListFragment.this.mPresenter.showHelpGuide(view);
                BaseListFragment.this.mPresenter.playHelpGuide();
            }
        };
    }

    /**
     * Linear scan over IGNORED_UPDATE_TYPES. For example, 10011 returns true and 10020 returns
     * false.
     */
    private boolean isIgnoredUpdateType(int type) {
        int[] types = IGNORED_UPDATE_TYPES;
        for (int ignored : types) {
            if (ignored == type) {
                return true;
            }
        }
        return false;
    }

    // True when this fragment belongs to the top-most project page:
    // the folder page if one is open, otherwise the main list.
    private boolean isInCurrentPage() {
        // For example, with both the main list and a folder page open, the main list's fragment
        // returns false and the folder page's fragment returns true. A fragment hosted by any
        // other activity, such as the search page, returns false in either case.
        List<Activity> list = ActivityUtils.getActivityList();
        boolean noFolderPage = true;
        if (CollectionUtils.isNotEmpty(list)) {
            for (Activity activity : list) {
                if (activity instanceof FolderProjectActivity) {
                    noFolderPage = false;
                    break;
                }
            }
        }
        return noFolderPage && getActivity() instanceof MainProjectListActivity
                || !noFolderPage && getActivity() instanceof FolderProjectActivity;
    }

    /**
     * This setter and the three that follow pair one operation-bar label and icon with their
     * enabled and disabled drawables, and delegate the work to setActionEnabled.
     */
    private void setDeleteEnabled(boolean enabled) {
        setActionEnabled(mDeleteTextView, mDeleteImage, R.drawable.icon_scan_file_delete,
                R.drawable.icon_scan_file_delete_unselect, enabled);
    }

    private void setMergeEnabled(boolean enabled) {
        setActionEnabled(mMergeTextView, mMergeImage, R.drawable.ic_merge, R.drawable.ic_merge_no, enabled);
    }

    private void setMoveEnabled(boolean enabled) {
        setActionEnabled(mMoveTextView, mMoveImage, R.drawable.icon_document_move_clickable,
                R.drawable.icon_document_move_unclickable, enabled);
    }

    private void setShareEnabled(boolean enabled) {
        setActionEnabled(mShareTextView, mShareImage, R.drawable.icon_document_share_clickable,
                R.drawable.icon_document_share_disable, enabled);
    }

    /**
     * Schedules the guide 300 ms later, but only for a non-empty list that supports sorting. When
     * isHelpDocSelected reports true, at least two items are required, so a list holding a single
     * item then shows no guide.
     */
    private void checkIfShowUserGuide() {
        List<BaseScannerPojo> list = mAdapter.getDataList();
        boolean hasHeader = mPresenter.isHelpDocSelected(list);
        if (CollectionUtils.isNotEmpty(list) && supportsSorting() && (!hasHeader || list.size() >= 2)) {
            mRecyclerView.postDelayed(mGuideRunnable, 300L);
        }
    }

    /**
     * Puts the formatted text on the clipboard through the platform clipboard service. Null or
     * empty links are skipped.
     */
    private void copyShareLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String text = String.format(getString(R.string.link_copy_content), link, getString(R.string.app_name));
        ((ClipboardManager) getActivity().getSystemService("clipboard")).setText(text);
    }

    private void dismissRenameDialog() {
        RenameDialog dialog = mRenameDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Switches an action's text colour, background drawable, clickability and enabled state
     * together. Drawables are sized to their minimum bounds. A null text view skips everything,
     * which covers an operation bar that was never initialised. The image view is used without a
     * check whenever the text view exists.
     */
    private void setActionEnabled(TextView textView, ImageView imageView, int enabledIcon, int disabledIcon,
            boolean enabled) {
        if (textView == null) {
            return;
        }
        if (enabled) {
            textView.setTextColor(getResources().getColor(R.color.text_light_gray));
            Drawable drawable = getResources().getDrawable(enabledIcon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            imageView.setBackground(drawable);
            textView.setClickable(true);
            textView.setEnabled(true);
            imageView.setClickable(true);
            imageView.setEnabled(true);
        } else {
            textView.setTextColor(getResources().getColor(R.color.gray_2));
            Drawable drawable = getResources().getDrawable(disabledIcon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            imageView.setBackground(drawable);
            textView.setClickable(false);
            textView.setEnabled(false);
            imageView.setClickable(false);
            imageView.setEnabled(false);
        }
    }

    /**
     * Adds the subclass's bottom bar to the multi-select container when both exist. A subclass
     * that returns null leaves the container empty.
     */
    private void initMultiSelectBar() {
        if ((mSelectMultipleContainer = (FrameLayout) findChildView(R.id.layout_select_muliple)) != null
                && getBottomBarView() != null) {
            mSelectMultipleContainer.addView(getBottomBarView());
        }
    }

    private void openProjectEdit(String folderId) {
        ProjectEditActivity.startFromFolder(getContext(), 1, folderId);
    }

    /**
     * Opens capture targeting this list's folder id taken from getFolderId.
     */
    private void openCapture() {
        CaptureActivity.startCaptureInFolder(getContext(), 21, getFolderId());
    }

    /**
     * Configures the adapter from the subclass hooks. A footer appears when sorting is supported,
     * item clicks follow isItemActionEnabled, folder clicks follow canSelectFolders and swipe
     * menus follow isSwipeEnabled. Each adapter callback is forwarded to a protected on* handler
     * so that subclasses can override it.
     */
    private void initAdapter() {
        (mAdapter = new ScanFileAdapter(getActivity(), mRecyclerView)).setShowFooter(supportsSorting());
        mAdapter.setClickable(isItemActionEnabled());
        mAdapter.setFolderClickable(canSelectFolders());
        mAdapter.setSwipeEnabled(isSwipeEnabled());
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The guide check is skipped while ClickUtils.isClickWithin(300) returns true, and
                // whenever the fragment is not visible.
                if (ClickUtils.isClickWithin(300)) {
                    return;
                }
                if (BaseListFragment.this.isVisible()) {
                    Logger.log(BaseListFragment.this.logTag,
                            " base list fragment: checkIfShowUserGuide:1::" + hashCode());
                    BaseListFragment.this.checkIfShowUserGuide();
                }
            }
        });
        // Long presses and folder opens go through the privacy gate. Plain clicks, share, delete,
        // move and rename go straight to their handlers.
        mAdapter.setItemListener(new ScanFileAdapter.ItemActionListener() {
            @Override
            public void onActivityClick(String jumpUrl) {
                Logger.log("onClickHeaderActivity jumpUrl=" + jumpUrl);
                // Rapid repeated taps are dropped, and a banner with no jump URL does nothing. The
                // URL is recorded in analytics, while the page itself is opened by
                // ActivityInfoManager with index 0.
                if (ClickUtils.isFastClick()) {
                    Logger.warn("onClick:onClickHeaderActivity click too fast!");
                    return;
                }
                if (TextUtils.isEmpty(jumpUrl)) {
                    Logger.warn("onClickHeaderActivity jumpUrl is null>error!");
                    return;
                }
                ActivityInfoManager.openActivity(BaseListFragment.this.getActivity(), 0);
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("link", jumpUrl);
                AnalysisManager.eventActionWithMap("listBannerClick", map);
            }

            @Override
            public void onActivityClose() {
                Logger.log("onClickHeaderActivityClose");
                if (ClickUtils.isFastClick()) {
                    Logger.warn("onClickHeaderActivity click too fast!");
                    return;
                }
                // Marks the banner closed in ActivityInfoManager and removes it from the adapter
                // header.
                ActivityInfoManager.setActivityClosed(true, 0);
                BaseListFragment.this.setBannerActivity(null);
                AnalysisManager.eventAction("listBannerClose");
            }

            @Override
            public void onItemLongClick(View view, BaseScannerPojo pojo, int position) {
                privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean granted, boolean finish) {
                        if (granted) {
                            BaseListFragment.this.onItemLongClick(view, pojo, position);
                        }
                    }
                });
            }

            @Override
            public void onItemClick(View view, BaseScannerPojo pojo, int position) {
                BaseListFragment.this.onItemEdit(view, pojo, position);
            }

            @Override
            public void onShareClick(View view, BaseScannerPojo pojo, int position) {
                BaseListFragment.this.onItemShare(view, pojo, position);
            }

            @Override
            public void onDeleteClick(View view, BaseScannerPojo pojo, int position) {
                BaseListFragment.this.onItemDelete(view, pojo, position);
            }

            // Handles the adapter's inline folder-name editor. It raises mIsRenaming so that the
            // keyboard-hidden reload waits for the rename result.
            @Override
            public void onFolderNameConfirmed(String name, ScannerDirPojo pojo) {
                if (BaseListFragment.this.mPresenter != null) {
                    BaseListFragment.this.mIsRenaming = true;
                    BaseListFragment.this.mPresenter.renameFolder(pojo, name);
                }
            }

            @Override
            public void onFileDeleteClick(View view, BaseScannerPojo pojo, int position) {
                BaseListFragment.this.onFileDelete(view, pojo, position);
            }

            @Override
            public void onMoveClick(View view, BaseScannerPojo pojo, int position) {
                BaseListFragment.this.onItemMove(view, pojo, position);
            }

            @Override
            public void onRenameDocumentClick(int position, ScannerDocumentPojo pojo) {
                BaseListFragment.this.showRenameDialog(position, pojo);
            }

            @Override
            public void onFolderClick(View view, BaseScannerPojo pojo, int position) {
                privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean granted, boolean finish) {
                        if (granted) {
                            BaseListFragment.this.onFolderClick(view, pojo, position);
                        }
                    }
                });
            }

            @Override
            public void onRenameFolderClick(int position, ScannerDirPojo pojo) {
                BaseListFragment.this.showRenameDialog(position, pojo);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Confirms a batch delete of the selected items. The title switches to a no-network warning
     * when NetworkUtils reports no connection. On confirm, the map's values are copied into a list
     * in the map's order and passed to batchDeleteScannerDoc. A null or empty map is only logged.
     */
    private void showConfirmDeleteDialog(Map<String, BaseScannerPojo> pojoMap) {
        Logger.log(logTag + " showConfirmDeleteEmailDialog");
        if (!CollectionUtils.isNotEmpty(pojoMap)) {
            Logger.log(logTag + "showConfirmDeleteEmailDialog documentPojoMap is null>error!");
            return;
        }
        String tips = getString(R.string.delete_cloud_file_tips);
        String title = !NetworkUtils.isConnected() ? getString(R.string.str_cloud_delete_nonetwork) : tips;
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCancelOnOutsideTouch(true).setTitle(title);
        dialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                Logger.log(BaseListFragment.this.logTag + "emailInfoPojoMap size=" + pojoMap.size());
                ArrayList list = new ArrayList<>(pojoMap.values());
                BaseListFragment.this.mPresenter.batchDeleteScannerDoc(BaseListFragment.this.getActivity(), list);
            }
        });
        dialog.show();
    }

    /**
     * Binds the multi-select operation-bar views, so mOperationBar must already be set before this
     * runs. Each action has one listener shared by its label and its icon. updateOperationBar
     * handles enabling and disabling separately.
     */
    protected void initOperationBar() {
        mMoveTextView = (TextView) mOperationBar.findViewById(R.id.tv_move_documents);
        mDeleteTextView = (TextView) mOperationBar.findViewById(R.id.tv_delete_documents);
        mShareTextView = (TextView) mOperationBar.findViewById(R.id.tv_share_multi);
        mMergeTextView = (TextView) mOperationBar.findViewById(R.id.tv_merge);
        mMoveImage = (ImageView) mOperationBar.findViewById(R.id.img_move);
        mDeleteImage = (ImageView) mOperationBar.findViewById(R.id.img_delete_documents);
        mShareImage = (ImageView) mOperationBar.findViewById(R.id.img_share_multi);
        mMergeImage = (ImageView) mOperationBar.findViewById(R.id.img_merge);
        View.OnClickListener moveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalysisManager.eventAction("listMove");
                // Collects the selected items and records their count in analytics, then asks the
                // presenter to move them out of this folder. An empty selection or a null
                // presenter does nothing.
                Map<String, BaseScannerPojo> map = BaseListFragment.this.getSelectedMap();
                if (CollectionUtils.isNotEmpty(map)) {
                    List list = new ArrayList<>(map.values());
                    if (BaseListFragment.this.mPresenter != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("source", "multiSelect");
                        params.put("sessionNum", list.size());
                        Analytics.trackEvent("scannerHD_psc_project_project_projectMove", params);
                        BaseListFragment.this.mPresenter.moveDocuments(BaseListFragment.this.getActivity(),
                                BaseListFragment.this.getFolderId(), list);
                    }
                }
            }
        };
        mMoveTextView.setOnClickListener(moveListener);
        mMoveImage.setOnClickListener(moveListener);
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().logEvent("cSelectDelete", null);
                BaseListFragment.this.clickDeleteDocuments();
            }
        };
        mDeleteTextView.setOnClickListener(deleteListener);
        mDeleteImage.setOnClickListener(deleteListener);
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(500)) {
                    return;
                }
                Map<String, BaseScannerPojo> map = BaseListFragment.this.getSelectedMap();
                if (map != null && map.size() > 0) {
                    List<BaseScannerPojo> list = new ArrayList<>(map.values());
                    // The first selected item decides the share type. Type 1 shares that one
                    // folder by identifier, and any other type shares every selected key as a
                    // document. updateOperationBar enables share only for an all-document
                    // selection or for exactly one folder.
                    if (list.get(0).getmPojoType() == 1) {
                        BaseListFragment.this.mPresenter.shareFolder(list.get(0).getmTempIdentifier());
                    } else {
                        BaseListFragment.this.mPresenter.shareDocuments(new ArrayList<>(map.keySet()));
                    }
                }
            }
        };
        mShareTextView.setOnClickListener(shareListener);
        mShareImage.setOnClickListener(shareListener);
        View.OnClickListener mergeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(500)) {
                    return;
                }
                // Keeps only ScannerDocumentPojo values, in the LinkedHashMap's selection order,
                // so folders in a mixed selection are left out of the merge.
                LinkedHashMap<String, BaseScannerPojo> map = BaseListFragment.this.getSelectedMap();
                if (map != null && map.size() > 0) {
                    List list = new ArrayList<>();
                    for (Map.Entry<String, BaseScannerPojo> entry : map.entrySet()) {
                        BaseScannerPojo value = entry.getValue();
                        if (value == null || !(value instanceof ScannerDocumentPojo)) {
                            continue;
                        }
                        list.add(value);
                    }
                    BaseListFragment.this.mPresenter.showMergeMultiDialog(BaseListFragment.this.getActivity(), list);
                }
            }
        };
        mMergeTextView.setOnClickListener(mergeListener);
        mMergeImage.setOnClickListener(mergeListener);
    }

    /**
     * Replaces the adapter data, and calls notifyDataSetChanged only when notify is true. A caller
     * that passes false depends on a later refresh to redraw.
     */
    @Override
    public void showFileList(List<BaseScannerPojo> list, boolean notify) {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.replaceDataList(list);
            if (notify) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isPageResumed() {
        return isResumed();
    }

    public void showStatusGap() {
        mStatusGap.setVisibility(getStatusGapVisibility());
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo info) {
        showShareLinkDialog(info);
        refreshAdapter();
    }

    @Override
    public void onCreateFolderError(String message) {
        showMessage(message, 3000);
    }

    @Override
    public void onMergeFailed(String message) {}

    /**
     * Finds the optional toolbar views and attaches their listeners. newFolderImage is used only
     * when mNewFolderLayout exists, so the layout must provide both or neither.
     */
    protected void initToolbar() {
        mNewFolderLayout = (RelativeLayout) findChildView(R.id.rl_new_folder);
        ImageView newFolderImage = (ImageView) findChildView(R.id.img_new_folder);
        mMultiSelectButton = (RelativeLayout) findChildView(R.id.rl_multi_select);
        mMultiSelectImage = (ImageView) findChildView(R.id.img_multi_select);
        mFileSortLayout = (RelativeLayout) findChildView(R.id.rl_file_sort);
        initToolbarListeners();
        if (mNewFolderLayout != null) {
            // No new folders once the folder depth limit is reached
            if (FolderMemory.getInstance().getCount() >= 6) {
                newFolderImage.setAlpha(0.6F);
                mNewFolderLayout.setClickable(false);
            } else {
                newFolderImage.setAlpha(1.0F);
                mNewFolderLayout.setClickable(true);
            }
        }
    }

    /**
     * Lists six sort orders and shows the current one in red. Picking the current order does
     * nothing. Any other choice stores its code in mSortType and AppSettings and reloads with
     * force set to true. Codes 2 and 3 use loadProjectsByName, and the other four use
     * loadProjects.
     */
    protected void showSortDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setTitle(getResources().getString(R.string.file_sort)).setCancelOnOutsideTouch(true);
        dialog.addItem(getString(R.string.file_order_by_update_time_latest),
                mSortType == 4 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 4) {
                    return;
                }
                mSortType = 4;
                AppSettings.setFileOrderType(4);
                mPresenter.loadProjects(getActivity(), true, mSortType);
            }
        });
        dialog.addItem(getString(R.string.file_order_by_update_time_earliest),
                mSortType == 5 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 5) {
                    return;
                }
                mSortType = 5;
                AppSettings.setFileOrderType(5);
                mPresenter.loadProjects(getActivity(), true, mSortType);
            }
        });
        dialog.addItem(getString(R.string.file_order_by_time_latest),
                mSortType == 0 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 0) {
                    return;
                }
                mSortType = 0;
                AppSettings.setFileOrderType(0);
                mPresenter.loadProjects(getActivity(), true, mSortType);
            }
        });
        dialog.addItem(getString(R.string.file_order_by_time_earliest),
                mSortType == 1 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 1) {
                    return;
                }
                mSortType = 1;
                AppSettings.setFileOrderType(1);
                mPresenter.loadProjects(getActivity(), true, mSortType);
            }
        });
        dialog.addItem(getString(R.string.file_order_by_name_az),
                mSortType == 2 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 2) {
                    return;
                }
                mSortType = 2;
                AppSettings.setFileOrderType(2);
                mPresenter.loadProjectsByName(getActivity(), true, mSortType);
            }
        });
        dialog.addItem(getString(R.string.file_order_by_name_za),
                mSortType == 3 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                if (mSortType == 3) {
                    return;
                }
                mSortType = 3;
                AppSettings.setFileOrderType(3);
                mPresenter.loadProjectsByName(getActivity(), true, mSortType);
            }
        });
        dialog.show();
    }

    /**
     * Passing null removes the banner header, which is what onActivityClose does.
     */
    protected void setBannerActivity(ActivityCollection.ActivityItem item) {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.setHeaderActivity(item);
        }
    }

    @Override
    public void showLinkCopied(String message) {
        showSuccessToast(message, 3000);
    }

    /**
     * The add button starts hidden, and subclasses show it through setAddButtonVisible. A tap that
     * is granted consent records analytics and opens capture into the current folder.
     */
    public void initAddButton() {
        (mAddScanFileView = findChildView(R.id.add_scan_file)).setVisibility(View.GONE);
        mAddScanFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean granted, boolean finish) {
                        if (granted) {
                            AnalyticsManager.getInstance().logEvent("cAdd", null);
                            HashMap<String, Object> map = new HashMap<>(4);
                            map.put("from", "add");
                            AnalysisManager.eventActionWithMap("listCap", map);
                            BaseListFragment.this.openCapture();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cloud sync starts only after privacy consent, through the presenter's download dialog.
     */
    protected void syncCloud() {
        privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean granted, boolean finish) {
                if (granted) {
                    BaseListFragment.this.mPresenter.showDownloadDialog();
                }
            }
        });
    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Clears the checked items with false and refreshes thumbnails without scrolling.
     * exitEditModel clears with true instead.
     */
    protected void clearSelection() {
        mAdapter.clearCheckedPojos(false);
        refreshAdapter();
    }

    /**
     * Recomputes the four buttons from the current selection. With two documents selected, move,
     * share, delete and merge are all enabled. With one folder, only share and delete are enabled.
     * With two folders, only delete is enabled. Outside mListMode 1, both selection checks are
     * false, so delete stays on and merge stays off.
     */
    protected void updateOperationBar() {
        setMoveEnabled(!isNothingSelected() && isAllSelectedDocuments());
        setShareEnabled(!isNothingSelected() && (isAllSelectedDocuments() || isAllSelectedFolders() && !isMultipleSelected()));
        setDeleteEnabled(!isNothingSelected());
        setMergeEnabled(isMultipleSelected() && isAllSelectedDocuments());
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isBusy() {
        return mPresenter.isDownloadRunning();
    }

    /**
     * Shows a toast and then calls the subclass hook onDeleteFinished. The result itself is not
     * used here.
     */
    @Override
    public void onBatchDeleted(PageModel<BaseScannerPojo, String> result) {
        showToastResource(R.string.already_delete);
        onDeleteFinished();
    }

    public boolean isAllSelectedFolders() {
        return mAdapter.containsOnlyFolders();
    }

    /**
     * Stores the result for reloadList's move-mode event, reloads, and only then clears
     * mIsRenaming. reloadList itself reads mPendingResult and then clears it.
     */
    @Override
    public void onFolderRenamed(String sourceId, String targetId, PageModel<BaseScannerPojo, String> result) {
        this.mPendingResult = result;
        reloadList();
        mIsRenaming = false;
    }

    /**
     * Announces that the folder is closed, finishes the host activity and removes it from
     * ActivityStack. navigateToFolder calls this directly when the target is the folder already
     * shown.
     */
    @Override
    public void onExportSuccess(String sourceId, String folderId) {
        EventBus.getDefault().post(new EBFolderClosed(folderId));
        getActivity().finish();
        ActivityStack.getInstance().pop(getActivity());
    }

    public boolean isAllSelectedDocuments() {
        return mAdapter.containsOnlyFiles();
    }

    // True when the touch falls outside the given EditText
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            // A point exactly on an edge counts as outside. For example, a field at left 100 with
            // width 200 treats x = 100 and x = 300 as outside and x = 150 as inside, given y is
            // within the field.
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getHeight() + top;
            int right = view.getWidth() + left;
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top)
                    || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void showExportProgress(String message) {
        showMessage(getString(R.string.move_documents_fail), 3000);
    }

    @Override
    public View getMultiSelectView() {
        return mMultiSelectButton;
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void setPasswordRequired(boolean success) {
        if (success) {
            showSuccessToast(getString(R.string.upload_success), 3000);
        }
        refreshAdapter();
    }

    /**
     * True while the adapter has an item in inline editing, meaning the selected position is 0 or
     * more. Having no adapter counts as not editing.
     */
    public boolean isEditing() {
        ScanFileAdapter adapter = mAdapter;
        if (adapter == null) {
            return false;
        }
        return adapter.getSelectedPosition() >= 0;
    }

    /**
     * The presenter is created before initViews and initSortType. initSortType starts the first
     * load, and listeners built by initViews call the presenter.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        KeyboardWatcher.register(getActivity(), mKeyboardListener, shouldObserveNetwork());
        mPresenter = createPresenter();
        initViews();
        initSortType();
    }

    /**
     * Shows the list first, then settles the empty view according to whether the result has items.
     * When every item was already selected (hasPendingChanges), checkAllDocuments runs again on
     * the new data. Items pass through filterList, and the refresh scrolls to the top. The result
     * is dereferenced whenever the adapter exists, so it must not be null.
     */
    @Override
    public void onDocListLoaded(PageModel<BaseScannerPojo, String> result, boolean fromCloud) {
        updateEmptyView(true, false);
        if (mAdapter != null) {
            if (hasPendingChanges()) {
                if (!CollectionUtils.isNotEmpty(result.getItems())) {
                    updateEmptyView(false, fromCloud);
                } else {
                    updateEmptyView(true, fromCloud);
                }
                mAdapter.replaceDataList(filterList(result.getItems()));
                mAdapter.checkAllDocuments();
            } else {
                if (!CollectionUtils.isNotEmpty(result.getItems())) {
                    updateEmptyView(false, fromCloud);
                } else {
                    updateEmptyView(true, fromCloud);
                }
                mAdapter.replaceDataList(filterList(result.getItems()));
            }
            refreshAdapter(true);
        }
        // Completes the pull frame even when there is no adapter.
        mPtrFrame.refreshComplete();
    }

    @Override
    public void showPasswordError(String message) {}

    protected boolean isLongPressEnabled() {
        return true;
    }

    /**
     * Lets the presenter insert ad entries into the list. Without a presenter the list is returned
     * unchanged.
     */
    protected List<BaseScannerPojo> filterList(List<BaseScannerPojo> list) {
        BaseView presenter = this.mPresenter;
        return presenter != null ? presenter.addNativeAdToList(list) : list;
    }

    protected boolean isMoveMode() {
        return false;
    }

    /**
     * Restores the animator that enterEditModel and enterMoveModel remove. onItemDelete and
     * onFileDelete call it first so that single-row removals animate.
     */
    public void resetItemAnimator() {
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        mRecyclerView.setItemAnimator(animator);
    }

    protected boolean shouldObserveNetwork() {
        return false;
    }

    @Override
    public void onDocDeleted(PageModel<BaseScannerPojo, String> result, String id) {
        showToastResource(R.string.already_delete);
        // When no items are left, the list switches to its empty state; the row is removed either
        // way.
        if (result != null && CollectionUtils.isNotEmpty(result.getItems())) {
            updateEmptyView(true, true);
            removeItem(id);
        } else {
            updateEmptyView(false, true);
            removeItem(id);
        }
    }

    /**
     * Inserts at index 0. onFolderCreated then scrolls to that position.
     */
    public void addItemToTop(BaseScannerPojo pojo) {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.insertPojo(pojo, 0);
        }
    }

    /**
     * Reports adapter.isAllSelected(). Returns false when there is no adapter.
     */
    public boolean hasPendingChanges() {
        ScanFileAdapter adapter = mAdapter;
        return adapter != null && adapter.isAllSelected();
    }

    @Override
    public void onFolderLoadError(String message) {
        showMessage(message, 3000);
    }

    /**
     * Closes any open swipe menus first, then asks the presenter to create a folder under this
     * list's folder id. The result arrives in onFolderCreated.
     */
    public void createFolder() {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.closeSwipeMenus();
        }
        BaseView presenter = this.mPresenter;
        if (presenter != null) {
            presenter.createNewFolder(getFolderId());
        }
    }

    public boolean hasItems() {
        return mAdapter.getDataList().size() > 0;
    }

    @Override
    public void onDownloadProgress(int current, int total) {
        // For example, progress 3 of 10 shows the sync tip followed by "(3/10)".
        showProgress(getString(R.string.str_cloud_sync_ing_tip) + "(" + current + "/" + total + ")", false);
    }

    /**
     * Both selection checks apply only in mListMode 1 and return false in any other mode. In mode
     * 1, zero checked items make isNothingSelected true, two make isMultipleSelected true, and one
     * makes both false.
     */
    public boolean isMultipleSelected() {
        return mListMode == 1 && mAdapter.getCheckedPojos().size() > 1;
    }

    public boolean isNothingSelected() {
        return mListMode == 1 && mAdapter.getCheckedPojos().size() == 0;
    }

    protected boolean hasOperationBar() {
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showExpireTime(String message) {}

    /**
     * Moving into the folder already shown counts as an immediate success. Otherwise the export
     * starts from this folder with getMoveDocuments, which returns null unless a subclass
     * overrides it.
     */
    public void navigateToFolder(String targetFolderId) {
        if (TextUtils.equals(targetFolderId, getFolderId())) {
            onExportSuccess(targetFolderId, getFolderId());
            return;
        }
        BaseView presenter = this.mPresenter;
        if (presenter != null) {
            presenter.startDocumentExport(targetFolderId, getFolderId(), getMoveDocuments());
        }
    }

    @Override
    public void onRefresh() {
        showMessage(getString(R.string.share_wechat_fail), 3000);
    }

    protected void setMultiSelectBarVisible(boolean visible) {
        View view = mSelectMultipleContainer;
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onEnterEditByLongPress() {}

    protected void onDeleteFinished() {}

    /**
     * A null or empty selection is logged and ignored. Otherwise the batch-delete confirmation
     * opens.
     */
    protected void clickDeleteDocuments() {
        Logger.log(logTag + "clickDeleteDocumentTextView");
        LinkedHashMap<String, BaseScannerPojo> map = getSelectedMap();
        if (!CollectionUtils.isNotEmpty(map)) {
            Logger.log(logTag, "clickDeleteDocumentTextView documentPojoMap is null>error!");
            return;
        }
        showConfirmDeleteDialog(map);
    }

    /**
     * Ignored when item actions are off or when the click comes within 500 ms of the previous one.
     * Otherwise it loads the document detail with model 1, and onDetailLoaded turns that into
     * opening the editor or updating a preview.
     */
    protected void onItemEdit(View view, BaseScannerPojo pojo, int position) {
        if (!isItemActionEnabled()) {
            return;
        }
        if (ClickUtils.isClickWithin(500)) {
            return;
        }
        if (pojo == null) {
            Logger.log(logTag + "onItemClick dataModel is NULL");
            return;
        }
        mPresenter.loadDocDetail(getContext(), pojo.getmTempIdentifier(), 1, true);
    }

    /**
     * On error the list shows its empty state, and the paused help guide is allowed to continue.
     */
    @Override
    public void onDocListError() {
        updateEmptyView(false, true);
        mPresenter.resumeHelpGuide();
    }

    /**
     * Continues when either item actions or folder selection is enabled. In move mode the folder
     * becomes the move target and a move is recorded in analytics. Otherwise the folder's page
     * opens. The cast to ScannerDirPojo relies on the adapter reporting only folders through this
     * callback.
     */
    protected void onFolderClick(View view, BaseScannerPojo pojo, int position) {
        if (!isItemActionEnabled() && !canSelectFolders()) {
            return;
        }
        if (ClickUtils.isClickWithin(500)) {
            return;
        }
        if (pojo == null) {
            Logger.log(logTag + "onItemClick dataModel is NULL");
            return;
        }
        if (isMoveMode()) {
            if (mPresenter != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("source", "projectList");
                map.put("sessionNum", 1);
                Analytics.trackEvent("scannerHD_psc_project_project_projectMove", map);
                mPresenter.gotoMoveToFolderPage(getActivity(), pojo.getmTempIdentifier(),
                        ((ScannerDirPojo) pojo).getTitle());
            }
        } else {
            FolderProjectActivity.launch(getActivity(), pojo.getmTempIdentifier(), ((ScannerDirPojo) pojo).getTitle());
        }
    }

    /**
     * A folder holding documents needs confirmation, an empty folder goes straight to
     * loadFolderContent, and a native ad row opens the VIP purchase screen. Document rows do
     * nothing here, because they use onFileDelete. The animator is reset before the null check.
     */
    protected void onItemDelete(View view, BaseScannerPojo pojo, int position) {
        if (!isItemActionEnabled()) {
            return;
        }
        resetItemAnimator();
        if (pojo == null) {
            Logger.log(logTag + "onLeftDelete dataModel is null");
            return;
        }
        if (pojo instanceof ScannerDirPojo) {
            ScannerDirPojo dirPojo = (ScannerDirPojo) pojo;
            if (dirPojo.getCount() > 0) {
                showConfirmDeleteFolderDialog(dirPojo);
            } else {
                mPresenter.loadFolderContent(dirPojo, "folder");
            }
        } else if (pojo instanceof FileListNativeAdPojo) {
            VipManager.openBuyVelreRix(getActivity(), 1, "ad", "disk", true);
        }
    }

    public void removeItem(String id) {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.removePojoById(id);
        }
    }

    /**
     * In mode 1, long presses are ignored. Otherwise, when both isItemActionEnabled and
     * isLongPressEnabled are true, the pressed row's check flag is toggled and the row is
     * registered as checked. The subclass is then told through onEnterEditByLongPress, and
     * analytics records the long press.
     */
    protected void onItemLongClick(View view, BaseScannerPojo pojo, int position) {
        if (mListMode == 1) {
            return;
        }
        if (isItemActionEnabled() && isLongPressEnabled()) {
            if (mAdapter != null && mListMode != 1 && pojo != null) {
                pojo.setCheck(!pojo.isCheck());
                mAdapter.notifyDataSetChanged();
                mAdapter.addCheckedPojo(pojo);
            }
            onEnterEditByLongPress();
            AnalysisManager.eventActionWithMap("listEdit", AnalyticsParams.getFromParams("longPress"));
        }
    }

    /**
     * A single document delete goes through the presenter's prompt with the "file" tag, and
     * onDocDeleted reports the result.
     */
    protected void onFileDelete(View view, BaseScannerPojo pojo, int position) {
        if (!isItemActionEnabled()) {
            return;
        }
        resetItemAnimator();
        if (pojo == null) {
            Logger.log(logTag + "onLeftDelete dataModel is null");
            return;
        }
        mPresenter.promptDeleteDoc(getActivity(), "file", pojo.getmTempIdentifier());
    }

    /**
     * The empty view follows what the adapter already holds, so an empty response does not hide
     * rows that are still shown.
     */
    @Override
    public void onDocListEmpty() {
        mPresenter.resumeHelpGuide();
        mPtrFrame.refreshComplete();
        updateEmptyView(CollectionUtils.isNotEmpty(mAdapter.getDataList()), false);
    }

    /**
     * The guide overlays the whole window through the decor view. Returns null once the fragment
     * is detached.
     */
    @Override
    public ViewGroup getHelpContainer() {
        if (getActivity() == null) {
            return null;
        }
        return (ViewGroup) getActivity().getWindow().getDecorView();
    }

    /**
     * Disabled means alpha 0.6 and not clickable, the same look initToolbar gives new folder at
     * its limit.
     */
    protected void setMultiSelectEnabled(boolean enabled) {
        if (enabled) {
            mMultiSelectImage.setAlpha(1.0F);
            mMultiSelectButton.setClickable(true);
        } else {
            mMultiSelectImage.setAlpha(0.6F);
            mMultiSelectButton.setClickable(false);
        }
    }

    /**
     * Uses the same type rule as the bar's share button: type 1 shares one folder, and anything
     * else shares a one-element document list.
     */
    protected void onItemShare(View view, BaseScannerPojo pojo, int position) {
        if (!isItemActionEnabled()) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(pojo.getmTempIdentifier());
        if (pojo.getmPojoType() == 1) {
            mPresenter.shareFolder(pojo.getmTempIdentifier());
        } else {
            mPresenter.shareDocuments(list);
        }
    }

    /**
     * Only ScannerDocumentPojo rows can be moved. Folders and any other type end at the error log.
     */
    protected void onItemMove(View view, BaseScannerPojo pojo, int position) {
        if (pojo == null) {
            Logger.error(logTag, "onMoveItem dataModel is null>error!");
            return;
        }
        ScannerDocumentPojo documentPojo;
        if (pojo instanceof ScannerDocumentPojo) {
            documentPojo = (ScannerDocumentPojo) pojo;
        } else {
            documentPojo = null;
        }
        if (documentPojo != null) {
            List<ScannerDocumentPojo> list = new ArrayList<>();
            list.add(documentPojo);
            if (mPresenter != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("source", "projectList");
                map.put("sessionNum", 1);
                Analytics.trackEvent("scannerHD_psc_project_project_projectMove", map);
                mPresenter.moveDocuments(getActivity(), getFolderId(), list);
            }
            return;
        }
        Logger.error(logTag, "onMoveItem pojo is null>error!");
    }

    @Override
    public void onLinkCreated() {
        showMessage(getString(R.string.drive_over_size), 3000);
    }

    /**
     * Removes the item animator, sets adapter select mode 1 and refreshes. Analytics is recorded
     * only when edit mode is entered from the bar, and that happens even if the adapter then turns
     * out to be null.
     */
    protected void enterEditModel(boolean fromBar) {
        Logger.log("BaseListFragment enterEditModel ");
        mRecyclerView.setItemAnimator(null);
        if (fromBar) {
            AnalysisManager.eventActionWithMap("listEdit", AnalyticsParams.getFromParams("bar"));
        }
        ScanFileAdapter adapter = mAdapter;
        if (adapter == null) {
            Logger.log(logTag + "changeUIByDocumentListState mScanFileAdapter is null>error!");
            return;
        }
        adapter.setSelectMode(1);
        refreshAdapter();
    }

    /**
     * On a touch down outside the inline name editor, ends editing by reloading the list and
     * consumes the event. Any other action, or having no active editor, returns false so that
     * normal dispatch continues.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getActivity().getCurrentFocus();
            View view = getEditingView();
            if (isEditing() && view != null && isTouchOutside(view, event)) {
                reloadList();
                return true;
            }
        }
        return false;
    }

    /**
     * The toast appears only while the fragment is attached, because a sync may finish after the
     * fragment has left.
     */
    @Override
    public void showDownloadError(String message) {
        if (isAdded()) {
            showToast2(message);
        }
    }

    /**
     * Works like enterEditModel but sets select mode 2 and records no analytics.
     */
    protected void enterMoveModel() {
        mRecyclerView.setItemAnimator(null);
        ScanFileAdapter adapter = mAdapter;
        if (adapter == null) {
            Logger.log(logTag + " mScanFileAdapter is null>error!");
            return;
        }
        adapter.setSelectMode(2);
        refreshAdapter();
    }

    /**
     * Notifies the subclass first, then shows either the list or the no-file layout. With no data,
     * the RecyclerView stays visible when hasExtraItems is true, so those extra rows still show
     * next to the empty layout.
     */
    protected void updateEmptyView(boolean hasData, boolean fromCloud) {
        onListStateChanged(hasData, fromCloud);
        ScanFileAdapter adapter = mAdapter;
        boolean hasHeader = adapter != null ? adapter.hasExtraItems() : false;
        if (hasData) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
            mNoFileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLinkExpired() {
        showMessage(getString(R.string.save_image_tip_fail), 3000);
    }

    /**
     * Clears checks with true, returns the adapter to select mode 0 and refreshes. The item
     * animator is not restored here.
     */
    protected void exitEditModel() {
        Logger.log("BaseListFragment exitEditModel");
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.clearCheckedPojos(true);
        }
        Logger.log(logTag + "changeUIByEmailListState");
        ScanFileAdapter listAdapter = mAdapter;
        if (listAdapter == null) {
            Logger.log(logTag + "changeUIByDocumentListState mScanFileAdapter is null>error!");
            return;
        }
        listAdapter.setSelectMode(0);
        refreshAdapter();
    }

    /**
     * Stops inline editing and refreshes thumbnails. In move mode it posts the pending result in
     * EBProjectsMoved, and then clears the pending result. The reload is skipped when mSortType is
     * 0. Otherwise a resumed fragment reloads directly, and one that is not resumed posts
     * EBRefreshProjectList, whose handler performs a non-forced load.
     */
    protected void reloadList() {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.stopEditing();
            mAdapter.updateThumbSize(false, false);
            if (isMoveMode()) {
                EventBus.getDefault().post(new EBProjectsMoved(mPendingResult));
            }
            mPendingResult = null;
        }
        if (mSortType != 0) {
            if (isResumed()) {
                mPresenter.loadProjects(getActivity(), true, mSortType);
            } else {
                EventBus.getDefault().post(new EBRefreshProjectList(true));
            }
        }
    }

    @Override
    public void onShareDeleted() {
        showSuccessToast(getString(R.string.save_image_tip_success), 3000);
    }

    public void refreshAdapter() {
        refreshAdapter(false);
    }

    @Override
    public void onMergeSuccess(PageModel<BaseScannerPojo, String> result, String id) {
        onDeleteFinished();
    }

    /**
     * Returns the adapter's checked map, keyed by identifier in insertion order. Returns null
     * without an adapter, and callers check for that with CollectionUtils.
     */
    public LinkedHashMap<String, BaseScannerPojo> getSelectedMap() {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            return adapter.getCheckedPojos();
        }
        return null;
    }

    /**
     * All refreshes go through updateThumbSize. Only onDocListLoaded passes scrollTop as true.
     */
    public void refreshAdapter(boolean scrollTop) {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.updateThumbSize(false, scrollTop);
        }
    }

    @Subscribe
    public void onEventMainThread(EBLoginDriveSuccess event) {
        // Only the presenter of the top-most page closes its share dialog after a drive login.
        if (mPresenter != null && isInCurrentPage()) {
            Logger.log(logTag, "onEventMainThread:EBLoginDriveSuccess");
            mPresenter.dismissShareDialog();
        }
    }

    /**
     * Clears the presenter's current detail and keeps the result for reloadList. It then inserts
     * the result's first item at the top and scrolls to it on a later handler message, after the
     * insertion. A null or empty result switches the list to its empty state.
     */
    @Override
    public void onFolderCreated(PageModel<BaseScannerPojo, String> result) {
        mPresenter.clearCurrentDocDetail();
        this.mPendingResult = result;
        if (result != null && CollectionUtils.isNotEmpty(result.getItems())) {
            updateEmptyView(true, false);
            addItemToTop(result.getItems().get(0));
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseListFragment.this.mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        } else {
            updateEmptyView(false, false);
        }
    }

    @Override
    public void showShareUrl(String message) {
        showMessage(getString(R.string.link_create_fail), 3000);
    }

    public View getEditingView() {
        ScanFileAdapter adapter = mAdapter;
        return adapter == null ? null : adapter.getActiveEditText();
    }

    /**
     * A null result keeps the list visible and leaves the data as it is. Otherwise the empty view
     * follows the item count, and the filtered items replace the adapter data.
     */
    public void showProjects(PageModel<BaseScannerPojo, String> result, boolean notify) {
        if (result != null) {
            if (!CollectionUtils.isNotEmpty(result.getItems())) {
                updateEmptyView(false, true);
            } else {
                updateEmptyView(true, true);
            }
            showFileList(filterList(result.getItems()), notify);
        } else {
            updateEmptyView(true, true);
        }
    }

    protected void onListStateChanged(boolean hasData, boolean fromCloud) {}

    @Override
    public void showStorageSize(long folderNum) {
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("folderNum", folderNum);
        AnalysisManager.eventActionWithMap("listAddFolder", map);
    }

    protected void resetAdapter() {
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.checkAllDocuments();
            mAdapter.setHighlightSearch(false);
        }
    }

    @Override
    public void showRenameError(String message) {
        reloadList();
        mIsRenaming = false;
    }

    protected List<ScannerDocumentPojo> getMoveDocuments() {
        return null;
    }

    /**
     * Built once and reused while mListMode is 0. Other modes get no search bar.
     */
    protected View createSearchBar() {
        if (mListMode == 0) {
            if (mSearchBarView == null) {
                mSearchBarView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_bar, null);
                mSearchBarLayout = (LinearLayout) mSearchBarView.findViewById(R.id.layout_search_bar);
            }
            return mSearchBarView;
        }
        return null;
    }

    public void setEmptyText(String text) {
        mNoDataTextView.setText(text);
    }

    @Override
    public void onDetailError() {
        Logger.log("loadProjectDetailFail()");
    }

    @Override
    public ViewGroup getMultiSelectContainer() {
        return mRootView;
    }

    @Override
    public void onMergePagesOverLimit() {
        // The tip is filled with the fixed page limit "200".
        showMessage(String.format(getString(R.string.merge_page_count_over_limit_tip), "200"), 3000);
    }

    @Override
    public void onShareCancelled() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    public int getSelectedCount() {
        return mAdapter.getCheckedPojos().size();
    }

    /**
     * Only model 1, which onItemEdit requests, is handled. A detail that is not a preview opens
     * the editor for its folder id, and a preview is passed back to the presenter.
     */
    @Override
    public void onDetailLoaded(ProjectDocDetail detail, int model) {
        Logger.log("loadProjectDetailSuccess() model=" + model);
        if (model == 1) {
            if (!detail.isPreview()) {
                openProjectEdit(detail.getFolderIdStr());
            } else {
                mPresenter.updateDocDetail(detail);
            }
        }
    }

    public void setAddButtonVisible(boolean visible) {
        mAddScanFileView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the row only when a result arrived, and the empty view follows that result's item
     * count.
     */
    @Override
    public void onFolderLoaded(PageModel<BaseScannerPojo, String> result, String id) {
        showToastResource(R.string.already_delete);
        if (result != null) {
            updateEmptyView(CollectionUtils.isNotEmpty(result.getItems()), true);
            removeItem(id);
        } else {
            updateEmptyView(false, true);
        }
    }

    /**
     * Only lists with an operation bar host a search bar. The parent check stops the reused view
     * from being added twice. Tapping the bar opens a search scoped to this folder once consent is
     * given.
     */
    protected void initSearchBar() {
        if (hasOperationBar()) {
            FrameLayout operationLayout = (FrameLayout) findChildView(R.id.fl_operation_bar);
            View searchBar = createSearchBar();
            if (searchBar != null) {
                operationLayout.setVisibility(View.VISIBLE);
                if (searchBar.getParent() == null) {
                    operationLayout.addView(searchBar);
                }
            } else {
                operationLayout.setVisibility(View.GONE);
            }
            if (mSearchBarLayout != null) {
                mSearchBarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isClickWithin(500)) {
                            return;
                        }
                        privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                            @Override
                            public void onResult(boolean granted, boolean finish) {
                                if (granted) {
                                    SearchProjectActivity.start(BaseListFragment.this.getActivity(),
                                            BaseListFragment.this.getFolderId());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    public void hideStatusGap() {
        mStatusGap.setVisibility(View.GONE);
    }

    /**
     * A subclass title view replaces the default title bar and shows the status gap using the
     * subclass's visibility. Without one, the default bar is used and the gap is hidden.
     */
    public void initTitleBar() {
        FrameLayout titleLayout = (FrameLayout) findChildView(R.id.custom_title);
        View titleView = getCustomTitleView();
        initStatusGap();
        if (titleView != null) {
            setTitleBarVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            if (titleView.getParent() == null) {
                titleLayout.addView(titleView);
            }
            showStatusGap();
        } else {
            setTitleBarVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            hideStatusGap();
        }
    }

    /**
     * A drive status change forces a reload whatever page this fragment is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudDriveStatusUpdateEvent event) {
        mPresenter.loadProjects(getContext(), true, mSortType);
    }

    @Subscribe
    public void onEventMainThread(SingleStringList event) {
        // Only the top-most page uploads the listed items, so the main list and an open folder
        // page do not both upload them.
        if (isInCurrentPage()) {
            Logger.log(logTag, "onEventMainThread:EBCloudDeleteProject");
            mPresenter.uploadDocsToCloud(event.getItems());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScannerQueryIndex event) {
        // Ignored types are dropped. The result is applied only when it is the very object the
        // repository holds for this folder, compared by reference. Index 10020 replaces the data
        // without notifying. Any folder id other than "0" also posts EBFolderUpdated.
        if (isIgnoredUpdateType(event.getIndex())) {
            return;
        }
        boolean notify = 10020 != event.getIndex();
        PageModel<BaseScannerPojo, String> result = event.getQuery();
        // Only the page model of this list's folder is applied.
        if (result == null || result != ProjectRepository.getInstance().getPageModel(getFolderId())) {
            return;
        }
        if (!TextUtils.equals(getFolderId(), "0")) {
            EventBus.getDefault().post(new EBFolderUpdated(getFolderId()));
        }
        showProjects(result, notify);
    }

    @Subscribe
    public void onEventMainThread(DocumentEntry event) {
        Logger.log(logTag, "onEventMainThread:EBRenameProject");
        boolean inCurrentPage = isInCurrentPage();
        Logger.log(logTag, "onEventMainThread:EBRenameProject -- isInCurrentPage: " + inCurrentPage);
        if (inCurrentPage) {
            // On success, a refresh event is posted only when the sort order is not 0. On failure,
            // showRenameError runs with the event title.
            if (event.isEnabled()) {
                if (mSortType != 0) {
                    EventBus.getDefault().post(new EBRefreshProjectList(true));
                }
                Logger.log(logTag, "onEventMainThread:EBRenameProject isSuccess");
            } else {
                showRenameError(event.getTitle());
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CloudListChanged event) {
        refreshAdapter();
    }

    @Subscribe
    public void onEventMainThread(EBRefreshProjectList event) {
        mPresenter.loadProjects(getContext(), false, mSortType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileListEvent event) {
        if (event == null) {
            return;
        }
        // Refreshes the progress of the row with this id. Events with no id are ignored.
        if (TextUtils.isEmpty(event.getId())) {
            return;
        }
        event.getProgress();
        ScanFileAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.updateProgressById(event.getId());
        }
    }

    @Subscribe
    public void onEventMainThread(UploadStateEvent event) {
        refreshAdapter();
    }

    @Subscribe
    public void onEventMainThread(TitleHolder event) {
        // The event's title is used as the id of the row to refresh.
        if (mAdapter != null && event != null && !TextUtils.isEmpty(event.getTitle())) {
            mAdapter.refreshItemById(event.getTitle());
        }
    }

    @Subscribe
    public void onEventMainThread(UploadSuccessEvent event) {
        if (mAdapter != null && event != null && !TextUtils.isEmpty(event.getId())) {
            mAdapter.refreshItemById(event.getId());
        }
    }

    @Subscribe
    public void onEventMainThread(UploadFailEvent event) {
        if (mAdapter != null && event != null && !TextUtils.isEmpty(event.getId())) {
            mAdapter.refreshItemById(event.getId());
        }
    }

    protected abstract boolean canSelectFolders();

    protected abstract boolean isItemActionEnabled();

    protected abstract void enterMultiSelectMode();

    /**
     * Returns the activity, so getContext() is null whenever getActivity() is. The guide runnable
     * relies on this to detect detachment.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    protected abstract View getBottomBarView();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the guide is dismissed and any pending guide post is cancelled.
        if (hidden) {
            mPresenter.hideHelpGuide();
            View view = mRecyclerView;
            if (view != null) {
                view.removeCallbacks(mGuideRunnable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onActivityResumed(getActivity());
        // Picks up a sort order changed on another page and reloads with force. For example, if 2
        // is stored while this fragment holds 4, it switches to 2 and reloads.
        int sortType = AppSettings.getFileOrderType();
        if (sortType != mSortType) {
            mSortType = sortType;
            mPresenter.loadProjects(getActivity(), true, mSortType);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onPause();
    }

    protected abstract int getStatusGapVisibility();

    protected abstract View getCustomTitleView();

    protected abstract String getFolderId();

    protected abstract boolean supportsSorting();

    protected abstract BaseView createPresenter();

    @Override
    public CloudShareView getShareContainer() {
        // The fragment itself serves as the share view.
        return this;
    }

    @Override
    public boolean isListEmpty() {
        return !hasItems();
    }

    @Override
    public void showLoading(String message) {
        showProgress(message, false);
    }

    @Override
    public void updateLoading(String message) {
        setLoadingPrompt(message);
    }
}
