/*
 * Hosts the eraser screen: start() launches it, onCreate builds a MagicFragment and binds a new
 * MagicPresenter to it before adding it to the content layout, and each resume logs an analytics
 * event.
 */
package com.ellevik.scannerhd.scanner.vp.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;

import app.file.FragmentUtils;

import magic.MagicPresenter;

public class MagicActivity extends BaseActivity {
    public static void start(Activity context) {
        Intent intent = new Intent(context, MagicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        translucentStatusBar = true;
        super.onCreate(savedInstanceState);
        MagicFragment fragment = MagicFragment.newInstance();
        // the presenter binds itself to the fragment
        new MagicPresenter(fragment);
        // The presenter is created before the fragment is added because initContent calls
        // presenter.start() and needs the presenter already attached.
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackEvent("scannerHD_psc_eraser", null);
    }
}
