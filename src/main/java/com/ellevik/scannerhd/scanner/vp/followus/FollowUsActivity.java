/*
 * Hosts FollowUsFragment. start() opens the activity through ActivityLauncher, and onCreate
 * creates the fragment, builds a SocialLinksPresenter around it and adds the fragment into
 * R.id.contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.followus;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import ui.social.SocialLinksPresenter;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class FollowUsActivity extends BaseActivity {
    /**
     * Both objects are held for the activity's lifetime. The fragment's own presenter field is set
     * only through its attachPresenter.
     */
    private FollowUsFragment fragment;
    private SocialLinksPresenter presenter;

    public static void start(Context context) {
        ActivityLauncher.start(context, FollowUsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = FollowUsFragment.newInstance();
        presenter = new SocialLinksPresenter(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
