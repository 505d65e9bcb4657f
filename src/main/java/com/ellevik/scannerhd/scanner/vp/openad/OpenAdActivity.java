/*
 * Full-screen activity that hosts the opening ad page: it creates the OpenAdFragment, pairs it
 * with an OpenAdPresenterImpl and adds it to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.openad;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellevik.scannerhd.BaseActivity;
import ad.openad.OpenAdPresenterImpl;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import com.ellevik.scannerhd.scanner.R;

public class OpenAdActivity extends BaseActivity {

    public static void launch(Context context) {
        ActivityLauncher.start(context, OpenAdActivity.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the immersive flag and the full-screen window flag are in
        // place when the base activity setup runs.
        immersiveMode = true;
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        OpenAdFragment fragment = OpenAdFragment.newInstance();
        new OpenAdPresenterImpl(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
