/*
 * Hosts the logout screen. onCreate builds a LogoutFragment, gives it to a new LogoutPresenterImpl
 * and adds it to the contentLayout container, and start launches the activity through
 * ActivityLauncher.
 */
package com.ellevik.scannerhd.cloud.user.logout;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;
import app.file.ActivityLauncher;

import ui.logout.LogoutPresenterImpl;

public class LogoutActivity extends BaseActivity {

  public static void start(Context context) {
    ActivityLauncher.start(context, LogoutActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageMode(8);
    LogoutFragment logoutFragment = LogoutFragment.newInstance();
    // The presenter is not kept here. Its constructor receives the fragment, and the fragment's
    // presenter field is set only through attachPresenter.
    new LogoutPresenterImpl(logoutFragment);
    FragmentUtils.addFragment(getSupportFragmentManager(), logoutFragment, R.id.contentLayout);
  }
}
