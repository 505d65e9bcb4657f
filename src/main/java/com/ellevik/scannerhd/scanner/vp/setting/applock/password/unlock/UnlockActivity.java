/*
 * Hosts the unlock screen. onCreate applies full-screen window options before super.onCreate,
 * builds an UnlockFragment, creates a presenter for it and adds the fragment into the content
 * layout. finish fades the screen out.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.zenrofen.presenter.PresenterContractImpl;

public class UnlockActivity extends BaseActivity {
  public static void start(Context context) {
    ActivityLauncher.start(context, UnlockActivity.class, null);
  }
  
  @Override
  public void finish() {
    super.finish();
    // This must follow finish directly to replace the exit transition; the 0 leaves the revealed
    // screen without an enter animation.
    overridePendingTransition(0, R.anim.fade_out);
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
    UnlockFragment view = UnlockFragment.newInstance();
    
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
