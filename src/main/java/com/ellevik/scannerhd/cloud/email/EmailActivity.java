/*
 * Hosts the email entry screen. The static launcher packs the bind type into the intent and
 * records an entry analytics event. onCreate copies that extra into the fragment's arguments,
 * pairs the fragment with a new presenter and adds it to the content layout.
 */
package com.ellevik.scannerhd.cloud.email;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import emailentry.EmailPresenterImpl;

public class EmailActivity extends BaseActivity {

    public static void launchEmailPage(Context context, int bindType, String extra) {
        Bundle extras = new Bundle();
        // A bind type of 1 gives the fragment the modify-mailbox title. Any other value, including
        // the -1 used when the extra is absent, gives the bind title.
        extras.putInt("bind_email_type", bindType);
        ActivityLauncher.start(context, EmailActivity.class, extras);
        // 邮箱页面进入事件
        AnalysisManager.eventActionWithMap("EmailPageEnter", AnalyticsParams.getFromParams(extra));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatus = true;
        setStatusBarColor(this, getResources().getColor(R.color.bg_page_gray));
        setPageMode(8);
        EmailFragment emailFragment = EmailFragment.newInstance();
        EmailFragment.setBindEmailType(emailFragment,getIntent().getIntExtra("bind_email_type", -1));
        // The activity keeps no reference to this presenter; the fragment's own presenter field is
        // set only through attachPresenter.
        new EmailPresenterImpl(emailFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), emailFragment, R.id.contentLayout);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 页面显示事件
        AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("eduActivity"));
    }

}
