/*
 * Fragment form of the head image viewer: it shows the image named by the head_key argument in a
 * PhotoView, with the title bar hidden and no placeholder image. Taps are forwarded to the
 * attached presenter, and a BindSuccessEvent finishes the whole hosting activity.
 */
package com.ellevik.scannerhd.cloud.user.head;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import app.file.ImageLoader;

import contract.ViewContract;

import org.greenrobot.eventbus.Subscribe;

import model4.BindSuccessEvent;

import mvp.Presenter;
import mvp.View2;

public class ShowHeadImageFragment extends BaseFragment<ViewContract> {

    private ViewContract presenter;
    private String headKey;
    private PhotoView photoView;

    private void loadHeadImage() {
        int displayMinSize = ScreenUtils.getScreenWidth();
        int displayMaxSize = ScreenUtils.getScreenHeight();

        ImageLoader.loadPic(photoView, headKey, displayMinSize, displayMaxSize, null);
    }

    private void bindClickListener() {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap closes nothing itself; it calls onViewDestroyed on the presenter set
                // through attachPresenter, which therefore has to be called before any tap.
                presenter.onViewDestroyed();
            }
        });
    }

    private void initViews(View contentView) {
        addContentLayout(R.layout.page_user_head);
        photoView = (PhotoView) contentView.findViewById(R.id.touch_imageview);
    }

    private void restoreArguments(Bundle savedInstanceState) {
        headKey = getArguments().getString("head_key");
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(ViewContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        setTitleBarVisibility(View.GONE);
        initViews(contentView);
        bindClickListener();
        // restoreArguments ignores savedInstanceState and rereads the arguments; both it and
        // initViews must run before loadHeadImage, which needs photoView and headKey.
        restoreArguments(savedInstanceState);
        loadHeadImage();
    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        getActivity().finish();
    }
}
