/*
 * Hosts the personal center screen and can show an education reward dialog over it. The static
 * launchers put the reward flag, day count and link into the extras. handleIntent reads those
 * extras both in onCreate and in onNewIntent. onCreate then builds a PersonalCenterFragment,
 * creates a UserInfoPresenter for it and adds the fragment into contentLayout. The three reward
 * fields keep their last values, so a later intent with no extras reuses them.
 */
package com.ellevik.scannerhd.cloud.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import app.profile.UserInfoPresenter;

import ui.EduRewardManager;

public class PersonalCenterActivity extends BaseActivity {

    private boolean showEduRewardDialog;
    private int rewardDays;
    private String link;

    private PersonalCenterFragment fragment;

    public static void start(Context context) {
        startWithReward(context, false, 0, null);
    }

    /**
     * The extra keys must match the ones handleIntent reads. start() passes false, 0 and null, so
     * no dialog is shown.
     */
    public static void startWithReward(Context context, boolean showReward, int days, String link) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_edu_reward_dialog", showReward);
        bundle.putInt("reward_days", days);
        bundle.putString("link", link);
        ActivityLauncher.start(context, PersonalCenterActivity.class, bundle);
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            showEduRewardDialog = bundle.getBoolean("show_edu_reward_dialog");
            rewardDays = bundle.getInt("reward_days");
            link = bundle.getString("link");
        }
        if (showEduRewardDialog) {
            // Posting to contentLayout defers the dialog until the current message finishes. In
            // onCreate that is after the fragment has been added. The view must already exist,
            // which holds because this runs after super.onCreate.
            findViewById(R.id.contentLayout).post(new Runnable() {
                @Override
                public void run() {
                    EduRewardManager.showRewardDialog(PersonalCenterActivity.this, rewardDays, link);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        setPageMode(8);
        fragment = PersonalCenterFragment.newInstance();
        // The presenter object is not kept here. The fragment calls presenter.start() from
        // initContent, so a presenter must reach it through attachPresenter before its view is
        // built.
        new UserInfoPresenter(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
