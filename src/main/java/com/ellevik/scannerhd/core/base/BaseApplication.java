/*
 * Application entry point that runs the app's startup sequence. attachBaseContext sets up the
 * privacy SDK first. onCreate starts logging, publishes the instance, installs the crash handler
 * and runs StartupGate. It then moves Crashlytics setup to a background thread and finishes with
 * ActivityTracker, a StrictMode VM policy and AppInitializer. Timestamps are logged under the
 * testTime tag while timingEnabled is true, and ready becomes true only through markReady.
 */
package com.ellevik.scannerhd.core.base;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;

import app.file.CrashHandler;
import app.file.AppInfoUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.Task;

import logging.LogManager;

import app.privacy2.PrivacyHelper;

import logging.Logger;

import launch.StartupGate;

import activity2.ActivityTracker;

import app.crashlytics.init.CrashlyticsInitializer;

import appinit.AppInitializer;

public class BaseApplication extends MultiDexApplication {

  /**
   * Null until onCreate reaches its assignment, so getInstance returns null when called from
   * attachBaseContext.
   */
  private static BaseApplication instance;
  public static boolean enabled = true;
  private AtomicBoolean ready = new AtomicBoolean(false);

  public static BaseApplication getInstance() {
    return instance;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public boolean isReady() {
    return ready.get();
  }

  public void markReady() {
    ready.set(true);
  }

  private boolean timingEnabled = true;

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    PrivacyHelper.initPrivacySdk(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (timingEnabled) Log.i("testTime", "onCreate:time1=" + System.currentTimeMillis());
    LogManager.init();
    // Assigned before the background task below is submitted, so that task reads a non-null
    // instance.
    instance = this;
    AppInfoUtil.isDebuggable(this);
    new CrashHandler(this);
    if (timingEnabled) Log.i("testTime", "onCreate:time2=" + System.currentTimeMillis());
    if (timingEnabled) Log.i("testTime", "onCreate:time3=" + System.currentTimeMillis());
    StartupGate.initialize(this);
    if (timingEnabled) Log.i("testTime", "onCreate:timeB=" + System.currentTimeMillis());
    // Runs on the bolts background executor, so onCreate continues without waiting and may reach
    // ActivityTracker.init before Crashlytics is ready.
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {

        if (timingEnabled) Log.i("testTime", "onCreate:timeA=" + System.currentTimeMillis());
        new CrashlyticsInitializer().initialize(instance);
        if (timingEnabled) Log.i("testTime", "onCreate:timeC=" + System.currentTimeMillis());
        return null;
      }
    }, Task.BACKGROUND_EXECUTOR);   ActivityTracker.init(this);
    if (Build.VERSION.SDK_INT >= 24) {
      // The built policy enables no checks, so it replaces any earlier VM policy with one that
      // detects nothing.
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
              .build());
    }
    if (timingEnabled) Log.i("testTime", "onCreate:time4=" + System.currentTimeMillis());
    AppInitializer.init(this);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Logger.info("onLowMemory");
    System.gc();
  }

  @Override
  public void onTerminate() {
    Logger.info("onTerminate");
    super.onTerminate();
  }

  @Override
  public void onTrimMemory(int level) {
    Logger.debug("onTrimMemory:level=" + level);
    super.onTrimMemory(level);
    // TRIM_MEMORY_MODERATE is 60, so levels 60 and COMPLETE (80) clear Glide's memory cache, while
    // UI_HIDDEN (20) and the RUNNING levels do not.
    if (level >= TRIM_MEMORY_MODERATE) {
      Glide.get(this).clearMemory();
    }
  }
}
