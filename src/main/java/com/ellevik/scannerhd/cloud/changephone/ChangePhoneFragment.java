/*
 * Collects a new phone number to bind in place of the current one. initContent inflates the page,
 * shows the current number, wires the input watcher and buttons, and then picks a starting
 * country. The Next button validates the number and asks the presenter to send a code, and
 * onCodeSent then opens the code-entry screen with the number and country code. EventBus handlers
 * update the country, and they close the page on logout or on a successful bind. onPhoneChanged
 * signs the user out and reopens login, and its isLogoutEvent flag stops its own BindSuccessEvent
 * from closing the page early.
 */
package com.ellevik.scannerhd.cloud.changephone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountrySelectActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;
import app.util.PhoneUtils;
import user.UserManager;
import logging.Logger;
import mvp.Presenter;
import model4.BindSuccessEvent;
import model4.CountryHolder;
import model4.LogoutEvent;
import model4.ReturnToCallerEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

public class ChangePhoneFragment extends BaseFragment<ChangePhonePresenter> implements ChangePhoneView, TextWatcher {

    private ChangePhonePresenter mPresenter;
    private Button nextBtn;
    private TextView tv_current_phone;
    private RelativeLayout rl_select_country_code;
    private ImageView ic_country_image;
    private TextView iv_country_code;
    private EditText iv_phone_number;

    /**
     * Tries three sources in turn and stops at the first one found: the SIM's country, then the
     * country of the default locale looked up by its code, then a fixed fallback of +1 with the us
     * flag.
     */
    private void initCountry() {
        CountryModel countryModel = PhoneUtils.getCountryFromSim(getHostActivity());
        if (countryModel != null) {
            showCountry(countryModel);
            return;
        }
        String defaultCountry = Locale.getDefault().getCountry();
        countryModel = PhoneUtils.findCountryByCode(getContext(), defaultCountry);
        if (countryModel != null) {
            showCountry(countryModel);
            return;
        }
        countryModel = new CountryModel();
        countryModel.setAreaNumber("1");
        countryModel.setFlag("us");
        showCountry(countryModel);
    }

    /**
     * A null model leaves the views as they are. An empty area number keeps the previous code
     * text, while an empty flag clears the image.
     */
    private void showCountry(CountryModel countryModel) {
        if (countryModel == null) {
            return;
        }
        String code = countryModel.getAreaNumber();
        String flag = countryModel.getFlag();
        if (!StringUtils.isEmpty(code)) {
            Logger.debug(logTag, "getCountryCode sim country:" + code);
            iv_country_code.setText("+" + code);
        }
        if (!StringUtils.isEmpty(flag)) {
            int imageId = PhoneUtils.getDrawableId(getHostActivity(), flag);
            ic_country_image.setImageResource(imageId);
        } else {
            ic_country_image.setImageDrawable(null);
        }
    }

    /**
     * Shows the bound number as plus sign, code, space and number, so country code 1 and number
     * 5550100 display as +1 5550100. With no country code only the number shows. A missing
     * profile, user info or phone leaves the view unchanged.
     */
    private void showCurrentPhone()
    {
        PersonalInfo personalInfo = UserManager.getInstance().getPersonalInfo() ;
        if(personalInfo == null)
        {
            return ;
        }
        CloudUserInfo cloudUserInfo = personalInfo.getUser_info() ;
        if(cloudUserInfo == null)
        {
            return ;
        }
        String phoneNumber = cloudUserInfo.getPhone() ;
        String countryCode = cloudUserInfo.getCountry_code() ;
        if(TextUtils.isEmpty(phoneNumber))
        {
            return ;
        }
        String phoneText = phoneNumber ;
        if(!TextUtils.isEmpty(countryCode))
        {
            phoneText = "+" + countryCode + " " + phoneNumber ;
        }
        tv_current_phone.setText(phoneText);
    }

    private void initViews() {
        setMidText(R.string.user_change_phone_title);

        nextBtn = (Button) findChildView(R.id.next_btn);
        // Next starts disabled and unclickable; afterTextChanged turns it on once the field has
        // input.
        nextBtn.setEnabled(false);
        nextBtn.setClickable(false);
        tv_current_phone = (TextView) findChildView(R.id.tv_current_phone) ;
        rl_select_country_code = (RelativeLayout)findChildView(R.id.rl_select_country_code) ;
        ic_country_image = (ImageView) findChildView(R.id.ic_country_image);
        iv_country_code = (TextView) findChildView(R.id.iv_country_code);
        iv_phone_number = (EditText) findChildView(R.id.iv_phone_number);

        // The number field takes focus and the keyboard opens as soon as the page is built.
        iv_phone_number.requestFocus();
        showKeyboard(iv_phone_number, getHostActivity());

    }

    /**
     * Set by onPhoneChanged before it posts BindSuccessEvent, so the BindSuccessEvent handler
     * ignores that event. Nothing in this class clears it.
     */
    private boolean isLogoutEvent ;
    public static ChangePhoneFragment newInstance() {
        return new ChangePhoneFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void attachPresenter(ChangePhonePresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * initViews must run first, because showCurrentPhone, bindListeners and initCountry all use
     * the views it looks up.
     */
    @Override
    public void initContent(View layoutView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_change_phone);

        initViews();
        showCurrentPhone();

        bindListeners();
        initCountry();
    }

    private void bindListeners() {
        // 输入框变化的监听
        iv_phone_number.addTextChangedListener(this);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isClickWithin(1000))
                {
                    return ;
                }

                // Only a number that passes isValidPhoneNumber goes on to a code request; any
                // other number shows the error toast.
                String account = PhoneUtils.getEditTextValue(true, iv_phone_number);
                // 手机号验证失败，返回
                if(!PhoneUtils.isValidPhoneNumber(account))
                {
                    showToastResource(R.string.phone_number_error_tip);//提示手机号不正确
                    return ;
                }
                // Both setters in this class write the country label with a leading plus sign, and
                // the code sent on is read with getTextSkipFirst.
                String countryCode = PhoneUtils.getTextSkipFirst(iv_country_code) ;
                mPresenter.sendCode(PhoneUtils.getEditTextValue(true, iv_phone_number), countryCode);
                // 收起软键盘
                hideKeyboardFromView(iv_phone_number, getHostActivity());
            }
        });

        rl_select_country_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountrySelectActivity.start(getHostActivity());
            }
        });
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Called by the presenter when the session has expired. It sets the flag first, so the
     * BindSuccessEvent posted next does not finish the host at once. It captures the host before
     * the 300 ms delay, so the delayed task can still open login and finish that activity even if
     * the fragment detaches meanwhile.
     */
    @Override
    public void onPhoneChanged() {
        isLogoutEvent = true ;
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        final Activity hostActivity = getHostActivity();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hostActivity == null) {
                    return;
                }
                LoginMainActivity.start(hostActivity, 0, 6);
                hostActivity.finish();
            }
        }, 300);
    }

    @Override
    public void showMessage(String memo) {
        showToast2(memo);
    }

    /**
     * Shows the server message if there is one, then opens the change-phone code screen with the
     * number and the country code read again from the views.
     */
    @Override
    public void onCodeSent(String code, String message) {
        if (!TextUtils.isEmpty(message)) {
            showToast2(message);
        }

        PhoneCodeActivity.startForChangePhone(getHostActivity(),
                PhoneUtils.getEditTextValue(true, iv_phone_number),
                PhoneUtils.getTextSkipFirst(iv_country_code));
    }

    // 收到选择国家后也要更新国旗和对应国家代码
    @Subscribe
    public void onEventMainThread(CountryHolder countryHolder)
    {
        Logger.debug("onEventMainThread") ;
        CountryModel countryModel = countryHolder.getCountry();
        if(countryModel==null){
            return;
        }
        if (!StringUtils.isEmpty(countryModel.getAreaNumber())) {
            Logger.debug("onEventMainThread countryCode" + countryModel.getAreaNumber()) ;
            iv_country_code.setText("+"+countryModel.getAreaNumber());
        }
        // Unlike showCountry, a null flag becomes empty and the flag name is lowercased before the
        // drawable lookup; an empty flag clears the image.
        String flag = StringUtils.null2Length0(countryModel.getFlag()).toLowerCase() ;
        if(!StringUtils.isEmpty(flag))
        {
            int imageId = PhoneUtils.getDrawableId(getHostActivity(), flag);
            ic_country_image.setImageResource(imageId);
        }
        else
        {
            ic_country_image.setImageDrawable(null);
        }
    }

    @Override
    protected void onLeftClick() {
        getHostActivity().finish();
    }

    // 退出登录，关闭页面
    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent)
    {
        // The host is finished before ReturnToCallerEvent is posted.
        getHostActivity().finish();
        EventBus.getDefault().post(new ReturnToCallerEvent()) ;
    }

    // 绑定成功，关闭页面
    @Subscribe
    public void onEventMainThread(BindSuccessEvent bindSuccessEvent) {
        // Skips the event that onPhoneChanged posted, leaving its delayed task to open login and
        // then finish the host.
        if(isLogoutEvent)
        {
            return ;
        }
        getHostActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The text is written back only when formatting changed it and the result is not empty.
        // Writing it back fires this watcher again, and the equality check ends that loop once the
        // formatted text is stable.
        String formattedNumber = PhoneUtils.formatPhoneNumber(charSequence.toString());
        Logger.debug(logTag, "onTextChanged str :" + formattedNumber);
        if (!StringUtils.isEmpty(formattedNumber) && !formattedNumber.equals(charSequence.toString())) {
            PhoneUtils.setEditTextWithCursor(formattedNumber, iv_phone_number);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Next is enabled, clickable and shown with the active background while the field holds at
        // least one character; the number's validity is checked only on click.
        if (s.length() == 0) {
            nextBtn.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
            nextBtn.setEnabled(false);
            nextBtn.setClickable(false);
        } else {
            nextBtn.setBackgroundResource(R.drawable.shape_red_next_background);
            nextBtn.setEnabled(true);
            nextBtn.setClickable(true);
        }
    }
}
