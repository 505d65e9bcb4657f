/*
 * Lists what the phone-login presenter asks of its screen: showing codes, messages and errors,
 * reporting success, and supplying the host Activity for requests.
 */
package app.login.presenter;

import android.app.Activity;

import mvp.View2;

public interface PhoneLoginView extends View2<PhoneLoginPresenter> {

    void showCodeSent(String code, String msg);

    void showToast(String msg);

    void onLoginSuccess();

    void showError(String errorMsg);

    void showRequestFailed();

    void showUnknownError();

    Activity getHostActivity();
}
