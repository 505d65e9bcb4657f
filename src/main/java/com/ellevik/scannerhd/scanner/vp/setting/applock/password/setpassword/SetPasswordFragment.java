/*
 * Sets a new app-lock password through a two-step entry on the keypad page. The first completed
 * entry is held in firstPassword, and the tips switch to the confirm prompt. The next entry is
 * compared with the held one. A match saves the password, posts PasswordSetEvent and closes the
 * host activity. A mismatch shakes the page, clears the keypad and shows the re-enter tips,
 * keeping the first entry.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.setpassword;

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
import events.PasswordSetEvent;
import logging.Logger;
import mvp.Presenter;
import app.zenrofen.presenter.PresenterContract;
import app.zenrofen.presenter.ViewContract;
import app.settings2.AppSettings;
import util.ShakeAnimator;

public class SetPasswordFragment extends BaseFragment<PresenterContract> implements ViewContract {
  private LinearLayout rootLayout;
  private TextView tipView1;
  private TextView tipView2;
  private PasswordKeyBoardView keyBoardView;
  private PresenterContract presenter;
  /**
   * Stays empty until the first entry arrives; whether it is empty decides between the first step
   * and the confirm step.
   */
  private String firstPassword;
  
  private void initView() {
    setTitleBarVisibility(View.GONE);
    addContentLayout(R.layout.page_set_password);
    rootLayout = (LinearLayout) findChildView(R.id.root_layout);
    tipView1 = (TextView)findChildView(R.id.tv_set_password_tip_1);
    tipView2 = (TextView)findChildView(R.id.tv_set_password_tip_2);
    keyBoardView = (PasswordKeyBoardView)findChildView(R.id.pwd_key_board);
    keyBoardView.setPasswordKeyboardCallback(new PasswordKeyBoardView.PasswordKeyboardCallback() {
      @Override
      public void onBack() {
        Logger.debug("clickBack");
        finishActivity();
      }
      @Override
      public void onPasswordEntered(String password) {
        Logger.debug("inputPwdComplete");
        // An empty entry leaves firstPassword empty, so the next entry is again treated as the
        // first.
        if (TextUtils.isEmpty(firstPassword)) {
          firstPassword = password;
          keyBoardView.clearPassword();
          tipView1.setText(R.string.confirm_password_tip);
          tipView2.setText(R.string.set_password_tip_2);
        } else {
          // For example, a first entry of "1234" followed by "1243" fails. firstPassword stays
          // "1234", so only a later "1234" is accepted, and nothing in this class lets the first
          // choice change.
          if(firstPassword.equals(password)) {
            // The password is saved before the event is posted, so subscribers that read the
            // setting see the new value.
            AppSettings.setAppLockPassword(firstPassword);
            EventBus.getDefault().post(new PasswordSetEvent());
            finishActivity();
          } else {
            ShakeAnimator.shakeDefault(rootLayout, 200, true);
            keyBoardView.clearPassword();
            tipView1.setText(R.string.re_enter_password_tip_1);
            tipView2.setText(R.string.re_enter_password_tip_2);
          }
        }
      }
    });
  }

  public static SetPasswordFragment newInstance() { return new SetPasswordFragment(); }

  /**
   * Skips the call when the fragment has no activity or the activity is already closing.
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
  }

  public Activity getHostActivity() { return getActivity(); }
}
