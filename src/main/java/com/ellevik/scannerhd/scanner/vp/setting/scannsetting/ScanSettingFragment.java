/*
 * Shows the scan settings page, with rows for filter, resolution, voice, page size and OCR
 * language, and switches for auto crop, crop after capture and AI filter. Switch toggles write
 * straight to AppSettings. The filter, voice and language rows and resolution changes go through
 * the presenter, which sends labels back through the show* view methods. The resolution dialog is
 * built from a JSON list of 4:3 camera points stored in AppSettings, and its ultra-HD choice
 * depends on a VIP check. When a non-VIP user picks ultra-HD, a purchase flow opens, and a waiting
 * flag makes the next RefreshEvent re-check VIP and apply that choice.
 */
package com.ellevik.scannerhd.scanner.vp.setting.scannsetting;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.pagesize.DefaultPageSizeActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.scanner.ScannerConstants;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import app.settings.ScanSettingsPresenter;
import app.settings.ScanSettingsView;
import app.settings2.AppSettings;
import app.file.CollectionUtils;
import app.file.PermissionUtils;
import app.gson.GsonUtils;
import app.state.RefreshEvent;
import analytics.storage.Analytics;
import analytics.labels.AnalysisManager;
import sysconfig.SystemConfigManager;
import mvp.Presenter;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ScanSettingFragment extends BaseFragment<ScanSettingsPresenter> implements ScanSettingsView {
    /**
     * Set only by attachPresenter. getPresenter, startPresenter and every listener use it, so it
     * must be attached before initContent starts the presenter.
     */
    ScanSettingsPresenter presenter;
    private RelativeLayout defaultFilterLayout;
    private RelativeLayout scanQualityLayout;
    private RelativeLayout scanVoiceLayout;
    private RelativeLayout defaultPageSizeLayout;
    private SwitchView defaultPageSwitch;
    private SwitchView autoCropSwitch;
    private SwitchView defaultGotoCropSwitch;
    private SwitchView aiFilterSwitch;
    private View autoCropBadge;
    private View defaultGotoCropView;
    /**
     * Set when a non-VIP user taps ultra-HD and the purchase flow opens. The first RefreshEvent
     * after that clears it, so each such tap leads to at most one VIP re-check.
     */
    private boolean waitingForVip;
    private TextView filterTypeText;
    private TextView qualityTypeText;
    private RelativeLayout ocrLanguageLayout;
    private TextView scanVoiceText;
    private TextView defaultPageSizeText;
    private RelativeLayout aiFilterLayout;


    @Override
    protected Presenter getPresenter() {
        return presenter;
    }



    @Override
    public void attachPresenter(ScanSettingsPresenter p) {
        this.presenter = p;
    }

    @Override
    public void initContent(View contentLayout, Bundle savedState) {
        addContentLayout(R.layout.page_scan_setting);
        // Views are looked up before listeners are bound. The presenter starts last so its show*
        // callbacks find the text views already assigned.
        initViews(contentLayout);
        bindListeners();
        startPresenter();
    }

    private void startPresenter() {
        presenter.start();
    }

    private void bindListeners() {
        // Opening the OCR language setting is left to the presenter, and the analytics event is
        // sent afterwards with no extra properties.
        ocrLanguageLayout.setOnClickListener(v -> {
            presenter.openOcrLanguageSetting();
            Analytics.trackEvent("scannerHD_psc_me_languagesetting_click",null);
        });
        // This switch feeds presenter.setVoiceFeedback. It logs a setLaunch event with type cap
        // when opened and list when closed, and showVoiceSwitch writes the presenter's value back
        // to it.
        defaultPageSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpen(View v) {
                HashMap<String, Object> logMap = new HashMap<>(4);
                logMap.put("type", "cap");
                AnalysisManager.eventActionWithMap("setLaunch", logMap);
                presenter.setVoiceFeedback(true);
                defaultPageSwitch.setOpened(true);
            }

            @Override
            public void onClose(View v) {
                HashMap<String, Object> logMap = new HashMap<>(4);
                logMap.put("type", "list");
                AnalysisManager.eventActionWithMap("setLaunch", logMap);
                presenter.setVoiceFeedback(false);
                defaultPageSwitch.setOpened(false);
            }
        });
        // Both directions store the new value and hide the red badge, so any toggle dismisses the
        // badge. onDestroy then clears the stored badge flag.
        autoCropSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpen(View v) {
                AppSettings.setAutoCrop(true);
                autoCropSwitch.setOpened(true);
                if(autoCropBadge != null)
                    autoCropBadge.setVisibility(View.GONE);
            }

            @Override
            public void onClose(View v) {
                AppSettings.setAutoCrop(false);
                autoCropSwitch.setOpened(false);

                if(autoCropBadge != null)
                    autoCropBadge.setVisibility(View.GONE);

            }
        });
        // Stores whether the AI filter is used by default and logs the new state as the string
        // true or false. The row holding this switch is hidden in initViews.
        aiFilterSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpen(View v) {
                AppSettings.setDefaultUseAiFilter(true);
                aiFilterSwitch.setOpened(true);
                HashMap<String, Object> logMap = new HashMap<>(1);
                logMap.put("status", "true");
                Analytics.trackEvent("scannerHD_psc_scanPage_AIFilter_click", logMap);
            }

            @Override
            public void onClose(View v) {
                AppSettings.setDefaultUseAiFilter(false);
                aiFilterSwitch.setOpened(false);
                HashMap<String, Object> logMap = new HashMap<>(1);
                logMap.put("status", "false");
                Analytics.trackEvent("scannerHD_psc_scanPage_AIFilter_click", logMap);
            }
        });
        // Stores whether capture goes straight to cropping. As with auto crop, toggling either way
        // hides its badge view.
        defaultGotoCropSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpen(View v) {
                AppSettings.setDefaultGotoCropAfterCapture(true);
                defaultGotoCropSwitch.setOpened(true);
                if(defaultGotoCropView != null)
                    defaultGotoCropView.setVisibility(View.GONE);
            }

            @Override
            public void onClose(View v) {
                AppSettings.setDefaultGotoCropAfterCapture(false);
                defaultGotoCropSwitch.setOpened(false);
                if(defaultGotoCropView != null)
                    defaultGotoCropView.setVisibility(View.GONE);
            }
        });
        // Each tap refreshes VIP state silently and then opens the resolution dialog. A failed
        // refresh counts as non-VIP, so the ultra-HD entry leads to purchase instead of being
        // applied.
        scanQualityLayout.setOnClickListener(v -> new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoadFailed() {
                showResolutionDialog(false);
            }

            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                showResolutionDialog(vipInfo.isUserVip());
            }
        }).refreshVipSilently());
        defaultFilterLayout.setOnClickListener(v -> presenter.openFilterSetting());
        scanVoiceLayout.setOnClickListener(v -> presenter.openVoiceSetting());
        // Page size is chosen in a separate activity rather than through the presenter. The label
        // on this row is set only through showDefaultQuality.
        defaultPageSizeLayout.setOnClickListener(v -> {
            DefaultPageSizeActivity.launch(getActivity());
        });
    }


    private void initViews(View contentLayout) {
        setMidText(R.string.setting_scan_setting);
        defaultFilterLayout = contentLayout.findViewById(R.id.layout_default_filter);
        scanQualityLayout = contentLayout.findViewById(R.id.layout_scan_quality);
        ocrLanguageLayout = contentLayout.findViewById(R.id.layout_ocr_language);
        // The resolution row is shown only when a 4:3 point list is stored and camera permission
        // is granted, because showResolutionDialog builds its entries from that list.
        boolean is4To3PointListEmpty = TextUtils.isEmpty(AppSettings.getSupport4To3PointList());
        if (is4To3PointListEmpty || !PermissionUtils.hasPermissions(BaseApplication.getInstance(), new String[]{Manifest.permission.CAMERA})) {
            scanQualityLayout.setVisibility(View.GONE);
        } else {
            scanQualityLayout.setVisibility(View.VISIBLE);
        }
        scanVoiceLayout = contentLayout.findViewById(R.id.layout_scan_voice);
        defaultPageSizeLayout = contentLayout.findViewById(R.id.layout_default_page_size);
        defaultPageSwitch = contentLayout.findViewById(R.id.switch_default_page);
        autoCropSwitch = contentLayout.findViewById(R.id.switch_auto_crop);
        defaultGotoCropSwitch = contentLayout.findViewById(R.id.switch_default_goto_crop);
        aiFilterSwitch = contentLayout.findViewById(R.id.switch_use_ai_filter);
        aiFilterLayout = contentLayout.findViewById(R.id.layout_use_ai_filter);
        SystemConfigManager.isLegacyFeatureEnabled();
        // The AI filter row is hidden whatever the settings say, though its switch still receives
        // its stored state below.
        aiFilterLayout.setVisibility(View.GONE);
        autoCropBadge = contentLayout.findViewById(R.id.tv_auto_crop_red_badge);
        defaultGotoCropView = contentLayout.findViewById(R.id.tv_default_goto_crop);
        filterTypeText = contentLayout.findViewById(R.id.id_tv_filter_type);
        qualityTypeText = contentLayout.findViewById(R.id.id_tv_quality_type);
        scanVoiceText = contentLayout.findViewById(R.id.switch_scan_voice_tv);
        defaultPageSizeText = contentLayout.findViewById(R.id.tv_default_page_size_value);
        // Switches and badges start from stored settings. The badge flags are reset to false in
        // onDestroy, so each badge shows only until this page has been destroyed once.
        autoCropSwitch.setOpened(AppSettings.isAutoCrop());
        defaultGotoCropSwitch.setOpened(AppSettings.isDefaultGotoCropAfterCapture());
        aiFilterSwitch.setOpened(AppSettings.isDefaultUseAiFilter());
        autoCropBadge.setVisibility(AppSettings.isShowAutoCropRedBadge() ? View.VISIBLE : View.GONE);
        defaultGotoCropView.setVisibility(AppSettings.isShowDefaultGotoCropRedBadge() ? View.VISIBLE : View.GONE);
    }

    public static ScanSettingFragment newInstance() {
        return new ScanSettingFragment();
    }

    /**
     * Builds an action sheet with one item per quality level from the stored 4:3 point list. The
     * stored quality type is drawn red and marked selected, and isVip affects only the ultra-HD
     * item.
     */
    public void showResolutionDialog(final boolean isVip) {
        // Nothing is shown once the fragment has no host activity.
        if (getHostActivity() == null) {
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getHostActivity())
                .builder()
                .setTitle(getResources().getString(R.string.str_scan_resolution))
                .setItemLayoutMode(2)
                .setCancelable(true)
                .setCancelOnOutsideTouch(true);
        int selected = AppSettings.getScanQualityType();
        String point4To3List = AppSettings.getSupport4To3PointList();
        // The stored string is parsed as JSON into Point objects, and the method returns without
        // showing anything if CollectionUtils reports the list as empty.
        List<Point> defaultTmpPoints = GsonUtils.getOrdinaryGson().fromJson(point4To3List, new TypeToken<List<Point>>() {
        }.getType());
        if(!CollectionUtils.isNotEmpty(defaultTmpPoints))
            return;
        int size = CollectionUtils.size(defaultTmpPoints);
        String uhdMeasure = null;
        String hdMeasure = null;
        String largeMeasure = null;
        String lowMeasure = null;
        // Labels are taken in list order as width*height. With four points such as (4000,3000),
        // (3264,2448), (2592,1944) and (640,480), ultra-HD gets 4000*3000 and low gets 640*480.
        // Three points drop ultra-HD, and any other count labels only low, from the first point.
        if(size == 4){
            uhdMeasure = defaultTmpPoints.get(0).x + "*" + defaultTmpPoints.get(0).y;
            hdMeasure = defaultTmpPoints.get(1).x + "*" + defaultTmpPoints.get(1).y;
            largeMeasure = defaultTmpPoints.get(2).x + "*" + defaultTmpPoints.get(2).y;
            lowMeasure = defaultTmpPoints.get(3).x + "*" + defaultTmpPoints.get(3).y;
        }else if(size == 3){
            hdMeasure = defaultTmpPoints.get(0).x + "*" + defaultTmpPoints.get(0).y;
            largeMeasure = defaultTmpPoints.get(1).x + "*" + defaultTmpPoints.get(1).y;
            lowMeasure = defaultTmpPoints.get(2).x + "*" + defaultTmpPoints.get(2).y;
        }else{
            lowMeasure = defaultTmpPoints.get(0).x + "*" + defaultTmpPoints.get(0).y;
        }

        // Quality types: 1 = UHD, 2 = HD, 3 = large, 4 = low
        if(size == 4)
            dialog.addDetailedItem(getHostActivity().getResources().getString(R.string.str_uhd), uhdMeasure,
                    selected == 1 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                    selected == 1, -1, -1, !isVip, which -> {
                // Only VIP users get ultra-HD applied at once. Others set waitingForVip and go to
                // purchase, and onEventMainThread stores type 1 if a later check finds the user is
                // VIP.
                if (isVip) {
                    AppSettings.setScanQualityType(1);
                    presenter.updateResolution();
                } else {
                    waitingForVip = true;
                    VipManager.openBuyVelreRix(getHostActivity(), 6, "hd", "hd", true);
                }
            });
        // HD and large items appear only for three or four points. With one, two or more than four
        // points, the dialog offers just the low item.
        if(size == 3 || size == 4) {
            dialog.addDetailedItem(getHostActivity().getResources().getString(R.string.str_hd),  hdMeasure,
                    selected == 2 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                    selected == 2, -1, -1, false, which -> {
                AppSettings.setScanQualityType(2);
                presenter.updateResolution();
            });

            dialog.addDetailedItem(getHostActivity().getResources().getString(R.string.str_large), largeMeasure,
                    selected == 3 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                    selected == 3, -1, -1, false, which -> {
                AppSettings.setScanQualityType(3);
                presenter.updateResolution();
            });
        }
        // The low item is added on every path past the empty-list check, so the dialog never opens
        // without entries.
        dialog.addDetailedItem(getHostActivity().getResources().getString(R.string.str_low_quality), lowMeasure,
                selected == 4 ? ActionSheetDialog.SheetItemColor.Red : ActionSheetDialog.SheetItemColor.BLACK,
                selected == 4, -1, -1, false, which -> {
            AppSettings.setScanQualityType(4);
            presenter.updateResolution();
        });
        dialog.show();
    }

    @Override
    public void showQuality(int strId) {
        qualityTypeText.setText(strId);
    }

    @Override
    public void showVoiceSwitch(boolean checked) {
        defaultPageSwitch.setOpened(checked);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLanguage(int strId) {
        filterTypeText.setText(strId);
    }

    @Override
    public void showDefaultQuality(int sizeType) {
        // 根据 ID 返回string
        int stringId = -1;
        // The page-size type is matched against the first ScannerConstants.pdfPageSizes entry with
        // that type. The -1 sentinel means no match, and in that case the label keeps its previous
        // text.
        for (PageEntry entry : ScannerConstants.pdfPageSizes) {
            if (sizeType == entry.getType()) {
                stringId = entry.getNameResId();
                break;
            }
        }
        if (stringId != -1) {
            defaultPageSizeText.setText(stringId);
        }
    }

    /**
     * Called through EventBus for each RefreshEvent, but it acts only after a non-VIP ultra-HD
     * tap. It then re-checks VIP, applies ultra-HD only if the user is now VIP, and ignores load
     * failures.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent refreshEvent) {
        if (waitingForVip) {
            // Cleared before the check starts, so later refresh events do not repeat it.
            waitingForVip = false;
            new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoadFailed() {
                }

                @Override
                public void onVipLoaded(UserVipInfo vipInfo) {
                    if (vipInfo.isUserVip()) {
                        AppSettings.setScanQualityType(1);
                        presenter.updateResolution();
                    }
                }
            }).refreshVipSilently();
        }
    }

    @Override
    public void showVoiceMode(int resId) {
        scanVoiceText.setText(resId);
    }

    @Override
    protected void onLeftClick() {
        // Closing the host activity also runs ScanSettingActivity's slide-out exit animation.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // The badges count as seen once this page has been shown, so initViews hides them on later
        // visits.
        AppSettings.setShowAutoCropRedBadge(false);
        AppSettings.setShowDefaultGotoCropRedBadge(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The voice setting is re-read on every resume, so the voice label picks up changes made
        // while another screen was in front.
        presenter.refreshVoiceSetting();
    }
}
