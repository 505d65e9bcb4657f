/*
 * Drives the auto-capture countdown and on-screen hints from a scan result code that callers
 * update. setScanResultCode stores the code under the shared lock and, while auto capture is on,
 * posts a message to a private background HandlerThread. The handler there reads the latest stored
 * code, starts or cancels a one-second countdown animator on the UI thread, and passes the
 * matching hint string to the CaptureCallback. startAutoCapture must run before any result code
 * produces hints, and stopAutoCapture drops pending messages and cancels the countdown. The class
 * is used as a lazily created singleton.
 */
package scanner.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import app.file.MainThreadUtil;
import logging.Logger;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * 自动捕获辅助类，用于管理拍摄相关的动画和提示
 */
public class AutoCaptureHelper {
    /**
     * 实例
     */
    private static volatile AutoCaptureHelper instance;
    /**
     * 是否自动捕获
     */
    private boolean autoCaptureEnabled;
    /**
     * 扫描结果code
     */
    private int scanResultCode = -1;
    /**
     * 入镜失败code
     */
    private static final int NOT_IN_CAPTURE_CODE = 1;
    /**
     * 倒计时动画器
     */
    private ValueAnimator countDownAnimator;
    /**
     * 同步锁
     */
    private Object lock = new Object();
    /**
     * 自动捕获回调
     */
    private CaptureCallback callback;
    /**
     * 后台线程
     */
    private HandlerThread handlerThread;

    /**
     * 成功code
     */
    private static final int SUCCESS_CODE = 0;
    /**
     * 拖入code
     */
    private static final int TRACK_IN_CODE = 4;
    /**
     * 距离过远code
     */
    private static final int TOO_FAR_CODE = 2;

    /**
     * 距离过近code
     */
    private static final int TOO_CLOSE_CODE = 3;
    /**
     * 完整性未获取
     */
    private static final int SCAN_COMPLETED_FAIL_CODE = -1;
    /**
     * handler
     */
    private Handler handler = new Handler(getHandlerThread().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what value is never read: each message re-reads the code stored under
            // the lock, so when several updates arrive before the handler runs, each message shows
            // the latest one.
            int code = getScanResultCode();
            Logger.debug("mScanResultCode=============" + code);
            String hint = null;
            // Example: after setScanResultCode(0) the countdown starts and the hint is hold_still;
            // a later setScanResultCode(3) cancels it and the hint becomes move_backwards.
            switch (code) {
                case SCAN_COMPLETED_FAIL_CODE:
                    // -1 is the value set by resetScanResultCode, so a reset followed by any
                    // message shows looking_for_documents.
                    stopCountDownAsync();
                    hint = BaseApplication.getInstance().getString(R.string.looking_for_documents);
                    break;
                case SUCCESS_CODE:
                    // Only the success code starts the countdown; every other listed code cancels
                    // it.
                    startCountDownAnimator();
                    hint = BaseApplication.getInstance().getString(R.string.hold_still);
                    break;
                case NOT_IN_CAPTURE_CODE:
                    stopCountDownAsync();
                    hint = BaseApplication.getInstance().getString(R.string.move_loser);

                    break;
                // Too far gives the same move_loser hint as the not-in-capture code.
                case TOO_FAR_CODE:
                    stopCountDownAsync();
                    hint = BaseApplication.getInstance().getString(R.string.move_loser);
                    break;
                case TOO_CLOSE_CODE:
                    stopCountDownAsync();
                    hint = BaseApplication.getInstance().getString(R.string.move_backwards);
                    break;
                // The track-in code shows the same hint as success but cancels the countdown
                // instead of starting it.
                case TRACK_IN_CODE:
                    stopCountDownAsync();
                    hint = BaseApplication.getInstance().getString(R.string.hold_still);
                    break;
            }

            // A code outside the listed cases leaves hint null, and the callback still receives
            // that null.
            if (callback != null) {
                callback.onHintChanged(hint);
            }
        }
    };

    /**
     * 获取实例
     *
     * @return AutoCaptureHelper
     */
    public static AutoCaptureHelper getInstance() {
        // Double-checked locking; the volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (AutoCaptureHelper.class) {
                if (instance == null) {
                    instance = new AutoCaptureHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取自动捕获开关
     */
    private boolean isAutoCaptureEnabled() {
        // The same lock guards both autoCaptureEnabled and scanResultCode, so a store and its
        // enabled check in setScanResultCode happen as one step.
        synchronized (lock) {
            return autoCaptureEnabled;
        }
    }

    /**
     * 判断扫描结果是否成功
     *
     * @return true 表示成功
     */
    public static boolean isSuccessCode(int code) {
        // Lets callers test a code without knowing the constant's value.
        return code == SUCCESS_CODE;
    }

    /**
     * 获取提示保持不动的code
     */
    public static int getHoldStillCode() {
        // Exposes the track-in code so callers can pass it to setScanResultCode and get the
        // hold_still hint without a countdown.
        return TRACK_IN_CODE;
    }

    private HandlerThread getHandlerThread() {
        // This first runs from the handler field's initializer while the singleton is being built,
        // so the thread is started once and keeps running for the instance's whole lifetime.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AutoCaptureHelperThread");
            handlerThread.start();
        }
        return handlerThread;
    }

    /**
     * 获取扫描结果code
     */
    private int getScanResultCode() {
        synchronized (lock) {
            return scanResultCode;
        }
    }

    /**
     * 重置扫描结果code
     */
    public void resetScanResultCode() {
        synchronized (lock) {
            // No message is posted here; the reset hint appears only when the next message is
            // handled.
            scanResultCode = SCAN_COMPLETED_FAIL_CODE;
        }
    }

    /**
     * 设置自动捕获回调
     */
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置扫描结果code
     */
    public void setScanResultCode(int scanResultCode) {
        synchronized (lock) {
            this.scanResultCode = scanResultCode;
            // While auto capture is off the code is still stored but no hint is sent, so a later
            // startAutoCapture shows it at once.
            if (autoCaptureEnabled) {
                handler.sendEmptyMessage(NOT_IN_CAPTURE_CODE);
            }
        }
    }

    /**
     * 开始自动捕获
     */
    public void startAutoCapture() {
        Logger.debug("startAutoCapture");
        synchronized (lock) {
            autoCaptureEnabled = true;
        }
        // Drops messages queued before this start, then posts one so the hint matches the current
        // code right away.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(NOT_IN_CAPTURE_CODE);
    }

    public void stopAutoCapture() {
        synchronized (lock) {
            autoCaptureEnabled = false;
        }
        // Clearing the queue first stops a pending message from restarting the countdown after the
        // cancel below.
        handler.removeCallbacksAndMessages(null);
        stopCountDownAsync();
    }

    /**
     * 开始倒计时动画
     */
    private synchronized void startCountDownAnimator() {
        Logger.debug("startCaptureCountDownAnimator");
        // handleMessage runs on the background thread, so creating and starting the animator is
        // sent to the UI thread through Task.UI_THREAD_EXECUTOR.
        Task.call(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        // The animator and its listeners are created once and reused, so the
                        // listeners are not added again on later starts.
                        if (countDownAnimator == null) {
                            countDownAnimator = ValueAnimator.ofFloat(0, 1);
                            // One second from 0 to 1; progress values reach the callback on every
                            // frame.
                            countDownAnimator.setDuration(1000);
                            countDownAnimator.addUpdateListener(
                                    new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float v = (float) animation.getAnimatedValue();
                                            if (callback != null) {
                                                callback.onCountDownProgress(v);
                                            }
                                            // The last update frame delivers the end value 1
                                            // exactly, so this fires once per countdown that runs
                                            // to the end.
                                            if (v == 1) {
                                                // Completion is reported only while auto capture is
                                                // still on, so a stop during the last frame does not
                                                // trigger a capture.
                                                if (callback != null && isAutoCaptureEnabled()) {
                                                    callback.onCountDownComplete();
                                                }
                                            }
                                        }
                                    });
                            countDownAnimator.addListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            Logger.debug(
                                                    "startCaptureCountDownAnimator:onAnimationCancel!!");
                                            // Android also calls onAnimationEnd after a cancel, so
                                            // a cancelled countdown reaches onCountDownStopped
                                            // through both methods.
                                            super.onAnimationCancel(animation);
                                            if (callback != null) {
                                                callback.onCountDownStopped();
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Logger.debug(
                                                    "startCaptureCountDownAnimator:onAnimationEnd!!");
                                            super.onAnimationEnd(animation);
                                            if (callback != null) {
                                                callback.onCountDownStopped();
                                            }
                                        }

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            Logger.debug(
                                                    "startCaptureCountDownAnimator:onAnimationStart!!");
                                            super.onAnimationStart(animation);
                                            // The start is reported only when auto capture is
                                            // still enabled at that moment.
                                            if (callback != null && isAutoCaptureEnabled()) {
                                                callback.onCountDownStarted();
                                            }
                                        }
                                    });
                        }
                        // Repeated success messages while the countdown runs leave it going
                        // instead of restarting it from zero.
                        if (countDownAnimator.isRunning()) {
                            Logger.debug("startCaptureCountDownAnimator is running!!");
                            return null;
                        }
                        countDownAnimator.start();
                        return null;
                    }
                },
                Task.UI_THREAD_EXECUTOR);
    }

    /**
     * On the main thread the cancel happens at once; otherwise it goes through the same Task.call
     * and Task.UI_THREAD_EXECUTOR argument that start uses.
     */
    private synchronized void stopCountDownAsync() {
        // Cancelling on the main thread at once keeps the animator's listener calls in step with
        // the caller.
        if (MainThreadUtil.isMainThread()) {
            cancelCountDownAnimator();
        } else {
            Task.call(
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            cancelCountDownAnimator();
                            return null;
                        }
                    },
                    Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 取消倒计时动画
     */
    private void cancelCountDownAnimator() {
        // Nothing is created before the first start, so a cancel that comes earlier does nothing.
        if (countDownAnimator != null) {
            countDownAnimator.cancel();
        }
    }

    /**
     * 拍摄动画回调
     */
    public interface CaptureCallback {
        /**
         * 当提示语改变时
         */
        void onHintChanged(String hint);

        /**
         * 倒计时停止（取消或结束）
         */
        void onCountDownStopped();

        /**
         * 倒计时开始
         */
        void onCountDownStarted();

        /**
         * 倒计时完成
         */
        void onCountDownComplete();

        /**
         * 倒计时进度
         */
        void onCountDownProgress(float progress);
    }
}
