/*
 * Submit-page presenter contract: it submits with the checked language button and refreshes the
 * audio and remaining-time info.
 */
package com.ellevik.scannerhd.audio.vp.submitpage;

import android.widget.RadioButton;

import mvp.Presenter;

public interface SubmitPagePresenter extends Presenter<SubmitPageView> {
    //提交所选语言的转写
    void submit(RadioButton selectedBtn);
    //刷新音频及剩余时长的信息
    void refreshInfo();
}
