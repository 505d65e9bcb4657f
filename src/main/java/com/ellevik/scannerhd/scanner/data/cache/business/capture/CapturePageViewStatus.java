/*
 * Holds the capture screen's mode settings and saves them: saveAsyn updates CapturePageViewCache
 * at once, then calls its saveStatus on the Bolts background executor.
 */
package com.ellevik.scannerhd.scanner.data.cache.business.capture;

import capture.CapturePageViewCache;

import java.io.Serializable;
import java.util.concurrent.Callable;

import bolts.Task;

public class CapturePageViewStatus implements Serializable {

    private static final long serialVersionUID = -2289736480216838889L;
    /**
     * 单张/批量模式
     */
    private int singleBatchMode = 0;
    /**
     * 手动/自动拍照状态
     */
    private int autoManualCapture = 1;

    public int getAutoManualCapture() {
        return autoManualCapture;
    }

    public int getSingleBatchMode() {
        return singleBatchMode;
    }

    /**
     * The cache is set synchronously so readers see the new values immediately; the background
     * save receives this same object, so fields changed before it runs are saved with their newer
     * values.
     */
    public void saveAsyn() {
        CapturePageViewCache.setStatus(this);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                CapturePageViewCache.saveStatus(CapturePageViewStatus.this);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public void setAutoManualCapture(int autoManualCapture) {
        this.autoManualCapture = autoManualCapture;
    }

    public void setSingleBatchMode(int singleBatchMode) {
        this.singleBatchMode = singleBatchMode;
    }
}
