package com.ellevik.scannerhd.audio.vp.submitpage;

import android.widget.RadioButton;

import mvp.Presenter;

/**
 * Presenter contract for the submit page, bound to SubmitPageView.
 */
public interface SubmitPagePresenter extends Presenter<SubmitPageView> {
    //单选框被选中回调
    void onRadioSelected(RadioButton selectedBtn);
    //提交
    void submit();
}
