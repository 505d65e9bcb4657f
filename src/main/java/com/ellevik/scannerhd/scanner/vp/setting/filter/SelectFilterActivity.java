/*
 * Starts the screen that hosts the filter picker and puts a SelectFilterFragment into its content
 * layout.
 */
package com.ellevik.scannerhd.scanner.vp.setting.filter;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import filtersetting.AudioTask;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

public class SelectFilterActivity extends BaseActivity {

    public static void start(Context context) {
        ActivityLauncher.start(context, SelectFilterActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, the page leaves with the out_to_right animation and no enter animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);

        SelectFilterFragment fragment = SelectFilterFragment.newInstance();
        // The fragment is given to a new AudioTask before it is added; this class keeps no
        // reference to that task.
        new AudioTask(fragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

}
