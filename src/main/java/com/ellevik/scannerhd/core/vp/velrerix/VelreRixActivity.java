/*
 * Hosts the VIP purchase page. startVelreRix packs the source flags into the intent and stores the
 * callback in a static field. onCreate reads the flags back, builds VipPurchasePresenter around a
 * new VelreRixFragment with them and that callback, and adds the fragment to contentLayout.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.file.FragmentUtils;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseActivity;

public class VelreRixActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; a second startVelreRix replaces the callback.
     */
    private static Runnable runnable;

    public static void startVelreRix(Context context, String flag, int vipFlag, String vipFlagString, Runnable callback) {
        Intent intent = new Intent(context, VelreRixActivity.class);
        intent.putExtra("vipFromType", vipFlag);
        intent.putExtra("vipFromTypeString", vipFlagString);
        intent.putExtra("pageFromTypeString", flag);
        context.startActivity(intent);
        // Assigning after startActivity is still in time, because startActivity only queues the
        // launch and onCreate runs later on the main thread.
        runnable = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are already in place during the base class's onCreate.
        translucentStatusBar = true;
        statusBarColor = R.color.transparent;
        super.onCreate(savedInstanceState);
        VelreRixFragment velreRixFragment = VelreRixFragment.newInstance();
        // -1 stands for a missing vipFromType extra; the two string extras come back null when
        // absent.
        int vipFlag = getIntent().getIntExtra("vipFromType", -1);
        String vipFlagString = getIntent().getStringExtra("vipFromTypeString");
        String pageStartFrom = getIntent().getStringExtra("pageFromTypeString");
        // The presenter is held only as a local here and is tied to the fragment through its
        // constructor.
        VipPurchasePresenter vipPurchasePresenter = new VipPurchasePresenter(velreRixFragment, pageStartFrom, vipFlag, vipFlagString, runnable);

        //   添加 fragment
        FragmentUtils.addFragment(getSupportFragmentManager(), velreRixFragment, R.id.contentLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback drops the caller's closure once the page is gone. The next
        // startVelreRix stores a fresh one.
        runnable = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
