/*
 * Opens the web-login confirmation page for a scanned QR login. start copies the login id and time
 * into intent extras. onCreate reads them back, passes them to a new WebLoginFragment and to a
 * QrLoginPresenterImpl, and adds the fragment to contentLayout. When no extras arrived, it
 * finishes at once.
 */
package com.ellevik.scannerhd.cloud.weblogin;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;

import app.file.FragmentUtils;
import app.file.StatusBarUtils;
import app.file.ActivityLauncher;

import app.qrlogin.QrLoginPresenterImpl;

import logging.Logger;

public class WebLoginActivity extends BaseActivity{
    public static void start(Context context, QrcodeLoginInfo qrcodeLoginInfo) {
        // A null login info launches nothing.
        if (qrcodeLoginInfo == null) return;
        Bundle bundle=new Bundle();
        bundle.putString("web_login",qrcodeLoginInfo.getId());
        bundle.putString("web_login_time",qrcodeLoginInfo.getTime());
        ActivityLauncher.start(context, WebLoginActivity.class,bundle);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the superclass's
        // onCreate runs.
        transparentStatus = true;
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        WebLoginFragment loginFragment=WebLoginFragment.newInstance();
        Bundle bundles=getIntent().getExtras();
        if (bundles != null) {
            // Missing keys give null, and the page still opens with a null id or time.
            String loginId = bundles.getString("web_login", null);
            String loginTime = bundles.getString("web_login_time", null);
            loginFragment.setLoginParams(loginId,loginTime);
            new QrLoginPresenterImpl(loginFragment, loginId,loginTime);
            FragmentUtils.addFragment(getSupportFragmentManager(),loginFragment,R.id.contentLayout);
        }else{
            Logger.error("onCreate:params is null>error!");
            finish();
        }
    }
}
