/*
 * Drives a load that a subclass performs in doLoad, counting failed attempts and reporting
 * progress to a ViewCallback on the main thread. start resets the counters and launches the first
 * attempt; the subclass then reports onAttemptFailed, onFinished or stopLoading, each of which is
 * ignored once the loader is cancelled. onFinished and stopLoading set the attempt counter to the
 * limit and cancel, so resume will not start again. An outside cancel leaves the counter below the
 * limit, and resume can restart loading.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class RetryLoader {
    /**
     * 已经尝试的次数
     */
    private int retryCount = 0;
    /**
     * 尝试的次数
     */
    private int maxRetries = 3;

    /**
     * 是否已经成功结束
     */
    private boolean successful = false;
    /**
     * 是否已经结束
     */
    private boolean finished = false;

    /**
     * 是否已经开始了
     */
    private boolean started = false;

    /**
     * 是否已经被取消
     */
    private boolean cancelled = false;

    protected Context context;

    private ErrorCallback errorCallback;
    private ViewCallback viewCallback;

    /**
     * Bound to the main looper, so every ViewCallback method runs on the main thread whichever
     * thread the subclass reports from.
     */
    private Handler handler;

    public RetryLoader(Context context, ErrorCallback errorCallback) {
        this.context = context;
        this.errorCallback = errorCallback;

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 取消加载
     */
    public void cancel() {
        cancelled = true;
        doCancel();
    }

    protected abstract void doCancel();

    /**
     * 是否已成功且已结束
     */
    public boolean isComplete() {
        // Both flags are set only by the subclass through setSuccessful and setFinished;
        // onFinished does not change them.
        return successful && finished;
    }

    /**
     * 是否成功完成
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * 是否已经结束
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 是否能够继续
     */
    protected boolean canRetry() {
        return true;
    }

    /**
     * 报告错误
     */
    protected void reportError(Throwable e) {
        if (null != errorCallback && null != e) {
            errorCallback.onError(e);
        }
    }

    /**
     * 正常结束
     */
    protected void onFinished(boolean isSuccess) {
        if (cancelled) {
            return;
        }

        // Computed before retryCount is overwritten: only success on the first attempt counts as
        // onSuccess, and success after a retry reports onFailed(true).
        final boolean successCompletion = isSuccess && retryCount == 0;
        retryCount = maxRetries;

        if (null != viewCallback) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (successCompletion) {
                        viewCallback.onSuccess();
                    } else {
                        viewCallback.onFailed(isSuccess);
                    }
                }
            });
        }

        // Marks the loader cancelled and calls doCancel, so any later report from the subclass is
        // dropped.
        cancel();
    }

    /**
     * 单次尝试失败后，处理重试
     */
    protected void onAttemptFailed() {
        if (cancelled) {
            return;
        }

        retryCount++;
        // Example with maxRetries 3: the first failure gives retryCount 1 and a countdown of 2,
        // the second gives 2 and 1, and the third reaches 3 and ends with onFailed(false).
        if (retryCount < maxRetries) {
            if (null != viewCallback) {
                final int remainTimes = maxRetries - retryCount;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        viewCallback.onRetryCountdown(remainTimes);
                    }
                });
            }
            // When canRetry returns false no new attempt starts, although the countdown is still
            // shown; the loader then waits for resume or cancel.
            if (canRetry()) {
                doLoad();
            }
        } else {
            onFinished(false);
        }
    }

    /**
     * 无法继续了，停止加载
     */
    protected void stopLoading() {
        if (cancelled) {
            return;
        }

        retryCount = maxRetries;
        if (null != viewCallback) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    viewCallback.onGiveUp();
                }
            });
        }

        cancel();
    }

    /**
     * 恢复加载
     */
    public void resume() {
        // Needs a prior start, a view callback and attempts left; loading continues from the
        // current count rather than from zero.
        if (started && null != viewCallback && retryCount < maxRetries) {
            cancelled = false;
            doLoad();
        }
    }

    /**
     * 在主线程执行
     */
    protected void postToMain(Runnable action) {
        handler.post(action);
    }

    /**
     * 开始加载
     */
    protected abstract void doLoad();

    /**
     * 设置是否成功
     */
    protected void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    /**
     * 设置状态
     *
     * @param finished 是否结束
     */
    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * 开始
     *
     * @param maxRetries 尝试次数
     * @param callback   回调接口
     */
    public void start(int maxRetries, ViewCallback callback) {
        this.maxRetries = maxRetries;
        this.viewCallback = callback;
        started = true;
        cancelled = false;
        retryCount = 0;

        doLoad();
    }

    public interface ErrorCallback {
        void onError(Throwable e);
    }

    public interface ViewCallback {
        /**
         * 首次尝试即成功
         */
        void onSuccess();

        /**
         * 需要重试
         *
         * @param remains 还可以尝试的次数
         */
        void onRetryCountdown(int remains);

        /**
         * 结束，不再重试
         *
         * @param isSuccess 是否成功
         */
        void onFailed(boolean isSuccess);

        /**
         * 放弃尝试
         */
        void onGiveUp();
    }
}
