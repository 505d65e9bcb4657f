/*
 * Declares the login presenter contract: phone login with an SMS verification code, Google,
 * Facebook and WeChat login, a map from agreement titles to links, and opening a link.
 */
package login3;

import java.util.Map;

import mvp.Presenter;

public interface LoginPresenter extends Presenter<LoginView> {

  void loginWithGoogle();

  void loginWithFacebook();

  /**
   * 获取协议链接
   */
  Map<String/** title name **/, String /** link **/> getAgreementLinks();

  void openUrl(String url);

  void loginWithWechat();

  void loginWithPhone(final String areaCode,
                      final String userName,
                      final String verifyCode,
                      final String captchaToken);

  void sendSmsCode(String areaCode, String userName, String captchaToken);
}
