/*
 * Drives the root ("0") project list. It builds the default header (cloud capacity, VIP, cloud and
 * settings entries), switches between browse mode and multi-select mode, and relays user actions
 * and event-bus events to a HomeView presenter. The presenter drives the screen back through the
 * HomePresenter methods implemented here. mListMode, shared with the base list class, picks the
 * header: enterSelectMode and exitSelectMode change it together with the bottom navigation, and
 * refreshSyncState rebuilds the bars afterwards. A refresh requested while the list is visible or
 * checked is parked in pendingRefresh and carried out by onResume.
 */
package com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.CloudCapacityView;
import com.ellevik.scannerhd.scanner.view.LoginDialogNew;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;
import com.ellevik.scannerhd.scanner.vp.setting.SettingActivity;

import analytics.AnalyticsManager;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.state.RefreshEvent;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.file.ClickUtils;
import app.file.LocaleInfo;
import app.privacy.PrivacyPolicyPresenter;
import app.projects.presenter.BaseView;
import app.settings2.AppSettings;
import app.wrapper.CloudDriveStatusUpdateEvent;
import events.EBProjectsMoved;
import app.wrapper.IntBox;
import app.wrapper.ScannerQueryBox;
import app.wrapper.SelectionChangedEvent;
import app.wrapper.TaggedFlags;
import app.wrapper.TitleBox;
import home.HomePresenter;
import home.HomePresenterImpl;
import home.HomeView;
import logging.Logger;
import model.DataChangedEvent;
import model4.TitleHolder;
import model4.FlagHolder;
import model4.PersonalInfoHolder;
import model4.SyncStarted;
import model4.CountHolder;
import model4.LoginEvent;
import scanner.search.ProjectSearchManager;

import ads.RefreshNativeAdEvent;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * Top-level ("0") project list. mListMode 0 shows the default header with cloud capacity, VIP and
 * settings entries; mListMode 1 is multi-select with its own header and bottom bar.
 */
public class MainProjectListFragment extends BaseListFragment<HomeView> implements HomePresenter, ActivityEntranceView.ActivityEntranceListener {

    /**
     * Kept from initContent. ActivityEntranceView looks up its ViewStub inside this view, so
     * showIndexBottomActivity must run after initContent.
     */
    private View rootView;

    /**
     * Assigned only when getCustomTitleView builds the default header. showIndexTopActivity uses
     * it directly, so that header must exist first.
     */
    private TextView inviteRedBadge;

    /**
     * Assigned with the default header and used directly by every onResume.
     */
    private TextView settingRedBadge;

    // 云盘容量组件
    private CloudCapacityView cloudCapacityView;

    public static MainProjectListFragment newInstance() {
        return new MainProjectListFragment();
    }

    /**
     * Set by the TaggedFlags handler when a reload cannot run right away. onResume clears it,
     * reloads the projects and resets the search data.
     */
    private boolean pendingRefresh;

    /**
     * Filled by attachPresenter; createPresenter hands back this field, so it is null until a
     * presenter has been set.
     */
    private HomeView presenter;

    /**
     * Created on the first show request and reused afterwards; it stays null while only hide
     * requests arrive.
     */
    private ActivityEntranceView activityEntrance;

    @Override
    protected String createPageTag() {
        return "fileList";
    }

    @Override
    protected String getFolderId() {
        return "0";
    }

    @Override
    protected boolean supportsSorting() {
        return true;
    }

    @Override
    protected boolean shouldObserveNetwork() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * The VIP entry and its badge are switched independently, so a badge flag can be set while the
     * entry itself is gone.
     */
    @Override
    public void showIndexTopActivity(boolean isShowVip, boolean isHasNew) {
        Logger.debug("showBarVipEntrance isShowVip=" + isShowVip + ",isShowRedBadge=" + isHasNew);
        inviteLayout.setVisibility(isShowVip ? View.VISIBLE : View.GONE);
        inviteRedBadge.setVisibility(isHasNew ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDiskUsage(String usageDetail, String percentDetail) {
        if (cloudCapacityView != null) {
            cloudCapacityView.setCloudCapacity(usageDetail, percentDetail);
        }
    }

    @Override
    public void showDiskSwitch(int count) {
        if (cloudCapacityView != null) {
            cloudCapacityView.setCloudStatus(count);
        }
    }

    /**
     * The "-" placeholder appears only when no capacity has been shown yet, so a refresh never
     * blanks a known value.
     */
    @Override
    public void showDiskLoading() {
        if (cloudCapacityView != null && !cloudCapacityView.hasCapacity()) {
            cloudCapacityView.setCloudCapacity("-", "-");
        }
    }

    @Override
    public void setPasswordRequired(boolean success) {
        super.setPasswordRequired(success);
    }

    @Override
    public void attachPresenter(HomeView presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns the field filled by attachPresenter instead of building a new presenter.
     */
    @Override
    protected BaseView createPresenter() {
        return presenter;
    }

    @Override
    protected boolean isItemActionEnabled() {
        return true;
    }

    @Override
    protected boolean canSelectFolders() {
        return true;
    }

    @Override
    protected boolean hasOperationBar() {
        return true;
    }

    /**
     * fitStatusBar is assigned before the super call.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        this.fitStatusBar = true;
        super.initContent(view, savedInstanceState);
        rootView = view;
        // Returning true consumes every touch that reaches the root view, so taps on empty areas
        // never fall through to views beneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initAddButton();

        // 返回事件
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainProjectListFragment.this.onBackPressed();
            }
        });

        // Needs a presenter at this point, which onAttach or the hosting activity has already
        // supplied.
        presenter.openDiskSettings();
    }

    /**
     * In select mode a back press only leaves select mode; otherwise it opens the exit menu.
     * Returning true marks the press as handled in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if (mListMode == 1) {
            onDeleteFinished();
        } else {
            showExitMenu();
        }
        return true;
    }

    @Override
    protected void onDeleteFinished() {
        // 退出编辑模式
        exitSelectMode();
        // Leaving select mode also rebuilds the bars and restores the syncing indicator.
        refreshSyncState();
    }

    @Override
    protected void beforeExit() {
        // Capacity 4 leaves room for the two entries without a resize.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", "kill");
        map.put("view", "list");
        AnalysisManager.eventActionWithMap("appClose", map);
    }

    /**
     * An entrance view is created only for a show request. A hide before any show is therefore a
     * no-op, and later calls reuse the same instance.
     */
    @Override
    public void showIndexBottomActivity(boolean isShow, boolean isHasNew, Bitmap iconBmp) {
        Logger.debug("showActivityEntrance isShow=" + isShow + ",isHasNew=" + isHasNew);
        if (isShow && activityEntrance == null) {
            activityEntrance = new ActivityEntranceView(rootView, getActivity(), this);
        }
        if (activityEntrance != null) {
            activityEntrance.showEntrance(isShow, isHasNew, iconBmp);
        }
    }

    @Override
    public void showFileListActivity(ActivityCollection.ActivityItem item) {
        setBannerActivity(item);
    }

    @Override
    public void onEntranceClick() {
        presenter.openActivityEntry();
    }

    @Override
    public void onCloseClick() {
        presenter.resetActivityBanner();
    }

    // ---------------------------------------多选流程-----------------------------------------------
    @Override
    protected void onEnterEditByLongPress() {
        // 1. 进入多选模式
        enterSelectMode(false);

        // 2. 顶部栏切换成多选头部
        resetMultiSelectUi();
    }

    /**
     * Unlike the long-press path, this one asks the base class to clear any existing list
     * selection first.
     */
    @Override
    protected void enterMultiSelectMode() {
        // 1. 进入多选模式
        enterSelectMode(true);
        mListMode = 1;

        // 2. 顶部栏切换成多选头部
        resetMultiSelectUi();
    }

    /**
     * The order is: base edit mode, mode flag, multi-select header, bottom navigation hidden when
     * the host is MainActivity, then an operation-bar refresh. A host of any other type keeps its
     * navigation.
     */
    public void enterSelectMode(boolean clearListSelection) {
        // 1. 调用 BaseListFragment 的 enterEditMode
        enterEditModel(clearListSelection);
        mListMode = 1;

        // 2. 顶部栏切换成多选头部
        setMultiSelectBarVisible(true);

        // 3. 隐藏底部导航栏
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomNavVisibility(View.GONE);
        }

        updateOperationBar();
    }

    /**
     * Counterpart of enterSelectMode: resets mListMode to 0 and restores the default header and
     * navigation.
     */
    public void exitSelectMode() {
        // 1. 调用 BaseListFragment 的 exitEditMode
        exitEditModel();

        // Must be 0 before the header is rebuilt, because getCustomTitleView returns the default
        // header only in mode 0.
        mListMode = 0;

        // 2. 顶部栏切换成默认头部
        setMultiSelectBarVisible(false);

        // 3. 显示底部导航栏
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomNavVisibility(View.VISIBLE);
        }

        // Leaving select mode keeps the add button hidden here, just as entering select mode does.
        setAddButtonVisible(false);
    }

    public void cancelMultiSelect() {
        resetAdapter();
    }

    public void deselectAll() {
        clearSelection();
    }

    /**
     * Rebuilds both bars first, then fills in the select header's texts.
     */
    private void resetMultiSelectUi() {
        initTitleBar();
        initOperationBar();

        // 右侧 全选/取消全选
        updateSelectHeader();

        setAddButtonVisible(false);
    }

    /**
     * The right label follows hasPendingChanges. The middle text formats the selected count as a
     * string; for example, three selected items pass "3" into the count resource.
     */
    private void updateSelectHeader() {
        // 右侧 全选/取消全选
        setRightTextRes(hasPendingChanges() ? R.string.document_muliple_unselect : R.string.document_muliple_select);

        // 中间选择文字个数
        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, "" + getSelectedCount()));

        setLeftText(R.string.cancel);
    }

    /**
     * 离开多选时刷新顶部栏
     */
    private void refreshSyncState() {
        initTitleBar();
        initOperationBar();
        updateSelectHeader();

        // The header is rebuilt at this point, so the syncing state is reapplied when a download
        // sync is still running.
        if (cloudCapacityView != null && CloudProjectDownloadPresenter.isSyncing()) {
            cloudCapacityView.setSyncStart();
        }
    }

    private void setUnselectAllTitle() {
        setRightTextRes(R.string.document_muliple_unselect);
    }

    private void setSelectAllTitle() {
        setRightTextRes(R.string.document_muliple_select);
    }

    /**
     * Returns early when ClickUtils.isClickWithin(500) reports a repeated tap, so a double tap
     * cannot run the exit twice.
     */
    @Override
    protected void onLeftClick() {
        if (ClickUtils.isClickWithin(500)) return;
        exitSelectMode();
        refreshSyncState();
    }

    /**
     * The label is set right after the action, so it shows the next action available rather than
     * the current state.
     */
    @Override
    protected void onRightClick() {
        if (ClickUtils.isClickWithin(500)) return;
        // 全选/取消全选
        if (hasPendingChanges()) {
            deselectAll();
            setSelectAllTitle();
        } else {
            cancelMultiSelect();
            setUnselectAllTitle();
        }
    }

    @Override
    protected int getStatusGapVisibility() {
        // 0 equals View.VISIBLE, so the status gap is always shown.
        return 0;
    }


    @Override
    protected void onListStateChanged(boolean empty, boolean isSearchMode) {
        setMultiSelectEnabled(empty);
    }

    @Override
    protected View getCustomTitleView() {
        // The default header is inflated once and cached in mTopView; in select mode no custom
        // title is returned.
        if (mListMode == 0) {
            if (mTopView == null) {
                mTopView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_project_list_title, null);
                cloudCapacityView = (CloudCapacityView) mTopView.findViewById(R.id.cloud_capacity);
                // A sync that started before the header existed would otherwise show no progress,
                // since its start event had no view to update.
                if (CloudProjectDownloadPresenter.isSyncing()) {
                    cloudCapacityView.setSyncStart();
                }
                // The analytics event is sent even when no presenter is attached. Only the
                // capacity dialog depends on one.
                cloudCapacityView.setOnCloudViewClickListener(new CloudCapacityView.OnCloudViewClickListener() {
                    @Override
                    public void onCloudClick(int count, boolean filed) {
                        if (presenter != null) {
                            presenter.showCapacity(count);
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("status", ReportLabels.cloudStatus(count, filed));
                        Analytics.trackEvent("scannerHD_psc_cloud_cloudInfo_click", map);
                    }
                });
                // VIP 入口
                inviteLayout = (RelativeLayout) mTopView.findViewById(R.id.rl_invite);
                inviteRedBadge = (TextView) mTopView.findViewById(R.id.tv_invite_red_badge);

                // 云盘入口
                cloudLayout = (RelativeLayout) mTopView.findViewById(R.id.rl_cloud);

                settingLayout = (RelativeLayout) mTopView.findViewById(R.id.rl_setting);
                settingRedBadge = (TextView) mTopView.findViewById(R.id.tv_setting_red_badge);
                // Must come after all three layouts are looked up, because the listeners
                // dereference them.
                bindClickListeners();
            }
            return mTopView;
        }
        return null;
    }

    // ====================================== VIP + 云盘 ====================================
    private RelativeLayout inviteLayout;
    private RelativeLayout cloudLayout;
    private RelativeLayout settingLayout;

    /**
     * The VIP and settings entries are debounced and gated by the privacy check, acting only after
     * agreement. The cloud entry calls syncCloud directly, without either.
     */
    private void bindClickListeners() {
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) return;
                privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        if (agreed) {
                            if (presenter != null) {
                                presenter.openLogin(getActivity());
                            }
                        }
                    }
                });
            }
        });

        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncCloud();
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) return;
                privacyChecker.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        if (agreed) {
                            // The settings badge flag is cleared only for Simplified Chinese,
                            // matching onResume, where that flag counts only in this locale.
                            if (LocaleInfo.isSimplifiedChinese(getContext())) {
                                AppSettings.setShowBarSettingRedBadge(false);
                            }
                            AnalyticsManager.getInstance().logEvent("cSettings", null);
                            AnalysisManager.eventAction("listSetting");
                            SettingActivity.start(getActivity());
                        }
                    }
                });
            }
        });
    }

    // ----------------------事件总线-----------------------------
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Refreshes ads after a RefreshEvent, skipped while no presenter is attached.
        Logger.debug("MainProjectListFragment", "onEventMainThread:EBAUpdateVipInfo is null");
        if (presenter != null) {
            presenter.updateAdWhenVipChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshNativeAdEvent event) {
        Logger.debug("MainProjectListFragment", "onEventMainThread:EBRefreshFileListNativeAd is null");
        if (presenter != null) {
            presenter.updateAdData();
        }
    }

    @Subscribe
    public void onEventMainThread(SyncStarted syncStartEvent) {
        // Sync start and end events only update the capacity view, and are ignored until the
        // header has created it.
        if (cloudCapacityView != null) {
            cloudCapacityView.setSyncStart();
        }
    }

    @Subscribe
    public void onEventMainThread(final FlagHolder endEvent) {
        if (cloudCapacityView != null && endEvent != null) {
            cloudCapacityView.setSyncEnd();
        }
    }

    @Subscribe
    public void onEventMainThread(TitleBox event) {
        TextUtils.isEmpty(event.getTitle());
    }

    @Subscribe
    public void onEventMainThread(ScannerQueryBox query) {
        // Each query event reloads the list through showProjects with the query text and true.
        showProjects(query.getQuery(), true);
    }

    @Subscribe
    public void onEventMainThread(TaggedFlags event) {
        // When the event is neither visible nor checked, the root list ("0") reloads at once and
        // the search data is always reset. Any other case defers the reload to onResume through
        // pendingRefresh.
        if (!event.isVisible() && !event.isChecked()) {
            if (TextUtils.equals("0", event.getName())) {
                presenter.loadProjects(getActivity(), true, mSortType);
            }
            ProjectSearchManager.resetProjectAndFolderData();
        } else {
            // 页面不可见时延后到 onResume 刷新
            pendingRefresh = true;
        }
    }

    @Subscribe
    public void onEventMainThread(IntBox event) {
        // Only the value 2 triggers a refresh-and-sync, and only while a host activity is
        // attached.
        if (event.getValue() == 2 && getHostActivity() != null) {
            CloudProjectDownloadPresenter.refreshAndSync(getHostActivity());
        }
    }

    @Override
    public void onEventMainThread(CloudDriveStatusUpdateEvent holder) {
        // Lets the base class handle the status change first, then refreshes the disk figures.
        super.onEventMainThread(holder);
        if (presenter != null) {
            presenter.refreshDiskInfo();
        }
    }

    @Subscribe
    public void onEventMainThread(SelectionChangedEvent event) {
        // A silent event keeps the right label unchanged but still updates the count and the
        // operation bar.
        boolean isAllSelected = event.isAllSelected();
        if (!event.isSilent()) {
            if (isAllSelected) {
                setUnselectAllTitle();
            } else {
                setSelectAllTitle();
            }
        }
        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, "" + getSelectedCount()));

        updateOperationBar();
    }

    @Subscribe
    public void onEventMainThread(DataChangedEvent event) {
        if (presenter != null) {
            presenter.refreshDiskInfo();
        }
    }

    @Subscribe
    public void onEventMainThread(PersonalInfoHolder event) {
        if (presenter != null) {
            presenter.refreshDiskInfo();
        }
    }

    @Subscribe
    public void onEventMainThread(EBProjectsMoved event) {
        // Any move ends select mode. The success toast appears only when the event carries a
        // value.
        exitSelectMode();
        refreshSyncState();
        if (event.getValue() != null) {
            showResultToast(getString(R.string.move_documents_success), true);
        }
    }

    @Subscribe
    public void onEventMainThread(CountHolder event) {
        if (event == null) {
            return;
        }
        showDiskSwitch(event.getCount());
        // A non-zero count stops an ongoing download. A count of 0 only updates the cloud status.
        if (presenter != null && event.getCount() != 0) {
            presenter.stopDownload();
        }
    }

    @Override
    public void onEventMainThread(TitleHolder event) {
        super.onEventMainThread(event);
    }

    /**
     * Created lazily by showCloudUnavailable and reused afterwards. A LoginEvent cancels it when
     * it is showing.
     */
    private LoginDialogNew loginDialog;

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.cancel();
        }
    }

    @Override
    public void showCloudUnavailable() {
        if (loginDialog == null) {
            loginDialog = new LoginDialogNew(getHostActivity(), this).setFromType(35);
        }

        // The check stops repeated calls from showing the same dialog again while it is already
        // open.
        if(!loginDialog.isShowing()) {
            loginDialog.show();

        }
    }

    @Override
    protected View getBottomBarView() {
        // The bar is inflated once and cached, but initOperationBar runs on every call so its
        // state is refreshed.
        if (mOperationBar == null) {
            mOperationBar = LayoutInflater.from(getContext()).inflate(R.layout.view_project_bottom, null);
        }
        initOperationBar();
        return mOperationBar;
    }

    // ---------------生命周期-----------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Builds a root-folder presenter only when none was attached beforehand, for example by
        // the hosting activity's onCreate.
        if (presenter == null) {
            new HomePresenterImpl(this).setParentId("0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator and unregisters the presenter, skipping whichever one is
        // absent.
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        if (presenter != null) {
            presenter.unregisterActivity();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not trigger the lifecycle resume, so onResume is called
        // directly to rerun its refresh logic.
        if (!hidden) {
            // 对用户可见
            onResume();
        }
    }

    void loadPresenterData() {
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the analytics and page tag depend on visibility. The presenter call, the pending
        // reload and the badge run on every resume.
        if (!isHidden()) {
            AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("fileList"));
            BaseFragment.setPageTag(createPageTag());
            Analytics.trackEvent("scannerHD_psc_fileList", null);
        }

        loadPresenterData();

        // The flag is cleared before the reload, so one pending request triggers a single reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            presenter.loadProjects(getActivity(), true, mSortType);
            ProjectSearchManager.resetProjectAndFolderData();
        }


        // 红点逻辑
        boolean showRedBadge = (LocaleInfo.isSimplifiedChinese(getContext()) && AppSettings.isShowBarSettingRedBadge())
                || AppSettings.isShowRecycledRedBadge()
                || AppSettings.isShowScanSettingRedBadge();
        // For example, an English locale with only the recycled-badge flag set still shows the
        // settings badge, while the settings-bar flag counts only in Simplified Chinese.
        settingRedBadge.setVisibility(showRedBadge ? View.VISIBLE : View.GONE);

    }



}
