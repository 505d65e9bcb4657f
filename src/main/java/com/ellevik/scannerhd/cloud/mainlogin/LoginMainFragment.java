/*
 * Login page that offers phone, WeChat, Google and Facebook sign-in and reports each result.
 * initContent binds the views, builds a clickable agreement text from the presenter's links, and
 * attaches the Chinese or the overseas helper to login_layout. Phone and WeChat sign-in first
 * require agreement, by checkbox or dialog. A third-party login that needs binding sets a pending
 * flag; when control returns, through ReturnToCallerEvent or onResume, the flag is cleared and
 * onLoginComplete runs. onLoginComplete finishes the activity, posts login events and navigates
 * away. onRequestError logs out and restarts the login screen after 300 ms.
 */
package com.ellevik.scannerhd.cloud.mainlogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.state.EBUserLogin;
import app.state.IntValue;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;

import app.file.LocaleInfo;
import app.wrapper.CloudDriveStatusUpdateEvent;
import app.navigation.NavigationManager;
import app.privacy.PrivacyPolicyPresenter;
import app.ui.login.CnLoginDialog;
import app.ui.login.EnLoginDialog;
import app.callback.FirstCallback;
import app.callback.ResultCallback;

import analytics.labels.AnalysisManager;
import logging.Logger;
import user.UserManager;
import model4.BindSuccessEvent;
import model4.LogoutEvent;
import model4.ReturnToCallerEvent;
import mvp.Presenter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import login3.LoginPresenter;
import login3.LoginView;

import java.util.HashMap;
import java.util.Map;

/**
 * Login page. Only one login helper is attached. Helper callbacks arrive under unrelated names:
 * onStart2 opens phone login, onFinish starts WeChat, onSuccess starts Google and onFailure
 * starts Facebook.
 */
public class LoginMainFragment extends BaseFragment<LoginPresenter>
        implements LoginView, ResultCallback, FirstCallback {

    private ImageView backImg;//title back
    private TextView agreementText;//用户协议
    private CheckBox confirmCheck;//确认用户协议
    private LinearLayout agreementLayout;
    private SpannableStringBuilder agreementSpannable;//用户协议

    /**
     * Holds the "from_tag" argument and stays 0 if no arguments were set. A value of 0 means login
     * was opened directly; any other value makes completion post an IntValue carrying it.
     */
    private int fromType = 0;//记录来源

    private LoginPresenter presenter;
    /**
     * Set by onRequestError before it posts BindSuccessEvent, so the BindSuccessEvent handler here
     * does not finish the activity ahead of the delayed restart.
     */
    private boolean exiting = false;
    private FrameLayout loginLayout;

    private CnLoginDialog cnLoginHelper;
    private EnLoginDialog overseasLoginHelper;

    /**
     * pendingLogin and pendingLoginType together record a third-party login that went to phone
     * binding. Whichever of onResume or ReturnToCallerEvent sees the flag first clears it and
     * completes the login, so the login completes once.
     */
    private boolean pendingLogin;
    private LoginTypeEnum pendingLoginType;

    @Override
    public void showNetworkError() {

    }

    @Override
    public Activity getActivity4() {
        return getActivity();
    }//返回当前界面的activity

    @Override
    public void showThirdLoginFailed(LoginTypeEnum source) {
        reportLoginResult(source, false);//上报登录失败
        showMessage(getActivity().getResources().getString(R.string.login_fail), 3000);
    }

    @Override
    protected String createPageTag() {
        return "cloudLogin";
    }

    @Override
    public void showLoginError(String msg) {

    }

    protected void readFromTag() {
        Bundle bundle = getArguments();//获取activity传过来的数据
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        // This reads the tag that setFromTag stored, not the activity's "key_from_type" extra.
        fromType = bundle.getInt("from_tag");
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // The steps run in order: views must be bound before the helpers attach to loginLayout and
        // before listeners are set on backImg and agreementLayout.
        addContentLayout(R.layout.page_main_login);
        readFromTag();
        initViews();
        initLoginHelpers();
        setListeners();
    }

    private void setListeners() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity4().finish();
            }
        });
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the agreement row toggles the box, so the row acts as the
                // checkbox's label.
                confirmCheck.setChecked(!confirmCheck.isChecked());
            }
        });
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        loginLayout = (FrameLayout) findChildView(R.id.login_layout);
        backImg = (ImageView) findChildView(R.id.back_img);
        agreementText = (TextView) findChildView(R.id.tv_user_agrennment);
        agreementLayout = (LinearLayout) findChildView(R.id.ll_agreement);
        confirmCheck = (CheckBox) findChildView(R.id.cb_confirm);
        // The checkbox appears only for Simplified Chinese. Elsewhere it stays hidden and isAgreed
        // treats the agreement as given.
        if (LocaleInfo.isSimplifiedChinese(getActivity4())) {
            confirmCheck.setVisibility(View.VISIBLE);
        } else {
            confirmCheck.setVisibility(View.GONE);
        }
        setupAgreementText();
    }

    /**
     * Both helpers are built, but only one is attached: the Chinese one when the phone language is
     * exactly "zh-CN", otherwise the overseas one. The helper calls back into this fragment
     * through the ResultCallback and FirstCallback methods.
     */
    private void initLoginHelpers() {
        cnLoginHelper = new CnLoginDialog(getContext(), this);
        overseasLoginHelper = new EnLoginDialog(getContext(), this);
        String language = LocaleInfo.getPhoneLanguage(getContext());
        (TextUtils.equals("zh-CN", language) ? cnLoginHelper : overseasLoginHelper).attachTo(loginLayout);
    }

    /**
     * Returns true when the box is ticked or the locale is not Simplified Chinese. For example, an
     * unticked box in an English locale still counts as agreed.
     */
    private boolean isAgreed() {
        // 非中文环境默认同意
        return confirmCheck.isChecked() || !LocaleInfo.isSimplifiedChinese(getActivity4());
    }

    private boolean isFromFeature() {
        return fromType != 0;
    }

    @Override
    public void attachPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static LoginMainFragment newInstance() {
        return new LoginMainFragment();
    }

    /**
     * Only known values are added to the map. fromType 0, 1 and 2 map to "from", and WECHAT,
     * FACEBOOK and GOOGLE map to "src"; any other value leaves that key out. Example: fromType 1,
     * GOOGLE, success gives {from=drive, src=google, suc=1}.
     */
    private void reportLoginResult(LoginTypeEnum type, boolean suc) {
        HashMap<String , Object> map = new HashMap<String , Object>(4);

        if(fromType == 0) {
            map.put("from", "login");
        } else if(fromType == 1) {
            map.put("from", "drive");
        } else if(fromType == 2) {
            map.put("from", "link");
        }

        if(type == LoginTypeEnum.WECHAT) {
            map.put("src", "wechat");
        } else if(type == LoginTypeEnum.FACEBOOK) {
            map.put("src", "fb");
        } else if(type == LoginTypeEnum.GOOGLE) {
            map.put("src", "google");
        }

        map.put("suc", suc ? 1 : 0);

        AnalysisManager.eventActionWithMap(
                "diskLogin",
                map);
    }

    /**
     * Replaces the fragment's whole argument bundle with one holding only "from_tag". A null
     * fragment is logged and ignored.
     */
    public static void setFromTag(Fragment fragment , int tag) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", tag);
        fragment.setArguments(bundle);
    }

    /**
     * Shows the agreement dialog. Agreeing ticks the checkbox and then runs the action, so a later
     * isAgreed call inside that action returns true. Disagreeing unticks the box and drops the
     * action. Nothing happens if the fragment is detached or the checkbox is not yet bound.
     */
    private void checkAgreementThen(final Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        PrivacyPolicyPresenter.showUserAgreementDialog(activity,
                new PrivacyPolicyPresenter.AgreementListener() {
                    @Override
                    public void onAgree() {
                        if (confirmCheck != null) {
                            confirmCheck.setChecked(true);
                            if (action != null) action.run();
                        }
                    }

                    @Override
                    public void onDisagree() {
                        if (confirmCheck != null) {
                            confirmCheck.setChecked(false);
                        }
                    }
                });
    }

    /**
     * Needs presenter already set through attachPresenter, because it dereferences it to get the
     * links. Each link key is searched in the formatted, trimmed text. At its first occurrence it
     * gets a clickable span that opens the mapped URL through the presenter, plus a color span.
     * Keys not found are skipped.
     */
    private void setupAgreementText() {
        // 使用国际化字符串格式化协议文本
        String agreenStr = getString(R.string.user_agreement_agreen);
        agreementText.setText(getString(R.string.user_agreement, agreenStr));

        // 从Presenter获取协议链接
        Map<String, String> links = presenter.getAgreementLinks();
        String text = agreementText.getText().toString().trim();

        agreementSpannable = new SpannableStringBuilder();
        agreementSpannable.append(text);

        for (final String key : links.keySet()) {
            int index = text.indexOf(key);
            if (index < 0) continue;

            final int start = index;
            int end = index + key.length();
            String value = links.get(key);

            // 为协议链接创建可点击的span
            ClickableLinkSpan span =
                    new ClickableLinkSpan(
                            value,
                            true,
                            new ClickableLinkSpan.OnLinkClickListener() {
                                @Override
                                public void onLinkClick(String url) {
                                    presenter.openUrl(url);
                                }
                            });
            agreementSpannable.setSpan(span, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity4(), R.color.user_agreement_color));
            agreementSpannable.setSpan(foregroundColorSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // LinkMovementMethod is required for ClickableSpan taps to be delivered; without it the
        // links render but do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreementSpannable);
    }

    @Override
    public void onStart2() {
        if (!isAgreed()) {
            checkAgreementThen(new Runnable() {
                @Override
                public void run() {
                    PhoneNumberActivity.startWithAgreement(getActivity(),
                            0,
                            fromType,
                            isAgreed());
                }
            });
            return;
        }
        PhoneNumberActivity.startWithAgreement(getActivity(),
                0,
                fromType,
                isAgreed());
    }


    @Override
    public void onFinish() {
        if (!LocaleInfo.isWeChatInstalled(getContext())) {
            ToastUtils.showShort(R.string.not_install_wechat);
            return;
        }
        if (!isAgreed()) {
            checkAgreementThen(new Runnable() {
                @Override
                public void run() {
                    presenter.loginWithWechat();
                }
            });
            return;
        }
        presenter.loginWithWechat();

    }

    @Override
    public void onSuccess() {
        presenter.loginWithGoogle();
    }

    @Override
    public void onFailure() {
        presenter.loginWithFacebook();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showSmsError(String message) {

    }

    @Override
    public void onSmsCodeReceived(String code, String message) {

    }

    @Override
    public void gotoBindAccount(LoginTypeEnum source) {
        pendingLoginType = source;//登录方式
        pendingLogin = true;
        PhoneNumberActivity.startForDefaultBind(getActivity(), 0);
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onRequestError() {
        //从fragment -> new activity
        exiting = true;
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginMainActivity.start(getContext(), 0, 6);
                getActivity().finish();
            }
        }, 300);

    }

    @Override
    public void onLoginComplete(LoginTypeEnum source) {
        //登录成功,结束界面;
        reportLoginResult(source, true);

        getActivity().finish();
        if (isFromFeature()) {
            EventBus.getDefault().post(new IntValue(fromType));
        }
        //抛消息,用户登录成功;
        EventBus.getDefault().post(new EBUserLogin());
        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
        NavigationManager.getInstance().navigate(false, "1");
    }

    @Subscribe
    public void onEventMainThread(ReturnToCallerEvent event) {
        // The flag is cleared before completing, so a later onResume does not run onLoginComplete
        // again. If the type is null the flag is still cleared and nothing is reported.
        if (!pendingLogin) return;
        pendingLogin = false;
        if (pendingLoginType != null) {
            onLoginComplete(pendingLoginType);
        }
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        getActivity().finish();
        if (isFromFeature()) {
            EventBus.getDefault().post(new IntValue(fromType));
        }
        EventBus.getDefault().post(new EBUserLogin());
    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        if (!exiting) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingLogin && pendingLoginType != null) {
            pendingLogin = false;
            onLoginComplete(pendingLoginType);
        }
    }
}
