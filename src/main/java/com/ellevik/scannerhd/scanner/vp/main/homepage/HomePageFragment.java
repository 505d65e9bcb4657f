/*
 * Drives the home screen: a search bar, a toolbar entry icon, a promo banner, a grid of tool
 * shortcuts, a recent-files list, a login prompt and a recording-complete bar. initContent builds
 * every view in initViews and only then calls initPresenterData, which scans and either handles a
 * launch Bundle or starts the presenter. The presenter reports back through the MainView methods
 * below (showDocuments, showBanners, setToolbarState and others). Tool taps and other guarded
 * actions pass a click throttle and the vipClickGuard privacy check before they do anything.
 * EventBus handlers rescan or redraw the list when documents, login, cloud or record state
 * changes, and onResume/onStop keep pageShown current for the recording bar.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate;
import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.ellevik.scannerhd.scanner.view.CloudOverflowDialog;
import com.ellevik.scannerhd.scanner.view.LoginDialogNew;
import com.ellevik.scannerhd.scanner.view.LinkShareDialog;
import com.ellevik.scannerhd.scanner.view.PromoImageDialog;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.experience.pdf2excel.Pdf2ExcelActivity;
import com.ellevik.scannerhd.scanner.vp.experience.pdf2word.Pdf2WordActivity;
import com.ellevik.scannerhd.scanner.vp.experience.removewatermark.ExperienceRemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.projects.folderproject.FolderProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mergeproject.MergeProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.searchproject.SearchProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectproj.SplitProjectActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.StatusBarUtils;

import app.home2.BannerHomeAdapter;
import app.home2.HeaderRecyclerAdapter;
import app.home2.HomePresenter;
import app.home2.HomeView;
import app.home2.MainView;

import app.scanner.ScanFileAdapter;

import app.wrapper.CloudDriveStatusUpdateEvent;
import app.wrapper.BooleanBox;
import app.wrapper.BundleBox;
import app.wrapper.ProjectDocPair;
import wrapper.RefreshFinishedEvent;
import app.wrapper.ScannerQueryIndex;
import app.wrapper.SingleStringList;

import app.state.EBUserLogin;
import app.state.IntValue;

import app.cloudsync2.CloudProjectDownloadPresenter;
import app.privacy.PrivacyPolicyPresenter;
import app.help.HelpProjectCreatedEvent;
import app.pagination.PageModel;

import account.AppConfigPrefs;
import activity.ActivityInfoManager;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import input.EditTextWatcher;
import user.UserManager;
import logging.Logger;
import model4.CountHolder;
import model4.FileListEvent;
import model4.LabelHolder;
import model4.LoginEvent;
import model4.TitleHolder;
import mvp.Presenter;
import app.record.RecordInfo;
import share.CloudShareView;
import ui.dialog.CommonDialog;
import ui.dialog.RenameDialog;
import ui.dialog.Toaster;
import util.WindowUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseFragment<HomeView> implements MainView, CloudShareView {

    private static final String TAG = "HomePageFragment";
    /**
     * Set by attachPresenter, or created as a HomePresenter in initContent when nothing was
     * injected. It is package-private because RenameResultCallback reads it directly to apply
     * renames.
     */
    HomeView presenter = null;
    private RecyclerView recentRecyclerView = null;
    private HeaderRecyclerAdapter recentAdapter = null;
    private View docScanView, audioToTextView, importView, removeWatermarkView, pdfToExcelView;
    private View pdfToWordView, idCardView, textOcrView, multiScanView;
    private View addWatermarkView;
    private View transformView;
    private View wipeWritingView;
    private View mergeDocView, splitFileView, captureScreenView, allToolsView, searchView;
    private TextView recentUpdateView, showMoreView;
    private RecyclerViewNoBugLinearLayoutManager recentLayoutManager;
    private Banner<SystemConfig.HomeActivityV2, BannerHomeAdapter> homeBanner;
    private BannerHomeAdapter bannerAdapter;
    /**
     * Latest list given to setupBanner. The page listener reads it on each page change, so an
     * index always refers to the current data.
     */
    private List<SystemConfig.HomeActivityV2> bannerList;
    /**
     * Remembers which banner instance already carries the page listener, so setupBanner attaches
     * it only once per banner.
     */
    private Banner<SystemConfig.HomeActivityV2, BannerHomeAdapter> listenedBanner;
    private LinearLayout noFileLayout;
    private CommonDialog draftDialog;
    private View closeAudioView;
    private View audioCompleteView;
    private View pdfConvertView;

    /**
     * Privacy gate shared by the guarded clicks. checkAndCallback reports through ResultCallback,
     * and the handlers below act only when isGoOn is true.
     */
    private final PrivacyPolicyPresenter vipClickGuard = new PrivacyPolicyPresenter(null);
    private RelativeLayout loginLayout;
    private RelativeLayout inviteLayout = null;
    private ImageView closeLoginView;
    private ImageView inviteIcon = null;
    private TextView inviteBadgeView;
    /**
     * Set as the invite layout's listener only while setToolbarState is called with isShow true.
     * After the throttle and the privacy check, it logs two events and calls
     * presenter.openVelreRix.
     */
    View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if (ClickUtils.isClickWithin(500)){
                return;
            }
            vipClickGuard.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                @Override
                public void onResult(boolean isGoOn, boolean isShowPrivacy) {
                    if (isGoOn){
                        if(presenter != null){
                            AnalysisManager.eventAction("homeVIP");
                            Analytics.trackEvent("scannerHD_psc_home_homeRoof_VIPIcon", null);
                            presenter.openVelreRix(getActivity());
                        }
                    }
                }
            });
        }
    };
    /**
     * The dialog last opened by showRenameDialog. dismissRenameDialog closes this reference, which
     * both the cancel chain and the confirm chain rely on.
     */
    private RenameDialog renameDialog;

    /**
     * Opens the PDF list with the given entry code and otherwise fixed arguments. parseArguments
     * uses 28 here, and onClick uses 10 for tag 11.
     */
    private void showPdfList(int from) {
        PdfListActivity.launch(getContext(),from,null,200,0,false,0);
    }

    /**
     * Puts a formatted message containing the link and the app name on the clipboard. A null or
     * empty link leaves the clipboard untouched.
     */
    private void copyShareLink(String shortLink) {
        if (TextUtils.isEmpty(shortLink)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = String.format(getString(R.string.link_copy_content), shortLink, getString(R.string.app_name));
        cm.setText(text);
    }

    /**
     * Package-private so the rename chain classes can close the dialog. It does nothing when no
     * rename dialog has been shown yet.
     */
    final void dismissRenameDialog() {
        if (renameDialog != null){
            renameDialog.dismiss();
        }
    }

    /**
     * Opens the project editor for a folder with entry code 10. onDocumentAdded calls it once the
     * presenter has loaded a new document's detail.
     */
    private void openProjectEdit(final String folderId){
        ProjectEditActivity.startFromFolder(getContext(), 10, folderId);
    }

    /**
     * Builds the recent-list adapter with swipe and clicks enabled, and routes its callbacks into
     * this fragment. Share opens the presenter's item menu, while swipe-delete, move, document
     * rename and item click go to the methods below. Folder click, delete, folder rename and
     * folder-name callbacks have empty bodies, so those gestures do nothing on this page. It must
     * run after recentRecyclerView is assigned, which initRecyclerView guarantees by calling it
     * last.
     */
    private void initRecentAdapter() {
        recentAdapter = new HeaderRecyclerAdapter(getActivity(), recentRecyclerView);
        recentAdapter.setSwipeEnabled(true);
        recentAdapter.setClickable(true);
        recentAdapter.setFolderClickable(true);
        recentAdapter.setItemListener(new ScanFileAdapter.ItemActionListener() {
            @Override
            public void onFolderClick(View v, BaseScannerPojo baseScannerPojo, int position) {

            }

            @Override
            public void onShareClick(View v, BaseScannerPojo baseScannerPojo, int position) {
                presenter.showItemMenu(baseScannerPojo);
            }

            @Override
            public void onDeleteClick(View v, BaseScannerPojo baseScannerPojo, int position) {

            }

            @Override
            public void onRenameFolderClick(int position, ScannerDirPojo dirPojo) {

            }

            @Override
            public void onFileDeleteClick(View v, BaseScannerPojo baseScannerPojo, int position) {
                onLeftDelete(v, baseScannerPojo, position);
            }

            @Override
            public void onMoveClick(View v, BaseScannerPojo baseScannerPojo, int position) {
                onMoveItem(v, baseScannerPojo, position);
            }

            @Override
            public void onRenameDocumentClick(int position, ScannerDocumentPojo scannerDocumentPojo) {
                showRenameDialog(position, scannerDocumentPojo);
            }

            @Override
            public void onItemClick(View v, BaseScannerPojo baseScannerPojo, int position) {
                onRecentItemClick(v, baseScannerPojo, position);
            }

            @Override
            public void onItemLongClick(View v, BaseScannerPojo baseScannerPojo, int position) {
                vipClickGuard.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean isGoOn, boolean isShowPrivacy) {
                    }
                });
            }

            @Override
            public void onFolderNameConfirmed(String targetFolderName, ScannerDirPojo desDir) {

            }

            // Header activity banner inside the list. Fast repeats and empty URLs are dropped.
            // jumpUrl is used only for that check and for the analytics map, because openActivity
            // receives only the activity and 0.
            @Override
            public void onActivityClick(String jumpUrl) {
                Logger.debug( "onClickHeaderActivity jumpUrl=" + jumpUrl);
                if(ClickUtils.isFastClick()){
                    Logger.error("onClick:onClickHeaderActivity click too fast!");
                    return;
                }

                if(TextUtils.isEmpty(jumpUrl)){
                    Logger.error("onClickHeaderActivity jumpUrl is null>error!");
                    return;
                }
                ActivityInfoManager.openActivity(getActivity(), 0);

                Map<String,Object> map = new HashMap<>(4);
                map.put("link", jumpUrl);
                Analytics.trackEvent("listBannerClick", map);
            }

            @Override
            public void onActivityClose() {
                Logger.debug("onClickHeaderActivityClose");
                if(ClickUtils.isFastClick()){
                    Logger.error("onClickHeaderActivity click too fast!");
                    return;
                }
                ActivityInfoManager.setActivityClosed(true, 0);
                AnalysisManager.eventAction("listBannerClose");
            }
        });
        // The adapter is attached during initViews, before initPresenterData, so it exists when
        // the presenter first delivers documents.
        recentRecyclerView.setAdapter(recentAdapter);

    }

    /**
     * Looks up the bar that the EBRecordInfoUpdate handler reveals when a recording reaches status
     * 3. Closing it only hides the bar, so a later status-3 update can show it again.
     */
    private void initAudioComplete() {
        audioCompleteView = findChildView(R.id.rl_audio_complete);
        closeAudioView = findChildView(R.id.iv_close_audio);
        closeAudioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                audioCompleteView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows exactly one of the audio-to-text entry and the PDF-convert entry, depending on
     * isSpecialUser. It reads audioToTextView, so it must run after initTools, which initViews
     * ensures.
     */
    private void initPdfConvert(){
        pdfConvertView = findChildView(R.id.rl_pdf_convert);
        if (AppConfigPrefs.isSpecialUser()) {
            audioToTextView.setVisibility(View.VISIBLE);
            pdfConvertView.setVisibility(View.GONE);
        } else {
            audioToTextView.setVisibility(View.GONE);
            pdfConvertView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the banner with an empty adapter; real items arrive later through showBanners.
     * Tapping a non-null item logs two events and passes the item to presenter.onActivityClick,
     * the same path a promo dialog tap takes in showBanner.
     */
    private void initBanner() {
        homeBanner = (Banner) findChildView(R.id.banner);
        // 使用 LifecycleOwner 打开或关闭轮播图的自动轮播功能
        homeBanner.addBannerLifecycleObserver(this);
        bannerAdapter = new BannerHomeAdapter(new ArrayList<>());
        homeBanner.setAdapter(bannerAdapter);
        homeBanner.setOnBannerListener((item, position) -> {
            if(item == null){
                return;
            }
            Analytics.trackEvent("scannerHD_psc_userFissionBanner_func_banner", null);
            Map<String,Object> map = new HashMap<>(1);
            map.put("type",item.getActivityType());
            Analytics.trackEvent( "scannerHD_psc_HomepageBanner_HomepageBanner_click",map);
            presenter.onActivityClick(item);
        });
        RectangleIndicator rectangleIndicator = new RectangleIndicator(getContext());
        homeBanner.setIndicator(rectangleIndicator);
        // Asks the presenter for a refresh, the same call refreshBanner makes after a refresh
        // finishes. presenter is non-null here because initContent assigns it before initViews.
        presenter.refreshVipEntrance();
    }

    /**
     * The scan always starts. presenter.start() runs only when parseArguments handled nothing: for
     * example, a Bundle with action start_scan opens capture, returns true, and start() is
     * skipped.
     */
    private void initPresenterData(){
        presenter.startScan(getContext());
        if(!parseArguments(getArguments())){
            presenter.start();
        }
    }

    /**
     * Bottom login prompt. When the navigation bar is showing, its height is added as bottom
     * padding. Tapping the prompt opens the login dialog with from-type 10 after the throttle and
     * the privacy check.
     */
    private void initLogin(){
        loginLayout = (RelativeLayout) findChildView(R.id.rl_login);
        Activity activity = getActivity();
        if (activity != null && StatusBarUtils.isNavigationBarShowing(activity)) {
            loginLayout.setPadding(0, 0, 0, StatusBarUtils.getNavigationBarHeight(activity));
        }
        closeLoginView = (ImageView) findChildView(R.id.iv_close);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                vipClickGuard.checkAndCallback(getContext(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean isGoOn, boolean isShowPrivacy) {
                        if (isGoOn) {
                            new LoginDialogNew(getHostActivity(), HomePageFragment.this)
                                    .setFromType(10)
                                    .show();
                        }
                    }
                });
            }
        });
        // The prompt shows only if all four checks pass: it was not closed by the user, it is not
        // closed by default, the window is not dimmed behind, and no user is logged in.
        boolean isCloseLogin = AppConfigPrefs.isHomeLoginClosed();
        boolean isByDefault = AppConfigPrefs.isHomeLoginClosedByDefault();
        boolean isDimBehind = WindowUtils.isDimBehind(getActivity());
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        boolean isVisible = !isCloseLogin && !isByDefault && !isDimBehind && !isLogin;
        loginLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // clearCloseHomeLogin is called after visibility has already been decided, so it only
        // affects later calls to initLogin.
        if (isByDefault){
            AppConfigPrefs.clearCloseHomeLogin();
        }
        // Closing records the choice through markCloseHomeLogin before hiding the prompt.
        closeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                AppConfigPrefs.markCloseHomeLogin();
                loginLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The top arrow and the bottom show-more text both switch the host to tab 1 and differ only in
     * the logged position. Both cast the host to MainActivity, so this page must be hosted by one.
     */
    private void initRecent() {
        recentUpdateView = (TextView) findChildView(R.id.tv_recent_file_update);
        findChildView(R.id.img_goto_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) return;
                ((MainActivity) getActivity()).selectTab(1);
                AnalysisManager.eventAction("homeMoreFilesTop");
                Map<String,Object> map = new HashMap<>(1);
                map.put("position","right");
                Analytics.trackEvent("scannerHD_psc_home_recents_fileList",map);
            }
        });
        initRecyclerView();
        showMoreView = (TextView) findChildView(R.id.tv_show_more);
        showMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) return;
                AnalysisManager.eventAction("homeMoreFilesBottom");
                ((MainActivity)getActivity()).selectTab(1);
                Map<String,Object> map = new HashMap<>(1);
                map.put("position","bottom");
                Analytics.trackEvent("scannerHD_psc_home_recents_fileList",map);
            }
        });
    }

    /**
     * Configures the recent list: linear layout, no overscroll effect, fixed size, and a 300 ms
     * add/remove animator. It then builds the adapter. resetItemAnimator later installs an
     * equivalent animator again.
     */
    private void initRecyclerView() {
        recentRecyclerView = (RecyclerView) findChildView(R.id.rv_recent_files);
        noFileLayout = (LinearLayout) findChildView(R.id.no_file_layout);
        recentRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recentLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        recentRecyclerView.setLayoutManager(recentLayoutManager);
        recentRecyclerView.setHasFixedSize(true);
        recentRecyclerView.setAnimation(null);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300L);
        itemAnimator.setRemoveDuration(300L);
        recentRecyclerView.setItemAnimator(itemAnimator);

        initRecentAdapter();
    }

    /**
     * The search bar opens project search with the argument "0" after a 500 ms throttle and the
     * privacy check.
     */
    private void initSearch() {
        searchView = findChildView(R.id.ll_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) return;
                vipClickGuard.checkAndCallback(getActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean isGoOn, boolean isShowPrivacy) {
                        if (isGoOn) {
                            SearchProjectActivity.start(getActivity(), "0");
                            AnalysisManager.eventAction("homeSearch");
                            Analytics.trackEvent("scannerHD_psc_home_homeRoof_searchBar", null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives each tool view an Integer tag and this fragment as its click listener; onClick then
     * switches on the tag. For example, pdfToExcelView carries 18 and opens Pdf2ExcelActivity.
     * When isChineseLanguage returns false, two rows and five tools are hidden, but their tags and
     * listeners are still set.
     */
    private void initTools() {
        boolean isInSelection = presenter.isChineseLanguage();
        View firstLine = findChildView(R.id.ll_first_line);
        firstLine.setVisibility(isInSelection?View.VISIBLE:View.GONE);
        View scanAudioLayout = findChildView(R.id.ll_scan_and_audio);
        scanAudioLayout.setVisibility(isInSelection?View.VISIBLE:View.GONE);

        // each tool view carries its entry id as tag, dispatched in onClick
        pdfToExcelView = findChildView(R.id.tool_2_excel);
        pdfToExcelView.setTag(18);
        pdfToExcelView.setOnClickListener(this);
        pdfToWordView = findChildView(R.id.tool_convert_2_word);
        pdfToWordView.setTag(17);
        pdfToWordView.setOnClickListener(this);
        idCardView = findChildView(R.id.tool_id_card);
        idCardView.setTag(2);
        idCardView.setOnClickListener(this);
        textOcrView = findChildView(R.id.tool_text_ocr);
        textOcrView.setTag(1);
        textOcrView.setOnClickListener(this);

        docScanView = findChildView(R.id.iv_doc_scan);
        docScanView.setTag(19);
        docScanView.setOnClickListener(this);

        // Its visibility is decided later by initPdfConvert, which needs this lookup to have
        // happened first.
        audioToTextView = findChildView(R.id.rl_audio_2_text);
        audioToTextView.setTag(20);
        audioToTextView.setOnClickListener(this);

        importView = findChildView(R.id.tool_import);
        importView.setTag(0);
        importView.setOnClickListener(this);
        multiScanView = findChildView(R.id.tool_multi_scan);
        multiScanView.setTag(3);
        multiScanView.setOnClickListener(this);

        addWatermarkView = findChildView(R.id.tool_add_watermark);
        addWatermarkView.setTag(16);
        addWatermarkView.setOnClickListener(this);

        transformView = findChildView(R.id.too_trans);
        transformView.setTag(10);
        transformView.setOnClickListener(this);

        wipeWritingView = findChildView(R.id.tool_wipe_writing);
        wipeWritingView.setTag(9);
        wipeWritingView.setOnClickListener(this);

        removeWatermarkView = findChildView(R.id.tool_remove_watermark);
        removeWatermarkView.setTag(15);
        removeWatermarkView.setOnClickListener(this);

        mergeDocView = findChildView(R.id.tool_merge_doc);
        mergeDocView.setTag(8);
        mergeDocView.setOnClickListener(this);

        splitFileView = findChildView(R.id.tool_split_file);
        splitFileView.setTag(12);
        splitFileView.setOnClickListener(this);

        captureScreenView = findChildView(R.id.tool_capture_screen);
        captureScreenView.setTag(7);
        captureScreenView.setOnClickListener(this);

        // Tag 6 is handled together with 14 in onClick; both switch the host to tab 3.
        allToolsView = findChildView(R.id.tool_all);
        allToolsView.setTag(6);
        allToolsView.setOnClickListener(this);
        if (isInSelection){
            removeWatermarkView.setVisibility(View.VISIBLE);
            pdfToExcelView.setVisibility(View.VISIBLE);
            pdfToWordView.setVisibility(View.VISIBLE);
            idCardView.setVisibility(View.VISIBLE);
            textOcrView.setVisibility(View.VISIBLE);
        }else{
            removeWatermarkView.setVisibility(View.GONE);
            pdfToExcelView.setVisibility(View.GONE);
            pdfToWordView.setVisibility(View.GONE);
            idCardView.setVisibility(View.GONE);
            textOcrView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here. initBanner and initTools read presenter, initRecent creates
     * recentAdapter, and initPdfConvert needs audioToTextView from initTools.
     */
    private void initViews() {
        setTitleBarVisibility(View.GONE);

        initSearch();
        initInvite();
        initBanner();
        initTools();
        initRecent();
        initLogin();
        initAudioComplete();
        initPdfConvert();
    }

    /**
     * Only looks up the views. Their icon, badge visibility and click listener are set later by
     * setToolbarState.
     */
    private void initInvite() {
        inviteLayout = (RelativeLayout) findChildView(R.id.rl_invite_static);
        inviteIcon = (ImageView) findChildView(R.id.iv_invite);
        inviteBadgeView = (TextView) findChildView(R.id.tv_invite_red_badge);
    }

    /**
     * Reached from the recording-complete bar. It hides the bar, then, if an activity is attached,
     * stores the record as the current audio and launches TransformActivity with code 10; the
     * record is stored before the launch.
     */
    private void onAudioRecordClick(RecordInfo info,View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        audioCompleteView.setVisibility(View.GONE);
        FragmentActivity act = getActivity();
        if (act == null){
            return;
        }
        AudioRepository.INSTANCE.setCurrentAudio(info);
        TransformActivity.Companion.launch(act,10);
    }

    /**
     * Sync-off action of the cloud overflow dialog opened by showDiskInfo. It forwards to
     * presenter.navigateBack.
     */
    private void onCloudOverflowClick(View v) {
        presenter.navigateBack();
    }

    /**
     * Handles launch data in a Bundle and returns true once it has started something. A null
     * Bundle or a detached fragment returns false. A key_uri_data Uri is checked before key_action
     * and opens the PDF list with code 29. Otherwise pdf_import opens the PDF list with code 28,
     * start_scan opens capture with code 20, and img_import imports from the album. The fragment's
     * arguments are cleared only when no action matched, so a handled Bundle stays attached.
     */
    private boolean parseArguments(Bundle args) {
        Logger.debug(TAG, "parseArgs: " + args);
        if (args == null) {
            return false;
        }

        String action = args.getString("key_action");
        FragmentActivity act = getActivity();
        if (act == null) {
            return false;
        }
        Uri uri = (Uri)args.getParcelable("key_uri_data");
        if (uri != null) {
            //show pdf convert
            PdfListActivity.launch(getContext(),29,uri,200,0,false,0);

            return true;
        } else {
            // Logged on every call without a Uri, including Bundles that carry only an action.
            Logger.error(TAG, " pdf uri null: ");
        }
        if ("com.ellevik.scannerhd.pdf_import".equals(action)) {
            showPdfList(28);
            return true;
        } else if ("com.ellevik.scannerhd.start_scan".equals(action)) {
            CaptureActivity.startCapture(act, 20);
            return true;
        }else if ("com.ellevik.scannerhd.img_import".equals(action)) {
            presenter.importFromAlbum();
            return true;
        }
        // This clears the fragment's own arguments even when the Bundle came from a BundleBox
        // event rather than getArguments.
        setArguments(null);
        return false;
    }

    /**
     * Skipped until initBanner has created the banner and its adapter.
     */
    private void refreshBanner(){
        if (bannerAdapter == null || homeBanner == null){
            return;
        }
        presenter.refreshVipEntrance();
    }

    /**
     * Hides the banner and returns false for a null or empty list. Otherwise it shows the banner,
     * logs a show event and adds a page listener once per banner, reading the latest list.
     */
    private boolean setupBanner(final List<SystemConfig.HomeActivityV2> list){
        if (!CollectionUtils.isNotEmpty(list)){
            homeBanner.setVisibility(View.GONE);
            return false;
        }
        homeBanner.setVisibility(View.VISIBLE);

        Analytics.trackEvent("scannerHD_psc_userFissionBanner", null);
        // Stored before the early return, so a banner that already has its listener still reports
        // page types from the new list.
        bannerList = list;
        // A repeat call with the same banner keeps its single listener. Without this check, every
        // showBanners call would add one more listener, and each page change would be logged
        // several times.
        if (listenedBanner == homeBanner) {
            return true;
        }
        listenedBanner = homeBanner;
        homeBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is checked against the latest list before its type is read.
                List<SystemConfig.HomeActivityV2> current = bannerList;
                if (!CollectionUtils.isValidIndex(position, current)){
                    return;
                }
                Map<String,Object> map = new HashMap<>(1);
                map.put("type",current.get(position).getActivityType());
                Analytics.trackEvent("scannerHD_psc_HomepageBanner",map);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return true;
    }

    // returns true when no FolderProjectActivity is in the activity stack
    private boolean isFolderProjectClosed() {
        // Uses the live activity list from the blankj ActivityUtils library. A null or empty list
        // counts as closed.
        List<Activity> activityList = com.blankj.utilcode.util.ActivityUtils.getActivityList();
        boolean found = false;
        if (CollectionUtils.isNotEmpty(activityList)){
            for (Activity item : activityList){
                if (item instanceof FolderProjectActivity){
                    found = true;
                    break;
                }
            }
        }
        return !found;
    }

    /**
     * Builds the rename dialog with the current title prefilled, the cursor at its end, a
     * 40-character limit, and no close on outside touch. It wires the confirm, show, dismiss and
     * cancel handlers, shows the dialog, and then records it in renameDialog. The adapter calls
     * this only with documents; folders take the isFolder branch and rename through renameDir.
     */
    private void showRenameDialog(final int position, BaseScannerPojo baseScannerPojo) {
        if(baseScannerPojo == null){
            Logger.debug( "showRenameProjectDialog:baseScannerPojo is null");
            return;
        }
        ScannerDocumentPojo project = null;
        ScannerDirPojo folder = null;
        boolean isFolder = false;
        if (baseScannerPojo instanceof ScannerDocumentPojo){
            project = (ScannerDocumentPojo) baseScannerPojo;
        }else if(baseScannerPojo instanceof ScannerDirPojo){
            folder = (ScannerDirPojo) baseScannerPojo;
            isFolder = true;
        }

        final String oldTitle = isFolder? folder.getTitle(): project.getTitle();

        final ScannerDirPojo finalFolder = folder;
        final ScannerDocumentPojo finalProject = project;
        RenameDialog dialog = new RenameDialog(getActivity()).build()
                .setInputText(oldTitle)
                .setSelection(oldTitle.length())
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);
        // Confirm runs RenameConfirmAction's two steps on the UI thread: hide the keyboard, then
        // dismiss and apply the entered name.
        dialog.setConfirmListener(new RenameConfirmAction(HomePageFragment.this, dialog, isFolder,
                finalFolder, position, finalProject));
        dialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(final DialogInterface dialogInterface, final EditText editText) {
                // Opens the keyboard on the input field 20 ms after the dialog appears.
                showKeyboardDelayed(editText, 20L, HomePageFragment.this.getActivity());
            }
        });

        dialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // getActivity() or its focus can be null by dismissal time. The resulting
                // exception is printed instead of propagating.
                try {
                    HomePageFragment.this.hideKeyboardFromView(HomePageFragment.this.getActivity().getCurrentFocus(), HomePageFragment.this.getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel runs KeyboardHideAction's chain, which hides the keyboard and then dismisses
        // through dismissRenameDialog.
        dialog.setCancelListener(new KeyboardHideAction(HomePageFragment.this, dialog));
        dialog.getInputView().addTextChangedListener(new EditTextWatcher(dialog.getInputView()));
        dialog.show();
        // Replaces any earlier reference, so dismissRenameDialog only ever closes the newest
        // dialog.
        renameDialog = dialog;
    }


    /**
     * Formats the link and its expiry into the dialog text, copies the link right away, then shows
     * the dialog. Both dialog buttons dismiss it before acting. A null linkInfo does nothing.
     */
    private void showShareDialog(CloudShareLinkInfo linkInfo){
        if(linkInfo == null){
            return;
        }

        String linkContent = String.format(getString(R.string.link_share_dialog_link),
                linkInfo.getShare_link(), linkInfo.getShare_expire_in());
        LinkShareDialog linkShareDialog = new LinkShareDialog(getActivity()).buildDialog()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);

        linkShareDialog.setLinkText(linkContent);
        linkShareDialog.setShareActionListener(new LinkShareDialog.ShareActionListener() {
            @Override
            public void onCopyLink() {
                Logger.debug("onCopyLink");
                linkShareDialog.dismiss();
                ClipboardUtils.copyText(getActivity(), linkInfo.getShare_link());
                Toaster.showResource(R.string.copy_already);
            }

            @Override
            public void onShare() {
                linkShareDialog.dismiss();
                presenter.shareLink(getContext(), linkInfo.getShare_link());
            }
        });
        // Copied before the dialog appears and independently of the copy button. This call copies
        // the formatted message with the app name, whereas onCopyLink copies the bare link.
        copyShareLink(linkInfo.getShare_link());
        linkShareDialog.show();
    }

    /**
     * Shows the share dialog, then rescans documents.
     */
    @Override
    public void showShareLinkInfo(CloudShareLinkInfo shareLinkInfo) {
        showShareDialog(shareLinkInfo);
        presenter.startScan(getContext());
    }

    /**
     * Opens ProjectPreHandlerActivity in capture mode with fixed arguments.
     */
    @Override
    public void hideLoading3() {
        ProjectPreHandlerActivity.startWithCaptureMode(getActivity(),-1,
                10,0,"0",0);
    }

    @Override
    public void showLinkCopied(String textInfo) {
        showSuccessToast(textInfo,3000);
    }

    /**
     * Shows the upload-failed message with duration 3000; onShareClosed shows the same message.
     */
    @Override
    public void hideLoading() {
        showMessage(getString(R.string.upload_failed),3000);
    }

    /**
     * Exactly one of the adapter footer and the show-more text is visible: the footer when isShow
     * is false, the text when it is true. It dereferences recentAdapter, so initRecent must have
     * run.
     */
    @Override
    public void setVipState(boolean isShow){
        recentAdapter.setShowFooter(!isShow);
        showMoreView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * The null check covers calls that arrive before initRecent. The adapter's updated label and
     * the header text then follow the same flag.
     */
    @Override
    public void setLoadingState(boolean isLoading) {
        if (recentUpdateView == null)
            return;
        recentAdapter.setShowUpdatedLabel(isLoading);
        recentUpdateView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Page tag used by the viewAppear and appClose events and by BaseFragment.setPageTag.
     */
    @Override
    protected String createPageTag() {
        return "home";
    }

    @Override
    public void renameDocument(String dirId, String newName,PageModel<BaseScannerPojo,String> pageModel) {

    }

    /**
     * Shows a non-cancelable unsaved-draft prompt. Drop calls presenter.clearDraft, and yes calls
     * presenter.loadDraft. It returns early when no host activity is attached.
     */
    @Override
    public void showEmptyView() {
        Activity activity = getHostActivity();
        if (activity == null){
            return;
        }
        // The dialog is built once and reused, so its buttons keep the listeners from the first
        // call.
        if (draftDialog == null) {
            draftDialog = new CommonDialog(activity).build();
            draftDialog.setTitle(getResources().getString(R.string.unsave_draft_detected));
            draftDialog.setMessage(getResources().getString(R.string.unsave_draft_msg));
            draftDialog.setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clearDraft();
                }
            });
            draftDialog.setCancelable(false);
            draftDialog.setPositiveButtonWhite(getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadDraft();
                }
            });
        }
        draftDialog.show();

    }

    @Override
    public void onShareCancelled() {
        showLoading();
    }

    /**
     * A true flag shows the upload-success toast. A rescan follows either way.
     */
    @Override
    public void setPasswordRequired(boolean isDoc) {
        if (isDoc){
            showSuccessToast(getString(R.string.upload_success),3000);
        }
        presenter.startScan(getContext());
    }

    /**
     * Opens the editor in the new document's folder through openProjectEdit. detail must be
     * non-null.
     */
    @Override
    public void onDocumentAdded(ProjectDocDetail detail) {
        Logger.debug(TAG, "loadProject Detail success.");
        openProjectEdit(detail.getFolderIdStr());
    }


    /**
     * presenter is created only if attachPresenter has not injected one. The back callback is tied to
     * this fragment's lifecycle. Views are built before presenter data starts, because presenter
     * callbacks touch them.
     */
    @Override
    public void initContent(View root, Bundle savedInstanceState) {
        addContentLayout(R.layout.fragment_homepage);

        if (presenter == null) {
            presenter = new HomePresenter(this);
        }

        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                HomePageFragment.this.onBackPressed();
            }
        });

        initViews();
        initPresenterData();
    }

    @Override
    public void showPasswordError(String message) {

    }

    /**
     * Logs an appClose event of type kill with this page's tag, but only when the privacy prompt
     * is not pending, the same condition onResume uses for viewAppear.
     */
    @Override
    protected void beforeExit() {
        if (!PrivacyPolicyPresenter.shouldShowPrivacy()) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("type", "kill");
            map.put("view", createPageTag());
            Analytics.trackEvent("appClose", map);
        }
    }

    /**
     * Installs a fresh 300 ms add/remove animator. onLeftDelete calls it before starting the
     * delete flow.
     */
    public void resetItemAnimator(){
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300L);
        itemAnimator.setRemoveDuration(300L);
        recentRecyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Shows a one-off promo image dialog for a single item; a null item does nothing. Activity
     * types 3 and 5 log extra events on dismiss and on image tap. A tap that passes the 200 ms
     * throttle passes the item to presenter.onActivityClick, just like a banner tap.
     */
    @Override
    public void showBanner(SystemConfig.HomeActivityV2 item) {
        if (item == null){
            return;
        }
        if (item.getActivityType() == 3) {
            Analytics.trackEvent("scannerHD_psc_ZenroFen_AIgallerywindow_show", null);
        }
        Analytics.trackEvent("scannerHD_psc_userFissionWindow", null);
        new PromoImageDialog(getHostActivity())
                .setImageUrl(item.getImgUrl())
                .setListener(new PromoImageDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        if (item.getActivityType() == 3) {
                            Analytics.trackEvent("scannerHD_psc_ZenroFen_AIwindowX_click", null);
                        } else if (item.getActivityType() == 5) {
                            Analytics.trackEvent("scannerHD_psc_NewVIP_SpecialreturnX_click", null);
                        }
                    }
                })
                .setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isClickWithin(200)){
                            return;
                        }
                        Analytics.trackEvent("scannerHD_psc_userFissionWindow_func_djtp", null);
                        presenter.onActivityClick(item);
                        if (item.getActivityType() == 3){
                            Analytics.trackEvent("scannerHD_psc_ZenroFen_AIexperience_click", null);
                        }else if (item.getActivityType() == 5){
                            Analytics.trackEvent("scannerHD_psc_NewVIP_Limitake_click", null);
                        }
                    }
                })
                .show();
    }

    /**
     * Chooses between two drawables for the toolbar icon, and makes the invite layout clickable
     * only while isShow is true. The red badge is hidden regardless; isShowRedDot is only logged.
     */
    @Override
    public void setToolbarState(boolean isShow, boolean isShowRedDot) {
        Logger.debug( "showBarVipEntrance isShowVip=" + isShow + ",isShowRedBadge=" + isShowRedDot);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                isShow ? R.drawable.ic_vip_homepage_nor : R.drawable.ic_vip_homepage, null);
        inviteIcon.setImageDrawable(drawable);
        inviteBadgeView.setVisibility(View.GONE);

        if(isShow) {
            inviteLayout.setOnClickListener(vipClickListener);
        }else{
            inviteLayout.setOnClickListener(null);
        }
    }

    @Override
    public void showExpireTime(String expire) {
        showMessage(expire, 3000);
    }

    /**
     * For percent 3 and max 10, this builds the sync tip followed by "(3/10)" and shows it through
     * showErrorMessage.
     */
    @Override
    public void updateProgress(int percent, int max) {
        String progress = getString(R.string.str_cloud_sync_ing_tip) + "(" +
                percent + "/" + max + ")";
        showErrorMessage(progress);
    }

    /**
     * Shows the cloud overflow dialog with the given disk info, and its sync-off action calls
     * onCloudOverflowClick. requireContext throws if the fragment is not attached.
     */
    @Override
    public void showDiskInfo(DiskInfo diskInfo) {
        new CloudOverflowDialog(requireContext()).setDiskInfo(diskInfo).setSyncOffListener(v -> onCloudOverflowClick(v)).show();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onRefresh() {
        showMessage(getString(R.string.share_wechat_fail),3000);
    }

    @Override
    public void showToast(String message) {
        showToast2(message);
    }

    @Override
    public void showCloudSync() {
        showLoading();
    }

    @Override
    public CloudShareView getDialogHelper() {
        return this;
    }

    /**
     * setupBanner handles visibility, the show event and the page listener. Data reaches the
     * adapter only for a non-empty list, so an empty list hides the banner but leaves the old
     * items in the adapter.
     */
    @Override
    public void showBanners(List<SystemConfig.HomeActivityV2> banners) {
        if (!setupBanner(banners)){
            return;
        }
        bannerAdapter.setDatas(banners);
        bannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showActivityItem(ActivityCollection.ActivityItem item) {
        // no operation is performed here
    }

    @Override
    public void onLinkCreated() {
        showMessage(getString(R.string.drive_over_size),3000);
    }

    /**
     * Tapping a recent item logs two events and opens the project by its temp identifier with the
     * flag true. Clicks within 500 ms and null items are ignored.
     */
    protected void onRecentItemClick(View view, BaseScannerPojo dataModel, int position) {
        if (ClickUtils.isClickWithin(500)) {
            return;
        }
        if(dataModel == null) {
            Logger.debug(TAG + "onItemClick dataModel is NULL");
            return;
        }
        Analytics.trackEvent("scannerHD_psc_home_recents_recentFiles", null);
        AnalysisManager.eventAction("homeFileDetail");
        presenter.openProject(this.getContext(),dataModel.getmTempIdentifier(),true);
    }

    @Override
    public void onLinkExpired() {
        showMessage(getString(R.string.save_image_tip_fail),3000);
    }

    /**
     * Swipe-delete path. It resets the animator first, then calls presenter.showShareDialog with
     * type "file" and the item's temp identifier. A null item is only logged.
     */
    protected void onLeftDelete(View view, BaseScannerPojo dataModel, int position) {
        resetItemAnimator();
        if(dataModel == null) {
            Logger.debug(TAG + "onLeftDelete dataModel is null");
            return;
        }
        presenter.showShareDialog(getActivity(),"file", dataModel.getmTempIdentifier());
    }

    @Override
    public void onShareDeleted() {
        showSuccessToast(getString(R.string.save_image_tip_success),3000);
    }


    /**
     * Wraps a single document in a list and asks the presenter to move it with the argument "0".
     * Folders and other item types are only logged, and nothing happens while presenter is null.
     */
    protected void onMoveItem(View view, BaseScannerPojo dataModel, int position) {
        if (dataModel == null){
            Logger.error(TAG, "onMoveItem dataModel is null>error!");
            return;
        }
        ScannerDocumentPojo scannerDocumentPojo = null;
        if (dataModel instanceof ScannerDocumentPojo){
            scannerDocumentPojo = (ScannerDocumentPojo) dataModel;
        }
        if (scannerDocumentPojo != null){
            List<ScannerDocumentPojo> list = new ArrayList<>();
            list.add(scannerDocumentPojo);
            if (presenter != null){
                presenter.moveDocuments(getActivity(),"0",list);
            }
        }else{
            Logger.error(TAG, "onMoveItem pojo is null>error!");
        }
    }

    @Override
    public void onDocumentClick(ProjectDocDetail detail) {
        presenter.showRenameDialog();
    }

    /**
     * Shows the empty-state layout and hides the list; showDocuments does the reverse.
     */
    @Override
    public void refreshDocuments() {
        noFileLayout.setVisibility(View.VISIBLE);
        recentRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Every IntValue event triggers refreshData. Value 8 also opens the presenter's pending
     * activity.
     */
    @Subscribe
    public void onEventMainThread(IntValue event) {
        refreshData();
        int what = event.getValue();
        if (what == 8) {
            presenter.openPendingActivity();
        }
    }

    @Override
    public void showShareUrl(String shareUrl) {
        showMessage(getString(R.string.link_create_fail),3000);
    }

    @Override
    public void showErrorMessage2(String errorMessage) {
    }

    @Override
    public void attachPresenter(HomeView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTitle(final String folderName) {
    }

    /**
     * Copies the documents into a BaseScannerPojo list for the adapter, replaces the adapter data,
     * swaps the empty layout for the list, and redraws the list.
     */
    @Override
    public void showDocuments(List<ScannerDocumentPojo> recent) {
        Logger.debug(TAG, "recent.size:" + recent.size());
        List<BaseScannerPojo> showList = new ArrayList<>(recent);
        recentAdapter.replaceDataList(showList);
        recentRecyclerView.setVisibility(View.VISIBLE);
        noFileLayout.setVisibility(View.GONE);
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed),3000);
    }

    /**
     * The refresh step shared by onResume and the IntValue handler; it calls
     * presenter.showNetworkError.
     */
    void refreshData(){
        presenter.showNetworkError();
    }

    /**
     * Shows the already-deleted toast. The item with pojoId is removed from the recent list only
     * when a page model is given and the adapter exists.
     */
    @Override
    public void checkPassword(PageModel<BaseScannerPojo, String> pageModel, String pojoId) {
        showToastResource(R.string.already_delete);
        if (pageModel != null && recentAdapter != null){
            recentAdapter.removePojoById(pojoId);
        }
    }

    @Override
    public void showPreview(boolean isVip, boolean isGif, Bitmap bitmap) {

    }


    /**
     * After a login status change, it refreshes disk info: success calls presenter.showProgress,
     * and the other outcomes are ignored. It then hides the login prompt, redraws the list and
     * marks the presenter as refreshing; the RefreshFinishedEvent handler clears that flag.
     */
    @Subscribe
    public void onEventMainThread(EBUserLogin status) {
        FragmentActivity activity = getActivity();
        if (activity == null){
            return;
        }
        CloudProjectDownloadPresenter.refreshDiskInfo(activity, new CloudProjectDownloadPresenter.DiskInfoCallback() {
            @Override
            public void onNotLogin() {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(final DiskInfo diskInfo) {
                presenter.showProgress();
            }
        });

        if (loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        }
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        presenter.setRefreshing(true);
    }

    /**
     * True from onResume while the page is visible until onStop. The record-update handler reveals
     * the completion bar only while this is true.
     */
    private boolean pageShown = false;

    /**
     * A record with status 3 reveals the completion bar and makes a tap on it open that same
     * record. Other statuses, a hidden page or a stopped page leave the bar unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EBRecordInfoUpdate holder) {
        Logger.debug(TAG,"eb recordInfo update:"+(holder!=null)+","+!isHidden()+","+ pageShown);
        if (holder != null && !isHidden() && pageShown) {
            RecordInfo info = holder.getRecordInfo();
            Integer transStatus = info.getStatus();
            Logger.debug(TAG, "setVisibility:" + transStatus);
            if (transStatus != null && transStatus == 3) {
                audioCompleteView.setVisibility(View.VISIBLE);
                audioCompleteView.setOnClickListener(view -> onAudioRecordClick(info,view));
            }
        }
    }

    /**
     * The delete is applied here only when isFolderProjectClosed() returns true.
     */
    @Subscribe
    public void onEventMainThread(SingleStringList ids) {
        if (isFolderProjectClosed()) {
            Logger.debug(TAG, "onEventMainThread:" + "EBCloudDeleteProject");
            presenter.deleteFiles(ids.getItems());
        }
    }

    /**
     * Lets a Bundle posted while this page exists be handled like launch arguments. The return
     * value is ignored, so presenter.start() is not run again.
     */
    @Subscribe
    public void onEventMainThread(BundleBox args) {
        Logger.debug(TAG, "HomePageFragment:: EBHandleIntent:" + this.hashCode());
        parseArguments(args.getBundle());
    }

    /**
     * Rescans only when the pair carries a document.
     */
    @Subscribe
    public void onEventMainThread(ProjectDocPair pair) {
        if(pair == null){
            return;
        }
        if (pair.getDocument() == null) {
            return;
        }
        presenter.startScan(getContext());
    }

    @Subscribe
    public void onEventMainThread(BooleanBox holder) {
        if(holder.getFlag()){
            presenter.importFromAlbum();
        }
    }

    /**
     * Any index other than 10020 triggers a rescan.
     */
    @Subscribe
    public void onEventMainThread(ScannerQueryIndex index) {
        if (index.getIndex() != 10020) {
            presenter.startScan(getContext());
        }
    }

    /**
     * Ends the refresh started by the login handler: it refreshes the banner entry and clears the
     * presenter's refreshing flag.
     */
    @Subscribe
    public void onEventMainThread(RefreshFinishedEvent event) {
        refreshBanner();
        presenter.setRefreshing(false);
    }

    @Subscribe
    public void onEventMainThread(CloudDriveStatusUpdateEvent event) {
        Logger.debug(TAG, "onEventMainThread.EBUpdateCloudDriveStatus \uff1aThread:" + Thread.currentThread().getName());
        presenter.startScan(getContext());
    }


    @Subscribe
    public void onEventMainThread(HelpProjectCreatedEvent event) {
        presenter.startScan(getContext());
    }


    /**
     * Always redraws the list when the adapter exists. A non-zero count also cancels the
     * presenter's loading dialog.
     */
    @Subscribe
    public void onEventMainThread(CountHolder holder){
        if (recentAdapter != null){
            recentAdapter.notifyDataSetChanged();
        }
        if (holder.getCount() != 0 && presenter != null){
            presenter.cancelLoadingDialog();
        }
    }


    /**
     * Ignores events without an id. Otherwise it updates that item's progress in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileListEvent fileListEvent){
        if (fileListEvent == null){
            return;
        }
        String recordId = fileListEvent.getId();
        if (TextUtils.isEmpty(recordId)){
            return;
        }
        if (recentAdapter != null){
            recentAdapter.updateProgressById(fileListEvent.getId());
        }
        // Only type 3 events for an id currently shown in the recent list trigger a rescan.
        if (fileListEvent.getType() == 3 && recentAdapter.containsIdentifier(recordId)){
            presenter.startScan(getContext());
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The holder's title string is passed as the id of the row to refresh; empty titles are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(TitleHolder holder) {
        if (recentAdapter != null && holder != null && !TextUtils.isEmpty(holder.getTitle())) {
            recentAdapter.refreshItemById(holder.getTitle());
        }
    }

    /**
     * Same as the title handler, but the label string is used as the id.
     */
    @Subscribe
    public void onEventMainThread(LabelHolder holder) {
        if (recentAdapter != null && holder != null && !TextUtils.isEmpty(holder.getLabel())) {
            recentAdapter.refreshItemById(holder.getLabel());
        }
    }

    /**
     * Shared click handler for every tool view tagged in initTools. It first calls BaseFragment's
     * onClick, then applies a 500 ms throttle and the privacy check. The Integer tag picks the
     * action: for tag 17, it logs the entry name from ReportLabels.homeEntry(17) and opens
     * Pdf2WordActivity. Tags without a case only log the analytics event.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (ClickUtils.isClickWithin(500)) {
            return;
        }
        vipClickGuard.checkAndCallback(getContext(), new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean isGoOn, boolean isShowPrivacy) {
                if (isGoOn) {
                    // The cast needs an Integer tag; every view given this listener in initTools
                    // sets one beforehand.
                    int from = (int) view.getTag();
                    Map<String,Object> map = new HashMap<>(1);
                    map.put("itemName",ReportLabels.homeEntry(from));
                    Analytics.trackEvent("scannerHD_psc_home_jingang_jingangArea",map);
                    switch (from) {
                        case 0:
                            AnalysisManager.eventAction("homeImport");
                            presenter.importFromAlbum();
                            break;
                        case 1:
                            AnalysisManager.eventAction("homeToText");
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 4);
                            break;
                        case 2:
                            AnalysisManager.eventAction("homeIdCard");
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 1);
                            break;
                        case 3:
                            AnalysisManager.eventAction("homeMultipage");
                            CaptureActivity.startCaptureById(getContext(), 10, 0, 1);
                            break;
                        case 4:
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 3);
                            break;
                        case 5:
                            AnalysisManager.eventAction("homeQrCode");
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 2);
                            break;
                        case 6:
                        case 14:
                            MainActivity act = (MainActivity)getActivity();
                            if (act != null){
                                AnalysisManager.eventAction("homeAllTools");
                                act.selectTab(3);
                            }
                            break;
                        case 7:
                            AnalysisManager.eventAction("homeScreen");
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 5);
                            break;
                        case 8:
                            AnalysisManager.eventAction("homeMerge");
                            MergeProjectActivity.start(getContext(), 10);
                            break;
                        case 9:
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 6);
                            break;
                        case 10:
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 7);
                            break;
                        case 11:
                            showPdfList(10);
                            break;
                        case 12:
                            SplitProjectActivity.launch(getContext(), 10);
                            break;
                        case 15:
                            ExperienceRemoveWatermarkActivity.start(getContext());
                            break;
                        case 16:
                            PdfListActivity.launchWithRequest(getContext(),10);
                            break;
                        case 17:
                            Pdf2WordActivity.start(getContext());
                            break;
                        case 18:
                            Pdf2ExcelActivity.start(getContext());
                            break;
                        case 19:
                            CaptureActivity.startCaptureInFolderById(getContext(), 10, "0", 0);
                            break;
                        case 20:
                            Activity activity = getHostActivity();
                            if (activity != null){
                                AudioMainActivity.Companion.start(activity);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Lets the presenter dismiss its dialogs when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.dismissDialog();
        }
    }

    /**
     * Showing a hidden fragment triggers onHiddenChanged, not the lifecycle onResume. Calling
     * onResume here reruns the visible-page logging and the refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    /**
     * While the page is not hidden, it sets pageShown. When the privacy prompt is not pending, it
     * also logs viewAppear, sets the global page tag, and logs the banner impression again if the
     * banner is visible. refreshData runs even when the page is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            pageShown = true;
            if (!PrivacyPolicyPresenter.shouldShowPrivacy()) {
                AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("home"));
                BaseFragment.setPageTag(createPageTag());
                if (homeBanner != null && homeBanner.getVisibility() == View.VISIBLE) {
                    Analytics.trackEvent("scannerHD_psc_userFissionBanner", null);
                }
            }
        }
        refreshData();
    }

    /**
     * Clears pageShown so record updates that arrive while the page is stopped do not reveal the
     * completion bar.
     */
    @Override
    public void onStop() {
        super.onStop();
        pageShown = false;
    }
}
