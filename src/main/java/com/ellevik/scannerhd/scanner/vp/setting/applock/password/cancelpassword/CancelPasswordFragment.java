/*
 * Lets the user clear the app-lock password by typing the current one. initContent builds the
 * keypad page, then reads the stored password, and the keypad callback compares each completed
 * entry with it. A match empties the stored password, posts PasswordClearedEvent and closes the
 * host activity. Any other entry shakes the page, empties the keypad and shows an error tip.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.cancelpassword;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.view.PasswordKeyBoardView;

import org.greenrobot.eventbus.EventBus;
import app.zenrofen.presenter.PresenterContract;
import app.zenrofen.presenter.ViewContract;
import events.PasswordClearedEvent;
import logging.Logger;
import mvp.Presenter;
import app.settings2.AppSettings;
import util.ShakeAnimator;

public class CancelPasswordFragment extends BaseFragment<PresenterContract> implements ViewContract {
  private LinearLayout rootLayout;
  private TextView tipView;
  private PasswordKeyBoardView keyBoardView;
  private PresenterContract presenter;
  /**
   * Read once in loadPassword, so entries are checked against this copy and not against a fresh
   * read of the settings.
   */
  private String password;

  private void loadPassword(){
    password = AppSettings.getAppLockPassword();
  }

  private void initView() {
    setTitleBarVisibility(View.GONE);
    addContentLayout(R.layout.page_cancel_password);
    rootLayout = (LinearLayout) findChildView(R.id.root_layout);
    tipView = (TextView)findChildView(R.id.tv_set_password_tip);
    keyBoardView = (PasswordKeyBoardView)findChildView(R.id.pwd_key_board);
    keyBoardView.setPasswordKeyboardCallback(new PasswordKeyBoardView.PasswordKeyboardCallback() {
      @Override
      public void onBack() {
        Logger.debug("clickBack");
        finishActivity();
      }
      @Override
      public void onPasswordEntered(String enteredPassword) {
        Logger.debug("inputPwdComplete");
        // An empty stored password never matches, so with no lock set every entry takes the error
        // branch.
        if (!TextUtils.isEmpty(password) && password.equals(enteredPassword)) {
          // The setting is written before the event is posted, so a subscriber that reads it sees
          // the cleared value.
          AppSettings.setAppLockPassword("");
          EventBus.getDefault().post(new PasswordClearedEvent());
          finishActivity();
        } else {
          ShakeAnimator.shakeDefault(rootLayout, 200, true);
          // Clearing the keypad lets the user start the next attempt from an empty entry.
          keyBoardView.clearPassword();
          tipView.setText(R.string.incorrect_password_please_re_enter);
        }
      }
    });
  }

  public static CancelPasswordFragment newInstance() { return new CancelPasswordFragment(); }

  /**
   * getActivity can be null once the fragment is detached, and the isFinishing check skips an
   * activity that is already closing.
   */
  private void finishActivity(){
    Activity activity = getHostActivity();
    if(null != activity && !activity.isFinishing()){
      activity.finish();
    }
  }

  @Override
  protected Presenter getPresenter() { return presenter; }

  @Override
  public void attachPresenter(PresenterContract presenter) { this.presenter = presenter; }

  @Override
  public void initContent(View view, Bundle savedInstanceState) {
    initView();
    // Runs after initView has registered the keypad callback; the callback reads the field only
    // when an entry completes.
    loadPassword();
  }

  public Activity getHostActivity() { return getActivity(); }
}
