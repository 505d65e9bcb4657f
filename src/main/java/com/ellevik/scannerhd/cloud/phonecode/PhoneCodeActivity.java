/*
 * Opens the screen where the user types an SMS verification code. The static starters pack the
 * phone number, country code, type and source tag into a Bundle and launch this activity. onCreate
 * copies those extras into a new PhoneCodeFragment's arguments, builds a PhoneLoginPresenterImpl
 * around the fragment and adds the fragment to contentLayout.
 */
package com.ellevik.scannerhd.cloud.phonecode;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.login.presenter.PhoneLoginPresenterImpl;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

/**
 * 输入验证码页面
 */
public class PhoneCodeActivity extends BaseActivity {

    /**
     * fromTag becomes the fragment's fromSource, which picks the analytics "from" label and the
     * follow-up action after a successful login.
     */
    public static void startPhoneCode(Context context, String type, String number, String countrycode, int fromTag) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("number", number);
        bundle.putString("countrycode", countrycode);
        bundle.putInt("from_tag", fromTag);
        ActivityLauncher.start(context, PhoneCodeActivity.class, bundle);
    }

    // 用户主动触发修改手机号
    public static void startForChangePhone(Context context, String number, String countrycode) {
        // No type is put here, so the fragment's type stays null. The is_from_change_phone flag
        // makes the fragment's submit button call sendSmsCode instead of loginWithCode.
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("countrycode", countrycode);
        bundle.putInt("from_tag", 0);
        bundle.putBoolean("is_from_change_phone", true);
        ActivityLauncher.start(context, PhoneCodeActivity.class, bundle);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this exit transition replaces the default one.
        overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transparentStatus = true;
        //设置状态栏背景色
        setStatusBarColor(this, getResources().getColor(R.color.bg_page_gray));
        setPageMode(8);
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.contentLayout) instanceof PhoneCodeFragment) {
            // After recreation the fragment manager has already restored the fragment, but the
            // presenter is not part of saved state, so only a new presenter is built around the
            // restored fragment. Returning early keeps a second fragment from being added on top
            // of it.
            new PhoneLoginPresenterImpl((PhoneCodeFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout));
            return;
        }
        PhoneCodeFragment fragment = PhoneCodeFragment.newInstance();
        new PhoneLoginPresenterImpl(fragment);
        String number = getIntent().getStringExtra("number");
        PhoneCodeFragment.putArguments(fragment,
                getIntent().getStringExtra("type"),
                number,
                getIntent().getStringExtra("countrycode"),
                getIntent().getIntExtra("from_tag", 0),
                getIntent().getBooleanExtra("is_from_change_phone", false));
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
