/*
 * Hosts the recycle bin screen. onCreate creates a RecycledFragment, builds a
 * RecycledPresenterImpl around it and keeps that presenter, so that finish can report the current
 * recycled item count to the caller.
 */
package com.ellevik.scannerhd.scanner.vp.setting.recycled;

import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;
import recycled.RecycledPresenterImpl;

/**
 * 回收站页面，Activity,主要用于生成Fragment
 */

public class RecycledActivity extends BaseActivity {

    //页面Presenter，关闭时用于获取回收站数量
    private RecycledPresenterImpl presenter;

    /**
     * 返回回收站数量，并使用向右退出动画
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // The count comes from the presenter kept in onCreate and is returned under the
        // recycled_num extra; setResult comes before super.finish so the caller receives it.
        intent.putExtra("recycled_num", presenter.getRecycledCount());
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(0, R.anim.out_to_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1、初始化Fragment
        RecycledFragment recycledFragment = RecycledFragment.newInstance();
        //2、初始化Presenter层
        presenter = new RecycledPresenterImpl(recycledFragment);
        //3、加载Fragment到Container中
        FragmentUtils.addFragment(getSupportFragmentManager(), recycledFragment, R.id.contentLayout);

    }


}
