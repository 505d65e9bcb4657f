package com.ellevik.scannerhd.audio.vp.audiohome;

import android.net.Uri;

import java.util.List;

import app.record.RecordInfo;
import mvp.Presenter;

/**
 * Presenter contract for the audio home page, bound to AudioHomeView through the Presenter type
 * parameter.
 */
public interface AudioHomePresenter2 extends Presenter<AudioHomeView> {
    /**
     * The record button: a notice while signed in, otherwise the login dialog.
     */
    public void onRecordClick();

    void loadAudios();//加载音频列表


    void buyDuration();
    void deleteAudios(List<RecordInfo> audios);

    void importFromUri(Uri uri);

    void openAudio(RecordInfo recordInfo);

    void refreshDuration();

    void startImport();//开始导入音频

    void renameAudio(RecordInfo recordInfo, String newName);

    void openAudioByStatus(RecordInfo recordInfo);

}
