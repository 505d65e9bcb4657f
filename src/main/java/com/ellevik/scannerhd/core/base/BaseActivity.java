/*
 * Base activity that, when ActivityTracker reports mode 1, inflates a shared frame layout, styles
 * the status and navigation bars and registers itself in ActivityStack. The setContentView
 * overrides then place a subclass's content inside contentLayout instead of replacing the frame.
 * Fragments register through attachFragment, so a back press reaches the current fragment first.
 * onDestroy removes the activity from the stack again.
 */
package com.ellevik.scannerhd.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.core.R;

import ui.fragment.FragmentHost;

import app.file.StatusBarUtils;

import analytics.manager.ActivityStack;

import logging.Logger;

import activity2.ActivityTracker;

public class BaseActivity
    extends AppCompatActivity
    implements  View.OnClickListener, FragmentHost{

  /**
   * A color resource id, resolved with getResources().getColor before use.
   */
  protected int statusBarColor = R.color.white;
  // 当前状态栏颜色
  protected int currentStatusColor = statusBarColor;
  /**
   * When true, onCreate skips setting the status bar color, and the translucent branch sets it to
   * true itself.
   */
  protected boolean transparentStatus = false;
  /** 是否为透明状态栏。 */
  protected boolean translucentStatusBar = false;
  protected boolean immersiveMode = false;
  /**
   * Null unless onCreate ran in mode 1, which is why onDestroy checks it.
   */
  public ActivityStack pageHelper;

  protected BaseFragment currentFragment;

  protected RelativeLayout baseLayout;
  protected FrameLayout contentLayout;

  /**
   * A subclass may return another layout, but it needs views with the ids baseLayout and
   * contentLayout, or those fields stay null.
   */
  protected int getLayoutId() {
    return R.layout.page_base;
  }

  private void initViews() {
    baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
    contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
  }

  protected void exit() {
    finish();
  }

  public void setFullScreen() {
    Window window = getWindow();
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  public void onClick(View v) {
  }

  /**
   * 设置状态栏，只有translucentStatusBar为false时有效果
   *
   * @param isLightStatusBar 是否为浅色状态栏
   */
  public void applyStatusBar(boolean isLightStatusBar) {
    if (!translucentStatusBar)
      StatusBarUtils.setStatusBarTint(
          this,
          isLightStatusBar,
          getResources().getColor(statusBarColor));
  }

  @SuppressLint("InlinedApi")
  public void setStatusBarColor(Activity activity, int color) {
    StatusBarUtils.setStatusBarColor2(activity, color);
  }

  /***
   * 状态栏使用深色图标
   */
  protected void setLightStatusBar() {
    // The light status bar flag needs API 23. The call also replaces any other system UI flags on
    // the decor view.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }

  protected void setLayoutFullscreen() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
  }

  public void setPageMode(int pageModeId) {}

  @Override
  public void attachFragment(BaseFragment baseFragment) {
    this.currentFragment = baseFragment;
  }

  @Override
  public void setContentView(int layoutResID) {
    LayoutInflater factory = LayoutInflater.from(this);
    // While contentLayout is null, as when the mode is not 1, the inflated view is discarded.
    final View view = factory.inflate(layoutResID, null);
    if (contentLayout != null) contentLayout.addView(view);
  }

  @Override
  public void setContentView(View view) {
    // Requires contentLayout, which exists only after onCreate has run in mode 1.
    contentLayout.addView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    contentLayout.addView(view, params);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      // An exception thrown during dispatch is printed and the event is reported as not consumed,
      // instead of crashing the activity.
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.debug("BaseActivity onCreate:"+this.getClass().getSimpleName());
    // Runs in every mode, and in mode 1 the translucent branch below may overwrite these flags.
    setLightStatusBar();
    if (ActivityTracker.getInstance().getMode() == 1) {
      // Calls the superclass version, because this class's override would try to add the frame
      // into contentLayout, which has not been found yet.
      super.setContentView(getLayoutId());
      if (translucentStatusBar) {
        // 状态栏是白色的，那么就把文字等图标设置成黑色的
        boolean isLightStatusBar = StatusBarUtils.isLightColor(getResources().getColor(statusBarColor));
        // Setting this makes the setStatusBarColor step below be skipped.
        transparentStatus = true;
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A light bar color gets dark icons, and in both cases the layout extends under the status
        // bar.
        if (isLightStatusBar)
          window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        else
          window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      }
      if (!transparentStatus) {
        setStatusBarColor(this, getResources().getColor(statusBarColor));
      }

      // 全局设置 底部栏和标题栏的颜色
      StatusBarUtils.setSystemBarColors(this, getResources().getColor(statusBarColor), getResources().getColor(statusBarColor));
      // 如果需要为底部栏和标题栏分别设置颜色，则需要分别设置
      if (currentStatusColor != statusBarColor) {
        // currentStatusColor equals statusBarColor unless a subclass changed one of them. It is
        // passed on as it stands, not resolved as a resource.
        StatusBarUtils.setNavigationBarColor(this, currentStatusColor);
      }

      pageHelper = ActivityStack.getInstance();
      pageHelper.push(this);
      initViews();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Because super is never called, outState stays empty and Android saves no view or fragment
   * state for recreation.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // 不调用 super，不保存实例状态
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (pageHelper != null) {
      pageHelper.remove(this);
    }
  }

  @Override
  public void onBackPressed() {
    // A fragment that returns true handles the press itself. Otherwise exit() runs, which finishes
    // the activity unless a subclass overrides it.
    if (currentFragment != null
        && currentFragment.onBackPressed()) {
      return;
    }
    exit();
  }
}
