/*
 * Hosts the privacy settings screen: onCreate builds a PrivacySettingFragment, creates a
 * WithdrawPresenter around it and adds the fragment to the contentLayout container. launch opens
 * the screen, and finish leaves it with a slide-to-right exit animation.
 */
package com.ellevik.scannerhd.scanner.vp.setting.privacysetting;

import android.content.Context;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.withdraw.WithdrawPresenter;

/**
 * 隐私设置页面，Activity,主要用于生成Fragment
 */

public class PrivacySettingActivity extends BaseActivity {

    /**
     * 关闭页面时使用向右退出动画
     */
    @Override
    public void finish() {
        super.finish();
        // This is called right after super.finish so the platform uses this transition; 0 gives
        // the screen that returns no enter animation.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    public static void launch(Context context) {
        ActivityLauncher.start(context, PrivacySettingActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面样式
        setPageMode(8);
        //1、初始化Fragment
        PrivacySettingFragment privacySettingFragment = PrivacySettingFragment.newInstance();
        //2、初始化Presenter层，Presenter创建时与Fragment绑定
        new WithdrawPresenter(privacySettingFragment);


        //3、加载Fragment到Container中
        FragmentUtils.addFragment(getSupportFragmentManager(), privacySettingFragment, R.id.contentLayout);
    }

}
