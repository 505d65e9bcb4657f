package com.ellevik.scannerhd.audio.vp.submitpage;

import android.app.Activity;

import mvp.View2;

/**
 * View contract for the submit page. showSubmitInfo shows the audio's name, the remaining time,
 * the time the transcription takes and whether that time is enough to submit.
 */
public interface SubmitPageView extends View2<SubmitPagePresenter> {

    /**
     * 显示音频及剩余时长的信息
     */
    void showSubmitInfo(String name,String myDuration,String deductDuration,boolean submitEnable);

    Activity getHostActivity();


    void finishPage();
}
