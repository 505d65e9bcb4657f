/*
 * Drives the settings ("me") page as the view of an InviteCodePresenter. initContent binds the
 * layout rows and wires each row to a presenter call or an activity launch. It also starts the
 * presenter and counts recycle-bin items in the background. The presenter then pushes state back
 * through the view callbacks, which toggle row visibility, fill the user header and VIP expiry
 * text, drive the cloud-capacity widget, or show a bottom banner ad. EventBus events about
 * refreshes, user changes, sync progress and counts either re-enter the presenter or update the
 * cloud widget. Most view fields are assigned in initViews, so any handler that uses them without
 * a null check needs initContent to have run first.
 */
package com.ellevik.scannerhd.scanner.vp.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ellevik.scannerhd.cloud.cloudservices.CloudServicesActivity;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.AdImageView;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.CloudCapacityView;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.followus.FollowUsActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.AppLockSwitchActivity;

import app.file.ClickUtils;
import app.file.DateUtil;
import app.file.ImageLoader;
import app.file.LocaleInfo;

import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;

import app.invitecode.InviteCodePresenter;
import app.invitecode.InviteCodeView;

import app.settings2.AppSettings;

import app.state.RefreshEvent;

import analytics.AnalyticsManager;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.storage.Analytics;

import ads.AdManager;

import banner.BannerAdLoader;

import adload.AdLoadListener;

import user.UserManager;

import logging.Logger;

import model4.CountHolder;
import model4.FlagHolder;
import model4.SyncStarted;
import cloudevent.UserEvent;

import mvp.Presenter;

import java.util.HashMap;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import org.greenrobot.eventbus.Subscribe;

/**
 * Settings ("me") page. The presenter is assigned only through attachPresenter; onAttach builds one
 * when none is set. isStandalone decides what the left icon, the left click and onBackPressed do.
 */
public class SettingFragment extends BaseFragment<InviteCodePresenter> implements InviteCodeView {

    private TextView uidView;
    private View uidLayout, cloudServicesLayout, shareLayout, scanSettingLayout;
    private RelativeLayout aboutLayout, bottomAdLayout, feedbackLayout, ratingLayout,
            contactUsLayout, followUsLayout, sdkCooperationLayout, ocrLanguageLayout, recycledLayout,
            appLockLayout, helpDocLayout, userInfoLayout;
    private TextView versionView, versionRedBadge, sdkRedBadge, recycledRedBadge, renewVipView, expiredTimeView;
    private FrameLayout adContainer;
    private ImageView vipBgView, userVipStatusView;
    private View cloudCapacityLayout, vipEquityLayout, bindPhoneLayout, myAccountLayout, subscribeLayout;
    private AdImageView closeAdView;

    /**
     * The public no-arg constructor keeps this default of true; only newInstance(false) sets up
     * the embedded mode with a back arrow that finishes the host activity.
     */
    private boolean isStandalone = true;
    private CloudCapacityView cloudCapacityView;
    private TextView recycledNumView, usernameView;
    private ScrollView scrollView;
    private AvatarImageView avatarView;
    private View ratingDividerView, notVipEquityLayout, vipEquityContainer, nextArrow;

    private int counter = 0;

    public SettingFragment() {
    }

    private SettingFragment(boolean isStandalone) {
        this.isStandalone = isStandalone;
    }

    public static SettingFragment newInstance(boolean isStandalone) {
        return new SettingFragment(isStandalone);
    }

    /**
     * The rating row and its divider always change visibility together, so the list never shows a
     * divider without the row.
     */
    @Override
    public void showLoading(boolean active) {
        ratingLayout.setVisibility(active ? View.VISIBLE : View.GONE);
        ratingDividerView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the cloud-capacity row. The null guard lets this run before initViews has bound the
     * row; showRewardDetail calls it for non-VIP users.
     */
    @Override
    public void hideLoading() {
        if (cloudCapacityLayout != null) {
            cloudCapacityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightClick() {
        CaptureActivity.startCaptureInFolderById(getContext(), 6, "0", 2);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setExchangeEnabled(boolean enabled) {
    }

    /**
     * Shows the cloud-capacity row and logs its show event on every call, including each VIP
     * refresh that goes through showRewardDetail.
     */
    @Override
    public void showExchangeSuccess() {
        if (cloudCapacityLayout != null) {
            cloudCapacityLayout.setVisibility(View.VISIBLE);
        }
        Analytics.trackEvent("scannerHD_psc_me_Cloudicon_show", null);
    }

    @Override
    public void showDialog(String code, String msg) {
        if (cloudCapacityView != null) {
            cloudCapacityView.setCloudCapacity(code, msg);
        }
    }

    @Override
    public void showEmptyState() {
        if (uidLayout != null) {
            uidLayout.setVisibility(View.GONE);
        }
    }

    /**
     * getActivity() must be non-null here; the message stays up for 3000 ms.
     */
    @Override
    public void showErrorState() {
        showMessage(getActivity().getResources().getString(R.string.contact_us_fail), 3000);
    }

    /**
     * Forwards the count to the cloud widget's status. It is also reached from the CountHolder
     * event with that holder's count.
     */
    @Override
    public void setCodeLength(int codeLength) {
        if (cloudCapacityView != null) {
            cloudCapacityView.setCloudStatus(codeLength);

        }
    }

    @Override
    public void clearInput() {
        if (uidLayout != null) {
            uidLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String createPageTag() {
        return "me";
    }

    /**
     * The title flags are set before addContentLayout so the page is laid out under a transparent,
     * overlaid title bar; initViews later reads titleOverlay to push the scroll view down.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        fitStatusBar = true;
        setTitleBarBackground(R.color.transparent);
        titleOverlay = true;
        addContentLayout(R.layout.page_setting);
        // initViews must come before bindClickListeners and loadRecycledNum, because both
        // dereference fields that initViews assigns.
        initViews(view);
        // 点击事件绑定
        bindClickListeners();
        // 加载回收站数量
        loadRecycledNum();

        // Registering with this fragment as lifecycle owner ties the callback to the fragment's
        // lifecycle. Because it is enabled, every back press reaches showExitMenu, and the
        // standalone check in onBackPressed is skipped.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitMenu();
            }
        });
    }

    /**
     * 启动presenter，并在后台统计数量后显示在回收站入口
     */
    private void loadRecycledNum() {
        // Starts the presenter first, then counts recycle-bin items off the main thread with
        // Bolts: the Callable runs on the background executor, and the continuation updates the
        // view on the UI thread.
        presenter.start();
        Task.call(new Callable<Long>() {
            @Override
            public Long call() {
                return ProjectDocHandler.getDocumentCount() + ProjectDirHelper.getTotalDirCount();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) {
                // A faulted or cancelled task yields a null result, so a failed count leaves the
                // entry unchanged. For example, 3 documents plus 2 folders shows "5".
                Long count = task.getResult();
                // This path only ever shows the count; it never hides it for 0. Hiding is left to
                // setRecycledNum.
                if (count != null && count > 0 && null != SettingFragment.this.recycledNumView) {
                    SettingFragment.this.recycledNumView.setVisibility(View.VISIBLE);
                    SettingFragment.this.recycledNumView.setText("" + count);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {

        // Each row below forwards to one presenter method, mostly with an analytics event. Which
        // presenter method a row calls is fixed here, so renaming a row means changing only this
        // mapping.
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onShareClick();
                Analytics.trackEvent("scannerHD_psc_me_about_click", null);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().logEvent("cSetFeedback", null);
                presenter.onLoginRequired();
                Analytics.trackEvent("scannerHD_psc_me_Suggest_click", null);
            }
        });

        cloudServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("scannerHD_psc_me_Cloudmanage_click", null);
                // Signed-in users go straight to cloud management; others are sent to login with
                // the arguments 0 and 36.
                if (UserManager.getInstance().isLoggedIn()) {
                    CloudServicesActivity.launch(getActivity(), 6);
                } else {
                    LoginMainActivity.start(getActivity25(), 0, 36);
                }
            }
        });

        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteCodeInput();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDialogDismiss();
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteCodeFailure();
                Analytics.trackEvent("scannerHD_psc_me_Joingroup_click", null);
            }
        });

        followUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowUsActivity.start(getActivity25());
            }
        });

        sdkCooperationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK row is visible only for Simplified Chinese (see initViews), so the badge
                // and its stored flag are cleared only in that locale.
                if (LocaleInfo.isSimplifiedChinese(getContext())) {
                    sdkRedBadge.setVisibility(View.GONE);
                    AppSettings.setShowSdkCooperationRedBadge(false);
                }
                Analytics.trackEvent("scannerHD_psc_me_SDK_click", null);
                presenter.onRefreshClick();
            }
        });

        scanSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored flag is cleared; no badge view for this row is held here, so
                // nothing is hidden on screen.
                AppSettings.setShowScanSettingRedBadge(false);
                presenter.onPause();
                Analytics.trackEvent("scannerHD_psc_me_Scansetting_click", null);
            }
        });

        recycledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden now and the flag is stored, so initViews keeps the badge
                // hidden the next time the page is built.
                recycledRedBadge.setVisibility(View.GONE);
                AppSettings.setShowRecycledRedBadge(false);
                presenter.onConfirmClick();
                Analytics.trackEvent("scannerHD_psc_me_Recyclebin_click", null);
            }
        });

        appLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLockSwitchActivity.launch(getActivity25());
                Analytics.trackEvent("scannerHD_psc_me_Applock_click", null);
            }
        });

        helpDocLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteCodeSuccess();
                Analytics.trackEvent("scannerHD_psc_me_Helpdocument_click", null);
            }
        });

        // The user header and the my-account row both call onVipStateChanged; the header passes
        // true and the account row passes false.
        userInfoLayout.setOnClickListener(v -> presenter.onVipStateChanged(true));

        ocrLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancelClick();
                Analytics.trackEvent("scannerHD_psc_me_languagesetting_click", null);
            }
        });
    }

    /**
     * Returns early when ClickUtils.isClickWithin(200) is true. The same 200 ms guard fronts all
     * five header handlers below and the VIP badge listener.
     */
    private void onMyAccountClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        presenter.onVipStateChanged(false);
    }

    private void onSubscribeClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        presenter.onRetryClick();
        Analytics.trackEvent("scannerHD_psc_me_Subscription_click", null);
    }

    /**
     * Each click builds a new VipManager and refreshes VIP state silently. VipInfoListener then
     * routes the result to the presenter, and it needs this fragment to still be attached.
     */
    private void onVipEquityClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        Analytics.trackEvent("scannerHD_psc_me_VIPprivilege_click", null);
        VipManager vipManager = new VipManager(new VipInfoListener(this));
        vipManager.refreshVipSilently();
    }

    private void onBindPhoneClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        Analytics.trackEvent("scannerHD_psc_me_Bindmobile_click", null);
        presenter.onResume();
    }

    /**
     * onCodeEntered is shared by several entries, and the string tells them apart: "Renewal" here,
     * "Allprivileges" for the non-VIP equity row, and "VIPprivileges" from VipInfoListener.
     */
    private void onRenewVipClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        Analytics.trackEvent("scannerHD_psc_me_Renewal_click", null);
        presenter.onCodeEntered("Renewal");
    }

    /**
     * 初始化一些控件
     *
     * @param view
     */
    private void initViews(View view) {
        // Embedded mode gets a back arrow; standalone mode passes 0 to setLeftIcon.
        if (!isStandalone) {
            setLeftIcon(R.drawable.ic_title_bar_back_dark);
        } else {
            setLeftIcon(0);
        }

        vipBgView = (ImageView) findChildView(R.id.id_view_top_bg);

        scrollView = view.findViewById(R.id.scroll_view);
        nextArrow = findChildView(R.id.ic_next_arrow);
        myAccountLayout = findChildView(R.id.layout_my_account);
        // The header rows and the expiry views are bound here, before the post below, so their
        // listeners are ready when the page first draws.
        myAccountLayout.setOnClickListener(v -> onMyAccountClick(v));

        subscribeLayout = findChildView(R.id.rl_subscribe);
        subscribeLayout.setOnClickListener(v -> onSubscribeClick(v));

        expiredTimeView = view.findViewById(R.id.tv_expired_time);
        vipEquityLayout = view.findViewById(R.id.layout_vip_equity);
        vipEquityLayout.setOnClickListener(v -> onVipEquityClick(v));

        bindPhoneLayout = view.findViewById(R.id.layout_bind_phone);
        bindPhoneLayout.setOnClickListener(v -> onBindPhoneClick(v));

        renewVipView = view.findViewById(R.id.tv_renew_vip);
        // The renew button starts hidden and only setShareEnabled(true) shows it.
        renewVipView.setVisibility(View.GONE);
        renewVipView.setOnClickListener(v -> onRenewVipClick(v));

        // Posting defers the work until the title bar has been laid out, so getHeight() returns
        // its measured height rather than 0. The height is then added to the scroll view's top
        // margin, so the overlaid bar does not cover the content. For example, a margin of 0 and a
        // 56px bar give 56px. The cast requires the scroll view's parent to be a RelativeLayout.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                if (titleOverlay) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin + titleBar.getHeight();
                    scrollView.setLayoutParams(layoutParams);
                }
            }
        });

        notVipEquityLayout = view.findViewById(R.id.ll_not_vip_equity);
        notVipEquityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("scannerHD_psc_me_Allprivilege_click", null);
                presenter.onCodeEntered("Allprivileges");
            }
        });

        vipEquityContainer = view.findViewById(R.id.ll_vip_equity);

        setRightIcon(R.drawable.ic_setting_scan);

        cloudCapacityLayout = view.findViewById(R.id.ll_cloud_capacity);
        cloudCapacityView = view.findViewById(R.id.cloud_capacity);
        cloudCapacityView.setOnCloudViewClickListener(new CloudCapacityView.OnCloudViewClickListener() {
            @Override
            public void onCloudClick(int state, boolean isRetry) {
                // Opens cloud management whatever state or isRetry the widget reports, without the
                // login check the cloud-services row makes.
                CloudServicesActivity.launch(getActivity(), 6);
                Analytics.trackEvent("scannerHD_psc_me_Cloudicon_click", null);
            }
        });

        uidView = view.findViewById(R.id.tv_uid);
        uidLayout = view.findViewById(R.id.ll_uid);

        aboutLayout = view.findViewById(R.id.layout_about);
        feedbackLayout = view.findViewById(R.id.layout_tucao_and_help);
        cloudServicesLayout = view.findViewById(R.id.layout_cloud_services);
        ratingLayout = view.findViewById(R.id.layout_rating);
        versionView = view.findViewById(R.id.tv_setting_version);
        shareLayout = view.findViewById(R.id.layout_share);
        versionRedBadge = view.findViewById(R.id.tv_version_red_badge);
        contactUsLayout = view.findViewById(R.id.layout_contact_us);
        followUsLayout = view.findViewById(R.id.layout_follow_us);
        sdkCooperationLayout = view.findViewById(R.id.layout_sdk_cooperation);
        sdkRedBadge = view.findViewById(R.id.tv_sdk_red_badge);
        scanSettingLayout = view.findViewById(R.id.layout_scan_setting);
        recycledLayout = view.findViewById(R.id.layout_recycled);
        recycledRedBadge = view.findViewById(R.id.tv_recycled_red_badge);
        recycledNumView = view.findViewById(R.id.tv_recycled_num);
        appLockLayout = view.findViewById(R.id.layout_app_lock);
        helpDocLayout = view.findViewById(R.id.layout_help_doc);
        ratingDividerView = view.findViewById(R.id.id_view_rating_divider);

        userInfoLayout = view.findViewById(R.id.id_ll_user_info);
        avatarView = view.findViewById(R.id.iv_avatar);
        usernameView = view.findViewById(R.id.id_tv_username);
        userVipStatusView = view.findViewById(R.id.id_iv_user_vip_status);

        ocrLanguageLayout = view.findViewById(R.id.layout_ocr_language);

        // The SDK cooperation row exists only for Simplified Chinese; elsewhere it is gone, and
        // its badge is never evaluated.
        if (LocaleInfo.isSimplifiedChinese(getContext())) {
            sdkCooperationLayout.setVisibility(View.VISIBLE);
            sdkRedBadge.setVisibility(AppSettings.isShowSdkCooperationRedBadge() ? View.VISIBLE : View.GONE);
        } else {
            sdkCooperationLayout.setVisibility(View.GONE);
        }

        // The badge reflects the stored flag that the recycle-bin click clears.
        recycledRedBadge.setVisibility(AppSettings.isShowRecycledRedBadge() ? View.VISIBLE : View.GONE);

    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the version row does not shift when
     * the badge toggles.
     */
    @Override
    public void setCodeVisible(boolean visible) {
        versionRedBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Logs an app-close event tagged "kill" with this page's tag "me".
     */
    @Override
    protected void beforeExit() {
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", "kill");
        map.put("view", createPageTag());
        AnalysisManager.eventActionWithMap("appClose", map);
    }

    protected BannerAdLoader bannerAdLoader;
    /**
     * These once-per-instance flags make each show event fire only the first time showUserInfo
     * sees that VIP state, however many times the presenter refreshes.
     */
    boolean blackVipShown = false;
    boolean allPrivilegeShown = false;

    /**
     * 修改头像下面的VIP显示
     */
    @Override
    public void updateVipState(boolean isShow, boolean showIdentity, int identityType) {
        // When showIdentity is false, the badge is hidden and identityType and isShow are ignored.
        if (showIdentity) {
            userVipStatusView.setVisibility(View.VISIBLE);
            // identityType 1 shows the education icon and leaves whatever click listener the badge
            // already had.
            if (identityType == 1) {
                userVipStatusView.setImageResource(R.drawable.ic_setting_identity_edu);
            } else {
                // imv always ends up as the badge view; only the listener differs between the two
                // branches.
                View.OnClickListener listener = null;
                View imv = null;
                // For a VIP, a null listener removes any earlier tap-to-buy handler. A non-VIP
                // gets a listener that opens the purchase page with source "vipInfo"/"set", behind
                // the same 200 ms guard.
                if (isShow) {
                    userVipStatusView.setImageResource(R.drawable.ic_vip_homepage);
                    imv = userVipStatusView;
                } else {
                    userVipStatusView.setImageResource(R.drawable.ic_vip_homepage_nor);
                    imv = userVipStatusView;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isClickWithin(200)) {
                                return;
                            }
                            VipManager.openBuyVelreRix(requireActivity(), 6, "vipInfo", "set", true);
                            Analytics.trackEvent("scannerHD_psc_me_vipicon_click", null);
                        }
                    };
                }
                imv.setOnClickListener(listener);

            }
        } else {
            userVipStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the banner loader once, on first use, and reuses it. It is destroyed in onDestroy
     * and when the ad's close button is used.
     */
    protected BannerAdLoader getBannerAdLoader() {
        if (bannerAdLoader == null) {
            bannerAdLoader = AdManager.createAdsView(getActivity());
        }
        return bannerAdLoader;
    }

    @Override
    public Activity getActivity25() {
        return getActivity();
    }

    @Override
    public void showRewardDetail(String userName,
                                 String avatarUrl, boolean vip, String uid) {
        // An empty name becomes a single space, so the width measured below is one space's width
        // rather than 0.
        if (TextUtils.isEmpty(userName)) {
            userName = " ";
        }

        // VIP users get the UID row hidden and the cloud-capacity row shown; non-VIP users get the
        // reverse. These view callbacks double as the visibility switches.
        if (vip) {
            showEmptyState();
            showExchangeSuccess();
        } else {
            clearInput();
            hideLoading();
        }

        // The arrow that hints at more to open is shown only to non-VIP users.
        nextArrow.setVisibility(vip ? View.GONE : View.VISIBLE);

        float maxWidth;
        // The name view is sized to its text, capped at dimen_400_dip. For example, text measuring
        // 520px against a 400px cap is set to 400px wide.
        float textWidth = usernameView.getPaint().measureText(userName);
        Resources resource = this.getActivity().getResources();
        maxWidth = resource.getDimension(R.dimen.dimen_400_dip);
        if (textWidth > maxWidth) {
            textWidth = maxWidth;
        }
        ViewGroup.LayoutParams layoutParams = usernameView.getLayoutParams();
        layoutParams.width = (int) textWidth;
        usernameView.setLayoutParams(layoutParams);
        usernameView.setText(userName);

        // An empty uid leaves the previous UID text in place.
        if (!TextUtils.isEmpty(uid)) {
            uidView.setText(getString(R.string.scanner_uid_format, uid));
        }

        // Loads the avatar at the view's current size, with the personal-cloud icon as the
        // placeholder.
        ImageLoader.loadPlaceholder(avatarView, avatarUrl, avatarView.getWidth(), avatarView.getHeight(), getActivity().getResources().getDrawable(R.drawable.icon_avatar_cloud_personal));
    }

    /**
     * The bind-phone row's visibility follows the refreshing flag.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        bindPhoneLayout.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUserInfo(boolean isVip, boolean expireTips, boolean isOriginal,
                             String uid, int cloudStatus, long originalExpiredTime, int days, String originalTips) {
        // The non-VIP privileges row and the VIP privileges container are mutually exclusive.
        notVipEquityLayout.setVisibility(isVip ? View.GONE : View.VISIBLE);

        // Only the branch for the current state can fire; each event is logged once per fragment
        // instance.
        if (!isVip && !allPrivilegeShown) {
            allPrivilegeShown = true;
            Analytics.trackEvent("scannerHD_psc_me_Allprivilege_show", null);
        } else if (isVip && !blackVipShown) {
            blackVipShown = true;
            Analytics.trackEvent("scannerHD_psc_me_blackVIP_show", null);
            Analytics.trackEvent("scannerHD_psc_me_Renewal_show", null);
        }

        vipEquityContainer.setVisibility(isVip ? View.VISIBLE : View.GONE);
        // With expireTips, the expiry line is replaced entirely by originalTips.
        if (expireTips) {
            expiredTimeView.setText(originalTips);
        } else {
            // originalExpiredTime is in seconds, so it is multiplied by 1000 before formatting as
            // yyyy-MM-dd. With days 10, the tips are appended after the date; with days 30, only
            // the date is shown.
            String expired = getResources()
                    .getString(R.string.str_vip_valid_time_to, DateUtil.formatTimestamp("yyyy-MM-dd", originalExpiredTime * 1000));
            // 到期时间剩余小于等于15天，显示“到期时间”提示
            if (days <= 15) {
                expired = expired + " " + originalTips;
            }
            expiredTimeView.setText(expired);
        }

        // The header background switches between the VIP and normal images on each call.
        vipBgView.setImageDrawable(isVip ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_setting_bg_vip, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_setting_bg_normal, null));

    }

    /**
     * Package-private so VipInfoListener can call the presenter directly; it is null until
     * attachPresenter runs.
     */
    InviteCodePresenter presenter;

    @Override
    public void attachPresenter(InviteCodePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Embedded mode treats the left icon as back; standalone mode defers to the base class's
     * onLeftRightClick.
     */
    @Override
    protected void onLeftClick() {
        if (!isStandalone) {
            onBackPressed();
        } else {
            super.onLeftRightClick();
        }
    }

    /**
     * Returns true only when embedded and the host activity was finished; otherwise it returns
     * false so the back press is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (!isStandalone) {
            Activity hostActivity = getActivity();
            if (hostActivity != null) {
                hostActivity.finish();
                return true;
            }
        }
        return false;
    }

    /**
     * 0 hides the count. A positive number shows it with that text. A negative number makes the
     * view visible but keeps its old text.
     */
    void setRecycledNum(int num) {
        if (null != recycledNumView) {
            recycledNumView.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
            if (num > 0) {
                recycledNumView.setText("" + num);
            }
        }
    }

    @Override
    public void setShareEnabled(boolean enable) {
        if (null != renewVipView) {
            renewVipView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * A refresh event restarts the presenter the same way onResume does.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void setButtonsVisible(boolean buy, boolean restore) {
    }

    /**
     * A null activity means the fragment is detached, so no dialog is built. The two items call
     * onExchangeClick and onNetworkError on the presenter, each checking that it is still set.
     */
    @Override
    public void showToast() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        String share2Friend = context.getString(R.string.share_app_to_friend);
        String copyClipboard = context.getString(R.string.share_app_to_copy_board);
        ActionSheetDialog dialog = new ActionSheetDialog(context)
                .build()
                .setCancelable(true)
                .setCancelOnOutsideTouch(true);
        dialog.addItem(share2Friend, ActionSheetDialog.SheetItemColor.BLACK,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                Logger.debug("onClick share to friend");
                                if (SettingFragment.this.presenter != null) {
                                    SettingFragment.this.presenter.onExchangeClick();
                                }
                            }
                        })
                .addItem(copyClipboard, ActionSheetDialog.SheetItemColor.BLACK,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                if (SettingFragment.this.presenter != null) {
                                    SettingFragment.this.presenter.onNetworkError();
                                }
                            }
                        })
                .show();
    }

    @Override
    public void showCode(String code) {
        this.versionView.setText(code);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // false hides the ad layout. true returns early if the layout is already visible, so an ad
        // is not loaded twice, and otherwise binds the ad views and loads a banner.
        if (!active) {
            if (bottomAdLayout != null) {
                bottomAdLayout.setVisibility(View.GONE);
            }
            return;
        }
        // 有广告了
        if (bottomAdLayout != null && bottomAdLayout.getVisibility() == View.VISIBLE) {
            Logger.debug("initAd:main ad in show already!");
            return;
        }
        // The ad views are looked up on each load attempt, not in initViews, so they are null
        // until the first true call.
        bottomAdLayout = (RelativeLayout) findChildView(R.id.bottom_ad_layout);
        adContainer = (FrameLayout) findChildView(R.id.ad_container);
        closeAdView = (AdImageView) (findChildView(R.id.iv_close_ad));
        closeAdView.setVisibility(View.GONE); // 隐藏X按钮
        loadAd(this.getBannerAdLoader());
        // Closing destroys the loader and hides the layout; the bannerAdLoader field itself is
        // kept.
        closeAdView.setOnClickListener(new AdImageView.OnCloseListener() {// X点击事件
            @Override
            public void onClose() {
                if (bannerAdLoader != null) {
                    bannerAdLoader.destroy();
                }
                if (bottomAdLayout != null) {
                    bottomAdLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests one ad into adContainer, which the caller must have bound first. The listener
     * overrides no callbacks, so results are not reported back.
     */
    private void loadAd(BannerAdLoader bannerAdLoader) {
        Logger.debug("loadAd");
        if (bannerAdLoader == null) {
            Logger.error("loadAd bannerAdLoader is null>error!");
            return;
        }
        bannerAdLoader.load(1, adContainer, new AdLoadListener() {
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The new instance is not stored here; presenter is assigned only through attachPresenter.
        if (presenter == null) {
            new SettingPresenterImpl(this);
        }
    }

    /**
     * The ad loader is destroyed before the presenter, and both are null-checked because either
     * may never have been created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
        }

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * When a hidden fragment is shown again, the lifecycle does not call onResume, so it is called
     * here to re-log the page view and restart the presenter.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    /**
     * A user event calls the presenter's onCopyClick.
     */
    @Subscribe
    public void onEventMainThread(UserEvent event) {
        if (presenter != null) {
            presenter.onCopyClick();
        }
    }

    /**
     * @param holder 对云空间进行操作
     */

    @Subscribe
    public void onEventMainThread(FlagHolder holder) {
        // The end of a sync is marked on the cloud widget only when both the widget and the event
        // are present.
        if (cloudCapacityView != null && holder != null) {
            cloudCapacityView.setSyncEnd();
        }
    }

    /**
     * Marks the start of a sync on the cloud widget, if it is bound.
     */
    @Subscribe
    public void onEventMainThread(SyncStarted event) {
        if (cloudCapacityView != null) {
            cloudCapacityView.setSyncStart();
        }
    }

    /**
     * A null holder is ignored; otherwise its count goes to the cloud widget's status.
     */
    @Subscribe
    public void onEventMainThread(CountHolder round) {
        if (round == null) {
            return;
        }
        setCodeLength(round.getCount());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page tagging and view tracking happen only while visible, so a resume behind another
        // fragment is not counted as a view.
        if (!isHidden()) {
            setPageTag(createPageTag());
            AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("me"));
            Analytics.trackEvent("scannerHD_psc_me", null);
        }

        // The presenter restarts on every resume, hidden or not.
        if (presenter != null)
            presenter.onStart();
    }

    /**
     * Sets the UID text only when the view exists and the code is non-empty; otherwise the old
     * text stays.
     */
    @Override
    public void showUid(String code) {

        if (uidView != null) {
            if (!TextUtils.isEmpty(code)) {
                uidView.setText(getString(R.string.scanner_uid_format, code));
            }
        }
    }

}
