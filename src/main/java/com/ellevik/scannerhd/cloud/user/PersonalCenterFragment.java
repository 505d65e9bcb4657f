/*
 * Shows and edits the signed-in account: avatar, nickname, UID, phone, email, and WeChat, Facebook
 * and Google bindings. initContent adds the layout, looks up views, starts the presenter and
 * installs click handlers. Clicks either go to the presenter or open phone, email and logout pages
 * directly, and the presenter answers through the PersonalCenterView callbacks. EventBus
 * subscribers reload data, update the nickname or close the page. The loggingOut flag set by
 * backToLogin keeps the BindSuccessEvent it posts from closing the page early, so the delayed jump
 * to login still runs.
 */
package com.ellevik.scannerhd.cloud.user;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.ellevik.scannerhd.cloud.changephone.ChangePhoneActivity;
import com.ellevik.scannerhd.cloud.email.EmailActivity;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.user.logout.LogoutActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.ThirdUserInfo;
import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.scanner.R;

import user.UserManager;

import app.file.CollectionUtils;
import app.file.ImageLoader;
import app.file.LocaleInfo;

import app.export.ProjectRepository;

import app.profile.PersonalCenterPresenter;
import app.profile.PersonalCenterView;

import app.state.RefreshEvent;

import app.wrapper.CloudDriveStatusUpdateEvent;

import java.util.List;

import logging.Logger;

import model4.BindSuccessEvent;
import model4.PersonalInfoHolder;
import model4.ReturnToCallerEvent;
import model4.ValueHolder;

import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalCenterFragment extends BaseFragment<PersonalCenterPresenter> implements PersonalCenterView {

    /**
     * Set only by attachPresenter and null until then. startPresenter, the click handlers and the
     * ReturnToCallerEvent handler use it without a null check, so attachPresenter must come before
     * initContent.
     */
    private PersonalCenterPresenter presenter;

    private AvatarImageView avatarView;// 头像
    private RelativeLayout avatarLayout;
    private RelativeLayout nicknameLayout;// 昵称布局
    private TextView nicknameText;// 昵称
    private TextView phoneText;// 手机号
    private LinearLayout signOutLayout;// 注销布局
    private RelativeLayout phoneNumberLayout;// 手机号栏目
    private SwitchView wechatSwitch;
    private SwitchView googleSwitch;
    private SwitchView facebookSwitch;
    private View googleBindLayout;
    private TextView wechatNicknameText;
    private TextView googleNicknameText;
    private TextView facebookNicknameText;
    private ImageView phoneArrow;
    private RelativeLayout logoutLayout;

    private RelativeLayout emailLayout;
    private TextView emailText;

    private TextView uidText;

    //在登出流程中
    private boolean loggingOut = false;

    @Override
    public void initContent(View root, Bundle savedInstanceState) {
        // The layout must be added before initViews looks up its children. Views are found before
        // the presenter starts, so any view callback it triggers finds the fields set. Listeners
        // are attached last.
        addContentLayout(R.layout.page_personal_center);
        initViews();
        startPresenter();
        bindClickListeners();
    }

    private void startPresenter() {
        // presenter must already be set through attachPresenter, or this throws.
        presenter.start();
    }

    private void bindClickListeners() {
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAvatarLayoutClick();
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNicknameClick();
            }
        });
        // The phone label filled by showUserInfo or showPhone decides the route. Trimmed text that
        // is empty, including whitespace only, counts as unbound and opens binding. Any other text
        // opens the change-phone page.
        phoneNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否绑定手机
                if (TextUtils.isEmpty(phoneText.getText().toString().trim())) {// 跳转绑定手机
                    PhoneNumberActivity.start(getActivity(), 1, 0);
                } else {// 跳转修改手机
                    ChangePhoneActivity.start(getHostActivity());
                }
            }
        });
        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSignOutClick();
            }
        });

        // Switches are always shown closed while a provider is unbound, so only a close-state tap
        // starts binding. Open-state taps do nothing.
        wechatSwitch.setViewClickListener(new SwitchView.OnViewClickListener() {
            @Override
            public void onOpenClick(View view) {

            }

            @Override
            public void onCloseClick(View view) {
                // If WeChat is not installed, a toast is shown and the presenter is never asked to
                // bind.
                if (!LocaleInfo.isWeChatInstalled(getActivity())) {
                    showToastResource(R.string.not_install_wechat);
                } else {
                    presenter.bindWechat();
                }
            }
        });

        // Google binding goes straight to the presenter with no install check. The row may be
        // hidden entirely in China, see initViews.
        googleSwitch.setViewClickListener(new SwitchView.OnViewClickListener() {
            @Override
            public void onOpenClick(View view) {

            }

            @Override
            public void onCloseClick(View view) {
                presenter.bindGoogle();
            }
        });

        facebookSwitch.setViewClickListener(new SwitchView.OnViewClickListener() {
            @Override
            public void onOpenClick(View view) {

            }

            @Override
            public void onCloseClick(View view) {
                presenter.bindFacebook();
            }
        });

        // Taps on the avatar image and on the surrounding row call different presenter methods.
        // The image view is passed along with the tap.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAvatarClick(avatarView);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutActivity.start(getActivity());
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode is 1 when UserManager reports a bound email and 0 otherwise; "set" is
                // passed through unchanged.
                EmailActivity.launchEmailPage(getActivity(),
                        UserManager.getInstance().isEmailBound() ? 1 : 0, "set");
            }
        });
    }

    private void initViews() {
        setMidText(R.string.str_user_account);
        uidText = findChildView(R.id.tv_uid);
        avatarView = findChildView(R.id.iv_avatar);
        avatarLayout = findChildView(R.id.avatar_layout);
        nicknameLayout = findChildView(R.id.nickname_layout);
        nicknameText = findChildView(R.id.tv_nickname);
        phoneText = findChildView(R.id.tv_phonenumber);
        signOutLayout = findChildView(R.id.sign_out_layout);
        phoneNumberLayout = findChildView(R.id.phone_number_layout);
        wechatSwitch = findChildView(R.id.switchview_bind_wechat);
        googleSwitch = findChildView(R.id.switchview_bind_google);
        googleBindLayout = findChildView(R.id.google_bind_layout);
        facebookSwitch = findChildView(R.id.switchview_bind_facebook);
        wechatNicknameText = findChildView(R.id.wechat_nickname);
        googleNicknameText = findChildView(R.id.google_nickname);
        facebookNicknameText = findChildView(R.id.facebook_nickname);
        phoneArrow = findChildView(R.id.phonenumber_arrow_left);
        logoutLayout = findChildView(R.id.layout_log_out);

        emailLayout = findChildView(R.id.email_layout);
        emailText = findChildView(R.id.tv_email);

        /**
         * google绑定：中国OEM环境下不显示google绑定
         */
        googleBindLayout.setVisibility(LocaleInfo.isInChina(getContext()) ? View.GONE : View.VISIBLE);
    }

    public static PersonalCenterFragment newInstance() {
        return new PersonalCenterFragment();
    }

    /**
     * An empty email with reward 1 shows the VIP promotion text in the VIP color. With any other
     * reward the label is blanked. A non-empty email longer than 20 characters is cut. For
     * example, a 25-character address shows its first 20 characters followed by "...", in gray.
     */
    private void showEmail(String email, int reward) {
        if (TextUtils.isEmpty(email)) {
            if (reward == 1) {
                emailText.setText(R.string.edu_email_send_vip);
                emailText.setTextColor(getResources().getColor(R.color.vip_info_color));
            } else {
                emailText.setText("");
            }
        } else {
            String finalEmail = email;
            if (!TextUtils.isEmpty(email) && email.length() > 20) {
                finalEmail = email.substring(0, 20) + "...";
            }
            emailText.setText(finalEmail);
            emailText.setTextColor(getResources().getColor(R.color.gray_4));
        }
    }

    /**
     * Turns the bind list into per-provider UI. Every switch is first reset to closed. Null
     * entries and unknown type codes are skipped. If a provider appears twice, the later entry's
     * nickname wins.
     */
    private void showBindState(PersonalInfo userInfo) {
        //默认将facebook、Google和wechat开关都设为关闭状态
        wechatSwitch.setOpened(false);
        facebookSwitch.setOpened(false);
        googleSwitch.setOpened(false);

        boolean wechatBind = false;
        boolean facebookBind = false;
        boolean googlelBind = false;
        List<ThirdUserInfo> infoList = userInfo.getUser_bind_list();
        // With no bindings all three switches are made visible. The nickname labels keep whatever
        // visibility they already had.
        if (!CollectionUtils.isNotEmpty(infoList)) {
            wechatSwitch.setVisibility(View.VISIBLE);
            facebookSwitch.setVisibility(View.VISIBLE);
            googleSwitch.setVisibility(View.VISIBLE);
        } else {
            for (ThirdUserInfo bindInfo : infoList) {
                if (bindInfo == null) {
                    continue;
                }
                if (TextUtils.equals(bindInfo.getType(), "1")) {//微信
                    wechatBind = true;
                    wechatNicknameText.setText(bindInfo.getNickname());
                } else if (TextUtils.equals(bindInfo.getType(), "2")) {//fb
                    facebookBind = true;
                    facebookNicknameText.setText(bindInfo.getNickname());
                } else if (TextUtils.equals(bindInfo.getType(), "3")) {//google
                    googlelBind = true;
                    googleNicknameText.setText(bindInfo.getNickname());
                }
            }
            // A bound provider shows its nickname label and hides its switch. An unbound one hides
            // the label and shows a closed switch. For example, a list holding only {type "3",
            // nickname "A"} shows "A" for Google and closed switches for WeChat and Facebook.
            if (wechatBind) {
                wechatNicknameText.setVisibility(View.VISIBLE);
                wechatSwitch.setVisibility(View.GONE);
            } else {
                wechatNicknameText.setVisibility(View.GONE);
                wechatSwitch.setVisibility(View.VISIBLE);
                wechatSwitch.setOpened(false);
            }
            if (facebookBind) {
                facebookNicknameText.setVisibility(View.VISIBLE);
                facebookSwitch.setVisibility(View.GONE);
            } else {
                facebookNicknameText.setVisibility(View.GONE);
                facebookSwitch.setVisibility(View.VISIBLE);
                facebookSwitch.setOpened(false);
            }
            if (googlelBind) {
                googleNicknameText.setVisibility(View.VISIBLE);
                googleSwitch.setVisibility(View.GONE);
            } else {
                googleNicknameText.setVisibility(View.GONE);
                googleSwitch.setVisibility(View.VISIBLE);
                googleSwitch.setOpened(false);
            }
        }
    }


    /**
     * Null info disables the phone row, hides its arrow and returns, leaving every other field as
     * it was.
     */
    @Override
    public void showUserInfo(PersonalInfo restInfo) {
        if (restInfo == null) { // 信息无效
            phoneNumberLayout.setEnabled(false);
            phoneArrow.setVisibility(View.INVISIBLE);
            return;
        }
        if (restInfo.getUser_info() != null) {
            uidText.setText(restInfo.getUser_info().getUid());
            phoneText.setText(restInfo.getUser_info().getPhone());
            if (TextUtils.isEmpty(restInfo.getUser_info().getNickname())) {
                nicknameText.setText(getString(R.string.presonal_center_no_set));
            } else {
                nicknameText.setText(restInfo.getUser_info().getNickname());
            }
            // The cloud-avatar drawable is passed as the placeholder, along with the avatar view's
            // current width and height.
            ImageLoader.loadPlaceholder(avatarView, restInfo.getUser_info().getAvatar(),
                    avatarView.getWidth(), avatarView.getHeight(), getActivity().getResources().getDrawable(R.drawable.icon_avatar_cloud_personal));
        }

        // 绑定状态
        showBindState(restInfo);

        // When user info is null, phone and email stay null. The phone row is then enabled and the
        // email label shows blank or the reward text.
        CloudUserInfo cloudUserInfo = restInfo.getUser_info();
        String phone = null;
        String email = null;
        if (cloudUserInfo != null) {
            phone = cloudUserInfo.getPhone();
            email = cloudUserInfo.getEmail();
        }
        // A present phone leaves the row's enabled state and the arrow's visibility as they were.
        if (TextUtils.isEmpty(phone)) {// 没有手机时需要继续绑定
            phoneNumberLayout.setEnabled(true);// 可点击
            phoneArrow.setVisibility(View.VISIBLE);
        }
        // The bind reward value only matters when the email is empty; a value of 1 selects the
        // promotion text.
        showEmail(email, restInfo.getEmail_bind_reward());
    }

    /**
     * Hides the Google switch and shows the returned nickname instead, the same end state
     * showBindState gives a bound provider.
     */
    @Override
    public void showGoogleNickname(String nickname) {
        if (googleSwitch != null) {
            googleSwitch.setVisibility(View.GONE);
        }
        googleNicknameText.setVisibility(View.VISIBLE);
        googleNicknameText.setText(nickname);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showFacebookNickname(String nickname) {
        if (facebookSwitch != null) {
            facebookSwitch.setVisibility(View.GONE);
        }
        facebookNicknameText.setVisibility(View.VISIBLE);
        facebookNicknameText.setText(nickname);
    }

    @Override
    public void attachPresenter(PersonalCenterPresenter p) {
        this.presenter = p;
    }

    /**
     * Uses the same enabling rule as showUserInfo. The text is set even when empty, which sends
     * the next row tap to the binding flow.
     */
    @Override
    public void showPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {// 没有手机时需要继续绑定
            phoneNumberLayout.setEnabled(true);// 可点击
            phoneArrow.setVisibility(View.VISIBLE);
        }
        phoneText.setText(phone);
    }

    /**
     * Empty or null messages are dropped silently, and the same holds for the two bind-error
     * callbacks.
     */
    @Override
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast2(msg);
        }
    }

    @Override
    public void showWechatNickname(String nickname) {
        if (wechatSwitch != null) {
            wechatSwitch.setVisibility(View.GONE);
        }
        wechatNicknameText.setVisibility(View.VISIBLE);
        wechatNicknameText.setText(nickname);
    }

    @Override
    public void showFacebookBindError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast2(msg);
        }
    }

    @Override
    protected void onLeftClick() {
        getHostActivity().finish();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The local session is cleared before anything else is notified. Project directories are
     * refreshed, and a PersonalInfoHolder holding null is posted so subscribers drop the profile.
     * A cloud-drive status event follows, and the page is closed last.
     */
    @Override
    public void onLogoutSuccess() {
        // 退出登录成功
        UserManager.getInstance().logout();
        ProjectRepository.getInstance().refreshAllDirs(BaseApplication.getInstance());
        EventBus.getDefault().post(new PersonalInfoHolder(null));

        CloudDriveStatusUpdateEvent event = new CloudDriveStatusUpdateEvent();
        EventBus.getDefault().post(event);
        getActivity().finish();
    }

    @Override
    public void showGoogleBindError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast2(msg);
        }
    }

    @Override
    public void backToLogin() {
        // The flag must be set before BindSuccessEvent is posted, or this fragment's own
        // subscriber would finish the activity. Once set it stays true for this instance, and the
        // 300 ms callback starts login and finishes the page itself.
        loggingOut = true;
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        // 退出登录成功，延迟300ms后重定向到登录页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginMainActivity.start(getContext(), 0, 6);
                getActivity().finish();
            }
        }, 300);
    }

    @Override
    public void showNetworkError() {
        // Calls the base class's two-argument showMessage with 3000, not the toast-only
        // showMessage(String) above.
        showMessage(getString(R.string.network_err), 3000);
    }

    @Override
    public void showError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showMessage(msg, 3000);
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // The event can arrive before attachPresenter, so it is ignored until a presenter exists.
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Unlike the RefreshEvent handler, this one assumes a presenter is attached.
     */
    @Subscribe
    public void onEventMainThread(ReturnToCallerEvent event) {
        Logger.debug("onEventMainThread");
        presenter.onReturnToCaller();
    }

    /**
     * The event's value is taken as the new nickname. An empty value shows the same "not set" text
     * as showUserInfo.
     */
    @Subscribe
    public void onEventMainThread(ValueHolder event) {
        Logger.debug("onEventMainThread");
        String nickName = event.getValue();
        if (TextUtils.isEmpty(nickName)) {
            nicknameText.setText(getString(R.string.presonal_center_no_set));
        } else {
            nicknameText.setText(nickName);
        }
    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        if (!loggingOut) {//如果是登出流程中来的，那么不再关闭当前页面
            getActivity().finish();
        }
    }

}
