/*
 * Shows the payment screen for one product and passes user actions to a payment presenter. The
 * presenter arrives through attachPresenter and is stored in a field. initContent inflates the
 * layout, looks up the views, sets the title, calls presenter.start and then wires the buy button
 * to clickPay. The presenter calls back through showProductInfo to fill in the name and price
 * text, and through getPayActivity and finishPayFlow to reach and close the host activity. An
 * IntValue posted on the event bus triggers presenter.pay, and pause and resume are forwarded to
 * the presenter.
 */
package com.ellevik.scannerhd.scanner.vp.pay.paytype;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.state.IntValue;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.scanner.R;

import app.payment.PaymentPresenter;
import app.payment.PaymentView;

import mvp.Presenter;

import org.greenrobot.eventbus.Subscribe;

public class SelectPayTypeFragment extends BaseFragment<PaymentPresenter> implements PaymentView {
    private PaymentPresenter presenter;
    private Button buyButton;
    private TextView contentView;
    private TextView priceView;
    private LinearLayout alipayLayout;


    public static SelectPayTypeFragment newInstance () {
        return new SelectPayTypeFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(PaymentPresenter presenter) {
        // This must run before initContent, because initData and the buy click call the presenter
        // without a null check.
        this.presenter = presenter;
    }


    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_select_pay_type);
        // Views are bound before initData, so if presenter.start calls showProductInfo right away,
        // contentView and priceView already exist.
        bindViews(rootView);
        initData();
        bindListeners();
    }

    private void initData() {
        setMidText(R.string.select_pay_type_title);
        presenter.start();
    }

    private void bindListeners() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickPay();
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void bindViews(View rootView) {
        buyButton = rootView.findViewById(R.id.id_bt_buy_type_buy);
        contentView = rootView.findViewById(R.id.id_tv_buy_type_content);
        priceView = rootView.findViewById(R.id.id_tv_buy_type_price);
        alipayLayout = rootView.findViewById(R.id.id_ll_pay_type_alipay);
    }

    @Override
    public Activity getPayActivity() {
        return getActivity();
    }

    @Override
    public void finishPayFlow() {
        getPayActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(IntValue intValue) {
        // The event's value is never read, so any IntValue delivered while this fragment is
        // subscribed starts payment. Without a presenter, the event is ignored.
        if (presenter != null){presenter.pay();}
    }


    @Override
    public void showProductInfo(ProductInfo productInfo) {
        String content = getString(R.string.select_pay_type_content, productInfo.getProduct_name());
        contentView.setText(content);

        // Concatenating with an empty string turns the price-with-unit value into text whatever
        // its type.
        String priceUnit = "" + productInfo.getPriceWithUnit();
        String price = getString(R.string.select_pay_type_price,priceUnit);
        priceView.setText(price);
    }

    @Override
    public boolean onBackPressed() {
        finishPayFlow();
        // Returning true reports the back press as handled once the pay activity has been closed.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null){presenter.onPause();}
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
    }
}
