/*
 * Drives the phone-number login screen. Each action clears the view's error text, starts a network
 * request, and handles the result in a ResultCallback that touches the view only while
 * isViewAttached() holds, because replies may arrive after the screen is gone. On success,
 * sendSmsCode and loginWithCode both load the user's personal info with the token and user code
 * stored in UserManager. That info is posted on the default EventBus, and then the view is told
 * login succeeded. sendVoiceCode only reports whether a code was sent.
 */
package app.login.presenter;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.scanner.R;

import user.UserManager;
import analytics.storage.Analytics;
import app.net.ResultCallback;
import app.phone.PhoneCodeRequest;
import app.user2.UserInfoPresenter;
import app.verify.VerifyCodeRequests;
import model4.PersonalInfoHolder;
import mvp.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginPresenterImpl extends BasePresenter<PhoneLoginView> implements PhoneLoginPresenter {

    public PhoneLoginPresenterImpl(PhoneLoginView view) {
        super(view);
    }


    @Override
    public void sendSmsCode(String token, final String phoneNum, final String countryCode) {
        view.showErrorMessage("");
        VerifyCodeRequests.requestExchangeVerifyCode(token, phoneNum, countryCode, new ResultCallback<BaseEntity<CodeInfo>>(view.getHostActivity(), false, true, true) {
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (isViewAttached()) {
                    view.showLoading();
                    view.showRequestFailed();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<CodeInfo> response) {
                super.onRequestFinished(response);

                if (isViewAttached()) {
                    view.showLoading();

                    if (response != null) {
                        String msg = response.getMsg();
                        view.showError(msg);
                    } else {
                        view.showUnknownError();
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<CodeInfo> response) {
                super.onSuccess(response);
                // onStarted calls showLoading and showRequestFailed, onInfoLoaded broadcasts the
                // info and reports login success, and onCompleted calls showLoading and clears the
                // error text; UserInfoPresenter decides when each one fires.
                new UserInfoPresenter(new UserInfoPresenter.UserInfoCallback() {
                    @Override
                    public void onStarted() {
                        if (isViewAttached()) {
                            view.showLoading();
                            view.showRequestFailed();
                        }
                    }

                    @Override
                    public void onInfoLoaded(PersonalInfo userInfo) {
                        // Posted before the attachment check, so EventBus subscribers receive the
                        // info even after this screen has detached.
                        EventBus.getDefault().post(new PersonalInfoHolder(userInfo));
                        if (isViewAttached()) {
                            view.showLoading();
                            view.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (isViewAttached()) {
                            view.showLoading();
                            view.showError("");
                        }
                    }
                }).loadUserInfo(view.getHostActivity(), UserManager.getInstance().getToken(), UserManager.getInstance().getUserCode());
            }
        });
    }

    @Override
    public void sendVoiceCode(String token, String phoneNum, String countryCode, boolean timeMillis) {
        view.showErrorMessage("");

        PhoneCodeRequest.sendPhoneCode(phoneNum, countryCode, token, timeMillis, new ResultCallback<BaseEntity<CodeInfo>>(view.getHostActivity(), false, true, true) {

            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (isViewAttached()) {
                    view.showLoading();
                    view.showRequestFailed();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<CodeInfo> response) {
                super.onRequestFinished(response);

                if (isViewAttached()) {
                    view.showLoading();

                    // Only a non-empty message is toasted; a null response leads to nothing beyond
                    // the showLoading call.
                    if (response != null) {
                        String msg = response.getMsg();
                        if (!TextUtils.isEmpty(msg))
                            view.showToast(msg);
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<CodeInfo> response) {
                super.onSuccess(response);
                // For status 2000119 with the view attached, the str_sms_frequently text is
                // toasted and the method returns. With the view detached the condition is false,
                // so the method goes on to read the payload and then skips the view update below.
                if (response.getStatus() == 2000119 && isViewAttached()) {
                    view.showLoading();
                    view.showToast(BaseApplication.getInstance().getResources().getString(R.string.str_sms_frequently));
                    return;
                }

                CodeInfo codeInfo = response.getPayload();

                if (isViewAttached()) {
                    view.showLoading();
                    // Passes the payload's code and the server message to the view together.
                    view.showCodeSent(codeInfo.getCode(), response.getMsg());
                }
            }
        });
    }

    @Override
    public void loginWithCode(String token, final String phoneNum, final String countryCode, String phoneVerifyCode) {
        view.showErrorMessage("");

        VerifyCodeRequests.requestVerifyCode(phoneNum, countryCode, phoneVerifyCode, token, new ResultCallback<BaseEntity<CloudBaseUserInfo>>(view.getHostActivity(), false, true, true) {
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (isViewAttached()) {
                    view.showLoading();
                    view.showRequestFailed();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<CloudBaseUserInfo> response) {
                super.onRequestFinished(response);

                if (isViewAttached()) {
                    view.showLoading();

                    Map<String, Object> props = new HashMap<>(1);
                    props.put("type", "phone");
                    // Records the loginfail event, tagged with type "phone", every time this
                    // callback runs while the view is attached, before the error is shown.
                    Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", props);
                    if (response != null) {
                        String msg = response.getMsg();
                        view.showError(msg);
                    } else {
                        view.showUnknownError();
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<CloudBaseUserInfo> response) {
                super.onSuccess(response);

                CloudBaseUserInfo cloudUserInfo = response.getPayload();
                // Must run before loadUserInfo below, which reads the token and user code back
                // from UserManager; otherwise the load would use whatever values were stored
                // before this login.
                UserManager.getInstance().saveUserInfo(cloudUserInfo);

                new UserInfoPresenter(new UserInfoPresenter.UserInfoCallback() {
                    @Override
                    public void onStarted() {
                        if (isViewAttached()) {
                            view.showLoading();
                            view.showRequestFailed();
                        }
                    }

                    @Override
                    public void onInfoLoaded(PersonalInfo userInfo) {
                        // Same broadcast-then-report sequence as in sendSmsCode.
                        EventBus.getDefault().post(new PersonalInfoHolder(userInfo));
                        if (isViewAttached()) {
                            view.showLoading();
                            view.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (isViewAttached()) {
                            view.showLoading();
                            view.showError("");
                        }
                    }
                }).loadUserInfo(view.getHostActivity(), UserManager.getInstance().getToken(), UserManager.getInstance().getUserCode());

            }
        });
    }
}
