/*
 * Application that starts analytics once the privacy prompt is no longer required, and tracks
 * foreground and background switches. registerFrontBackListener builds the StartupConfigLoader
 * before registering, so both callbacks find it set. onFront requests config, notifies the app
 * lock, sets BaseApplication.enabled and logs an app open. onBack clears the flag, notifies the
 * lock and logs a close with the current page tag.
 */
package com.ellevik.scannerhd;

import android.app.Activity;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;

import app.lock.AppLockHandler;

import app.privacy.PrivacyPolicyPresenter;
import app.privacy.StartupConfigLoader;

import analytics.labels.AppLifecycleTracker;

import analytics.storage.Analytics;

import logging.Logger;

import mvp.FrontBackMonitor;

public class ScannerHDApplication extends BaseApplication {

  private StartupConfigLoader lifecycleHelper;

  @Override
  public void onCreate() {
    super.onCreate();

    // Analytics stays uninitialised here while the privacy prompt is still pending.
    if (!PrivacyPolicyPresenter.shouldShowPrivacy()) {
      Analytics.init();
    }
    registerFrontBackListener();

  }

  /**
   * 注册前后台切换监听
   */
  private void registerFrontBackListener() {
    lifecycleHelper = new StartupConfigLoader(this);
    new FrontBackMonitor().register(this, new FrontBackMonitor.FrontBackListener() {
      @Override
      public void onFront(Activity activity) {
        Logger.debug("setAppFrontBackListener onFront");

        lifecycleHelper.requestConfig(activity);
        AppLockHandler.onAppForeground(activity);
        BaseApplication.enabled = true;
        AppLifecycleTracker.trackAppOpen();
      }

      @Override
      public void onBack(Activity activity) {
        BaseApplication.enabled = false;
        AppLockHandler.onAppBackground(activity);
        String pageTag = BaseFragment.getPageTag();
        Logger.debug("setAppFrontBackListener onBack" + pageTag);
        AppLifecycleTracker.trackAppClose(pageTag);
      }
    });
  }
}
