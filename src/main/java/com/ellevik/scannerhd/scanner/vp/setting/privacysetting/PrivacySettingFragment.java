/*
 * Fragment view for the privacy settings screen. It receives its WithdrawContract presenter
 * through attachPresenter, and initContent then inflates the page, sets the title, wires the
 * withdraw row to the presenter's showWithdrawDialog and calls presenter.start. getHostActivity
 * exposes the host Activity, and the left header button closes it.
 */
package com.ellevik.scannerhd.scanner.vp.setting.privacysetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import app.withdraw.WithdrawContract;
import app.withdraw.WithdrawView;
import mvp.Presenter;

/**
 * PrivacySettingFragment 隐私设置页面的Fragment
 */
public class PrivacySettingFragment extends BaseFragment<WithdrawContract> implements WithdrawView {


    /**
     *WithdrawContract presenter
     */
    private WithdrawContract presenter;

    /**
     * Fragment使用方法，返回该Fragment
     */
    public static PrivacySettingFragment newInstance() {
        return new PrivacySettingFragment();
    }


    @Override
    protected Presenter getPresenter() {
        // Returns whatever attachPresenter stored, which is null until a presenter has attached.
        return presenter;
    }

    @Override
    public void attachPresenter(WithdrawContract presenter) {
        this.presenter = presenter;
    }

    /**
     * baseFragment中方法实现
     *
     * @param mRootView
     * @param savedInstanceState
     */
    @Override
    public void initContent(View mRootView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_privacy_setting);
        initViews(mRootView);
        setupListeners();
        // The presenter must already be attached at this point, because it is used directly here
        // and later by the withdraw row's click listener.
        presenter.start();
    }

    private RelativeLayout withdrawLayout;

    /**
     * 初始化页面布局样式
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        setMidText(R.string.setting_privacy_setting);
        // The row is looked up in the root view passed to initContent, so initViews must run
        // before setupListeners reads withdrawLayout.
        withdrawLayout = rootView.findViewById(R.id.layout_privacy_setting_withdraw);
    }

    /**
     * 为页面上的样式设置监听器
     */
    private void setupListeners() {
        //设置撤销按钮监听器

        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求撤销的方法，在presenter中方法实现
                presenter.showWithdrawDialog();

            }
        });
    }


    /**
     * 返回页面获取Activity
     *
     * @return Activity
     */
    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * 左侧按钮点击时关闭页面
     */
    @Override
    protected void onLeftClick() {
        // Any exception while finishing, such as getActivity returning null after the fragment is
        // detached, is printed instead of thrown.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
