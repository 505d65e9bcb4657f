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
     * 加载音频列表
     */
    public void loadAudios();

    void startImport();//开始导入音频


    void scanLocalAudio();
    void saveAudioOrder(List<RecordInfo> audios);

    void importFromUri(Uri uri);

    void toggleSelect(RecordInfo recordInfo);

    void selectAll();

    void cancelScan();

    void renameAudio(RecordInfo recordInfo, String newName);

    void deleteAudio(RecordInfo recordInfo);

}
