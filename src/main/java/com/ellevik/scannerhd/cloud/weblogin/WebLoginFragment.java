/*
 * Shows the confirm-or-cancel page for a QR web login and forwards each button tap and the system
 * back press to the attached QrLoginPresenter. initContent hides the title bar, inflates the page,
 * finds the three buttons, binds their clicks and then calls presenter.start(). close() finishes
 * the host activity.
 */
package com.ellevik.scannerhd.cloud.weblogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import app.qrlogin.QrLoginPresenter;
import app.qrlogin.QrLoginView;

import mvp.Presenter;

public class WebLoginFragment extends BaseFragment<QrLoginPresenter> implements QrLoginView{
    private QrLoginPresenter presenter;
    private LinearLayout loginButton;
    private LinearLayout cancelButton;
    private ImageView backButton;
    private String loginId;
    private String loginTime;

    public static WebLoginFragment newInstance() {
        return new WebLoginFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * The host activity calls this before adding the fragment, and the login button later sends
     * loginId to the presenter.
     */
    public void setLoginParams(String id, String time) {
        this.loginId=id;
        this.loginTime=time;
    }

    @Override
    public void attachPresenter(QrLoginPresenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        setTitleBarVisibility(View.GONE);
        addContentLayout(R.layout.page_qrcode_login_web);
        findViews(contentView);
        bindClicks();
        startLogin();
    }

    private void startLogin() {
        // presenter is used without a null check, so attachPresenter has to run before
        // initContent.
        presenter.start();
    }

    private void bindClicks() {
        // The back arrow, the cancel button and the system back press all call presenter.onCancel,
        // so cancelling behaves the same from each.
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onCancel();
                    }
                });
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onCancel();
                    }
                });
        loginButton.setOnClickListener(
                v -> presenter.onCodeScanned(loginId));

    }

    private void findViews(View parentView) {
        backButton=(ImageView) parentView.findViewById(R.id.id_iv_back_img);
        loginButton=(LinearLayout) parentView.findViewById(R.id.web_login_btn);
        cancelButton=(LinearLayout) parentView.findViewById(R.id.web_login_cancel);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void close() {
        getHostActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the press as handled. The core BaseActivity.onBackPressed, for
        // example, then skips exit() and leaves closing to the presenter.
        presenter.onCancel();
        return true;
    }
}
