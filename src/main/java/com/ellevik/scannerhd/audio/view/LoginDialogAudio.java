/*
 * A bottom-sheet login dialog that offers phone number plus SMS code login, and either WeChat or
 * Google/Facebook entry points depending on the phone language. Taps on buttons and links go to a
 * LoginPresenter, which answers through the LoginView callbacks here: showLoginError,
 * onSmsCodeReceived, onLoginSuccess, gotoBindAccount and onLoginComplete. The agreement checkbox
 * is shared state that gates each login action through isAgreed and checkAgreementThen. The dialog
 * is registered on the default EventBus from construction until cancel, dismiss or the host's
 * onDestroy. While registered it receives CountryHolder events, and on success it posts login
 * events. The SmsCodeCountdown singleton is bound to the get-code label and decides whether that
 * label can be tapped.
 */
package com.ellevik.scannerhd.audio.view;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.file.ClickUtils;
import app.file.LocaleInfo;
import app.privacy.PrivacyPolicyPresenter;
import app.callback.FirstCallback;
import app.callback.ResultCallback;
import app.login.presenter.SmsCodeCountdown;
import app.navigation.NavigationManager;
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

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.BindPhoneDialog;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import login3.LoginPresenter;
import login3.LoginPresenterImpl;
import login3.LoginView;

import model4.CountryHolder;
import model4.LoginEvent;
import model4.LogoutEvent;

import mvp.View2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginDialogAudio extends Dialog implements LoginView, DefaultLifecycleObserver {

    private static final String TAG = "LoginDialogAudio";
    private LoginPresenter presenter;
    private TextView titleText;
    private LinearLayout agreementLayout;

    private TextView agreementText;
    private FrameLayout loginWayLayout;
    private AppCompatImageView closeView;
    /**
     * Rebuilt on each setAgreementText call; it holds the trimmed agreement text plus a link span
     * and a colour span per matched keyword.
     */
    private SpannableStringBuilder agreementSpannable = null;
    private Context context;
    private CheckBox agreeCheckBox;
    private EnLoginDialog otherLoginView;
    private CnLoginDialog wechatLoginView;
    private View2 callback;
    /**
     * Read by reportLoginResult to fill "from", and also passed to the presenter, BindPhoneDialog
     * and ReportLabels.pageName.
     */
    private int source;
    private TextView countryCodeText;
    private TextView getCodeText;
    private TextView loginButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private LoginTypeEnum loginType;
    private int thirdLoginType;
    /**
     * Incremented before each loginWithPhone call, whether or not that attempt later succeeds;
     * this class has no path that resets it.
     */
    private int retryCount = 0;
    private boolean loginInProgress = false;

    public LoginDialogAudio(Context context, View2 callback) {
        super(context);
        // cancel() and dismiss() both pass this object to EventBus.getDefault().r, matching this p call. Keep
        // every close path going through one of them.
        EventBus.getDefault().register(this);
        initWindow(context);

        this.callback = callback;

        // Only Activity hosts get this observer, so onDestroy runs, and can unregister from the
        // bus, only in that case.
        if (context instanceof Activity) {
            final AppCompatActivity activity = (AppCompatActivity) context;
            activity.getLifecycle().addObserver(this);
        }

    }

    private void initWindow(Context context) {
        // The presenter must exist before initAgreement runs, because setAgreementText calls
        // presenter.getAgreementLinks; context is stored before the login-way callbacks and
        // setAgreementText read it.
        presenter = new LoginPresenterImpl(this, false, source);
        this.context = context;
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_login_dialog_audio, null, true));

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Bottom-anchored and full width, with the content behind dimmed to 0.8.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
        // A transparent window background leaves only the inflated layout's own shape visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        // setNavigationBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent navigation cleared.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialogWindow.setNavigationBarColor(ContextCompat.getColor(getContext(), R.color.white));

        // initAgreement finds agreeCheckBox, which isAgreed reads. The phone watcher refers to
        // loginButton only when text changes, which is after bindLoginButton has assigned it.
        initAgreement();
        initPhoneViews();
        bindLoginButton();
    }


    private void bindLoginButton() {
        loginButton = findViewById(R.id.tv_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the tap when ClickUtils.isClickWithin(200) reports true.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                if (!isAgreed()) {
                    // With a null action, agreeing only ticks the box, so the user must tap login
                    // again.
                    checkAgreementThen(null);
                    return;
                }
                final String phoneNumber = PhoneUtils.getEditTextValue(true, phoneEdit);
                // A rejected number returns before retryCount changes, so it does not use up an
                // attempt.
                if (!PhoneUtils.isValidPhoneNumber(phoneNumber)) {
                    ToastUtils.showShort(R.string.phone_number_error_tip);
                    return;
                }
                LoginDialogAudio.this.hideSoftInput(view, getContext());
                // at most 5 login attempts per dialog
                if (retryCount >= 5) {
                    ToastUtils.showShort(getContext().getResources().getString(R.string.str_code_error_tip));
                    return;
                } else {
                    // Trace: taps with retryCount 0 to 4 pass and raise it to 5; the sixth valid
                    // tap shows the code-error tip and reaches no presenter call.
                    ++retryCount;
                    // The country label is passed as displayed, for example "+86".
                    presenter.loginWithPhone("2", phoneNumber, countryCodeText.getText().toString(), codeEdit.getText().toString());
                }
            }
        });
    }

    private void initPhoneViews() {
        countryCodeText = findViewById(R.id.tv_country_code);
        // With no SIM country model the code is null. The label changes only when countryCode
        // passes the StringUtils.isEmpty check, e.g. area number 86 shows as "+86"; otherwise the layout text
        // stays.
        CountryModel countryModel = PhoneUtils.getCountryFromSim(getContext());
        final String countryCode = countryModel != null ? countryModel.getAreaNumber() : null;
        if (!StringUtils.isEmpty(countryCode)) {
            Logger.debug(TAG,"getCountryCode sim country:"+ countryCode);
            countryCodeText.setText("+" + countryCode);
        }
        phoneEdit = findViewById(R.id.et_phone_number);
        codeEdit = findViewById(R.id.et_verify_code);
        getCodeText = findViewById(R.id.tv_get_verify_code);
        // Binds the label to the shared countdown singleton, which onSmsCodeReceived restarts.
        SmsCodeCountdown.getInstance().bindView(getCodeText);

        countryCodeText.setOnClickListener(v -> onCountryCodeClick(v));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The get-code label is enabled only when the phone field is non-empty and no
                // countdown is running; typing during a countdown keeps it grey.
                if (TextUtils.isEmpty(editable) || SmsCodeCountdown.getInstance().isCounting()) {
                    getCodeText.setEnabled(false);
                    getCodeText.setClickable(false);
                    getCodeText.setTextColor(getContext().getResources().getColor(R.color.black_30));
                } else {
                    getCodeText.setEnabled(true);
                    getCodeText.setClickable(true);
                    getCodeText.setTextColor(getContext().getResources().getColor(R.color.color_3377ff));
                }

                // The login button depends on the phone field alone; an empty code field does not
                // disable it here.
                if (!TextUtils.isEmpty(editable)) {
                    loginButton.setEnabled(true);
                    loginButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_3377ff_corner_15, null));
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.color_d7d9db_corner15, null));
                }
            }
        });

        getCodeText.setOnClickListener(v -> onGetCodeClick(v));

    }

    private void setTitleText() {
        // "200" is formatted into timeText, and timeText is then inserted into the top tip.
        final String time = "200";
        final String timeText = getContext().getString(R.string.str_login_window_audio_time, time);
        final String final_content = getContext().getString(R.string.str_login_window_audio_top_tip, timeText);
        Spannable sp = new SpannableString(final_content);

        // The colour span covers the first occurrence of timeText within the full tip.
        int start = final_content.indexOf(timeText);
        int end = start + timeText.length();
        sp.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getContext().getResources(),
                R.color.color_3377ff, null)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(sp);
    }

    private void initAgreement() {
        initLoginWay();

        titleText = findViewById(R.id.tv_title);
        setTitleText();

        agreementText = findViewById(R.id.tv_user_agrennment);
        agreementLayout = findViewById(R.id.ll_agreement);
        agreeCheckBox = findViewById(R.id.cb_confirm);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                cancel();
            }
        });

        // The checkbox shows only for simplified Chinese; elsewhere isAgreed treats agreement as
        // already given.
        agreeCheckBox.setVisibility(LocaleInfo.isSimplifiedChinese(getContext())
                ? View.VISIBLE
                : View.GONE);
        // Tapping anywhere on the agreement row flips the checkbox.
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        setAgreementText();
    }

    private void initLoginWay() {
        loginWayLayout = findViewById(R.id.fl_login_way);
        // This branch tests getPhoneLanguage for exactly "zh-CN", while checkbox visibility and
        // isAgreed use isSimplifiedChinese.
        if (TextUtils.equals("zh-CN",
                LocaleInfo.getPhoneLanguage(getContext()))) {
            wechatLoginView = new CnLoginDialog(getContext(), new FirstCallback() {
                @Override
                public void onStart2() {
                    // The phone-number screen opens only after agreement; if the user agrees in
                    // the dialog, they must tap again.
                    if (!isAgreed()) {
                        checkAgreementThen(null);
                        return;
                    } else {
                        // The dialog closes before the activity starts; isAgreed() is true at this
                        // point, so true is passed.
                        cancel();
                        PhoneNumberActivity.startWithAgreement(context, 0, 10, isAgreed());

                    }
                }

                @Override
                public void onFinish() {
                    // The WeChat install check runs first, so a user without WeChat never sees the
                    // agreement prompt from this path.
                    if (!LocaleInfo.isWeChatInstalled(getContext())) {
                        ToastUtils.showShort(R.string.not_install_wechat);
                        return;
                    }
                    if (!isAgreed()) {
                        // Here the WeChat login is deferred until onAgree, so agreeing continues
                        // the login without another tap.
                        checkAgreementThen(new Runnable() {
                            @Override
                            public void run() {
                                presenter.loginWithWechat();
                            }
                        });

                    } else {

                        presenter.loginWithWechat();
                    }

                }

            }, false, true);
            wechatLoginView.attachTo(loginWayLayout);
        } else {
            // onStart2 opens the phone-number screen without closing this dialog, onSuccess starts
            // Google login and onFailure starts Facebook login; none of them checks agreement
            // here.
            otherLoginView = new EnLoginDialog(getContext(), new ResultCallback() {
                @Override
                public void onStart2() {
                    PhoneNumberActivity.startWithAgreement(context, 0, 10, isAgreed());
                }

                @Override
                public void onSuccess() {
                    presenter.loginWithGoogle();
                }

                @Override
                public void onFailure() {
                    presenter.loginWithFacebook();
                }
            }, false, true);
            otherLoginView.attachTo(loginWayLayout);
        }
    }

    private void reportLoginResult(boolean success) {
        final HashMap<String, Object> bundle = new HashMap<>(4);
        // Trace: source 1 with success gives from=drive, src=phone, suc=1; a source outside 0 to 2
        // leaves "from" out.
        if (this.source == 0) {
            bundle.put("from", "login");
        } else if (this.source == 1) {
            bundle.put("from", "drive");
        } else if (this.source == 2) {
            bundle.put("from", "link");
        }
        bundle.put("src", "phone");
        bundle.put("suc", success ? 1 : 0);
        AnalysisManager.eventActionWithMap("diskLogin", bundle);
    }

    private boolean isAgreed() {
        // Trace: on a simplified Chinese phone with the box unticked this returns false; on other
        // locales it returns true whatever the box state.
        return agreeCheckBox.isChecked() || !LocaleInfo.isSimplifiedChinese(getContext());
    }

    private void onCountryCodeClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        // The picker's result is not read here; the label changes only through
        // onEvent(CountryHolder).
        CountrySelectActivity.start(getActivity4());
    }

    private void checkAgreementThen(Runnable action) {
        // Agreeing ticks the box and then runs the action, if any; declining unticks it, so an
        // earlier tick is lost.
        PrivacyPolicyPresenter.showUserAgreementDialog(context, new PrivacyPolicyPresenter.AgreementListener() {
            @Override
            public void onAgree() {
                agreeCheckBox.setChecked(true);
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onDisagree() {
                agreeCheckBox.setChecked(false);
            }
        });

    }

    private void onGetCodeClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }

        if (!isAgreed()) {
            checkAgreementThen(null);
            return;
        }
        final String phoneNumber = PhoneUtils.getEditTextValue(true, phoneEdit);
        if (!PhoneUtils.isValidPhoneNumber(phoneNumber)) {
            ToastUtils.showShort(R.string.phone_number_error_tip);
            return;
        }
        // The phone value is read again, and the country label goes through getTextSkipFirst,
        // unlike the full label text that loginWithPhone receives.
        presenter.sendSmsCode("2", PhoneUtils.getEditTextValue(true, phoneEdit), PhoneUtils.getTextSkipFirst(countryCodeText));
    }

    private void setAgreementText() {
        // The string is formatted into the TextView and then read back trimmed, so the span
        // offsets below are counted on the trimmed text that becomes the spannable.
        agreementText.setText(context.getResources()
                .getString(R.string.user_agreement, context.getResources().getString(R.string.user_agreement_agreen)));
        final Map<String, String> links = presenter.getAgreementLinks();
        final String agreement = agreementText.getText().toString().trim();
        agreementSpannable = new SpannableStringBuilder();
        agreementSpannable.append(agreement);
        for (String keyword : links.keySet()) {
            // Only the first occurrence of each keyword gets spans; a keyword missing from the
            // text is skipped.
            int start = agreement.indexOf(keyword);
            if (start < 0) {
                continue;
            }
            int end = start + keyword.length();
            final String url = links.get(keyword);
            ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(url,
                    true, new ClickableLinkSpan.OnLinkClickListener() {

                @Override
                public void onLinkClick(String link) {
                    presenter.openUrl(link);
                }

            });
            // A click span and a colour span share the same range, so each linked keyword is both
            // tappable and coloured.
            agreementSpannable.setSpan(clickableLinkSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    ContextCompat.getColor(getActivity4(), R.color.user_agreement_color));
            agreementSpannable.setSpan(colorSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the TextView would not pass taps to ClickableLinkSpan, and
        // onLinkClick would never fire.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(agreementSpannable);
    }

    @Override
    public void showErrorMessage(String message) {
        if (callback != null) {
            callback.showErrorMessage(message);
        }
    }

    @Override
    public void showThirdLoginFailed(LoginTypeEnum type) {
        ToastUtils.showShort(getContext().getResources().getString(R.string.login_fail));
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void showLoading() {
        if (callback != null) {
            callback.showLoading();
        }
    }

    @Override
    public void showLoginError(String message) {
        // Every login error is reported as a failure, but a toast appears only for a non-empty
        // message.
        reportLoginResult(false);

        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    @Override
    public void attachPresenter(LoginPresenter loginPresenter) {
        this.presenter = loginPresenter;
    }

    @Override
    public Activity getActivity4() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public void onRequestError() {
        // A request error logs the current user out through UserManager.
        UserManager.getInstance().logout();
    }

    @Override
    public void onLoginSuccess() {
        // Reported before cancel(). cancel() passes this object to EventBus.getDefault().r before the four
        // objects below go to EventBus.getDefault().l, in this fixed order.
        reportLoginResult(true);
        cancel();

        EventBus.getDefault().post(new LogoutEvent());

        EventBus.getDefault().post(new LoginEvent());

        EventBus.getDefault().post(new EBUserLogin());

        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());
    }

    @Override
    public void onLoginComplete(LoginTypeEnum type) {
        Logger.debug(TAG, " onThirdLoginSuccess: " + type);

        // Unlike onLoginSuccess, this path reports no result and posts no LogoutEvent or
        // LoginEvent.
        cancel();

        // IntValue is posted only when thirdLoginType is not -1.
        if (thirdLoginType != -1) {
            EventBus.getDefault().post(new IntValue(thirdLoginType));
        }

        EventBus.getDefault().post(new EBUserLogin());

        EventBus.getDefault().post(new CloudDriveStatusUpdateEvent());

        NavigationManager.getInstance().navigate(false,"1");

    }

    @Override
    public void showNetworkError() {
        ToastUtils.showShort(getContext().getResources().getString(R.string.network_err));
    }

    @Override
    public void showSmsError(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public void onSmsCodeReceived(String phone, String code) {
        // The received code itself is shown as a toast.
        ToastUtils.showShort(code);
        // This matches the watcher's disabled state, which then holds while the restarted
        // countdown runs.
        getCodeText.setEnabled(false);
        getCodeText.setClickable(false);
        getCodeText.setTextColor(getContext().getResources().getColor(R.color.black_30));
        SmsCodeCountdown.getInstance().restart();
    }

    @Override
    public void gotoBindAccount(LoginTypeEnum type) {
        // The type is stored in loginType before the bind dialog opens.
        loginType = type;
        final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity4(), callback, source);
        // Closing the bind dialog finishes the flow through onLoginComplete with the same type.
        bindPhoneDialog.setDismissCallback(new BindPhoneDialog.DismissCallback() {
            @Override
            public void dismiss() {
                onLoginComplete(type);
            }
        }).show();
    }


    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // cancel or dismiss may already have unregistered this object, so the check avoids a
        // second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removing the observer stops the host's lifecycle from calling back into this dialog.
        owner.getLifecycle().removeObserver(this);
    }

    @Subscribe
    public void onEvent(CountryHolder countryHolder) {
        Logger.debug("onEventMainThread");
        CountryModel countryModel = countryHolder.getCountry();
        // A null model is ignored and an empty area number leaves the label unchanged, matching
        // the SIM logic in initPhoneViews.
        if (countryModel == null) {
            return;
        }
        final String countryCode = countryModel.getAreaNumber();
        if (!StringUtils.isEmpty(countryCode)) {
            Logger.debug("onEventMainThread countryCode" + countryCode);
            countryCodeText.setText("+" + countryCode);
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

    protected void hideSoftInput(View v, Context context) {
        // With no view or context there is no window token to use, so the call only logs and
        // returns.
        if (v == null || context == null) {
            Logger.error("hideSoftInputFromWindow:hide this error!!" + (v == null));
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS is passed, and any exception from the service lookup or the call is
            // caught and printed rather than thrown.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void cancel() {
        // The dialog closes first and then leaves the bus, so no CountryHolder reaches a closed
        // dialog.
        super.cancel();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void show() {
        // Both analytics events fire after each successful show; the source is mapped to a page
        // label through ReportLabels.pageName.
        super.show();
        Map<String, Object> params = new HashMap<>();
        params.put("source", ReportLabels.pageName(source));
        Analytics.trackEvent("scannerHD_psc_loginPage", params);
        Analytics.trackEvent("scannerHD_psc_voicetotext_voicelogin_show", null);
    }


}
