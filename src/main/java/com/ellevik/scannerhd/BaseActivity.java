/*
 * Base screen that sends the user back to the start page when the app is in an unexpected state.
 * onCreate restarts the task at StartPageActivity when the activity tracker reports mode -1. Back
 * presses go through handleFirstLaunch, then the current fragment, then exit(). Album picks
 * returned with request 100 go to the pending PicSelector.
 */
package com.ellevik.scannerhd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.selectpiclib.PickedPictures;
import com.ellevik.scannerhd.selectpiclib.PicSelector;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import activity2.ActivityTracker;

import app.privacy.StartPagePresenterImpl;

import analytics.manager.ActivityStack;

import logging.Logger;

public class BaseActivity extends com.ellevik.scannerhd.core.base.BaseActivity {

  private static final String TAG = "BaseActivity";

  /**
   * 为 false 且页面栈中少于两个页面时，返回键会重新打开启动页
   */
  protected boolean checkPermission = false;

  /**
   * Returns true after launching the start page when isLaunch is false and the stack holds fewer
   * than two activities: a size of 1 launches it, a size of 2 does not.
   */
  public static boolean handleFirstLaunch(boolean isLaunch, Context context) {
    ActivityStack activityStack = ActivityStack.getInstance();
    if (!isLaunch && activityStack.size() < 2) {
      StartPagePresenterImpl.launchFromIntent(context);
      return true;
    }
    return false;
  }

  protected void navigateToStartPage() {
    Logger.debug(TAG, " Start StartPageActivity: ");
    Intent intent = new Intent(this, StartPageActivity.class);
    // CLEAR_TASK together with NEW_TASK drops the task's existing activities, so the start page
    // becomes the root of the task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    // If the start page was just launched, the fragment is not asked and exit() still runs.
    if (!handleFirstLaunch(checkPermission, this)) {
      BaseFragment fragment = currentFragment;
      if (fragment != null && fragment.onBackPressed()) {
        return;
      }
    }
    exit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActivityTracker tracker = ActivityTracker.getInstance();
    int mode = tracker.getMode();
    if (mode == -1) {
      navigateToStartPage();
    }
  }

  /**
   * Hands the album picker's answer (request 100, started by PicSelector) to the waiting selector;
   * a cancelled pick delivers no pictures.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    PicSelector picSelector = PicSelector.peekInstance();
    if (requestCode == 100 && picSelector != null) {
      picSelector.loadAndDeliver(this, resultCode == RESULT_OK ? new PickedPictures(this, data) : null);
    }
  }
}
