/*
 * Hosts the start page: sets a transparent status bar with white as the current colour, finishes
 * at once when a launcher MAIN intent only brought an existing task forward, and otherwise creates
 * the start fragment, gives it a presenter and adds it to the content layout in portrait.
 */
package com.ellevik.scannerhd.scanner.vp.startpage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import activity2.ActivityTracker;

import app.file.FragmentUtils;

import app.privacy.StartPagePresenterImpl;

public class StartPageActivity extends BaseActivity {

  private StartPagePresenterImpl presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    ActivityTracker.getInstance().setMode(1);
    translucentStatusBar = true;
    statusBarColor = R.color.transparent;
    currentStatusColor = R.color.white;
    super.onCreate(savedInstanceState);

    // app启动时桌面上的image icon, 但实际上已经在运行中
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
      && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
      // Finishing here lets the task that is already running show, instead of stacking a second
      // start page on top of it.
      finish();
      return;
    }

    final StartPageFragment fragment = StartPageFragment.newInstance();
    presenter = new StartPagePresenterImpl(fragment);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
  }

}
