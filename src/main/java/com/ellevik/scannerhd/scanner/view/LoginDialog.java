/*
 * A login dialog that serves as the view for a login presenter and as a lifecycle observer.
 * Loading and error messages are forwarded to an optional callback, and a third-party failure
 * shows a toast. On completion it cancels itself, posts events for the origin page, login state
 * and cloud drive status, then navigates. When the account must first be bound to a phone number,
 * it opens that screen and defers completion to the next onResume. Each show is logged to
 * analytics.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;

import java.util.HashMap;
import java.util.Map;

import app.wrapper.CloudDriveStatusUpdateEvent;

import app.navigation.NavigationManager;
import app.state.EBUserLogin;
import app.state.IntValue;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import user.UserManager;
import logging.Logger;
import login3.LoginPresenter;
import login3.LoginView;
import mvp.View2;
import org.greenrobot.eventbus.EventBus;

/**
 * packageName    : com.ellevik.scannerhd.scanner.view
 */
public class LoginDialog extends Dialog implements LoginView, DefaultLifecycleObserver {
    private static final String TAG = "LoginDialog";
    private Context context;
    private LoginPresenter presenter;
    /**
     * Optional; while it is null, loading and error messages are dropped.
     */
    private View2 callback;
    private int source;
    /**
     * A value of -1 suppresses the IntValue event in onLoginComplete.
     */
    private int pageFrom;
    private LoginTypeEnum loginType;
    /**
     * Set when the bind screen is launched and consumed once in onResume.
     */
    private boolean pendingLogin;

    @Override
    public void showErrorMessage(String message) {
        if (callback != null) {
            callback.showErrorMessage(message);
        }
    }

    @Override
    public void showThirdLoginFailed(LoginTypeEnum loginType) {
        ToastUtils.showShort(getContext().getResources().getString(R.string.login_fail));
    }

    @Override
    public void showLoading() {
        if (callback != null) {
            callback.showLoading();
        }
    }

    @Override
    public void attachPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoginError(String errorMsg) {
    }

    @Override
    public Activity getActivity4() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public void onRequestError() {
        // A request error logs the current user out.
        UserManager.getInstance().logout();
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginComplete(LoginTypeEnum loginType) {
        Logger.debug(TAG, " onThirdLoginSuccess: " + loginType);
        // The dialog is cancelled before the events are posted and navigation starts.
        cancel();
        if (pageFrom != -1) {
            EventBus.getDefault().post(new IntValue(pageFrom));
        }
        EventBus.getDefault().post(new EBUserLogin());
        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
        NavigationManager.getInstance().navigate(false, "1");
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showSmsError(String message) {

    }

    @Override
    public void onSmsCodeReceived(String status, String msg) {

    }

    @Override
    public void gotoBindAccount(LoginTypeEnum loginType) {
        this.loginType = loginType;
        this.pendingLogin = true;
        PhoneNumberActivity.startForDefaultBind(getContext(), 0);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Runs only while this dialog is registered on a lifecycle. The flag is cleared before
        // onLoginComplete, so a later resume cannot complete the same login twice.
        if (pendingLogin && loginType != null) {
            LoginTypeEnum loginType = this.loginType;
            pendingLogin = false;
            onLoginComplete(loginType);
        }
    }

    @Override
    public void show() {
        super.show();
        Map<String, Object> map = new HashMap<>();
        // The event is logged after super.show and tagged with the page name for source.
        map.put("source", ReportLabels.pageName(source));
        Analytics.trackEvent("scannerHD_psc_loginPage", map);
    }

    protected LoginDialog(Context context) {
        super(context);
        // The context is kept so getActivity4 can return it when it is an Activity.
        this.context = context;
    }
}
