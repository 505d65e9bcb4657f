/*
 * Opens the Excel picture screen and wires its parts together. startExcelPic packs an origin tag
 * and a folder id into a Bundle and launches this activity. onCreate reads both values back,
 * builds the fragment, gives the values to a new ExcelPicPresenterImpl, then adds the fragment to
 * contentLayout.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import logging.Logger;

/**
 * @功能描述 excel解析入口Activity
 */
public class ExcelPicActivity extends BaseActivity {
    private int fromTag;
    private String folderId;

    /**
     * Without extras both fields keep their Java defaults, 0 and null. With extras but no
     * from_tag, fromTag becomes -1.
     */
    private void readIntentExtras() {
        if (super.getIntent().getExtras() == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
        } else {
            fromTag = getIntent().getIntExtra("from_tag", -1);
            folderId = getIntent().getStringExtra("key_folderId");
        }
    }

    public static void startExcelPic(Context context, int fromTag, String folderId) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_tag", fromTag);
        bundle.putString("key_folderId", folderId);
        ActivityLauncher.start(context, ExcelPicActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        ExcelPicFragment fragment = ExcelPicFragment.newInstance();
        // presenter 通过构造函数与 fragment 关联
        new ExcelPicPresenterImpl(fragment, fromTag, folderId);
        // The presenter is built first because the fragment's initContent calls presenter methods
        // as soon as it runs.
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
