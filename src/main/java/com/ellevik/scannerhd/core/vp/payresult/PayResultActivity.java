/*
 * Shows the outcome of a payment for one OrderInfo. launch serializes the order into the extras.
 * onCreate reads it back, builds a PayResultPresenterImpl around a new PayResultFragment and adds
 * the fragment. If there are no extras, it logs the problem and closes instead.
 */
package com.ellevik.scannerhd.core.vp.payresult;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseActivity;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;

import logging.Logger;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class PayResultActivity extends BaseActivity {
    public static void launch(Context context, OrderInfo mOrderInfo) {
        // A null order launches nothing.
        if (mOrderInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_info", mOrderInfo);
        ActivityLauncher.start(context, PayResultActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayResultFragment payResultFragment = PayResultFragment.newInstance();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The bundle can exist without this key, which leaves orderInfo null; the presenter
            // then leaves the labels unfilled.
            OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("order_info");
            new PayResultPresenterImpl(payResultFragment, orderInfo);
            FragmentUtils.addFragment(getSupportFragmentManager(), payResultFragment, R.id.contentLayout);
        } else {
            Logger.error("onCreate:params is null>error!");
            finish();
        }
    }
}
