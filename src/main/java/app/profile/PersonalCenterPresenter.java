/*
 * Presenter contract for the personal center page. The page calls the default click and bind
 * methods, and each one forwards to a single abstract action, so an implementation only supplies
 * those actions.
 */
package app.profile;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import mvp.Presenter;

/**
 * 个人中心：头像、昵称、第三方账号绑定和退出登录。页面的点击以 on...Click / bind... 的名字到达，
 * 由对应的操作处理
 */
public interface PersonalCenterPresenter extends Presenter<PersonalCenterView> {

    void openAccountInfo();

    void modifyNickName();

    void showAvatar(AvatarImageView view);

    void selectHeadImage();

    void loginWithWechat();

    void loginWithGoogle();

    void loginWithFacebook();

    void logout();

    default void onAvatarLayoutClick() {
        selectHeadImage();
    }

    default void onNicknameClick() {
        modifyNickName();
    }

    default void onSignOutClick() {
        logout();
    }

    /**
     * Binding an account and logging in through that provider are the same action here.
     */
    default void bindWechat() {
        loginWithWechat();
    }

    default void bindGoogle() {
        loginWithGoogle();
    }

    default void bindFacebook() {
        loginWithFacebook();
    }

    /**
     * The tapped avatar view is passed on so the action can read or show its image.
     */
    default void onAvatarClick(AvatarImageView view) {
        showAvatar(view);
    }

    /**
     * 从绑定手机等页面返回
     */
    default void onReturnToCaller() {
        // Coming back from another page reopens the account info.
        openAccountInfo();
    }
}
