/*
 * Displays a finished payment's service name, pay type and price, and offers a help link.
 * initContent inflates the layout, binds the labels and sets up the title bar. Setting up the
 * title bar also starts the presenter, which pushes the order values through the setters; the help
 * link is wired last. Both the right title action and the back key route to the presenter's
 * onFinish.
 */
package com.ellevik.scannerhd.core.vp.payresult;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseFragment;

import mvp.Presenter;

public class PayResultFragment extends BaseFragment<PayResultPresenter> implements PayResultView {
    private PayResultPresenter presenter;
    private TextView serviceNameText;
    private TextView payTypeText;
    private TextView payPriceText;
    private TextView getHelpText;

    private void setupToolbar() {
        setRightTextRes(R.string.pay_result_finish);
        // INVISIBLE hides the back icon but keeps its space in the title bar.
        setLeftVisibility(View.INVISIBLE);
        setMidText(R.string.pay_result_title);
        // Must run after bindViews, because start writes into the labels bound there.
        presenter.start();
    }

    private void setupListeners() {
        getHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openHelp();
            }
        });
    }

    private void bindViews(View view) {
        // Looks the labels up inside the view handed to initContent.
        serviceNameText = view.findViewById(R.id.tv_service_name);
        payTypeText = view.findViewById(R.id.id_tv_pay_type);
        payPriceText = view.findViewById(R.id.id_tv_pay_price);
        getHelpText = view.findViewById(R.id.id_tv_pay_result_get_help);
    }

    public static PayResultFragment newInstance() {
        return new PayResultFragment();
    }

    @Override
    protected void onRightClick() {
        presenter.onFinish();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(PayResultPresenter presenter2) {
        presenter = presenter2;
    }

    @Override
    public void setPayType(String str) {
        payTypeText.setText(str);
    }

    @Override
    public void initContent(View view, Bundle bundle) {
        addContentLayout(R.layout.page_pay_result);
        bindViews(view);
        setupToolbar();
        setupListeners();
    }

    @Override
    public void setPrice(String str) {
        payPriceText.setText(str);
    }

    @Override
    public Activity hostActivity() {
        // getActivity returns null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void setServiceName(String str) {
        serviceNameText.setText(str);
    }

    @Override
    public boolean onBackPressed() {
        presenter.onFinish();
        return true;
    }
}
