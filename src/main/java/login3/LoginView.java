/*
 * Lets the login presenter drive the screen: it supplies the host activity, loading and error
 * display, SMS code results, and the outcomes of phone and third-party login, including sending
 * the user to bind an account.
 */
package login3;

import android.app.Activity;

import com.ellevik.scannerhd.login.LoginTypeEnum;

import mvp.View2;

public interface LoginView extends View2<LoginPresenter> {

  Activity getActivity4();

  void onLoginComplete(LoginTypeEnum loginTypeEnum);

  void showNetworkError();

  void showSmsError(String errorString);

  void onSmsCodeReceived(String smsCode, String errorInfo);

  void gotoBindAccount(LoginTypeEnum loginTypeEnum);

  void onRequestError();

  void onLoginSuccess();

  void showLoginError(String error);

  /**
   * 三方登录失败提示
   */
  void showThirdLoginFailed(final LoginTypeEnum loginTypeEnm);
}
