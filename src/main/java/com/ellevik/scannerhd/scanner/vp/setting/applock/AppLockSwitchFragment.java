/*
 * Shows the app lock switch and the fingerprint switch and keeps them in step with an
 * AppLockPresenter. The presenter is started on every onResume and reports back through
 * setHasPassword, setCheckResult and setLockEnabled. Tapping the app lock switch opens the
 * set-password or cancel-password screen, and the PasswordSetEvent and PasswordClearedEvent
 * handlers then set the switch and rerun startCheck. The fingerprint switch flips itself and saves
 * the choice in AppSettings directly.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.cancelpassword.CancelPasswordActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.setpassword.SetPasswordActivity;

import app.settings2.AppSettings;

import app.lock.AppLockPresenter;
import app.lock.AppLockView;

import events.PasswordClearedEvent;
import events.PasswordSetEvent;

import logging.Logger;

import mvp.Presenter;

import org.greenrobot.eventbus.Subscribe;

public class AppLockSwitchFragment extends BaseFragment<AppLockPresenter> implements AppLockView {
    private SwitchView appLockSwitch;
    private RelativeLayout layoutFingerprint;
    private SwitchView fingerprintSwitch;

    private AppLockPresenter presenter;

    private void startPresenter() {
        presenter.start();
    }

    private void initViews() {
        setMidText(R.string.app_lock);
        addContentLayout(R.layout.page_lock_switch);

        appLockSwitch = (SwitchView) findChildView(R.id.switch_use_app_lock);
        layoutFingerprint = (RelativeLayout) findChildView(R.id.layout_use_fingerprint);
        fingerprintSwitch = (SwitchView) findChildView(R.id.switch_use_fingerprint);

        // onOpenClick starts the cancel-password screen after a 10 ms post and shows the switch
        // off right away; onCloseClick only starts the set-password screen and leaves the switch
        // as is until PasswordSetEvent arrives.
        appLockSwitch.setViewClickListener(new SwitchView.OnViewClickListener() {
            @Override
            public void onOpenClick(View view) {
                layoutFingerprint.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CancelPasswordActivity.start(getActivity());
                        appLockSwitch.setOpened(false);
                    }
                }, 10L);
            }

            @Override
            public void onCloseClick(View view) {
                SetPasswordActivity.start(getActivity());
            }
        });

        // Each callback sets the switch to the opposite state and stores that same value, so the
        // view and AppSettings stay matched.
        fingerprintSwitch.setViewClickListener(new SwitchView.OnViewClickListener() {
            @Override
            public void onOpenClick(View view) {
                fingerprintSwitch.setOpened(false);
                AppSettings.setUseFingerprint(false);
            }

            @Override
            public void onCloseClick(View view) {
                fingerprintSwitch.setOpened(true);
                AppSettings.setUseFingerprint(true);
            }
        });
    }

    public static AppLockSwitchFragment newInstance() {
        return new AppLockSwitchFragment();
    }

    /**
     * Sets the app lock switch; the null check covers a call made before initViews has found it.
     */
    @Override
    public void setHasPassword(boolean isOpened) {
        Logger.debug("setUseAppLockSwitchViewOpened isOpened=" + isOpened);
        if (appLockSwitch != null) {
            appLockSwitch.setOpened(isOpened);
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(AppLockPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View await, Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The fingerprint row shows only when visible is true and the app lock switch is on; for
     * example, visible true with the lock off gives GONE.
     */
    @Override
    public void setCheckResult(boolean visible) {
        Logger.debug("setUseFingerprintLayoutVisible visible=" + visible);
        if (layoutFingerprint != null) {
            layoutFingerprint.setVisibility((appLockSwitch.isOpened() && visible) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the fingerprint switch, not the app lock switch.
     */
    @Override
    public void setLockEnabled(boolean isOpened) {
        Logger.debug("setUseFingerprintSwitchViewOpened isOpened=" + isOpened);
        if (fingerprintSwitch != null) {
            fingerprintSwitch.setOpened(isOpened);
        }
    }

    /**
     * Handler for PasswordClearedEvent: turns the lock switch off, reruns the check when a
     * presenter exists, then shows a success toast with 3000 as its second argument.
     */
    @Subscribe
    public void onEventMainThread(PasswordClearedEvent event) {
        appLockSwitch.setOpened(false);
        if (presenter != null) {
            presenter.startCheck();
        }
        showSuccessToast(getString(R.string.password_has_been_removed), 3000);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        getHostActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(PasswordSetEvent event) {
        appLockSwitch.setOpened(true);
        if (presenter != null) {
            presenter.startCheck();
        }
    }

    /**
     * Starting the presenter here rather than in initContent refreshes the switches each time the
     * page comes back, for example after a password screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPresenter();
    }
}
