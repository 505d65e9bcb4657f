/*
 * Fragment that keeps the web login URL given by its activity and the VpModelPresenter injected
 * through setPresenter, and returns that presenter from getPresenter; initContent builds no views.
 */
package com.ellevik.scannerhd.scanner.vp.vpmodel;

import android.os.Bundle;
import android.view.View;

import com.ellevik.scannerhd.core.base.BaseFragment;

import mvp.Presenter;

import vp.PresenterView;
import vp.VpModelPresenter;

public class VpModelFragment extends BaseFragment<VpModelPresenter> implements PresenterView {

    public static VpModelFragment newInstance() {
        return new VpModelFragment();
    }

    // ---------------------------------	外部参数-----------------------------------------------
    private String webLoginUrl;

    /**
     * Stored as given; the activity passes null when the web_login extra is missing.
     */
    public void setWebLoginUrl(String webLoginUrl) {
        this.webLoginUrl = webLoginUrl;
    }

    // ---------------------------------	mPresenter-------------------------------------------
    private VpModelPresenter presenter;

    /**
     * Returns null until setPresenter has run.
     */
    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(VpModelPresenter presenter) {
        this.presenter = presenter;
    }


    //初始化界面
    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
    }
}
