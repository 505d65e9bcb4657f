/*
 * A CountDownTimer that writes the remaining seconds into a weakly held TextView and disables
 * clicks on it while counting. On finish it restores the resend label, the primary color and
 * clickability. It keeps the last tick's remaining time, so a view attached mid-count shows the
 * current value at once. The weak reference does not keep the view alive.
 */
package app.login.presenter;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import java.lang.ref.WeakReference;

import logging.Logger;

public class SmsCountdownTimer extends CountDownTimer {

    /**
     * Starts empty, so updates made before attachView have no effect.
     */
    private WeakReference<TextView> textViewRef = new WeakReference<>(null);

    private long remainingMillis;

    /**
     * Set only from onTick and cleared only in onFinish, so it is false until the first tick and
     * is left unchanged by cancel().
     */
    private boolean running = false;

    public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public SmsCountdownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        textViewRef = new WeakReference<>(textView);
    }

    /**
     * The value is in milliseconds and is divided by 1000 for display, so 59500 shows 59. Zero or
     * less leaves the view as it is, so attaching before any tick or after finish changes nothing.
     */
    private void updateText(long countdownSecond) {
        TextView textView = textViewRef.get();
        if (textView == null)
            return;
        if (countdownSecond > 0) {
            textView.setClickable(false);
            textView.setText(String.format(textView.getContext().getResources().getString(R.string.phone_code_resend_tip), String.valueOf(countdownSecond / 1000)));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.black_30));
            textView.setClickable(false);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void attachView(TextView textView) {
        textViewRef = new WeakReference<>(textView);
        // Repaints from the stored remaining time, so the newly bound view shows the current count
        // instead of stale text.
        updateText(remainingMillis);
    }

    @Override
    public void onFinish() {
        running = false;
        remainingMillis = 0;
        TextView textView = textViewRef.get();
        if (textView != null) {
            textView.setText(textView.getContext().getResources().getString(R.string.phone_code_resend));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorPrimary));
            textView.setClickable(true);
            textView.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

        Logger.debug("millisUntilFinished == " + millisUntilFinished);

        running = true;
        // Stored so a later attachView can repaint from the latest value.
        remainingMillis = millisUntilFinished;
        updateText(millisUntilFinished);
    }
}
