/*
 * Shows the logout page and asks for confirmation before logging out. A tap on the logout button
 * opens an action sheet, and its confirm item calls the attached presenter's logout. The
 * LogoutView callbacks below handle the outcome. On success, or when the state is reset, the local
 * user is logged out, listeners are told over the default EventBus and the host activity closes.
 * Failures show a message instead.
 */
package com.ellevik.scannerhd.cloud.user.logout;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;

import model4.LogoutEvent;

import user.UserManager;

import logging.Logger;

import mvp.Presenter;

import model4.BindSuccessEvent;
import model4.PersonalInfoHolder;

import ui.logout.LogoutPresenter;
import ui.logout.LogoutView;

import org.greenrobot.eventbus.EventBus;

public class LogoutFragment extends BaseFragment<LogoutPresenter> implements LogoutView {

  /**
   * Stays null until attachPresenter runs, which is why the confirm handler checks it.
   */
  private LogoutPresenter presenter;
  private ActionSheetDialog confirmDialog;
  private Button logoutButton;

  private void initViews() {
    setMidText(R.string.account_logout);
    addContentLayout(R.layout.page_logout);
    logoutButton = (Button) findChildView(R.id.btn_logout);
    logoutButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showConfirmDialog();
          }
        });
  }

  public static LogoutFragment newInstance() {
    return new LogoutFragment();
  }

  private void showConfirmDialog() {
    // The dialog is built on the first tap and reused afterwards, so later taps only show it
    // again.
    if (confirmDialog == null) {
      confirmDialog =
          new ActionSheetDialog(getActivity8())
              .builder()
              .setCancelable(true)
              .setCancelOnOutsideTouch(true)
              .setTitle(getString(R.string.please_confirm_again_whether_to_delete))
              .addItem(
                  getString(R.string.dialog_item_confirm_logout),
                  ActionSheetDialog.SheetItemColor.Red,
                  new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                      Logger.debug("confirm logout");
                      // A confirm tap before a presenter is attached only logs the tap.
                      if (presenter != null) {
                        presenter.logout();
                      }
                    }
                  });
    }
    confirmDialog.show();
  }

  @Override
  protected Presenter getPresenter() {
    return presenter;
  }

  @Override
  public void attachPresenter(LogoutPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void initContent(View contentView, Bundle savedInstanceState) {
    initViews();
  }

  @Override
  protected void onLeftClick() {
    super.onLeftClick();
    // Back in the title bar closes the whole host activity after the base handling.
    getActivity8().finish();
  }

  @Override
  public Activity getActivity8() {
    return getActivity();
  }

  @Override
  public void onLogoutSuccess() {
    // Clears the user first, then posts a null PersonalInfoHolder and a LogoutEvent.
    // BindSuccessEvent is posted after finish(), which only requests closing, so it still goes
    // out.
    UserManager.getInstance().logout();
    EventBus.getDefault().post(new PersonalInfoHolder(null));
    EventBus.getDefault().post(new LogoutEvent());
    getActivity().finish();
    EventBus.getDefault().post(new BindSuccessEvent());
  }

  @Override
  public void resetLogoutState() {
    // Runs the same steps, in the same order, as onLogoutSuccess.
    UserManager.getInstance().logout();
    EventBus.getDefault().post(new PersonalInfoHolder(null));
    EventBus.getDefault().post(new LogoutEvent());
    getActivity().finish();
    EventBus.getDefault().post(new BindSuccessEvent());
  }

  @Override
  public void onLogoutNullResult() {
    showMessage(getString(R.string.network_err), 3000);
  }

  @Override
  public void showLogoutError(String errorMessage) {
    // A null or empty message shows nothing, while onLogoutNullResult always shows the network
    // error text.
    if (!TextUtils.isEmpty(errorMessage)) {
      showMessage(errorMessage, 3000);
    }
  }
}
