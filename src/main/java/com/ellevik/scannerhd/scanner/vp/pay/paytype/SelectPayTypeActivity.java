/*
 * Opens the pay-type screen for one product. start packs the product id and pay type into a bundle
 * and launches the activity. onCreate reads them back, builds a payment presenter around a new
 * fragment, and then adds that fragment to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.pay.paytype;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import app.payment.PaymentPresenterImpl;

import logging.Logger;

public class SelectPayTypeActivity extends BaseActivity {

    public static void start(Context context, String productId, int payType) {
        // An empty or null product id makes this helper launch nothing.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        bundle.putInt("pay_type", payType);
        ActivityLauncher.start(context, SelectPayTypeActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectPayTypeFragment selectPayTypeFragment = SelectPayTypeFragment.newInstance();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String produceId = bundle.getString("product_id");
            int payType = bundle.getInt("pay_type");
            // The presenter is not kept in any field here; it receives the fragment, the product
            // id and the pay type.
            new PaymentPresenterImpl(selectPayTypeFragment, produceId, payType);
        } else {
            Logger.error("onCreate:params is null>error!");
            // Without extras there is no product to pay for, so the activity closes before any
            // fragment is added.
            finish();
            return;
        }
        FragmentUtils.addFragment(getSupportFragmentManager(), selectPayTypeFragment, R.id.contentLayout);
    }
}
