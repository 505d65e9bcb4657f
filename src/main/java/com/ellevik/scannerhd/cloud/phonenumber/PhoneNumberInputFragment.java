/*
 * Collects a phone number and a country calling code, asks the presenter to send a verification
 * code, and opens PhoneCodeActivity with the same number once the presenter reports a code. A
 * TextWatcher reformats the input and switches the next button on or off. An agreement checkbox
 * gates sending only where isAgreementSatisfied says so. EventBus subscribers update the country
 * from a posted CountryHolder and close the screen on logout or on a bind-success event, guarded
 * by bindDone.
 */
package com.ellevik.scannerhd.cloud.phonenumber;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;
import app.file.LocaleInfo;

import app.util.PhoneUtils;

import config.url.ApiUrls;

import user.UserManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import mvp.Presenter;

import model4.BindSuccessEvent;
import model4.CountryHolder;
import model4.LogoutEvent;
import model4.ReturnToCallerEvent;

import sms.verify.SmsVerifyContract;
import sms.verify.SmsVerifyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneNumberInputFragment extends BaseFragment<SmsVerifyContract> implements SmsVerifyView
        , TextWatcher
{

    // UI ELEMENTS
    private TextView titleView;
    private TextView hintView;
    private Button nextButton;
    private TextView agreementText;
    private RelativeLayout countryLayout;
    private ImageView countryFlag;
    private TextView countryCodeText;
    private EditText phoneInput;
    private CheckBox agreeCheckBox;
    private LinearLayout agreementLayout;

    // PRESENTER
    private SmsVerifyContract presenter;

    /**
     * Selects the code sent to the presenter and to PhoneCodeActivity: 0 gives "2" and 1 gives
     * "3". Any other value, including this -1 default, sends nothing and opens nothing.
     */
    private int fromType = -1;

    /**
     * Only forwarded to PhoneCodeActivity.startPhoneCode.
     */
    private int fromTag = 0;

    /**
     * Initial checked state of agreeCheckBox, taken from the is_agreement_selected argument before
     * initViews runs.
     */
    private boolean agreedByDefault = false;

    /**
     * Any non-empty text enables the button, even when the agreement is not satisfied; the red
     * background appears only when both hold, and the click handler re-checks the agreement.
     * Example: one digit, with the box unchecked, the row visible and a Simplified Chinese locale,
     * gives an enabled button with the invisible background.
     */
    @Override
    public void afterTextChanged(Editable editable)
    {

        boolean enable;
        if (editable.length() != 0)
        {
            enable = true;
            if (isAgreementSatisfied()){
                nextButton.setBackgroundResource(R.drawable.shape_red_next_background);
            }else {
                nextButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
            }
        }
        else
        {
            enable = false;
            nextButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
        }

        nextButton.setEnabled(enable);
        nextButton.setClickable(enable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Writes the formatted number back only when it differs from the current text. Setting the
     * text fires this watcher again, and the equals check stops that from recursing once the text
     * is already formatted. An empty formatting result leaves the text unchanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

        String formattedNumber = PhoneUtils.formatPhoneNumber(s.toString());
        Logger.debug(logTag, "onTextChanged str :" + formattedNumber);
        if (!StringUtils.isEmpty(formattedNumber))
        {
            if (!formattedNumber.equals(s.toString()))
            {
                PhoneUtils.setEditTextWithCursor(formattedNumber, phoneInput);
            }
        }
    }

    /**
     * The only place presenter is set. initContent, the link spans and the next button all
     * dereference it, so this must run before the fragment's content is created.
     */
    @Override
    public void attachPresenter(SmsVerifyContract presenter)
    {
        this.presenter = presenter;
    }

    @Override
    protected Presenter getPresenter()
    {
        return presenter;
    }

    @Override
    public Activity getHostActivity()
    {
        return getActivity();
    }

    /**
     * If the bundle lacks a key, Bundle.getInt returns 0 and getBoolean returns false, so fromType
     * becomes 0 rather than keeping -1. The -1 default survives only when there is no bundle at
     * all.
     */
    protected void readArguments()
    {
        Bundle bundle = getArguments();

        if (bundle == null)
        {
            Logger.log("getBundleExtra bundle is null>error!");

        }else {
            fromType = bundle.getInt("phone_from_type");
            fromTag = bundle.getInt("from_tag");
            agreedByDefault = bundle.getBoolean("is_agreement_selected");
        }


    }

    /**
     * Order matters here. readArguments sets agreedByDefault before initViews applies it to the
     * checkbox, and initViews binds the views that setupAgreementText, bindListeners and
     * applyCountry use. presenter.start() runs last, after the UI is ready.
     */
    @Override
    public void initContent(View contentView, Bundle savedInstanceState)
    {
        addContentLayout(R.layout.page_mobilephone_input);
        readArguments();
        // bind views
        initViews();

        setupAgreementText();

        // bind listeners
        bindListeners();

        // load default country (from the sim card or the locale)
        loadDefaultCountry();

        // start the presenter
        presenter.start();
    }

    /**
     * Builds the agreement sentence from two string resources. For each topic string, it marks the
     * first occurrence with a clickable span that opens the URL through the presenter, plus a
     * colour span over the same range. A topic missing from the text is skipped. Example: a
     * 7-character topic found at index 20 is spanned from 20 to 27, end exclusive.
     */
    private void setupAgreementText() {
        String string = getString(R.string.user_agreement, getString(R.string.user_agreement_agreen));
        agreementText.setText(string);
        Map<String, String> topics = buildAgreementLinks();
        // The spans are placed on the trimmed text, so the indexes from indexOf match the text
        // that is finally set.
        final String realString = agreementText.getText().toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(realString);

        for (String topicKey : topics.keySet()) {
            int highlightStart = realString.indexOf(topicKey);
            if (highlightStart < 0) {
                continue;
            }

            int highlightEnd = highlightStart + topicKey.length();
            String url = topics.get(topicKey);

            spannableStringBuilder.setSpan(new ClickableLinkSpan(url, true, new ClickableLinkSpan.OnLinkClickListener() {
                @Override
                public void onLinkClick(String url) {
                    presenter.openBrowser(url);
                }
            }), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getHostActivity(), R.color.user_agreement_color)), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the TextView would not route taps to the ClickableLinkSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStringBuilder);
    }

    /**
     * Maps each topic's displayed string to its URL. If two topic strings were equal, the later
     * put would replace the earlier URL.
     */
    private Map<String, String> buildAgreementLinks() {
        Map<String, String> topics = new HashMap<>();
        topics.put(getString(R.string.user_agreement_privacy_string), ApiUrls.getPrivacyPolicyUrl(getHostActivity()));
        topics.put(getString(R.string.user_agreement_terms_string), ApiUrls.getTermsUrl(getHostActivity()));
        topics.put(getString(R.string.user_agreement_minor_string), ApiUrls.getMinorPrivacyUrl(getHostActivity()));
        return topics;
    }

    /**
     * True when the agreement row is hidden (displayIntro hides it), the box is checked, or the
     * locale is not Simplified Chinese. Outside that locale the agreement never blocks sending,
     * even while the row is visible.
     */
    private boolean isAgreementSatisfied(){
        return agreementLayout.getVisibility() == View.GONE || agreeCheckBox.isChecked() || !LocaleInfo.isSimplifiedChinese(getHostActivity());
        
    }

    private void bindListeners()
    {

        // phone number
        phoneInput.addTextChangedListener(this);

        // next
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns early when ClickUtils.isClickWithin(1000) reports true, before any
                // validation or toast.
                if (ClickUtils.isClickWithin(1000))
                {
                    return;
                }

                if (!isAgreementSatisfied()) {
                    showToastResource(R.string.agreement_not_selected_tips);
                    return;
                }

                // Validation runs only after the agreement check, so an unsatisfied agreement
                // shows its own toast even for an invalid number.
                if (!PhoneUtils.isValidPhoneNumber(PhoneUtils.getEditTextValue(true, phoneInput)))
                {
                    showToastResource(R.string.phone_number_error_tip);
                }
                else
                {

                    // This fragment writes the code field only as "+" followed by the area number,
                    // which is the text getTextSkipFirst receives. The keyboard is hidden after a
                    // valid number even when fromType matches neither branch.
                    if (fromType == 0)
                    {
                        presenter.sendVerifyCode("2", PhoneUtils.getEditTextValue(true,phoneInput),PhoneUtils.getTextSkipFirst(countryCodeText));
                    }
                    else if (fromType == 1)
                    {
                        presenter.sendVerifyCode("3", PhoneUtils.getEditTextValue(true, phoneInput), PhoneUtils.getTextSkipFirst(countryCodeText));
                    }

                    hideKeyboardFromView(phoneInput, getActivity());
                }
            }
        });

        // back
        findChildView(R.id.back_img).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });

        // country code
        countryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountrySelectActivity.start(getActivity());
            }
        });

        // Tapping anywhere on the row toggles the box, which fires the checked-change listener
        // below.
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        // Keeps the background in step with the box: it is red only when the box is checked and
        // the button is already enabled by non-empty input.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && nextButton.isEnabled()) {
                    nextButton.setBackgroundResource(R.drawable.shape_red_next_background);
                } else {
                    nextButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
                }
            }
        });

    }

    /**
     * The next button starts disabled and is enabled only by afterTextChanged. Outside a
     * Simplified Chinese locale only the checkbox is hidden, not the whole agreement row.
     */
    private void initViews()
    {
        setTitleBarVisibility(View.GONE);
        titleView = (TextView) findChildView(R.id.tv_input_title);
        hintView = (TextView) findChildView(R.id.tv_input_hint);
        nextButton = (Button) findChildView(R.id.next_btn);
        nextButton.setEnabled(false);
        nextButton.setClickable(false);
        agreementText = (TextView) findChildView(R.id.tv_user_agrennment);
        countryLayout = (RelativeLayout) findChildView(R.id.rl_select_country_code);
        countryFlag = (ImageView) findChildView(R.id.ic_country_image);
        countryCodeText = (TextView) findChildView(R.id.iv_country_code);
        phoneInput = (EditText) findChildView(R.id.iv_phone_number);
        phoneInput.requestFocus();
        showKeyboard(phoneInput, getActivity());

        agreementLayout = (LinearLayout) findChildView(R.id.ll_agreement);
        agreeCheckBox = (CheckBox) findChildView(R.id.cb_confirm);
        agreeCheckBox.setChecked(agreedByDefault);
        if (LocaleInfo.isSimplifiedChinese(getHostActivity())) {
            agreeCheckBox.setVisibility(View.VISIBLE);
        } else {
            agreeCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Tries three sources in order: the SIM's country, then the device locale's country code
     * looked up by PhoneUtils, then a fixed area number 1 with flag "us". The first non-null
     * result is applied and the rest are skipped.
     */
    private void loadDefaultCountry()
    {
        // try to load the country corresponding to the sim card first
        CountryModel country = PhoneUtils.getCountryFromSim(getActivity());
        if (country != null)
        {
            applyCountry(country);
            return;
        }

        country = PhoneUtils.findCountryByCode(getContext(), Locale.getDefault().getCountry());
        if (country != null)
        {
            applyCountry(country);
            return;
        }

        country = new CountryModel();
        country.setAreaNumber("1");
        country.setFlag("us");

        applyCountry(country);
    }

    /**
     * An empty area number leaves the previous code text in place, while an empty flag clears the
     * image. The flag name is passed unchanged, unlike the CountryHolder handler, which lowercases
     * it.
     */
    private void applyCountry(CountryModel country)
    {
        if (country == null)
        {
            return;
        }

        // area code
        String areaNumber = country.getAreaNumber();
        String flag = country.getFlag();

        if (!StringUtils.isEmpty(areaNumber))
        {
            Logger.debug(logTag, "getCountryCode sim country:" + areaNumber);
            countryCodeText.setText("+" + areaNumber);
        }

        // flag
        if (!StringUtils.isEmpty(flag))
        {
            countryFlag.setImageResource(PhoneUtils.getDrawableId(getActivity(), flag));
        }
        else
        {
            countryFlag.setImageDrawable(null);
        }
    }

    /**
     * Set by showSendError before it posts BindSuccessEvent, so this fragment's own
     * BindSuccessEvent handler skips finishing and the delayed runnable does it instead.
     */
    private boolean bindDone = false;

    /**
     * Logs the user out and posts BindSuccessEvent. After 300 ms it opens LoginMainActivity with 0
     * and 6 and finishes the host. The activity is captured before the delay; the null check
     * covers a fragment that was not attached when this ran.
     */
    @Override
    public void showSendError()
    {
        bindDone = true;
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        final Activity activity = getActivity();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                LoginMainActivity.start(activity, 0, 6);
                activity.finish();
            }
        }, 300L);
    }

    /**
     * The null checks allow a call before initViews has bound the views. Hiding agreementLayout
     * makes isAgreementSatisfied return true from then on.
     */
    @Override
    public void displayIntro()
    {
        if (titleView != null)
        {
            String title = getResources().getString(R.string.str_bing_phone_title) + "\n"
                    + getResources().getString(R.string.str_bing_phone_tip);
            titleView.setText(title);
        }
        if (hintView != null)
        {
            hintView.setVisibility(View.GONE);
        }

        if (agreementLayout != null)
        {
            agreementLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String message)
    {
        showToast2(message);
    }

    /**
     * Reads the number and the code from the fields when this result arrives, not from the values
     * used when sending. A fromType other than 0 or 1 only shows the message.
     */
    @Override
    public void showCode(String server, String message)
    {
        if (!TextUtils.isEmpty(message))
        {
            showToast2(message);
        }

        if (fromType == 0)
        {
            PhoneCodeActivity.startPhoneCode(getActivity(), "2", PhoneUtils.getEditTextValue(true,phoneInput), PhoneUtils.getTextSkipFirst(countryCodeText),
                    fromTag);
        }
        else if (fromType == 1)
        {
            PhoneCodeActivity.startPhoneCode(getActivity(), "3", PhoneUtils.getEditTextValue(true,phoneInput),
                    PhoneUtils.getTextSkipFirst(countryCodeText), fromTag);
        }
    }

    public PhoneNumberInputFragment()
    {
    }

    public static PhoneNumberInputFragment newInstance()
    {
        return new PhoneNumberInputFragment();
    }

    /**
     * Uses the same keys that readArguments reads. A null fragment is logged and left without
     * arguments.
     */
    public static void putArguments(Fragment fragment, int fromType, int fromTag, boolean agreementSelect)
    {
        if (fragment == null)
        {
            Logger.log("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("phone_from_type", fromType);
        bundle.putInt("from_tag", fromTag);
        bundle.putBoolean("is_agreement_selected", agreementSelect);
        fragment.setArguments(bundle);
    }

    /**
     * Lowercases the flag name, turning null into an empty string first, and clears the image when
     * the name is empty. An empty area number keeps the current code text.
     */
    @Subscribe
    public void onEventMainThread(CountryHolder event)
    {
        Logger.log("onEventMainThread");
        CountryModel country = event.getCountry();

        if (country == null){
            return;
        }

        String countryCode = country.getAreaNumber();
        if (!StringUtils.isEmpty(countryCode))
        {
            Logger.log("onEventMainThread countryCode" + countryCode);
            countryCodeText.setText("+" + countryCode);
        }

        String flag = StringUtils.null2Length0(country.getFlag()).toLowerCase();
        if (!StringUtils.isEmpty(flag))
        {
            int id = PhoneUtils.getDrawableId(getActivity(), flag);
            countryFlag.setImageResource(id);
        }
        else
        {
            countryFlag.setImageDrawable(null);
        }
    }

    /**
     * Finishes the host and, for fromType 1, also posts ReturnToCallerEvent.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent event){
        getActivity().finish();
        if (fromType == 1) {
            EventBus.getDefault().post(new ReturnToCallerEvent());
        }

    }

    /**
     * Finishes the host only when this fragment did not post the event itself through
     * showSendError.
     */
    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        if (!bindDone) {
            getActivity().finish();
        }
    }
}
