/*
 * Hosts the single-page edit screen. It hides its own title bar, builds the edit fragment with its
 * presenter and doodle settings, adds it to the content layout, and plays the out_to_bottom exit
 * animation on finish.
 */
package com.ellevik.scannerhd.scanner.vp.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.hzw.doodle.DoodleParams;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;

import util.FragmentUtils;

/**
 * 对整页进行裁剪、旋转等的单张编辑修复
 */

public class OcrEditPicActivity extends UsePDDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disable title
        setTitleBarVisibility(View.GONE);
        OcrEditPicFragment fragment = OcrEditPicFragment.newInstance();
        // The presenter is not kept here, so its only link to the fragment is whatever its
        // constructor makes.
        new OcrEditPresenterImpl(fragment);

        DoodleParams params = createDoodleParams();
        // Set before the fragment is added, so the params are in place when its lifecycle starts.
        fragment.setDoodleParams(params);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    // 编辑页使用的涂鸦参数
    private DoodleParams createDoodleParams() {
        DoodleParams mDoodleParams = new DoodleParams();

        mDoodleParams.isFullScreen = false;

        mDoodleParams.paintUnitSize = 6;
        mDoodleParams.paintColor = Color.RED;

        mDoodleParams.singleSelect = false;

        mDoodleParams.maxScale = 3;

        mDoodleParams.minScale = 1;

        return mDoodleParams;
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish; 0 means no enter animation for the screen shown beneath.
        OcrEditPicActivity.this.overridePendingTransition(0, R.anim.out_to_bottom);
    }
}
