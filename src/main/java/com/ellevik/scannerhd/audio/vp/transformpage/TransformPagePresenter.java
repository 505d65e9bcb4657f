/*
 * Transform-page presenter contract. It covers playback with seeking and pausing, starting the
 * transformation, checking completion, sharing the audio, exporting to Word and refreshing the
 * shown record.
 */
package com.ellevik.scannerhd.audio.vp.transformpage;

import app.record.RecordInfo;
import mvp.Presenter;

public interface TransformPagePresenter extends Presenter<TransformPageView> {
    void shareAudio();
    void startTransform();
    void checkCompleted();
    /**
     * 按进度条的位置跳转播放
     */
    void seekTo(int progress);

    void togglePlayback();

    /**
     * 按勾选的选项导出 word
     * */
    void exportWord(boolean showSpeaker,boolean showTime);

    void refreshRecord(RecordInfo file);
    void pausePlayback();

}
