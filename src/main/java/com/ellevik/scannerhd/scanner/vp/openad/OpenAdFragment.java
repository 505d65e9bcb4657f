/*
 * Displays the opening ad image with a countdown progress view and passes clicks to an
 * OpenAdPresenter. The presenter is set through attachPresenter and drives the view by calling
 * showAdImage and updateCountdown. Clicking the image calls clickAd, and clicking the progress
 * view calls jumpOver.
 */
package com.ellevik.scannerhd.scanner.vp.openad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ad.openad.OpenAdPresenter;
import ad.openad.OpenAdView;
import com.ellevik.scannerhd.core.base.BaseFragment;
import mvp.Presenter;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.OpenAdProgressView;

public class OpenAdFragment extends BaseFragment<OpenAdPresenter> implements OpenAdView {

    private OpenAdPresenter presenter;
    ImageView adImage;
    private OpenAdProgressView progressView;

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void attachPresenter(OpenAdPresenter p) {
        this.presenter = p;
    }

    public static OpenAdFragment newInstance() {
        return new OpenAdFragment();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    private void startPresenter() {
        // Needs attachPresenter to have been called first, because presenter is used here without
        // a null check.
        presenter.start();
    }

    @Override
    public void showAdImage(Bitmap bitmap) {
        adImage.setImageBitmap(bitmap);
    }

    @Override
    public void updateCountdown(int curProgress) {
        progressView.setCurrentProgress(curProgress);
    }

    private void setListeners() {
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdFragment.this.presenter.clickAd();
            }
        });
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdFragment.this.presenter.jumpOver();
            }
        });
    }

    private void initViews() {
        adImage = (ImageView) findChildView(R.id.id_iv_open_ad_img);
        progressView = (OpenAdProgressView) findChildView(R.id.id_pv_opend_ad_progress);
    }

    @Override
    public void initContent(View contentView, Bundle paramBundle) {
        setTitleBarVisibility(View.GONE);
        addContentLayout(R.layout.page_open_ad);
        // The views are looked up after the layout is added and before the presenter starts,
        // because showAdImage and updateCountdown use adImage and progressView without null
        // checks.
        initViews();
        startPresenter();
        setListeners();
    }
}
