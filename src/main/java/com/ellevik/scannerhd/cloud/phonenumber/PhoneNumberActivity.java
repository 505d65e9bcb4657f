/*
 * Runs the phone-number entry screen. Three static starters put a type, a tag and optional flags
 * into a Bundle and launch this activity through ActivityLauncher. onCreate turns those extras
 * into arguments for a PhoneNumberInputFragment, creates an SmsVerifyPresenter for it and adds the
 * fragment to the content layout.
 */
package com.ellevik.scannerhd.cloud.phonenumber;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import sms.verify.SmsVerifyPresenter;

public class PhoneNumberActivity extends BaseActivity
{
    public static void start(Context context, int fromType, int fromTag)
    {
        Bundle bundle = new Bundle();

        bundle.putInt("phone_from_type", fromType);
        bundle.putInt("from_tag", fromTag);

        ActivityLauncher.start(context, PhoneNumberActivity.class, bundle);
    }

    public static void startWithAgreement(Context context, int fromType, int fromTag, boolean isAgreementSelected)
    {
        Bundle bundle = new Bundle();

        bundle.putInt("phone_from_type", fromType);
        bundle.putInt("from_tag", fromTag);
        bundle.putBoolean("is_agreement_selected", isAgreementSelected);

        ActivityLauncher.start(context, PhoneNumberActivity.class, bundle);
    }

    /**
     * Type 1 makes the fragment send and forward the code "3" instead of "2". key_default_bind is
     * read back in onCreate and handed to the presenter.
     */
    public static void startForDefaultBind(Context context, int fromTag) {
        Bundle bundle = new Bundle();

        bundle.putInt("phone_from_type", 1);
        bundle.putInt("from_tag", fromTag);
        bundle.putBoolean("is_agreement_selected", true);
        bundle.putBoolean("key_default_bind", true);

        ActivityLauncher.start(context, PhoneNumberActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        transparentStatus = true;
        setStatusBarColor(this, getResources().getColor(R.color.bg_page_gray));
        setPageMode(8);

        PhoneNumberInputFragment fragment = PhoneNumberInputFragment.newInstance();
        // Missing extras fall back to -1. The agreement flag passed here is the literal false;
        // onCreate does not read the is_agreement_selected extra.
        PhoneNumberInputFragment.putArguments(fragment, getIntent().getIntExtra("phone_from_type", -1), getIntent().getIntExtra("from_tag", -1), false);
        boolean defaultBind = getIntent().getBooleanExtra("key_default_bind", false);
        // Create the presenter
        new SmsVerifyPresenter(fragment, defaultBind);

        // The fragment is added only after the presenter object exists. The fragment receives its
        // presenter solely through attachPresenter, and its initContent calls start() on it.
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
