package com.ellevik.scannerhd.audio.vp.submitpage;

import android.app.Activity;

import mvp.View2;

/**
 * View contract for the submit page. showSubmitResult carries both the success and the failure
 * outcome.
 */
public interface SubmitPageView extends View2<SubmitPagePresenter> {

    /**
     * 显示结果
     */
    void showSubmitResult(String title,String message,String imageUrl,boolean isSuccess);

    Activity getHostActivity();


    void hideLoading();
}
