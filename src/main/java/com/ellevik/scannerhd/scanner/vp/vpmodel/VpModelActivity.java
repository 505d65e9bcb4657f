/*
 * Hosts a VpModelFragment: passes it the web_login URL from the launching intent, binds a
 * presenter to it and adds it to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.vpmodel;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;

import logging.Logger;

import vp.VpModelPresenterBinder;

public class VpModelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VpModelFragment fragment = VpModelFragment.newInstance();

        Bundle arg = getIntent().getExtras();
        // With no extras the activity logs and finishes before binding or adding the fragment, so
        // nothing is shown.
        if (arg != null) {
            String webLoginUrl = arg.getString("web_login", null);
            fragment.setWebLoginUrl(webLoginUrl);
        } else {
            Logger.error("onCreate:params is null>error!");
            finish();
            return;
        }

        new VpModelPresenterBinder(fragment);

        FragmentUtils.addFragment(E(), fragment, R.id.contentLayout);
    }
}
