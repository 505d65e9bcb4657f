/*
 * Shows the result of a payment for one order. start puts the OrderInfo into the extras under
 * order_info and opens this activity. onCreate reads it back, attaches a PayResultPresenter to a
 * new PayResultFragment and adds the fragment to the content container.
 */
package com.ellevik.scannerhd.scanner.vp.pay.payresult;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.cloud.user.bean.OrderInfo;
import com.ellevik.scannerhd.scanner.R;

import util.FragmentUtils;
import util.NavigationUtils;

import log.AppLog;

public class PayResultActivity extends BaseActivity {

    public static void start(Context from, OrderInfo orderInfo) {
        // A null order opens nothing, so callers get no result screen for it.
        if(orderInfo == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_info",orderInfo);
        NavigationUtils.startActivity(from, PayResultActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayResultFragment payResultFragment = PayResultFragment.newInstance();
        Bundle bundle = this.getIntent().getExtras();
        // Only a missing extras bundle is rejected; a bundle without order_info still reaches the
        // presenter, with a null order.
        if(bundle != null) {
            OrderInfo orderInfo = (OrderInfo)bundle.getSerializable("order_info");
            new PayResultPresenter(payResultFragment,orderInfo);
        }
        else{
            // Without extras the screen closes at once and the fragment is never added.
            AppLog.error("onCreate:params is null>error!");
            finish();
            return;
        }

        FragmentUtils.addFragment(this.fragmentManager(), payResultFragment,
                R.id.contentLayout);
    }
}
