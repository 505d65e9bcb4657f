/*
 * Start page fragment that inflates the start layout with no title bar and passes the launching
 * activity's action and URI to its presenter. The URI comes from the intent data, or from
 * EXTRA_STREAM when there is no data. The presenter's start runs on the first resume after content
 * creation. attachPresenter must have set the presenter before initContent runs, since
 * handleIntent calls it without a null check.
 */
package com.ellevik.scannerhd.scanner.vp.startpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import app.privacy.StartPagePresenter;
import app.privacy.StartPageView;

import logging.Logger;

import mvp.Presenter;

public class StartPageFragment extends BaseFragment<StartPagePresenter> implements StartPageView {

  /**
   * Set in initContent and cleared on the next onResume, so presenter.start runs once for each
   * content creation rather than on every resume.
   */
  private boolean shouldStart = false;
  private StartPagePresenter presenter;
  private ImageView backgroundView;


  private void handleIntent() {
    if (getActivity() == null) {
      return;
    }
    Intent intent = getActivity().getIntent();
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    Uri data = intent.getData();
    if (data == null) {
      // Share intents carry their URI in EXTRA_STREAM, not in the data field, so the code falls
      // back to it; the value passed on can still be null.
      data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }
    presenter.setIntentData(action, data);
  }

  private void bindViews() {
    backgroundView = findChildView(R.id.iv_bg);
  }

  public static StartPageFragment newInstance() {
    return new StartPageFragment();
  }

  @Override
  protected Presenter getPresenter() {
    return presenter;
  }

  @Override
  public void initContent(View view, @Nullable Bundle savedInstanceState) {
    Logger.debug("onCreate");
    titleOverlay = true;
    titleVisible = false;
    setTitleBarVisibility(View.GONE);
    addContentLayout(R.layout.page_start);
    shouldStart = true;
    bindViews();
    // Runs after the layout is added and its views are bound, so whatever the presenter does with
    // the intent data finds the views in place.
    handleIntent();
  }

  @Override
  public Activity getHostActivity() {
    return getActivity();
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void attachPresenter(StartPagePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (shouldStart) {
      shouldStart = false;
      presenter.start();
    }
  }

}
