/*
 * Unlock screen shown while the app is locked. The keypad page hides its back button. Either a
 * keypad entry that matches the stored password or a successful fingerprint read through
 * FingerprintFragment closes the host activity. Wrong entries shake the page, clear the keypad and
 * show an error tip, while fingerprint mismatches and failures are only logged. The password is
 * read once after the view is built, and the touch-to-unlock notice follows the fingerprint
 * listening state.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.view.PasswordKeyBoardView;

import logging.Logger;
import mvp.Presenter;
import app.settings2.AppSettings;
import app.zenrofen.presenter.PresenterContract;
import app.zenrofen.presenter.ViewContract;
import util.ShakeAnimator;

public class UnlockFragment extends FingerprintFragment<PresenterContract> implements ViewContract {
  private LinearLayout rootLayout;
  private TextView tipView;
  private TextView noticeView;
  private PasswordKeyBoardView keyBoardView;
  private PresenterContract presenter;
  /**
   * Loaded after initView; if the stored password is empty, no keypad entry can match.
   */
  private String password;
  
  private void loadPassword() {
    password = AppSettings.getAppLockPassword();
  }
  
  private void initView() {
    setTitleBarVisibility(View.GONE);
    addContentLayout(R.layout.page_unlock);
    rootLayout = (LinearLayout) findChildView(R.id.root_layout);
    tipView = (TextView) findChildView(R.id.tv_set_password_tip);
    keyBoardView = (PasswordKeyBoardView) findChildView(R.id.pwd_key_board);
    noticeView = (TextView) findChildView(R.id.id_tv_notice_touch_to_unlock);
    keyBoardView.setBackBtnVisible(false);
    keyBoardView.setPasswordKeyboardCallback(new PasswordKeyBoardView.PasswordKeyboardCallback() {
      @Override
      public void onBack() {
        Logger.debug("clickBack");
        finishActivity();
      }
      
      @Override
      public void onPasswordEntered(String enteredPassword) {
        Logger.debug("inputPwdComplete");
        // A match only closes the activity; unlike the cancel screen, this leaves the stored
        // password unchanged.
        if(!TextUtils.isEmpty(password) && password.equals(enteredPassword)) {
          finishActivity();
        } else {
          ShakeAnimator.shakeDefault(rootLayout, 200, true);
          keyBoardView.clearPassword();
          tipView.setText(R.string.incorrect_password_please_re_enter);
        }
      }
    });
  }
  
  public static UnlockFragment newInstance() {
    return new UnlockFragment();
  }
  
  /**
   * Shared by the keypad match, onBack and onSucceed; it skips an activity that is missing or
   * already finishing.
   */
  private void finishActivity() {
    Activity activity = getHostActivity();
    if(null != activity && !activity.isFinishing()) {
      activity.finish();
    }
  }
  
  @Override
  protected Presenter getPresenter() {
    return presenter;
  }
  
  @Override
  public void attachPresenter(PresenterContract presenter) {
    this.presenter = presenter;
  }
  
  @Override
  public void initContent(View view, Bundle savedInstanceState) {
    initView();
    loadPassword();
  }
  
  public Activity getHostActivity() {
    return getActivity();
  }
  
  @Override
  public void onFingerprintStateChanged(boolean authenticating) {
    // noticeView is assigned only in initView, so this guard covers a state change that arrives
    // before the page is built.
    if(null != noticeView) {
      noticeView.setVisibility(authenticating ? View.VISIBLE : View.GONE);
    }
  }
  
  @Override
  public void onStartFailedByDeviceLocked() {
    Logger.debug("fingerprint onStartFailedByDeviceLocked");
  }
  
  @Override
  public void onNotMatch(int availableTimes) {
    // This only logs, and the keypad stays usable as the other way to unlock.
    Logger.debug("fingerprint onNotMatch availableTimes=" + availableTimes);
  }
  
  @Override
  public void onFailed(boolean isDeviceLocked) {
    Logger.debug("fingerprint onFailed isDeviceLocked=" + isDeviceLocked);
  }
  
  @Override
  public void onSucceed() {
    Logger.debug("fingerprint onSucceed");
    finishActivity();
  }
  
  @Override
  public boolean onBackPressed() {
    return true;
  }
}
