/*
 * Bottom-anchored dialog for binding a phone number. The user keeps or picks a country code,
 * enters a number, requests an SMS code and submits it. LoginPresenterImpl makes the requests and
 * reports back through the LoginView methods here. The get-code and login actions both check the
 * agreement and the number's validity, and login is also capped at five attempts by loginAttempts.
 * The country code comes from PhoneUtils.getCountryFromSim at start and later from CountryHolder
 * events on the default EventBus, which the dialog joins in its constructor and leaves on dismiss
 * or when the host activity is destroyed. Success, skip and close all end in cancel(), which
 * reaches dismiss() and the optional DismissCallback.
 */
package com.ellevik.scannerhd.scanner.view;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;
import app.file.LocaleInfo;
import model4.CountryHolder;
import logging.Logger;
import login3.LoginPresenter;
import login3.LoginPresenterImpl;
import login3.LoginView;
import mvp.View2;
import app.util.PhoneUtils;
import app.privacy.PrivacyPolicyPresenter;
import app.login.presenter.SmsCodeCountdown;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

public class BindPhoneDialog extends Dialog implements LoginView, DefaultLifecycleObserver {

    private static final String TAG = "BindPhoneDialog";

    /**
     * Constructor context, kept so getActivity4 can cast it and setupAgreementText can read
     * resources from it.
     */
    private Context context;
    /**
     * Created in init with loginMode; attachPresenter may replace it later.
     */
    private LoginPresenter presenter;
    private TextView loginView;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView agreementText; // 用户协议
    private LinearLayout agreementLayout;
    private SpannableStringBuilder agreementSpan = null; // 用户协议内容
    private CheckBox agreeCheckBox; // 用户协议选择
    private TextView jumpOverText; // 跳过提示
    private ImageView closeButton; // 关闭按钮

    private View2 baseView;

    private int loginAttempts = 0; // 登录次数，达到 5 次后只提示错误，不再请求
    /**
     * Passed unchanged to LoginPresenterImpl in init, so it must be assigned before init runs, as
     * the constructor does.
     */
    private int loginMode = 0;

    /**
     * Optional; set through setDismissCallback and run at the end of dismiss().
     */
    private DismissCallback dismissCallback;

    public interface DismissCallback {
        void dismiss();
    }

    /**
     * baseView is assigned only after init(), so nothing reached from init may rely on it. The
     * lifecycle observer is added only for AppCompatActivity hosts, so other contexts get no
     * onDestroy cleanup.
     */
    public BindPhoneDialog(Context context, View2 baseView,
        int loginMode) {
        super(context);
        // This call is paired with EventBus.getDefault().unregister(this) in dismiss(), which cancel() also reaches.
        EventBus.getDefault().register(this);
        this.loginMode = loginMode;
        init(context);
        this.baseView = baseView;
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * Order matters: presenter and context must be set before initAgreement, because
     * setupAgreementText calls presenter.getAgreementLinks() and reads context resources.
     * initLoginButton assigns loginView, which the phone watcher from initPhoneInput uses once
     * text changes.
     */
    private void init(Context context) {
        presenter = new LoginPresenterImpl(this, false, loginMode);
        this.context = context;
        setContentView(LayoutInflater.from(getContext())
            .inflate(R.layout.layout_dialog_bind_phone, null, true));
        // Anchors the window at the bottom at full width, with a transparent background so only
        // the inflated layout is drawn, and applies the sheet animation style.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        initAgreement();
        initPhoneInput();
        initLoginButton();
    }

    private void initLoginButton() {
        loginView = findViewById(R.id.tv_login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Ignores the tap when ClickUtils.isClickWithin(200) returns true.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }

                // ensureAgreement gets no callback here, so agreeing only checks the box and the
                // user has to tap login again.
                if (!isAgreementChecked()) {
                    ensureAgreement(null);
                    return;
                }
                String phone = PhoneUtils.getEditTextValue(true, phoneEdit);
                if (!PhoneUtils.isValidPhoneNumber(phone)) {
                    ToastUtils.showShort(R.string.phone_number_error_tip);
                    return;
                }

                hideSoftInput(v, getContext());
                // Counted per request sent: taps one to five each increment (0 up to 5) and send,
                // while the sixth sees 5 >= 5 and only shows the error toast. Nothing in this
                // class resets the counter.
                if (loginAttempts >= 5) {
                    ToastUtils.showShort(getContext().getResources().getString(R.string.str_code_error_tip));
                    return;
                }

                loginAttempts++;
                // The country code goes in as shown in the view, leading plus included, whereas
                // sendSmsCode receives it through PhoneUtils.getTextSkipFirst.
                presenter.loginWithPhone("3", phone,
                    countryCodeView.getText().toString(), codeEdit.getText().toString());
            }
        });
    }

    private void initPhoneInput() {
        countryCodeView = findViewById(R.id.tv_country_code);
        // When no country or an empty area number comes back, the label keeps whatever the layout
        // shows; otherwise the code is shown with a leading plus.
        CountryModel countryModel = PhoneUtils.getCountryFromSim(getContext());
        String countryCode =
            countryModel != null ? countryModel.getAreaNumber() : null;
        if (!StringUtils.isEmpty(countryCode)) {
            Logger.debug(TAG, "getCountryCode sim country:" + countryCode);
            countryCodeView.setText("+" + countryCode);
        }
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        codeEdit = (EditText) findViewById(R.id.et_verify_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_verify_code);
        // Ties the shared countdown to this button; afterTextChanged checks its isCounting state.
        SmsCodeCountdown.getInstance().bindView(getCodeView);

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // getActivity4() returns null when the dialog was built with a non-Activity
                // context.
                CountrySelectActivity.start(getActivity4());
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Get-code turns on only when the number is non-empty and no countdown is running;
                // typing during a countdown leaves it off and grey.
                if (!TextUtils.isEmpty(s) && !SmsCodeCountdown.getInstance().isCounting()) {
                    getCodeView.setEnabled(true);
                    getCodeView.setClickable(true);
                    getCodeView.setTextColor(getContext().getResources()
                        .getColor(R.color.orange));
                } else {
                    getCodeView.setEnabled(false);
                    getCodeView.setClickable(false);
                    getCodeView.setTextColor(getContext().getResources()
                        .getColor(R.color.black_30));
                }

                // Login enablement follows only the phone field; an empty code field does not
                // disable the button.
                if (!TextUtils.isEmpty(s)) {
                    loginView.setEnabled(true);
                    loginView.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_f14c56_corner_15,
                            null));
                } else {
                    loginView.setEnabled(false);
                    loginView.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_d7d9db_corner15,
                            null));
                }
            }
        });
        getCodeView.setOnClickListener(view->onGetCodeClick(view));
    }



    private void initAgreement() {
        agreementText = findViewById(R.id.tv_user_agrennment);
        agreementLayout = findViewById(R.id.ll_agreement);
        agreeCheckBox = findViewById(R.id.cb_confirm);
        // Starts checked, so in the simplified Chinese locale the gate fails only after the user
        // unchecks the box or declines the agreement dialog.
        agreeCheckBox.setChecked(true);
        jumpOverText = findViewById(R.id.tv_jump_over);
        closeButton = findViewById(R.id.iv_close);

        jumpOverText.setOnClickListener(view->onSkipClick(view));
        closeButton.setOnClickListener(view->onCloseClick(view));

        // 中文环境才显示复选框
        agreeCheckBox.setVisibility(
                LocaleInfo.isSimplifiedChinese(getContext()) ? View.VISIBLE : View.GONE);

        // A tap anywhere on the agreement row flips the box, not only a tap on the box itself.
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        setupAgreementText();
    }

    // 非中文环境无需勾选协议
    private boolean isAgreementChecked() {
        return agreeCheckBox.isChecked() || !LocaleInfo.isSimplifiedChinese(getContext());
    }

    /**
     * Same checks as login, but without the attempt cap or hiding the keyboard; the number is read
     * again for the request.
     */
    private void onGetCodeClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        if (!isAgreementChecked()) {
            ensureAgreement(null);
            return;
        }
        String phoneNumber = PhoneUtils.getEditTextValue(true, phoneEdit);

        if (!PhoneUtils.isValidPhoneNumber(phoneNumber)) {
            ToastUtils.showShort(R.string.phone_number_error_tip);
            return;
        }

        // The string "3" is passed unchanged, as in loginWithPhone.
        presenter.sendSmsCode("3",
            PhoneUtils.getEditTextValue(true, phoneEdit),
            PhoneUtils.getTextSkipFirst(countryCodeView));
    }

    private void onSkipClick(View view) {
        cancel();
    }

    /**
     * Shows the agreement dialog: agreeing checks the box and runs callback if one is given,
     * declining unchecks it. Both callers here pass null.
     */
    private void ensureAgreement(Runnable callback) {
        PrivacyPolicyPresenter
            .showUserAgreementDialog(context, new PrivacyPolicyPresenter.AgreementListener() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onDisagree() {
                    agreeCheckBox.setChecked(false);
                }
            });
    }

    private void onCloseClick(View view) {
        cancel();
    }

    private void setupAgreementText() {
        // Fills the user_agreement format with the agree text, then reads it back trimmed from the
        // view so that span offsets match the displayed string.
        String userAgreementAgreeTxt = context.getResources().getString(R.string.user_agreement_agreen);
        agreementText.setText(context.getResources()
            .getString(R.string.user_agreement, userAgreementAgreeTxt));

        Map<String, String> agreementMap = presenter.getAgreementLinks();
        String userAgreementTxt = agreementText.getText().toString().trim();
        agreementSpan = new SpannableStringBuilder();
        agreementSpan.append(userAgreementTxt);
        // Each key gets a clickable span and a colour span over its first occurrence only. For
        // example, a key of length 8 found at index 12 covers 12 to 20, and later repeats stay
        // plain.
        for (String key : agreementMap.keySet()) {
            int start = userAgreementTxt.indexOf(key);
            if (start < 0) {
                continue; // 文本中不含该关键字
            }
            int end = start + key.length();
            String url = agreementMap.get(key);
            ClickableLinkSpan linkSpan = new ClickableLinkSpan(url, true,
                new ClickableLinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String url) {
                        // Link taps are handed to the presenter rather than opened here.
                        presenter.openUrl(url);
                    }
                });

            agreementSpan.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getActivity4(), R.color.user_agreement_color));
            agreementSpan.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for ClickableSpan taps to be delivered; the spanned text
        // then replaces the plain text set above.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreementSpan);
    }

    /**
     * Forwarded only when a host view was given; with a null baseView, errors and the loading
     * state are dropped.
     */
    @Override
    public void showErrorMessage(String message) {
        if (baseView != null) {
            baseView.showErrorMessage(message);
        }
    }

    @Override
    public void showThirdLoginFailed(LoginTypeEnum type) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void showLoading() {
        if (baseView != null) {
            baseView.showLoading();
        }
    }

    @Override
    public void onRequestError() {

    }

    @Override
    public void showNetworkError() {
        ToastUtils.showShort(getContext().getResources().getString(R.string.network_err));
    }

    @Override
    public void showSmsError(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * Only the second argument is used, for the toast. The method disables get-code and restarts
     * the shared countdown, so the watcher keeps the button off while the countdown runs.
     */
    @Override
    public void onSmsCodeReceived(String msg, String message) {
        ToastUtils.showShort(message);
        getCodeView.setEnabled(false);
        getCodeView.setClickable(false);
        getCodeView.setTextColor(getContext().getResources()
            .getColor(R.color.black_30));
        SmsCodeCountdown.getInstance().restart();
    }

    /**
     * Success closes the dialog through cancel(), the same teardown path as skip and close.
     */
    @Override
    public void onLoginSuccess() {
        cancel();
    }

    @Override
    public void gotoBindAccount(LoginTypeEnum loginType) {

    }

    @Override
    public void onLoginComplete(LoginTypeEnum type) {

    }

    /**
     * A null or empty error shows nothing.
     */
    @Override
    public void showLoginError(String error) {
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showShort(error);
        }
    }


    public BindPhoneDialog setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    /**
     * Replaces the presenter built in init. Later clicks and link taps use the new one, but
     * agreement links that were already built keep calling the presenter that existed when they
     * were built.
     */
    @Override
    public void attachPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity4() {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        return null;

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    /**
     * Covers a host activity destroyed while the dialog is still open; the isRegistered check
     * avoids unregistering again when dismiss() already did.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sets the country code label from a posted CountryHolder; a null country or an empty area
     * number leaves the label unchanged.
     */
    @Subscribe
    public void onEvent(CountryHolder holder) {
        Logger.log("onEventMainThread");
        CountryModel countryModel = holder.getCountry();
        if (countryModel == null) {
            return;
        }
        String countryCode = countryModel.getAreaNumber();
        if (!StringUtils.isEmpty(countryCode)) {
            Logger.log("onEventMainThread countryCode" + countryCode);
            countryCodeView.setText("+" + countryCode);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * HIDE_NOT_ALWAYS leaves open a keyboard the user forced open. Any exception from the service
     * is caught and printed, and a null view or context is only logged.
     */
    protected void hideSoftInput(View v, Context context) {
        if (v != null && context != null) {
            try {
                InputMethodManager inputMethodManager =
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("hideSoftInputFromWindow:hide this error!!" + (v == null));
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    /**
     * cancel() runs dismissCallback and the EventBus.getDefault().unregister(this) call through the
     * dismiss() that super.cancel() triggers.
     */
    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Runs after the window closes: leaves the EventBus, then notifies the optional callback.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
        if (dismissCallback != null) {
            dismissCallback.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
