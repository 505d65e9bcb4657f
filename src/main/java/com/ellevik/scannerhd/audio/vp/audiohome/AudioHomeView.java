package com.ellevik.scannerhd.audio.vp.audiohome;

import android.app.Activity;

import kotlin.Unit;

import java.util.List;

import app.record.RecordInfo;
import mvp.View2;

/**
 * View contract for the audio home page. Its presenter type is AudioHomePresenter2, so the two
 * interfaces are implemented as a pair.
 */
public interface AudioHomeView extends View2<AudioHomePresenter2> {
    /**
     * 显示加载中
     */
    void showLoading(boolean show);

    void showAudioDuration(long duration);

    /**
     * 显示音频列表
     *
     * @param audios
     */
    void showAudioList(List<RecordInfo> audios);

    /**
     * 显示空页面
     */
    void showEmpty();
    void showAudio(RecordInfo audio);
    void showScanFailed();

    void hideLoading();

    Activity getHostActivity();

    Unit getAdapter();
}
