/*
 * Hosts the screen that removes the app-lock password. onCreate applies full-screen window options
 * before super.onCreate runs, builds a CancelPasswordFragment, creates a presenter for it and adds
 * the fragment into the content layout. finish swaps in a slide-out exit animation.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.cancelpassword;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.zenrofen.presenter.PresenterContractImpl;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class CancelPasswordActivity extends BaseActivity {
  public static void start(Context context) {
    ActivityLauncher.start(context, CancelPasswordActivity.class);
  }

  @Override
  public void finish() {
    super.finish();
    // overridePendingTransition has to follow finish directly to change this exit; the 0 means the
    // screen underneath gets no enter animation.
    overridePendingTransition(0, R.anim.out_to_right);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    transparentStatus = true;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);

    setPageMode(8);

    /**
     * 创建Fragment
     */
    CancelPasswordFragment view = CancelPasswordFragment.newInstance();

    /**
     * 创建Presenter
     */
    new PresenterContractImpl(view);

    /**
     * 添加Fragment到 Activity
     */
    FragmentUtils.addFragment(getSupportFragmentManager(), view, R.id.contentLayout);
  }
}
