/*
 * Holds one process-wide countdown of 60 seconds with one-second ticks, created lazily through a
 * holder class, so its state outlives any TextView bound to it.
 */
package app.login.presenter;

import android.widget.TextView;

public class SmsCodeCountdown {
    private SmsCountdownTimer timer;

    private SmsCodeCountdown() {
        timer = new SmsCountdownTimer(60 * 1000, 1000);
    }

    private static final class InstanceHolder {
        private static final SmsCodeCountdown instance = new SmsCodeCountdown();
    }

    public static SmsCodeCountdown getInstance() {
        return InstanceHolder.instance;
    }


    public void bindView(TextView textView) {
        timer.attachView(textView);
    }

    public boolean isCounting() {
        return timer.isRunning();
    }

    /**
     * Cancelling first makes start() begin a fresh 60 seconds, even if a countdown is in progress.
     */
    public void restart() {
        timer.cancel();
        timer.start();
    }
}
