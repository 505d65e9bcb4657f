/*
 * View contract the login presenter drives: loading, message, error and success display, username
 * prefill, and access to the hosting activities.
 */
package app.login;

import android.app.Activity;

import mvp.View2;

/**
 * view: 接收外界的指令，如弹窗等等
 */
public interface LoginView extends View2<LoginPresenter> {
    void onRequestError();

    void showMessage(String message);
    void fillUsername(String username);
    Activity getActivity();
    Activity getHostActivity();
    void showNetworkError();

    void showLoginSuccess(String username);
}
