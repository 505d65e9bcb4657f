/*
 * Base for activities that consume a pending locked flag on creation. The flag is cleared first
 * and then onAppLaunched receives this activity, so each set of the flag triggers one hand-off.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;

import app.lock.AppLockHandler;

public abstract class CheckLockAfterLaunchActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(AppLockHandler.isLocked()){
      AppLockHandler.setLocked(false);
      AppLockHandler.onAppLaunched(this);
    }
  }
}
