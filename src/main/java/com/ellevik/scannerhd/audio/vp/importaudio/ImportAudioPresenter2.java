package com.ellevik.scannerhd.audio.vp.importaudio;

import app.files.FileItem;
import mvp.Presenter;

/**
 * Presenter contract for picking local files to import, bound to ImportAudioView.
 */
public interface ImportAudioPresenter2 extends Presenter<ImportAudioView> {

    /**
     * 加载本地文件
     */
    void loadFiles();

    /**
     * 选择文件
     * @param fileItem
     */
    void selectFile(FileItem fileItem);

    /**
     * Lists the local video files.
     */
    void loadVideoFiles();

    /**
     * Lists the local audio files.
     */
    void loadAudioFiles();
}
