/*
 * View contract for the personal center page. The presenter reports through the default methods,
 * which route each event to a concrete display or navigation method. Null third-party info is
 * skipped, and the phone number is read from the user manager, not passed in.
 */
package app.profile;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.ThirdUserInfo;

import mvp.View2;
import user.UserManager;

/**
 * 个人中心页面。Presenter 的回调以 hideLoading、on...Bound 等名字到达，由页面对应的显示方法处理
 */
public interface PersonalCenterView extends View2<PersonalCenterPresenter> {

    Activity getActivity();

    Activity getHostActivity();

    void showUserInfo(PersonalInfo info);

    void showPhone(String phone);

    void showWechatNickname(String nickname);

    void showGoogleNickname(String nickname);

    void showFacebookNickname(String nickname);

    /**
     * 微信绑定失败的提示
     */
    void showMessage(String msg);

    /**
     * Facebook 绑定失败的提示
     */
    void showFacebookBindError(String msg);

    /**
     * Google 绑定失败的提示
     */
    void showGoogleBindError(String msg);

    void showError(String msg);

    void showNetworkError();

    void onLogoutSuccess();

    /**
     * 登录失效：退出登录并回到登录页面
     */
    void backToLogin();

    default void showLoading(String msg) {
        // The loading text goes to showErrorMessage, which this interface inherits and does not
        // declare.
        showErrorMessage(msg);
    }

    /**
     * View2.showLoading 关闭进度框
     */
    default void hideLoading() {
        // Calls the argument-less showLoading inherited from View2, not the String overload above.
        showLoading();
    }

    default void onLoginExpired() {
        // An expired login is handled the same way as going back to the login page.
        backToLogin();
    }

    default void showErrorMsg(String msg) {
        showError(msg);
    }

    default void showAccountInfo(boolean loggedIn) {
        // Only a logged-in state sets the phone; false changes nothing on the page.
        if (loggedIn) {
            // The number comes from the user manager singleton at call time, not from the
            // presenter.
            showPhone(UserManager.getInstance().getTelephone());
        }
    }

    default void onWechatBindFailed(String msg) {
        showMessage(msg);
    }

    default void onFacebookBindFailed(String msg) {
        showFacebookBindError(msg);
    }

    default void onGoogleBindFailed(String msg) {
        showGoogleBindError(msg);
    }

    default void onWechatBound(ThirdUserInfo info) {
        // A null info is ignored, so the nickname shown before stays unchanged. The Google and
        // Facebook variants below work the same way.
        if (info != null) {
            showWechatNickname(info.getNickname());
        }
    }

    default void onGoogleBound(ThirdUserInfo info) {
        if (info != null) {
            showGoogleNickname(info.getNickname());
        }
    }

    default void onFacebookBound(ThirdUserInfo info) {
        if (info != null) {
            showFacebookNickname(info.getNickname());
        }
    }
}
