/*
 * Runs the four-box SMS code screen, whose arguments supply the phone number, country code, type
 * and source. Boxes fill one at a time: typing moves focus forward and the delete key moves it
 * back, and currentInputIndex, shared by both paths, keeps only the box that takes input next
 * editable. Once all four boxes hold a digit, submit is enabled. Submit sends the joined code to
 * the presenter, either to log in or to confirm a phone change. The presenter answers through the
 * PhoneLoginView callbacks, which show errors, restart the 60-second resend countdown, or finish
 * the activity and post login events over EventBus.
 */
package com.ellevik.scannerhd.cloud.phonecode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.presenter.PhoneLoginPresenter;
import app.login.presenter.PhoneLoginView;
import app.login.presenter.SmsCountdownTimer;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.SecurityEditText;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;

import java.util.HashMap;

import app.wrapper.IntBox;
import app.wrapper.CloudDriveStatusUpdateEvent;

import analytics.labels.AnalysisManager;

import model4.BindSuccessEvent;
import model4.LogoutEvent;
import model4.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.navigation.NavigationManager;
import app.state.EBUserLogin;
import ui.dialog.CommonDialog;
import mvp.Presenter;
import logging.Logger;
import user.UserManager;

public class PhoneCodeFragment extends BaseFragment<PhoneLoginPresenter> implements PhoneLoginView, TextWatcher, SecurityEditText.OnDelKeyListener {

    private PhoneLoginPresenter presenter;
    private TextView phoneNumberView;
    private Button loginButton;
    private TextView resendCodeView;
    private String type;
    private String countryCode;
    private String phoneNumber;
    /**
     * Created on the first countdown and then reused; onDestroy sets it back to null.
     */
    private SmsCountdownTimer countDownTimer;
    //更换手机号的提示dialog
    private CommonDialog cancelDialog;
    //0 登录页面  1 硬盘插入提示 2 link协议跳转进来
    private int fromSource;
    /**
     * 验证码提交次数记录
     */
    private int inputFailCount = 0;
    /**
     * Each box holds one character, and box 3 is the last; filling it enables the submit button.
     */
    private SecurityEditText[] codeEditTexts = new SecurityEditText[4];
    /**
     * Counts the filled boxes, from 0 to 4. At 4 the index points past the array, which is why the
     * posted runnables clamp it with Math.min(..., 3).
     */
    private int currentInputIndex = 0;
    //是否从手机号修改页面跳转而来
    private boolean isFromChangePhone = false;

    //已自行跳转登录页，收到关闭事件时不再关闭页面
    private boolean loginSuccess = false;


    /**
     * Steps back one box: it reenables, focuses and clears the previous box and disables submit.
     * Later it disables the box after it. Example: with two boxes filled the index goes from 2 to
     * 1, box 1 is cleared and box 2 is disabled. With all four filled the index goes from 4 to 3,
     * box 3 is cleared, and no box is disabled because 3 is not below 3.
     */
    @Override
    public void onDelKeyPressed() {
        if (currentInputIndex != 0) {
            currentInputIndex--;
            codeEditTexts[currentInputIndex].setEnabled(true);
            codeEditTexts[currentInputIndex].requestFocus();
            // Clearing the box gives afterTextChanged a length of 0, so it does not advance the
            // index again.
            codeEditTexts[currentInputIndex].setText("");
            loginButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
            loginButton.setEnabled(false);
            if (currentInputIndex < 3) {
                final int nextIndex = currentInputIndex + 1;
                // The disable is queued on the view's message queue so it runs after the current
                // key event and focus change have been handled.
                codeEditTexts[nextIndex].post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the index captured when the post was queued, and spares the box
                        // that is for input again by the time this runs.
                        if (nextIndex != Math.min(currentInputIndex, 3)) {
                            codeEditTexts[nextIndex].setEnabled(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Without arguments every field keeps its default: the strings stay null, fromSource stays 0
     * and isFromChangePhone stays false.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        this.type = bundle.getString("type");
        this.phoneNumber = bundle.getString("number");
        this.countryCode = bundle.getString("countrycode");
        this.fromSource = bundle.getInt("from_tag");
        isFromChangePhone = bundle.getBoolean("is_from_change_phone");
    }

    @Override
    public void initContent(View view, Bundle bundle) {
        // The layout must be added before views are looked up. Arguments must be read before
        // initViews checks isFromChangePhone and before showPhoneInfo prints the number.
        this.addContentLayout(R.layout.page_phone_verification_code_input);
        this.readArguments();
        this.initViews();
        this.showPhoneInfo();
        this.bindListeners();
    }

    private void bindListeners() {
        findChildView(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCodeFragment.this.onBackPressed();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickUtils reports a click within 1000 ms, which drops rapid
                // repeat taps.
                if (ClickUtils.isClickWithin(1000)) {
                    return;
                }
                // The count rises on every submission, not only on rejected codes. The first five
                // taps send a request, and from the sixth tap on only the error toast shows until
                // a resend resets the count.
                if (inputFailCount >= 5) {
                    ToastUtils.showShort(getResources().getString(R.string.str_code_error_tip));
                } else {
                    inputFailCount++;
                    if (isFromChangePhone) {
                        // The change-phone flow submits the code through sendSmsCode, and type is
                        // not passed.
                        presenter.sendSmsCode(phoneNumber, countryCode, getInputCode());
                    } else {
                        presenter.loginWithCode(type, phoneNumber, countryCode, getInputCode());
                    }
                    hideKeyboardFromView(codeEditTexts[3], getActivity());
                }
            }
        });
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting a new code gives back all five submissions.
                inputFailCount = 0;
                presenter.sendVoiceCode(type, phoneNumber, countryCode, isFromChangePhone);
            }
        });
    }

    /**
     * 展示手机号信息，
     */
    private void showPhoneInfo() {
        // With country code 1 and number 5550100 the text becomes "+1  5550100", with two spaces
        // because both branches append one. The text is set only when the number is not empty, but
        // the countdown always starts.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(countryCode)) {
            builder.append("+").append(countryCode).append(" ");
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            builder.append(" ").append(phoneNumber);
            phoneNumberView.setText(builder);
        }
        startResendCountdown();
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        phoneNumberView = (TextView) findChildView(R.id.phone_number);
        loginButton = (Button) findChildView(R.id.start_login);
        resendCodeView = (TextView) findChildView(R.id.resent_code_tv);
        initCodeInputs();

        if (isFromChangePhone) {
            loginButton.setText(R.string.verification_code_confirm_change);
        }
    }

    /**
     * Only box 0 starts enabled and focused, with the keyboard shown. This fragment is both the
     * text watcher and the delete-key listener for all four boxes, so one pair of callbacks serves
     * every box.
     */
    private void initCodeInputs() {
        codeEditTexts[0] = (SecurityEditText) this.findChildView(R.id.edit_1);
        codeEditTexts[0].requestFocus();
        showKeyboard(codeEditTexts[0], getContext());
        codeEditTexts[1] = (SecurityEditText) this.findChildView(R.id.edit_2);
        codeEditTexts[2] = (SecurityEditText) this.findChildView(R.id.edit_3);
        codeEditTexts[3] = (SecurityEditText) this.findChildView(R.id.edit_4);
        for (int i = 0; i < codeEditTexts.length; i++) {
            codeEditTexts[i].addTextChangedListener(this);
            codeEditTexts[i].setDelKeyEventListener(this);
        }
        codeEditTexts[1].setEnabled(false);
        codeEditTexts[2].setEnabled(false);
        codeEditTexts[3].setEnabled(false);
    }


    public static PhoneCodeFragment newInstance() {
        return new PhoneCodeFragment();
    }

    public static void putArguments(Fragment fragment, String type, String number, String countryCode, int fromTag, boolean isFromChangePhone) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("number", number);
        bundle.putString("countrycode", countryCode);
        bundle.putInt("from_tag", fromTag);
        bundle.putBoolean("is_from_change_phone", isFromChangePhone);
        fragment.setArguments(bundle);
    }

    /**
     * Joins the boxes in order. Empty boxes add nothing, so the result can be shorter than four
     * characters.
     */
    private String getInputCode() {
        String code = "";
        for (int i = 0; i < codeEditTexts.length; i++) {
            code += codeEditTexts[i].getText().toString();
        }
        return code;
    }

    @Override
    public void showError(String errorMessage) {
        // Every error is reported as a failed login, also in the change-phone flow. The message
        // shows for 3000 ms only when it is not empty.
        reportDiskLogin(false);
        if (!TextUtils.isEmpty(errorMessage)) {
            showMessage(errorMessage, 3 * 1000);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * 上报登录
     *
     * @param isSuccess 是否登录成功
     */
    private void reportDiskLogin(boolean isSuccess) {
        // Maps fromSource to the "from" label: 0 gives login, 1 gives drive and 2 gives link. Any
        // other value, such as 5, 6 or 7, sends the event without a "from" key. suc is sent as 1
        // or 0.
        HashMap<String, Object> hashMap = new HashMap<>(4);
        if (fromSource == 0) { // 0 登录页面 1 硬盘插入提示 2 link协议跳转进来
            hashMap.put("from", "login");
        } else if (fromSource == 1) {
            hashMap.put("from", "drive");
        } else if (fromSource == 2) {
            hashMap.put("from", "link");
        }
        hashMap.put("src", "phone");
        hashMap.put("suc", isSuccess ? 1 : 0);
        AnalysisManager.eventActionWithMap("diskLogin", hashMap);
    }

    @Override
    public void showRequestFailed() {
        // This path logs the user out and reopens the login screen itself after 300 ms. Setting
        // the flag keeps onEventMainThread from finishing the activity early if the
        // BindSuccessEvent posted below reaches this fragment.
        loginSuccess = true;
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
    public void onLoginSuccess() {
        if (isFromChangePhone) {
            showToastResource(R.string.user_change_phone_success);
        }
        reportDiskLogin(true);
        getActivity().finish();
        EventBus.getDefault().post(new LogoutEvent());
        EventBus.getDefault().post(new LoginEvent());
        EventBus.getDefault().post(new EBUserLogin());
        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
        if (fromSource == 5) {
            NavigationManager.getInstance().navigate(false, "1");
        } else if (fromSource == 6) {
            EventBus.getDefault().post(new IntBox(1));
        } else if (fromSource == 7) {
            EventBus.getDefault().post(new IntBox(2));
        }

    }

    @Override
    public void showUnknownError() {
        showMessage(getString(R.string.network_err), 3 * 1000);
    }

    @Override
    public void showToast(String toastMessage) {
        showToast2(toastMessage);
    }


    @Override
    public void showCodeSent(String phoneNumber, String successInfo) {
        if (!TextUtils.isEmpty(successInfo)) {
            showToast2(successInfo);
        }
        startResendCountdown();
    }


    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 1) {
            currentInputIndex++;
            if (currentInputIndex < 4) {
                codeEditTexts[currentInputIndex].setEnabled(true);
                codeEditTexts[currentInputIndex].requestFocus();
                showKeyboardDelayed(codeEditTexts[currentInputIndex], 0L, getContext());
                final int filledIndex = currentInputIndex - 1;
                codeEditTexts[currentInputIndex].post(new Runnable() {
                    @Override
                    public void run() {
                        // filledIndex stays enabled only if delete presses have brought the index
                        // back to it before this runs.
                        if (filledIndex != Math.min(currentInputIndex, 3)) {
                            codeEditTexts[filledIndex].setEnabled(false);
                        }
                    }
                });
                loginButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
                loginButton.setEnabled(false);
            } else {
                loginButton.setBackgroundResource(R.drawable.shape_red_next_background);
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        // The flag is set only by showRequestFailed, which schedules its own close.
        if (!loginSuccess) {
            getActivity().finish();
        }
    }

    @Override
    protected Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void attachPresenter(PhoneLoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 开始短信重发计时器
     */
    private void startResendCountdown() {
        // The 60-second label is shown at once. cancel comes before start so that a repeat call,
        // such as after a resend, begins the countdown again.
        if (countDownTimer == null)
            countDownTimer = new SmsCountdownTimer(resendCodeView, 60 * 1000, 1000);
        resendCodeView.setText(String.format(getActivity().getResources().getString(R.string.phone_code_resend_tip), String.valueOf(60)));
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * 取消短信重发计时器
     */
    private void cancelResendCountdown() {
        // onFinish is called directly after cancel so the timer's end-of-countdown handling runs
        // at once instead of never.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null lets a later startResendCountdown build a new timer.
        if (countDownTimer != null) {
            cancelResendCountdown();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboardFromView(codeEditTexts[3], getActivity());
        if (isFromChangePhone) {
            if (cancelDialog == null) {
                cancelDialog = new CommonDialog(getHostActivity()).build()
                        .setMessage(getString(R.string.user_change_phone_cancel_dialog_tips))
                        .setNegativeButtonAction(getString(R.string.cancel), null, true)
                        .setPositiveButtonWithDismiss(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getHostActivity().finish();
                            }
                        }, true);
            }
            // The isShowing check keeps repeated back presses from showing the dialog again while
            // it is already on screen.
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        } else {
            loginButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().finish();

                }
            }, 500);
        }
        return true;
    }
}
