/*
 * Hosts the buy-back offer screen. launch stores the last purchased product id and a source tag as
 * extras. onCreate reads the product id and pairs a VipPresenter built from it with a new
 * VipBuyBackFragment, then adds the fragment. Each resume logs a show event, so returning to the
 * screen logs again.
 */
package com.ellevik.scannerhd.core.vp.vipbuyback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseActivity;

import analytics.storage.Analytics;
import app.file.FragmentUtils;
import app.vip.VipPresenter;

public class VipBuyBackActivity extends BaseActivity {

    public static void launch(Context context, String productId, String vipFromSource) {
        Intent intent = new Intent(context, VipBuyBackActivity.class);
        intent.putExtra("key_last_purchase_product_id", productId);
        intent.putExtra("key_vip_from_source", vipFromSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These status bar settings are assigned before super.onCreate so they are already set
        // when the base class's onCreate runs.
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        currentStatusColor = R.color.white;
        super.onCreate(savedInstanceState);

        String lastPurchaseProductId = getIntent().getStringExtra("key_last_purchase_product_id");

        VipBuyBackFragment f = VipBuyBackFragment.newInstance();
        new VipPresenter(f, lastPurchaseProductId);
        FragmentUtils.addFragment(getSupportFragmentManager(), f, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent("scannerHD_psc_NewVIP_Return3page_show", null);
    }
}
