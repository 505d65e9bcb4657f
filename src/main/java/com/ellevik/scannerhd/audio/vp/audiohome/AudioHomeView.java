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
     * True shows the signed-in duration row, false the sign-in offer.
     */
    void showLoginState(boolean loggedIn);

    void showAudioDuration(long duration);

    /**
     * 显示音频列表
     *
     * @param audios
     */
    void showAudioList(List<RecordInfo> audios);

    /**
     * Leaves the multi-select mode once the selected audios are deleted.
     */
    void exitSelectionMode();
    void showAudio(RecordInfo audio);
    void showBuyDurationDialog();

    void showLoginDialog();

    Activity getHostActivity();

    Unit launchImportPicker();
}
