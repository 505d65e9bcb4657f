/*
 * Simulates a progress value that climbs toward 99.99 on a main-thread Handler and reports it to
 * the view every 100 ms. startProgress creates the handler and starts the loop, resetProgress
 * zeroes the value and cancels pending ticks, and finishProgress jumps to the cap. docType chooses
 * the icon and the analytics label, and fakeBase scales the step size.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.loading;

import android.os.Handler;
import android.os.Looper;

import com.ellevik.scannerhd.scanner.R;

import java.util.Random;

import analytics.labels.ReportLabels;
import logging.Logger;
import mvp.BasePresenter;

public class OcrLoadingPresenterImpl extends BasePresenter<OcrLoadingView> implements OcrLoadingPresenter {
    private double progress = 0d;
    private int fakeBase;
    private Handler handler;
    private int tick = 0;
    private long lastTickTime = 0;
    private int docType;

    public OcrLoadingPresenterImpl(OcrLoadingView view) {
        super(view);
    }

    /**
     * With fakeBase <= 0 each step is between 0.1 and just under 1.0. Otherwise it is 99.99 /
     * (fakeBase / 100) plus up to 0.9, e.g. fakeBase 1000 gives about 10.0 to 10.9 per step, which
     * reaches the cap in about ten ticks.
     */
    private double generateStep() {
        Random random = new Random();
        double v;
        if (fakeBase <= 0) {
            v = random.nextDouble() * 0.9 + 0.1;
            Logger.debug(TAG, " result result: " + v);
        } else {
            v = random.nextDouble() * 0.9 + 99.99 / (fakeBase / 100.0);
            Logger.debug(TAG, " fake result: " + v);
        }
        return v;
    }

    private void tickProgress() {
        // The loop ends once the view detaches, because no further tick is posted.
        if (!isViewAttached()) {
            return;
        }

        Logger.debug(TAG, " updateProgress: ");

        // tick grows by at most one per second, so the dot count tick % 3 + 1 cycles through 1, 2
        // and 3; lastTickTime starts at 0, so the first call already increments it.
        if (System.currentTimeMillis() - lastTickTime > 1000) {
            lastTickTime = System.currentTimeMillis();
            tick++;
        }
        if (progress < 99.99) {
            double progressStep = generateStep();
            progress += progressStep;
            // Clamps the value, so the view never sees more than 99.99.
            if (progress > 99.99) {
                progress = 99.99;
            }
        }
        if (isViewAttached()) {
            view.updateProgress(progress, tick % 3 + 1);
        }
        if(handler != null) {
            // Reposts itself every 100 ms until resetProgress removes the callbacks or the view
            // detaches.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickProgress();
                }
            }, 100);
        }
    }

    public void setFakeBase(int fakeBase) {
        this.fakeBase = fakeBase;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    @Override
    public void resetProgress() {
        progress = 0d;
        if(handler != null) {
            // Passing null removes every pending callback and message on this handler, which stops
            // the tick loop.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public int getIconRes() {
        // 2 maps to Excel and 1 to Word; any other value falls back to the Excel icon.
        if (docType == 2) {
            return R.drawable.ic_ocr_loading_excel;
        } else if (docType == 1) {
            return R.drawable.ic_ocr_loading_word;
        } else {
            return R.drawable.ic_ocr_loading_excel;
        }
    }

    @Override
    public void finishProgress() {
        // Sets the cap and ticks at once so the view shows 99.99 without waiting; the tick also
        // posts another one while a handler exists.
        progress = 99.99d;
        tickProgress();
    }

    @Override
    public Object getDocType() {
        if (docType == 2) {
            return ReportLabels.excelType;
        } else if (docType == 1) {
            return ReportLabels.wordType;
        } else {
            // This is the literal string "null", not a null reference.
            return "null";
        }
    }

    @Override
    public void startProgress() {
        // The reset comes first so the callbacks on the previous handler are removed before it is
        // replaced; otherwise an old loop would keep posting alongside the new one.
        resetProgress();
        handler = new Handler(Looper.getMainLooper());
        tickProgress();
    }

    private static final String TAG = "c";
}
