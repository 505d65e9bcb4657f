/*
 * Verifies the code sent to the address and completes the bind. The code is typed into four
 * single-character boxes, with only one box enabled at a time. focusIndex is shared by the text
 * watcher and the delete-key callback; it tracks how many boxes are filled and which one is
 * active. When all four hold a character, verify is enabled and sends the address and code to the
 * presenter. Success closes this page, posts EmailFinishEvent and opens the personal center. A
 * one-minute resend countdown starts on setup and restarts after each successful resend.
 */
package com.ellevik.scannerhd.cloud.emailcode;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.presenter.SmsCountdownTimer;

import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.SecurityEditText;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.Map;

import analytics.labels.AnalysisManager;

import app.email.EmailBindPresenter;
import app.email.EmailBindView;

import model4.BindSuccessEvent;
import events.EmailFinishEvent;

import logging.Logger;

import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import analytics.storage.Analytics;

public class EmailCodeFragment extends BaseFragment<EmailBindPresenter> implements EmailBindView, TextWatcher, SecurityEditText.OnDelKeyListener {
    /**
     * Set only through attachPresenter. The verify and resend clicks both use it.
     */
    private EmailBindPresenter presenter;
    // 主标题
    private EmojiconTextView titleText;
    // 显示email
    private TextView emailText;
    // 验证按钮
    private Button verifyButton;
    // 重新发送
    private TextView resendText;
    // 验证码Edit
    private SecurityEditText[] codeInputs = new SecurityEditText[4];
    //验证码倒计时
    private SmsCountdownTimer resendTimer;
    // email地址
    private String email;
    // 表示绑定还是修改绑定邮箱
    private int bindEmailType;
    // 验证码输入框焦点位置
    private int focusIndex = 0;
    // 是否发起验证邮箱的标志
    private boolean isVerifying = false;

    /**
     * The address is read under "number", the key setEmailArguments writes. Without arguments,
     * email stays null and bindEmailType stays 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        email = bundle.getString("number");
        bindEmailType = bundle.getInt("bind_email_type");
    }

    /**
     * Joins the four boxes in order. An empty box adds nothing, so two filled boxes holding 1 and
     * 2 give "12".
     */
    private String getInputCode() {
        String phoneCode = "";
        for (int i = 0; i < (codeInputs.length); i++) {
            phoneCode = phoneCode + codeInputs[i].getText().toString();
        }
        return phoneCode;
    }

    /**
     * Runs after initViews, which looks up the title, email and resend views used here.
     */
    private void setupViews() {

        //设置title
        updateTitle();

        //展示邮箱email
        showEmail();

        //开启重新发送验证码倒计时
        startResendCountdown();
    }

    private void showEmail() {
        emailText.setText(email);
    }

    private void bindListeners() {
        // 设置返回按钮的监听
        findChildView(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden from codeInputs[3], the box that last held focus once the
                // code is complete.
                presenter.bindEmail(getActivity(), getEmailAddress(), getInputCode());
                hideKeyboardFromView(codeInputs[3], getActivity());
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts only when showSendSuccess is called, not on this click.
                presenter.sendVerifyCode(getActivity());
            }
        });
    }

    private void updateTitle() {
        // Only 1 shows the modify title. Any other value, including 0 from missing arguments,
        // shows bind.
        if (bindEmailType == 1) {
            titleText.setText(R.string.modify_mailbox);
        } else {
            titleText.setText(R.string.bind_email);
        }
    }

    /**
     * Only the first box starts enabled and focused. All four boxes report to this fragment's
     * single TextWatcher and delete-key callback, which cannot tell boxes apart and act through
     * focusIndex alone.
     */
    private void setupCodeInputs() {
        SecurityEditText codeInput1 = findChildView(R.id.edit_1);
        codeInput1.requestFocus();
        showKeyboard(codeInput1, getContext());
        SecurityEditText codeInput2 = findChildView(R.id.edit_2);
        SecurityEditText codeInput3 = findChildView(R.id.edit_3);
        SecurityEditText codeInput4 = findChildView(R.id.edit_4);
        codeInputs[0] = codeInput1;
        codeInputs[1] = codeInput2;
        codeInputs[2] = codeInput3;
        codeInputs[3] = codeInput4;
        for (int i = 0; i < codeInputs.length; i++) {
            codeInputs[i].addTextChangedListener(this);
            codeInputs[i].setDelKeyEventListener(this);
        }
        codeInputs[1].setEnabled(false);
        codeInputs[2].setEnabled(false);
        codeInputs[3].setEnabled(false);
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        titleText =  findChildView(R.id.etv_title);
        emailText = findChildView(R.id.tv_email);
        verifyButton = findChildView(R.id.start_verify);
        resendText = findChildView(R.id.resent_code_tv);

        setupCodeInputs();
    }

    public static EmailCodeFragment newInstance() {
        return new EmailCodeFragment();
    }

    /**
     * 设置参数
     */
    public static void setEmailArguments(Fragment fragment, String email, int bindEmailType) {
        // The address goes under "number", the key readArguments reads back. A new bundle replaces
        // any earlier arguments.
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("number", email);
        bundle.putInt("bind_email_type", bindEmailType);
        fragment.setArguments(bundle);
    }
    /**
     * The timer is built once and reused: one minute in total, ticking every second. The initial
     * text shows the 60 seconds of that minute. Cancelling before start makes a resend restart from
     * the full minute.
     */
    private void startResendCountdown() {
        if (resendTimer == null) {
            resendTimer = new SmsCountdownTimer(resendText, DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
        }
        resendText.setText(String.format(getActivity().getResources().getString(R.string.phone_code_resend_tip), String.valueOf(DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS)));
        resendTimer.cancel();
        resendTimer.start();
    }

    /**
     * onFinish is called directly after cancel, so the countdown's finishing step still runs when
     * it is stopped early.
     */
    private void cancelResendCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
    }

    @Override
    public String getEmailAddress() {
        return email;
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showBindError(String errorMsg) {
        Logger.error("emailBindFailed errorMsg=" + errorMsg);
        if (!TextUtils.isEmpty(errorMsg)) {
            // Shown for 3000 through showMessage, and only when the message is non-empty. The
            // boxes keep what was typed.
            showMessage(errorMsg, 3000);
        }
    }

    @Override
    public void showBindSuccess(boolean hasReward, int rewardDays, String rewardTitle) {
        Logger.error("emailBindSuccess hasReward=" + hasReward + ",rewardDays=" + rewardDays);
        // getActivity() stays non-null right after finish(), because finishing completes later, so
        // the launch below can still use it.
        getActivity().finish();
        EventBus.getDefault().post(new EmailFinishEvent());
        VipManager.clearVipSession();
        // 显示通过邮箱获取vip的信息，已经获取
        boolean willShowDialog = hasReward && (rewardDays > 0);
        PersonalCenterActivity.startWithReward(getActivity(), willShowDialog, rewardDays, rewardTitle);
        // 邮箱绑定事件
        Map<String, Object> params = new HashMap<>(4);
        // The event type is "1" whenever a reward came with the bind, whatever the day count, and
        // "0" otherwise.
        params.put("type", hasReward ? "1" : "0");
        Analytics.trackEvent("EmailBound", params);
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        // The layout is added before initViews, whose lookups need it.
        addContentLayout(R.layout.page_email_verification_code_input);
        readArguments();
        initViews();
        setupViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 回收定时器资源
        if (resendTimer != null) {
            // Stops the countdown and drops the reference, so nothing keeps ticking onto
            // resendText after the fragment is destroyed.
            cancelResendCountdown();
            resendTimer = null;
        }
    }

    /**
     * Steps back one box. With all four filled, focusIndex goes from 4 to 3, and codeInputs[3] is
     * cleared and stays enabled, since no box follows it. From 3, codeInputs[2] is cleared and
     * re-enabled, and codeInputs[3] is disabled. At 0 nothing happens.
     */
    @Override
    public void onDelKeyPressed() {
        if(focusIndex != 0) {
            focusIndex --;
            codeInputs[focusIndex].setEnabled(true);
            codeInputs[focusIndex].requestFocus();
            // Clearing fires afterTextChanged with length 0, which leaves focusIndex unchanged.
            codeInputs[focusIndex].setText("");
            verifyButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
            verifyButton.setEnabled(false);

            if(focusIndex < 3) {
                codeInputs[focusIndex + 1].setEnabled(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void attachPresenter(EmailBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        // Finishes the page only while isVerifying is false.
        if(!isVerifying) {
            getActivity().finish();
        }
    }

    @Override
    public void showSendSuccess(String msg) {
        //重新启动倒计时
        startResendCountdown();
    }

    @Override
    public void showSendFailure(String msg) {
        showToast2(msg);
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboardFromView(codeInputs[3], getActivity());
        // The finish is posted 500 ms later and skipped if the activity is gone or already
        // finishing. Returning true marks back as handled.
        verifyButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }, 500);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a change to length 1 advances, and clearing a box does nothing. Typing the third
        // character moves focusIndex from 2 to 3, then enables and focuses codeInputs[3] and
        // disables codeInputs[2]. The fourth character makes it 4, which enables verify while
        // codeInputs[3] stays enabled.
        if(s.length() == 1) {
            focusIndex ++;
            if(focusIndex >= 4) {
                verifyButton.setBackgroundResource(R.drawable.shape_red_next_background);
                verifyButton.setEnabled(true);
            }else {
                codeInputs[focusIndex].setEnabled(true);
                codeInputs[focusIndex].requestFocus();
                codeInputs[focusIndex - 1].setEnabled(false);
                verifyButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
                verifyButton.setEnabled(false);
            }
        }
    }
}
