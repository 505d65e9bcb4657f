/*
 * Drives the login screen for two flows: phone login with an SMS code through VerifyCodeRequests,
 * and Google, Facebook or WeChat login through LoginManager2 followed by registration through
 * ThirdPartyAccountApi. On success, both flows save the returned user info in UserManager, load
 * personal info through UserInfoPresenter, post it on EventBus and track analytics before telling
 * the view. Third-party results move to the UI thread through Task.call and then pass down a chain
 * of static nested classes, each holding the previous one. BindCallback therefore reaches the
 * view, fromType and forbidGotoBind through response.task.listener.presenter. Callbacks change the
 * view only after isViewAttached returns true.
 */
package login3;

import android.content.Context;
import android.text.TextUtils;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.account.oauth.ThirdPartyAccountApi;
import app.net.ResultCallback;
import app.phone.PhoneCodeRequest;
import app.user2.UserInfoPresenter;
import app.verify.VerifyCodeRequests;
import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import config.url.ApiUrls;
import user.UserManager;
import login.LoginCallback;
import login.LoginManager2;
import logging.Logger;
import model4.PersonalInfoHolder;
import mvp.BasePresenter;
import bolts.Task;
import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenterImpl extends BasePresenter<LoginView>
    implements LoginPresenter {

  private static final String TAG = "c";

  // 是否强制不跳转到绑定手机号界面
  boolean forbidGotoBind = false;
  /**
   * Page code passed to ReportLabels.pageName as the "source" of login-success events in both the
   * phone and third-party flows.
   */
  int fromType;

  public LoginPresenterImpl(LoginView loginView, boolean forbidGotoBind, int fromType) {
    super(loginView);
    this.forbidGotoBind = forbidGotoBind;
    this.fromType = fromType;
    Logger.debug(TAG, " fromType: " + fromType + " forbidGotoBind: " + forbidGotoBind);
  }

  /**
   * Reads the "token" key, which ThirdLoginTask uses as the access token for Facebook. Null or
   * empty input returns "" without parsing. Malformed JSON or a missing key (getString throws
   * JSONException) also yields "", so callers never get null.
   */
  final String parseToken(String userInfoJson) {
    if (TextUtils.isEmpty(userInfoJson)) {
      return "";
    }
    String token = "";
    try {
      JSONObject jsonObject = new JSONObject(userInfoJson);
      token = jsonObject.getString("token");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return token;
  }

  /**
   * Called for every login type. The same "" fallback applies, so a payload without "openid" sends
   * an empty openId to registration.
   */
  final String parseOpenId(String userInfoJson) {
    if (TextUtils.isEmpty(userInfoJson)) {
      return "";
    }
    String openId = "";
    try {
      JSONObject jsonObject = new JSONObject(userInfoJson);
      openId = jsonObject.getString("openid");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return openId;
  }

  /**
   * Used for every login type except Facebook. Returns "" on empty input, bad JSON or a missing
   * "access_token" key.
   */
  final String parseAccessToken(String userInfoJson) {
    if (TextUtils.isEmpty(userInfoJson)) {
      return "";
    }
    String accessToken = "";
    JSONObject userInfo = null;

    try {
      userInfo = new JSONObject(userInfoJson);
      accessToken = userInfo.getString("access_token");

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return accessToken;
  }

  /**
   * Clears any shown error before handing off to LoginManager2. The listener carries this
   * presenter and the type so the result can be routed back later.
   */
  private void startThirdLogin(final LoginTypeEnum loginTypeEnum) {
    if (isViewAttached()) {
      view.showErrorMessage("");
    }
    LoginManager2.login(view.getActivity4(), loginTypeEnum, new ThirdLoginListener(this, loginTypeEnum));
  }

  @Override
  public void loginWithGoogle() {
    startThirdLogin(LoginTypeEnum.GOOGLE);
  }

  @Override
  public void loginWithFacebook() {
    startThirdLogin(LoginTypeEnum.FACEBOOK);
  }

  @Override
  public Map<String, String> getAgreementLinks() {
    // Returns null rather than an empty map when there is no activity, so callers must check for
    // null. The keys are localized title strings. HashMap keeps no iteration order, so the links
    // are not read back in the order they were put.
    Context context = view.getActivity4();
    if (context == null) {
      return null;
    }
    Map<String, String> map = new HashMap<>();
    map.put(context.getString(R.string.user_agreement_privacy_string), ApiUrls.getPrivacyPolicyUrl(context));
    map.put(context.getString(R.string.user_agreement_terms_string), ApiUrls.getTermsUrl(context));
    map.put(context.getString(R.string.user_agreement_minor_string), ApiUrls.getMinorPrivacyUrl(context));
    return map;
  }

  @Override
  public void openUrl(String url) {
    // Opens the link in the in-app BrowserActivity with an empty title.
    BrowserActivity.launch(view.getActivity4(), "", url);
  }

  @Override
  public void loginWithWechat() {
    startThirdLogin(LoginTypeEnum.WECHAT);
  }

  @Override
  public void loginWithPhone(final String areaCode,
                             final String userName,
                             final String verifyCode,
                             final String captchaToken) {
    // Clears the previous error so it does not stay on screen during the new attempt.
    view.showErrorMessage("");
    // The argument order differs from this method's: userName, verifyCode, captchaToken, then
    // areaCode.
    VerifyCodeRequests.requestVerifyCode(
        userName, verifyCode, captchaToken, areaCode, new ResultCallback<BaseEntity<CloudBaseUserInfo>>(
            view.getActivity4(), false, true, true) {
          @Override
          public void onSessionExpired() {
            super.onSessionExpired();

            if (isViewAttached()) {
              view.showLoading();
              view.onRequestError();
            }
          }

          @Override
          public void onRequestFinished(BaseEntity<CloudBaseUserInfo> response) {
            // Tracks loginfail only while the view is attached. A null response is shown as a
            // network error; otherwise the server message is shown as the login error.
            super.onRequestFinished(response);
            if (isViewAttached()) {
              view.showLoading();
              // report login fail
              Map<String, Object> params = new HashMap<>(1);
              params.put("type", "phone");
              Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", params);
              if (response != null) {
                String error = response.getMsg();
                view.showLoginError(error);
              } else {
                view.showNetworkError();
              }
            }
          }

          @Override
          public void onSuccess(BaseEntity<CloudBaseUserInfo> response) {
            super.onSuccess(response);
            // The payload is used without a null check. The user info is saved before loadUserInfo
            // below, which reads the token and user code back from UserManager.
            CloudBaseUserInfo userInfo = response.getPayload();
            // save the user info
            UserManager.getInstance().saveUserInfo(userInfo);

            // load the personal info
            UserInfoPresenter userInfoPresenter = new UserInfoPresenter(new UserInfoPresenter.UserInfoCallback() {
              @Override
              public void onStarted() {
                if (isViewAttached()) {
                  view.showLoading();
                  view.onRequestError();
                }
              }

              @Override
              public void onInfoLoaded(PersonalInfo personalInfo) {
                // The EventBus post and the success event both happen before the attachment check,
                // so they run even if the screen has gone away.
                EventBus.getDefault().post(new PersonalInfoHolder(personalInfo));

                // report login success
                Map<String, Object> params = new HashMap<>(1);
                params.put("source", ReportLabels.pageName(fromType));
                params.put("type", "phone");
                Analytics.trackEvent("scannerHD_psc_loginPage_LoginSuccess_show", params);

                if (isViewAttached()) {
                  view.showLoading();
                  view.onLoginSuccess();
                }
              }

              @Override
              public void onCompleted() {
                if (isViewAttached()) {
                  view.showLoading();
                  view.showLoginError("");
                }
              }
            });

            userInfoPresenter.loadUserInfo(view.getActivity4(),
                UserManager.getInstance().getToken(), UserManager.getInstance().getUserCode());
          }

        }
    );
  }

  @Override
  public void sendSmsCode(String areaCode, String userName, String captchaToken) {
    view.showErrorMessage("");
    PhoneCodeRequest.sendPhoneCode(
        userName, captchaToken, areaCode, false,
        new ResultCallback<BaseEntity<CodeInfo>>(view.getActivity4(), false, true, true) {

          @Override
          public void onSessionExpired() {
            super.onSessionExpired();

            if (isViewAttached()) {
              view.showLoading();
              view.onRequestError();
            }
          }

          @Override
          public void onRequestFinished(BaseEntity<CodeInfo> response) {
            super.onRequestFinished(response);
            if (isViewAttached()) {
              view.showLoading();
              // A null response or an empty message falls back to the localized network-error
              // string; otherwise the server's message is shown.
              if (response == null || TextUtils.isEmpty(response.getMsg())) {
                view.showSmsError(BaseApplication.getInstance().getResources().getString(R.string.network_appear_error));
              } else {
                view.showSmsError(response.getMsg());
              }
            }
          }

          @Override
          public void onSuccess(BaseEntity<CodeInfo> response) {
            super.onSuccess(response);
            // 2000119: sms sent too frequently
            if (response.getStatus() == 2000119 && isViewAttached()) {
              view.showLoading();
              view.showSmsError(BaseApplication.getInstance().getResources().getString(R.string.str_sms_frequently));
              return;
            }
            // success
            CodeInfo codeInfo = response.getPayload();
            if (isViewAttached()) {
              view.showLoading();
              view.onSmsCodeReceived(codeInfo.getCode(), response.getMsg());
            }
          }
        }
    );
  }

  /**
   * Static nested classes reach the presenter through explicit fields. Both results are passed to
   * Task.call with Task.UI_THREAD_EXECUTOR rather than handled here.
   */
  static class ThirdLoginListener implements LoginCallback {

    /**
     * Back-reference that later tasks and callbacks follow to reach the view, fromType and
     * forbidGotoBind. loginType chooses the token key, the platform id and the type passed back to
     * the view.
     */
    final LoginPresenterImpl presenter;
    final LoginTypeEnum loginType;

    ThirdLoginListener(LoginPresenterImpl presenter, LoginTypeEnum loginType) {
      this.presenter = presenter;
      this.loginType = loginType;
    }

    @Override
    public void onError(Exception e) {
      Logger.debug("loginFailed wechat login = " + e.toString());
      Task.call(new ThirdLoginFailedTask(this), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onSuccess(String userInfoJson) {
      Logger.debug("thridLogin userInfoJson received");
      Task.call(new ThirdLoginTask(this, userInfoJson), Task.UI_THREAD_EXECUTOR);
    }

  }

  /**
   * Runs on the UI thread and shows the third-party failure for the listener's login type if the
   * view is still attached. Returns null.
   */
  static class ThirdLoginFailedTask implements Callable<Object> {

    final ThirdLoginListener listener;

    ThirdLoginFailedTask(ThirdLoginListener listener) {
      this.listener = listener;
    }

    @Override
    public Object call() {
      if (listener.presenter.isViewAttached()) {
        listener.presenter.view.showLoading();
        listener.presenter.view.showThirdLoginFailed(listener.loginType);
      }
      return null;
    }
  }

  /**
   * Runs on the UI thread with the raw user-info JSON from LoginCallback.onSuccess, turns it into
   * registration parameters and calls ThirdPartyAccountApi.register.
   */
  static class ThirdLoginTask implements Callable<Boolean> {

    final ThirdLoginListener listener;
    final String json;

    ThirdLoginTask(ThirdLoginListener listener, String json) {
      this.listener = listener;
      this.json = json;
    }

    @Override
    public Boolean call() {
      // The logining message appears only while attached, but the register call below still runs
      // and reads the activity either way.
      if (listener.presenter.isViewAttached()) {
        listener.presenter.view.showLoading();
        listener.presenter.view.showErrorMessage(listener.presenter.view.getActivity4().getResources().getString(R.string.logining));
      }

      String accessToken;
      String openId;
      String resourcePlatId = "";
      String platFormName = "";
      // For Facebook the token is read from the "token" key; every other type uses "access_token".
      // A missing key gives "" rather than an exception.
      if (listener.loginType == LoginTypeEnum.FACEBOOK) {
        accessToken = listener.presenter.parseToken(json);
      } else {
        accessToken = listener.presenter.parseAccessToken(json);
      }

      openId = listener.presenter.parseOpenId(json);

      // Maps the type to the platform id sent to the server and the name used in analytics. Any
      // type not listed leaves both as "", and register is still called.
      switch (listener.loginType) {
        case WECHAT:
          resourcePlatId = "1";
          platFormName = "wechat";
          break;
        case FACEBOOK:
          resourcePlatId = "2";
          platFormName = "facebook";
          break;
        case GOOGLE:
          resourcePlatId = "3";
          platFormName = "google";
          break;
      }

      // The callback receives this task so it can walk back to the listener and presenter. False,
      // true and true are the progress-dialog, error-handling and cancelable flags of
      // ResultCallback.
      ThirdPartyAccountApi.register(resourcePlatId, accessToken, openId,
          new LoginResponseCallback(this, listener.presenter.view.getActivity4(
          ), false, true, true, platFormName));
      return null;
    }
  }

  /**
   * Handles the register response for third-party login; platformName labels its analytics events.
   */
  static class LoginResponseCallback extends ResultCallback<BaseEntity<CloudBaseUserInfo>> {

    final ThirdLoginTask task;
    final String platformName;

    LoginResponseCallback(ThirdLoginTask task, Context context,
                          boolean isShowProgressDialog, boolean isHandleError, boolean cancelable,
                          String platformName) {
      super(context, isShowProgressDialog, isHandleError, cancelable);
      this.task = task;
      this.platformName = platformName;
    }

    @Override
    public void onSessionExpired() {
      super.onSessionExpired();

      if (task.listener.presenter.isViewAttached()) {
        task.listener.presenter.view.showLoading();
        task.listener.presenter.view.onRequestError();
      }
    }

    @Override
    public void onRequestFinished(BaseEntity<CloudBaseUserInfo> response) {
      // Shows the third-party failure only while attached, but always tracks loginfail with the
      // platform name, even after the view is gone.
      super.onRequestFinished(response);

      if (task.listener.presenter.isViewAttached()) {
        task.listener.presenter.view.showLoading();
        task.listener.presenter.view.showThirdLoginFailed(task.listener.loginType);
      }
      // report login fail
      Map<String, Object> params = new HashMap<>(1);
      params.put("type", platformName);
      Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", params);
    }

    @Override
    public void onSuccess(BaseEntity<CloudBaseUserInfo> response) {
      super.onSuccess(response);
      // Same order as the phone flow: save the user info, then load personal info with the token
      // and user code read back from UserManager. BindCallback then decides where the user goes
      // next.
      CloudBaseUserInfo userInfo = response.getPayload();
      // save the user info
      UserManager.getInstance().saveUserInfo(userInfo);

      // load the personal info
      UserInfoPresenter userInfoPresenter =
          new UserInfoPresenter(new BindCallback(this));
      userInfoPresenter.loadUserInfo(task.listener.presenter.view.getActivity4(),
          UserManager.getInstance().getToken(), UserManager.getInstance().getUserCode());
    }

  }

  /**
   * Final step of third-party login; it reaches presenter state through
   * response.task.listener.presenter.
   */
  static class BindCallback implements UserInfoPresenter.UserInfoCallback {

    final LoginResponseCallback response;

    BindCallback(LoginResponseCallback response) {
      this.response = response;
    }

    @Override
    public void onStarted() {
      // The view update and the loginfail event both happen only while the view is attached.
      if (response.task.listener.presenter.isViewAttached()) {
        response.task.listener.presenter.view.showLoading();
        response.task.listener.presenter.view.onRequestError();
        // report login fail
        Map<String, Object> params = new HashMap<>(1);
        params.put("type", response.platformName);
        Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", params);
      }
    }

    @Override
    public void onInfoLoaded(PersonalInfo personalInfo) {
      EventBus.getDefault().post(new PersonalInfoHolder(personalInfo));
      // hasPhoneNum stays false when the personal info, its user_info or the phone is null or
      // empty.
      boolean hasPhoneNum = false;
      if (personalInfo != null) {
        CloudUserInfo userInfo = personalInfo.getUser_info();
        if (userInfo != null) {
          hasPhoneNum = !TextUtils.isEmpty(userInfo.getPhone());
        }
      }
      // report login success
      Map<String, Object> params = new HashMap<>(1);
      params.put("type", response.platformName);
      params.put("source", ReportLabels.pageName(response.task.listener.presenter.fromType));
      Analytics.trackEvent("scannerHD_psc_loginPage_LoginSuccess_show", params);

      if (response.task.listener.presenter.isViewAttached()) {
        response.task.listener.presenter.view.showLoading();
        // update cloud info and goto bind or main
        Logger.debug("NetworkCallback", " forbid goto bind: " + response.task.listener.presenter.forbidGotoBind);
        // Example: a phone of "" with forbidGotoBind false sends the user to bind an account. The
        // same user with forbidGotoBind true, or any user with a phone, goes to onLoginComplete.
        if (!hasPhoneNum && !response.task.listener.presenter.forbidGotoBind) {
          // goto bind phone
          response.task.listener.presenter.view.gotoBindAccount(response.task.listener.loginType);
        } else {
          response.task.listener.presenter.view.onLoginComplete(response.task.listener.loginType);
        }
      }
    }

    @Override
    public void onCompleted() {
      // Unlike LoginResponseCallback.onRequestFinished, this path tracks loginfail only while the
      // view is attached.
      if (response.task.listener.presenter.isViewAttached()) {
        response.task.listener.presenter.view.showLoading();
        response.task.listener.presenter.view.showThirdLoginFailed(response.task.listener.loginType);
        // report login fail
        Map<String, Object> params = new HashMap<>(1);
        params.put("type", response.platformName);
        Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", params);
      }
    }

  }

}
