/*
 * Displays the service name, payment type and price that the presenter pushes in. The finish
 * button, back press and help link are all routed to the presenter. initView sets the layout,
 * binds the text views, then sets up the title bar and starts the presenter, so the setters are
 * usable by the time start runs.
 */
package com.ellevik.scannerhd.scanner.vp.pay.payresult;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import mvp.DoodlePresenter;

public class PayResultFragment extends BaseFragment<PayResultPresenterContract> implements PayResultView {
    private PayResultPresenterContract presenter = null;
    private TextView serviceNameText = null;
    private TextView payTypeText = null;
    private TextView payPriceText = null;
    private TextView helpText = null;

    private void initTitle() {
        this.setRightText(R.string.pay_result_finish);
        this.setTitleBarVisibility(View.INVISIBLE);
        this.setTitle(R.string.pay_result_title);
        // start is called only after bindViews, so any setServiceName, setPayType or setPayPrice
        // it triggers finds the text views already bound.
        this.presenter.start();
    }

    private void bindViews(View view) {
        this.serviceNameText = view.findViewById(R.id.tv_service_name);
        this.payTypeText = view.findViewById(R.id.id_tv_pay_type);
        this.payPriceText = view.findViewById(R.id.id_tv_pay_price);
        this.helpText = view.findViewById(R.id.id_tv_pay_result_get_help);
    }

    private void bindListeners(){
        this.helpText.setOnClickListener((View v) ->{
            this.presenter.onHelpClicked();
        });
    }

    public static PayResultFragment newInstance() {
        return new PayResultFragment();
    }

    @Override
    protected void onRightTextClick() {
        // The finish button and back press both go through goBack, so leaving the screen follows
        // one path.
        this.presenter.goBack();
    }

    @Override
    protected DoodlePresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(PayResultPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public void setServiceName(String serviceName) {
        this.serviceNameText.setText(serviceName);
    }

    @Override
    public void setPayType(String payType) {
        this.payTypeText.setText(payType);
    }

    @Override
    public void setPayPrice(String payPrice) {
        this.payPriceText.setText(payPrice);
    }

    @Override
    public boolean onBackPressed() {
        this.presenter.goBack();
        return true;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {

        this.setContentLayout(R.layout.page_pay_result);
        this.bindViews(rootView);
        this.initTitle();
        // Listeners are attached last, after the presenter has started and the views are bound.
        this.bindListeners();
    }
}
