/*
 * A bottom-sheet login dialog that signs the user in with a phone number and SMS code, or with
 * WeChat, Google or Facebook buttons depending on the device language. Taps are checked for
 * debounce, user agreement and phone validity, then handed to a LoginPresenter. The presenter
 * answers through the LoginView callbacks implemented here, such as onSmsCodeReceived,
 * onLoginSuccess, showLoginError and gotoBindAccount. The dialog is registered on EventBus from
 * construction until cancel, dismiss or the host's onDestroy, so it can receive CountryHolder
 * updates, and it posts login events when sign-in finishes. Configure it with the chained setters,
 * setFromType above all, before calling show.
 */
package com.ellevik.scannerhd.scanner.view;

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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;

import app.callback.FirstCallback;
import app.callback.ResultCallback;
import app.file.ClickUtils;
import app.file.LocaleInfo;
import app.login.presenter.SmsCodeCountdown;
import app.navigation.NavigationManager;
import app.privacy.PrivacyPolicyPresenter;
import app.state.EBUserLogin;
import app.state.IntValue;
import app.ui.login.CnLoginDialog;
import app.ui.login.EnLoginDialog;
import user.UserManager;
import app.util.PhoneUtils;
import app.wrapper.CloudDriveStatusUpdateEvent;

import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import logging.Logger;

import model4.CountryHolder;
import model4.LoginEvent;
import model4.LogoutEvent;

import login3.LoginPresenter;
import login3.LoginPresenterImpl;
import login3.LoginView;

import mvp.View2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class LoginDialogNew extends Dialog implements LoginView, DefaultLifecycleObserver {
    private static final String TAG = "LoginDialogNew";
    /**
     * Host view that gets loading and error display; when null, those calls from the presenter are
     * dropped.
     */
    private View2 callback;
    private SpannableStringBuilder agreementSpannable = null;
    private TextView agreementTextView;
    private TextView countryCodeView;
    private EditText phoneNumberInput;
    private EditText verifyCodeInput;
    private TextView getVerifyCodeView;
    private TextView loginButton;
    private CnLoginDialog wechatLoginView;
    private FrameLayout loginWayContainer;
    private EnLoginDialog otherLoginView;
    private LinearLayout agreementLayout;
    private CheckBox agreementCheckBox;
    /**
     * Counts phone-login requests sent to the presenter; after five it blocks further attempts
     * with a tip.
     */
    private int codeErrorCount = 0;
    private boolean bindRequired = false;
    /**
     * When not -1, posted as an IntValue after onLoginComplete; its default is 0, so IntValue(0)
     * is posted unless a caller sets -1.
     */
    private int resultAction;
    /**
     * Selects the analytics "from" label (0 login, 1 drive, 2 link) and is passed to the
     * presenter, the page report and BindPhoneDialog.
     */
    private int fromType;
    private LoginTypeEnum loginType;
    private LoginListener loginListener;
    private LoginPresenter presenter;
    /**
     * Kept apart from getContext() so getActivity4 can test whether the caller passed an Activity.
     */
    private Context context;

    /**
     * Registers on EventBus before building views so no CountryHolder event is missed; callback is
     * assigned after initView, which is fine because no setup step calls it.
     */
    public LoginDialogNew(@NonNull Context context, View2 callback) {
        super(context);
        EventBus.getDefault().register(this);
        initView(context);
        this.callback = callback;
        // Only Activity hosts get the lifecycle observer, so only they reach the onDestroy
        // unregister path.
        if (context instanceof Activity) {
            ((AppCompatActivity) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * Wires the login button; checks run in order: debounce, agreement, phone validity, then the
     * attempt limit.
     */
    private void setupLoginButton() {
        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap caught by ClickUtils.isClickWithin(200) is ignored so a double tap
                // does not send two requests.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }

                // The agreement dialog gets no follow-up action here, so after agreeing the user
                // must tap login again.
                if (!isAgreementChecked()) {
                    checkAgreementThen(null);
                    return;
                }

                String phoneNumber = PhoneUtils.getEditTextValue(true, phoneNumberInput);
                if (!PhoneUtils.isValidPhoneNumber(phoneNumber)) {
                    ToastUtils.showShort(R.string.phone_number_error_tip);
                    return;
                }
                hideSoftInput(v, getContext());
                // With counts 0 to 4 the request goes out and the count rises; after the fifth
                // request the count is 5 and every later tap only shows the tip.
                if (codeErrorCount >= 5) {
                    ToastUtils.showShort(getContext().getResources().getString(R.string.str_code_error_tip));
                } else {
                    codeErrorCount++;
                    // The full country-code text, including the leading plus set in
                    // setupPhoneInput and onEvent, is passed here; onGetVerifyCodeClick passes it
                    // through PhoneUtils.getTextSkipFirst instead.
                    presenter.loginWithPhone("2", phoneNumber, countryCodeView.getText().toString(), verifyCodeInput.getText().toString());
                }
            }
        });
    }


    /**
     * 设置手机号输入相关
     */
    private void setupPhoneInput() {

        // 国家码
        countryCodeView = findViewById(R.id.tv_country_code);
        String code = null;
        // Prefills the country code from the SIM; when no country or an empty code comes back, the
        // view keeps its layout text.
        CountryModel countryModel = PhoneUtils.getCountryFromSim(getContext());
        if (countryModel != null) {
            code = countryModel.getAreaNumber();
        }
        if (!StringUtils.isEmpty(code)) {
            Logger.debug(TAG, "getCountryCode sim country:" + code);
            countryCodeView.setText("+" + code);
        }

        phoneNumberInput = findViewById(R.id.et_phone_number);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        getVerifyCodeView = findViewById(R.id.tv_get_verify_code);

        // Attaches the shared countdown to the get-code link; show binds it again each time the
        // dialog appears.
        SmsCodeCountdown.getInstance().bindView(getVerifyCodeView);

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // The chosen country comes back as a CountryHolder event handled by onEvent.
                CountrySelectActivity.start(getActivity4());
            }
        });

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code link stays disabled while the field is empty or a countdown runs,
                // so editing the number mid-countdown cannot re-enable it.
                if (TextUtils.isEmpty(s) || SmsCodeCountdown.getInstance().isCounting()) {
                    getVerifyCodeView.setEnabled(false);
                    getVerifyCodeView.setClickable(false);
                    getVerifyCodeView.setTextColor(getContext().getResources().getColor(R.color.black_30));
                } else {
                    getVerifyCodeView.setEnabled(true);
                    getVerifyCodeView.setClickable(true);
                    getVerifyCodeView.setTextColor(getContext().getResources().getColor(R.color.orange));
                }

                // The login button depends only on the phone field being non-empty; the code field
                // is not checked here.
                if (TextUtils.isEmpty(s)) {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_d7d9db_corner15, null));
                } else {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_f14c56_corner_15, null));
                }
            }
        });


        getVerifyCodeView.setOnClickListener((v) -> {
            onGetVerifyCodeClick(v);
        });
    }

    /**
     * 设置协议相关
     */
    private void setupAgreement() {
        // Login-way views are built first; their callbacks read agreementCheckBox only when
        // tapped, after the lines below have assigned it.
        setupLoginWays();
        agreementTextView = findViewById(R.id.tv_user_agrennment);
        agreementLayout = findViewById(R.id.ll_agreement);
        agreementCheckBox = findViewById(R.id.cb_confirm);
        // The checkbox is shown only for Simplified Chinese; elsewhere isAgreementChecked treats
        // the agreement as given.
        agreementCheckBox.setVisibility(LocaleInfo.isSimplifiedChinese(getContext()) ? View.VISIBLE : View.GONE);
        // Tapping anywhere in the row toggles the box.
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            }
        });
        setupAgreementText();
    }

    private void setupLoginWays() {
        loginWayContainer = findViewById(R.id.fl_login_way);
        // An exact match with "zh-CN" picks the WeChat layout; any other language value gets the
        // Google/Facebook layout.
        if (TextUtils.equals("zh-CN", LocaleInfo.getPhoneLanguage(getContext()))) {
            wechatLoginView = new CnLoginDialog(getContext(), new FirstCallback() {
                @Override
                public void onStart2() {
                    if (!isAgreementChecked()) {
                        checkAgreementThen(null);
                        return;
                    }
                    // The dialog is cancelled before the phone screen opens; the agreement flag
                    // passed is true at this point.
                    cancel();
                    PhoneNumberActivity.startWithAgreement(context, 0, 10, isAgreementChecked());
                }

                @Override
                public void onFinish() {
                    // The WeChat install check comes before the agreement check, so a missing app
                    // gives a toast without the agreement dialog; agreeing in that dialog then
                    // starts WeChat login via the Runnable.
                    if (!LocaleInfo.isWeChatInstalled(getContext())) {
                        ToastUtils.showShort(R.string.not_install_wechat);
                        return;
                    }

                    if (!isAgreementChecked()) {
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
            }, false, true);
            wechatLoginView.attachTo(loginWayContainer);
        } else {
            otherLoginView = new EnLoginDialog(getContext(), new ResultCallback() {
                @Override
                public void onStart2() {
                    // Unlike the WeChat branch, this opens the phone screen without cancelling the
                    // dialog or checking the agreement first.
                    PhoneNumberActivity.startWithAgreement(context, 0, 10, isAgreementChecked());
                }

                @Override
                public void onSuccess() {
                    // The callback's onSuccess and onFailure hooks serve as the Google and
                    // Facebook buttons.
                    presenter.loginWithGoogle();
                }

                @Override
                public void onFailure() {
                    presenter.loginWithFacebook();
                }
            }, false, true);
            otherLoginView.attachTo(loginWayContainer);
        }

    }


    /**
     * True when the box is ticked or the locale is not Simplified Chinese; for example an English
     * locale with the hidden box unticked gives true.
     */
    private boolean isAgreementChecked() {
        return agreementCheckBox.isChecked() || !LocaleInfo.isSimplifiedChinese(getContext());
    }

    /**
     * Same guard order as the login button but with no attempt limit; the presenter replies
     * through onSmsCodeReceived or showSmsError.
     */
    private void onGetVerifyCodeClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        if (!isAgreementChecked()) {
            checkAgreementThen(null);
            return;
        }

        if (!PhoneUtils.isValidPhoneNumber(PhoneUtils.getEditTextValue(true, phoneNumberInput))) {
            ToastUtils.showShort(R.string.phone_number_error_tip);
            return;
        }
        presenter.sendSmsCode("2", PhoneUtils.getEditTextValue(true, phoneNumberInput), PhoneUtils.getTextSkipFirst(countryCodeView));

    }

    /**
     * A fromType outside 0 to 2 leaves out "from"; for fromType 1 and success the map is {from:
     * drive, src: phone, suc: 1}.
     */
    private void reportLoginResult(boolean isSuccess) {
        HashMap<String, Object> reportMap = new HashMap<>(4);
        if (fromType == 0) {
            reportMap.put("from", "login");
        } else if (fromType == 1) {
            reportMap.put("from", "drive");
        } else if (fromType == 2) {
            reportMap.put("from", "link");
        }
        reportMap.put("src", "phone");

        reportMap.put("suc", isSuccess ? 1 : 0);
        AnalysisManager.eventActionWithMap("diskLogin", reportMap);
    }

    /**
     * Agreeing ticks the box and runs successRun if given; disagreeing clears it; with null only
     * the box changes.
     */
    private void checkAgreementThen(Runnable successRun) {
        PrivacyPolicyPresenter.showUserAgreementDialog(context, new PrivacyPolicyPresenter.AgreementListener() {
            @Override
            public void onAgree() {
                agreementCheckBox.setChecked(true);
                if (successRun != null) {
                    successRun.run();
                }
            }

            @Override
            public void onDisagree() {
                agreementCheckBox.setChecked(false);
            }
        });
    }

    /**
     * Turns each agreement phrase from the presenter's link map into a coloured clickable span
     * within the formatted agreement text.
     */
    private void setupAgreementText() {
        agreementTextView.setText(context.getResources().getString(R.string.user_agreement,
                context.getResources().getString(R.string.user_agreement_agreen)));

        Map<String, String> linkMap = presenter.getAgreementLinks();

        // The trimmed text feeds both the index search and the spannable, so the span offsets line
        // up.
        String agreementText = agreementTextView.getText().toString().trim();
        agreementSpannable = new SpannableStringBuilder();
        agreementSpannable.append(agreementText);

        for (String item : linkMap.keySet()) {
            // Only the first occurrence of each phrase is linked; phrases not found in the text
            // are skipped.
            int start = agreementText.indexOf(item);
            if (start < 0) {
                continue;
            }

            int end = start + item.length();
            String url = linkMap.get(item);
            ClickableLinkSpan linkSpan = new ClickableLinkSpan(url, true, new ClickableLinkSpan.OnLinkClickListener() {
                @Override
                public void onLinkClick(String content) {
                    // Reads the presenter field at click time, so a presenter replaced by
                    // setFromType handles the click.
                    presenter.openUrl(content);
                }
            });
            agreementSpannable.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan differentSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity4(), R.color.user_agreement_color));
            agreementSpannable.setSpan(differentSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // LinkMovementMethod is needed for taps on the ClickableLinkSpan to reach its listener.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(agreementSpannable);
    }

    private void initView(Context context) {
        // The presenter is created before any setup step because setupAgreementText reads its
        // agreement links. It is built from fromType as it stands here, and setFromType
        // rebuilds it with the new value.
        presenter = new LoginPresenterImpl(this, false, fromType);
        this.context = context;
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_login_dialog_new, null, true));
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchored to the bottom at full width with 0.8 dim; the transparent window background
        // leaves only the layout's own background visible.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        // setupLoginButton runs last; the text watcher from setupPhoneInput reads loginButton only
        // when the text changes, after it has been assigned.
        setupAgreement();
        setupPhoneInput();
        setupLoginButton();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        if (callback != null) {
            callback.showErrorMessage(errorMessage);
        }
    }

    @Override
    public void showThirdLoginFailed(LoginTypeEnum loginType) {
        ToastUtils.showShort(getContext().getResources().getString(R.string.login_fail));
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void showLoading() {
        if (callback != null) {
            callback.showLoading();
        }
    }

    public LoginDialogNew setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    /**
     * Every failure is reported to analytics; an empty message gives no toast.
     */
    @Override
    public void showLoginError(String message) {
        reportLoginResult(false);
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    public LoginDialogNew setBindRequired(boolean bindRequired) {
        this.bindRequired = bindRequired;
        return this;
    }

    public LoginDialogNew setResultAction(int resultAction) {
        this.resultAction = resultAction;
        return this;
    }


    /**
     * Returns null when the dialog was built with a non-Activity context.
     */
    @Override
    public Activity getActivity4() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * A request error logs the current user out through UserManager.
     */
    @Override
    public void onRequestError() {
        UserManager.getInstance().logout();
    }

    @Override
    public void attachPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Phone-login path: notify listener, report success, cancel (which unregisters), then post
     * LogoutEvent before LoginEvent, EBUserLogin and CloudDriveStatusUpdateEvent.
     */
    @Override
    public void onLoginSuccess() {
        if (loginListener != null) {
            loginListener.onLoginCompleted();
        }
        reportLoginResult(true);
        cancel();

        EventBus.getDefault().post(new LogoutEvent());
        EventBus.getDefault().post(new LoginEvent());
        EventBus.getDefault().post(new EBUserLogin());
        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
    }

    /**
     * Replaces the presenter so later requests use the new fromType; call it before show so the
     * page report uses it too.
     */
    public LoginDialogNew setFromType(int fromType) {
        this.fromType = fromType;
        presenter = new LoginPresenterImpl(this, false, fromType);
        return this;
    }

    /**
     * Third-party path: unlike onLoginSuccess it sends no analytics report, posts resultAction and
     * navigates afterwards.
     */
    @Override
    public void onLoginComplete(LoginTypeEnum loginType) {
        Logger.debug(TAG, " onThirdLoginSuccess: " + loginType);
        if (loginListener != null) {
            loginListener.onLoginCompleted();
        }
        cancel();
        if (resultAction != -1) {
            EventBus.getDefault().post(new IntValue(resultAction));
        }
        EventBus.getDefault().post(new EBUserLogin());
        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
        NavigationManager.getInstance().navigate(false, "1");
    }

    @Override
    public void showNetworkError() {
        ToastUtils.showShort(getContext().getResources().getString(R.string.network_err));
    }

    @Override
    public void showSmsError(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * Disables the link at once and restarts the countdown; the text watcher then keeps it
     * disabled while the countdown runs.
     */
    @Override
    public void onSmsCodeReceived(String countryCode, String msg) {
        ToastUtils.showShort(msg);
        getVerifyCodeView.setEnabled(false);
        getVerifyCodeView.setClickable(false);
        getVerifyCodeView.setTextColor(getContext().getResources().getColor(R.color.black_30));
        SmsCodeCountdown.getInstance().restart();
    }

    /**
     * A null token or context is logged and ignored; any exception from the input manager is only
     * printed.
     */
    protected void hideSoftInput(View token, Context context) {
        if (token == null || context == null) {
            Logger.error("hideSoftInputFromWindow:hide this error!!" + (token == null));
            return;
        }
        try {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BindPhoneDialog; when it is dismissed, login finishes through onLoginComplete with the
     * same login type.
     */
    @Override
    public void gotoBindAccount(LoginTypeEnum loginType) {
        this.loginType = loginType;
        new BindPhoneDialog(getActivity4(), callback, fromType).setDismissCallback(new BindPhoneDialog.DismissCallback() {
            @Override
            public void dismiss() {
                onLoginComplete(loginType);
            }
        }).show();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // Checked with isRegistered because cancel or dismiss may already have unregistered this
        // dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(CountryHolder countryHolder) {
        Logger.debug("onEventMainThread");
        CountryModel country = countryHolder.getCountry();
        if (country == null) {
            return;
        }
        String code;
        code = country.getAreaNumber();
        if (!StringUtils.isEmpty(code)) {
            Logger.debug("onEventMainThread countryCode" + code);
            countryCodeView.setText("+" + code);
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    /**
     * Unregisters so a closed dialog gets no further events.
     */
    @Override
    public void cancel() {
        super.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds the shared SmsCodeCountdown to this dialog's link each time it is shown, then
     * reports a page view labelled from fromType.
     */
    @Override
    public void show() {
        super.show();
        SmsCodeCountdown.getInstance().bindView(getVerifyCodeView);
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("source", ReportLabels.pageName(fromType));
        Analytics.trackEvent("scannerHD_psc_loginPage", reportMap);
    }

    /**
     * Called by both onLoginSuccess and onLoginComplete, before the dialog is cancelled.
     */
    public interface LoginListener {
        void onLoginCompleted();
    }
}
