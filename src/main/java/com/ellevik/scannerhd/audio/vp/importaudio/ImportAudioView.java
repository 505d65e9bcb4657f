/*
 * Contract for the import view: it shows a list of local file items and exposes its host activity.
 */
package com.ellevik.scannerhd.audio.vp.importaudio;

import android.app.Activity;

import app.files.FileItem;
import mvp.View2;

import java.util.List;

public interface ImportAudioView extends View2<ImportAudioPresenter2> {
    /**
     * 展示文件
     * @param files
     */
    void showFiles(List<FileItem> files);

    Activity getHostActivity();
}
