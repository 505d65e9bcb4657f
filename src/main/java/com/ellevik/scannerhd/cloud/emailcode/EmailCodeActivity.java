/*
 * Hosts the verification-code screen. The launcher packs the address and bind type into the
 * intent. onCreate pairs a new fragment with a bind presenter and copies both extras into its
 * arguments. Every finish plays a custom exit animation.
 */
package com.ellevik.scannerhd.cloud.emailcode;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import app.email.EmailBindPresenterImpl;

public class EmailCodeActivity extends BaseActivity {
    public static void launchEmailCodePage(Context context, String email,int bindEmailType) {
        Bundle extras = new Bundle();
        extras.putString("email", email);
        extras.putInt("bind_email_type", bindEmailType);
        ActivityLauncher.start(context, EmailCodeActivity.class, extras);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so these animations apply to this activity's exit on every
        // finish path.
        overridePendingTransition(R.anim.out_in_keep,R.anim.out_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatus = true;
        setStatusBarColor(this, getResources().getColor(R.color.bg_page_gray));
        setPageMode(8);
        EmailCodeFragment emailCodeFragment = EmailCodeFragment.newInstance();
        new EmailBindPresenterImpl(emailCodeFragment);
        // Arguments are set after the presenter is built. This still works because the fragment
        // reads them only in initContent, after it is added below.
        EmailCodeFragment.setEmailArguments(emailCodeFragment,getIntent().getStringExtra("email"), getIntent().getIntExtra("bind_email_type",-1));
        FragmentUtils.addFragment(getSupportFragmentManager(), emailCodeFragment, R.id.contentLayout);
    }
}
