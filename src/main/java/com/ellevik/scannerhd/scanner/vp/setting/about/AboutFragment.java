/*
 * Shows the about page and forwards taps to a SettingActions presenter. initContent inflates
 * page_about, looks up the rows, hides rows by locale, registers this fragment as click listener
 * and starts the presenter, in that order. The presenter reaches back through setVersionText,
 * setAutoUpdate and getActivity26, and onResume asks it to toggleAutoUpdate each time the page
 * returns. Most row taps are dropped when ClickUtils reports a fast repeat, and the rest are
 * mapped by view id to one presenter action.
 */
package com.ellevik.scannerhd.scanner.vp.setting.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import app.file.ClickUtils;
import app.file.LocaleInfo;

import mvp.Presenter;

import setting.SettingActions;
import setting.SettingView;

public class AboutFragment extends BaseFragment<SettingActions> implements SettingView {
    private RelativeLayout layoutVersion;
    private RelativeLayout layoutPrivacy;
    private RelativeLayout layoutUserAgreement;
    private RelativeLayout layoutMinorProtection;
    private RelativeLayout layoutPersonalInfo;
    private RelativeLayout layoutSdkInfo;

    private TextView versionText;
    private TextView recordNumberText;
    private TextView versionBadge;

    /**
     * Set only by attachPresenter; startPresenter and onClick use it without a null check, so it
     * must be attached before initContent runs.
     */
    private SettingActions presenter;
    private TextView appNameText;

    private RelativeLayout layoutPrivacySetting;

    private void startPresenter() {
        presenter.start();
    }

    /**
     * Every view passed here must already be found by initViews, otherwise setOnClickListener hits
     * null; the fragment itself handles all of them in onClick.
     */
    private void bindListeners() {
        layoutVersion.setOnClickListener(this);
        layoutPrivacy.setOnClickListener(this);
        layoutUserAgreement.setOnClickListener(this);
        appNameText.setOnClickListener(this);
        layoutMinorProtection.setOnClickListener(this);
        layoutPersonalInfo.setOnClickListener(this);
        layoutSdkInfo.setOnClickListener(this);
        layoutPrivacySetting.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        setMidText(R.string.setting_about);

        layoutVersion = (RelativeLayout) contentView.findViewById(R.id.layout_version);
        layoutUserAgreement = (RelativeLayout) contentView.findViewById(R.id.layout_term_of_use);
        layoutPrivacy = (RelativeLayout) contentView.findViewById(R.id.layout_privacy);
        LinearLayout llContainer = (LinearLayout) contentView.findViewById(R.id.ll_container);
        layoutMinorProtection = (RelativeLayout) contentView.findViewById(R.id.layout_minor_protection);
        layoutPersonalInfo = (RelativeLayout) contentView.findViewById(R.id.layout_personal_info);
        layoutSdkInfo = (RelativeLayout) contentView.findViewById(R.id.layout_sdk_info);

        recordNumberText = (TextView) contentView.findViewById(R.id.tv_bei_an);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        // The record number line is hidden outside China but still keeps the click listener set
        // below.
        if (!LocaleInfo.isInChina(getContext())) {
            recordNumberText.setVisibility(View.GONE);
        }
        versionBadge = (TextView) contentView.findViewById(R.id.tv_version_red_badge);
        appNameText = (TextView) contentView.findViewById(R.id.id_about_app_name);
        layoutPrivacySetting = (RelativeLayout) contentView.findViewById(R.id.layout_privacy_setting);

        // The container is shown only when isSimplifiedChinese holds and the privacy setting row
        // below only when isChineseLanguage holds; each is GONE otherwise.
        llContainer.setVisibility(
                LocaleInfo.isSimplifiedChinese(getActivity()) ? View.VISIBLE : View.GONE
        );

        layoutPrivacySetting.setVisibility(
                LocaleInfo.isChineseLanguage(getActivity()) ? View.VISIBLE : View.GONE
        );

        recordNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isClickWithin(200) reports true the click is dropped before any browser
                // page opens.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                BrowserActivity.launch(getActivity(), null, "https://beian.miit.gov.cn/");
            }
        });
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(SettingActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View await, Bundle savedInstanceState) {
        // The layout is added before initViews searches the passed view, and bindListeners and
        // startPresenter rely on those lookups, so this order must hold.
        addContentLayout(R.layout.page_about);
        initViews(await);
        bindListeners();
        startPresenter();
    }

    @Override
    public void setAutoUpdate(boolean isAutoUpdate) {
        // INVISIBLE, unlike GONE, keeps the badge's space in the layout, so the version row does
        // not shift when the badge toggles.
        if (isAutoUpdate) {
            versionBadge.setVisibility(View.VISIBLE);
        } else {
            versionBadge.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public Activity getActivity26() {
        return getActivity();
    }

    @Override
    public void setVersionText(String versionName) {
        versionText.setText(versionName);
    }

    @Override
    protected void onLeftClick() {
        // Finishes the host activity; under AboutActivity this also plays its exit animation.
        getActivity26().finish();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; then the view id selects one presenter action.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_version) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.checkUpdate();
        } else if (id == R.id.layout_privacy) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.openThirdPartyList();
        } else if (id == R.id.layout_term_of_use) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.openPolicy();
        } else if (id == R.id.id_about_app_name) {
            presenter.clickVersion();
        } else if (id == R.id.layout_minor_protection) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.openHelp();
        } else if (id == R.id.layout_personal_info) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.openLicense();
        } else if (id == R.id.layout_sdk_info) {
            if (ClickUtils.isViewFastClick(v)) {
                return;
            }
            presenter.openAgreement();
        } else if (id == R.id.layout_privacy_setting) {
            presenter.openPrivacySetting();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter may still be unset here, so the null check avoids a crash;
        // toggleAutoUpdate runs on every resume, not only the first.
        if (presenter != null) {
            presenter.toggleAutoUpdate();
        }
    }
}
