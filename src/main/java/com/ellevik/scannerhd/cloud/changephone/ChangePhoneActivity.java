/*
 * Hosts the change-phone screen. onCreate builds the fragment, creates a ChangePhonePresenterImpl
 * with that fragment as its view, and adds the fragment to contentLayout. finish replaces the
 * default exit animation with a transition toward the top.
 */
package com.ellevik.scannerhd.cloud.changephone;

import android.content.Context;
import android.os.Bundle;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

/**
 * 修改绑定手机号页面
 */
public class ChangePhoneActivity extends BaseActivity
{
    public static void start(Context context)
    {
        ActivityLauncher.start(context, ChangePhoneActivity.class) ;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish, so it applies to this activity's own
        // exit.
        overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ChangePhoneFragment changePhoneFragment = ChangePhoneFragment.newInstance() ;

        // The presenter is not kept in a field here; it is created with the fragment as its view.
        new ChangePhonePresenterImpl(changePhoneFragment) ;

        FragmentUtils.addFragment(getSupportFragmentManager(), changePhoneFragment, R.id.contentLayout) ;
    }
}
