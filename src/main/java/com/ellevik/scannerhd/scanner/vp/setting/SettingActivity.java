/*
 * Hosts a settings screen: onCreate builds the fragment, hands it a presenter and adds it to
 * contentLayout, and results for request 610 pass a recycled count back into that fragment.
 */
package com.ellevik.scannerhd.scanner.vp.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class SettingActivity extends BaseActivity {

  private SettingFragment settingFragment;

  public static void start(Context context) {
    ActivityLauncher.start(context, SettingActivity.class, null);
  }

  @Override
  public void finish() {
    super.finish();
    // A 0 enter animation leaves the revealed screen unanimated while this one slides out right.
    overridePendingTransition(0, R.anim.out_to_right);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results without data leave the fragment's count unchanged; a missing extra yields 0.
    if (requestCode == 610 && data != null) {
      int recycledNum = data.getIntExtra("recycled_num", 0);
      settingFragment.setRecycledNum(recycledNum);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    translucentStatusBar = true;
    statusBarColor = R.color.transparent;
    super.onCreate(savedInstanceState);
    setPageMode(8);
    // Must be assigned before any result arrives, since onActivityResult dereferences it.
    settingFragment = SettingFragment.newInstance(false);
    // The presenter is not kept in a field here.
    new SettingPresenterImpl(settingFragment);
    FragmentUtils.addFragment(getSupportFragmentManager(), settingFragment, R.id.contentLayout);
  }

}
