/*
 * Wraps the system FingerprintManager and counts the tries. init must run first while enabled, or
 * isAvailable stays false and listening does nothing. startListening sets the try budget and
 * begins a listen. Each unmatched finger uses one try, and the last one stops listening. stop
 * cancels the current listen, and resume starts it again only while tries remain. Failures thrown
 * by the system service go to the error callback instead of the caller.
 */
package fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import fingerprintcore.FingerprintCore;

/**
 * Identifies the user by fingerprint through the system's FingerprintManager, allowing a given
 * number of tries.
 */
public class FingerprintHelper {
    private final Activity activity;
    /**
     * Read only by init; a helper that is never enabled gets no manager.
     */
    private boolean enabled;
    private FingerprintCore.ErrorCallback errorCallback;
    private FingerprintManager manager;
    /**
     * Non-null only while a listen runs; resume and stop use it to tell whether one is active.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintCore.IdentifyCallback identifyCallback;
    /**
     * maxTimes keeps the starting budget and availableTimes counts down from it, so when they are
     * equal no try has been used yet.
     */
    private int maxTimes;
    private int availableTimes;

    public FingerprintHelper(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setErrorCallback(FingerprintCore.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private void reportError(Throwable e) {
        if (errorCallback != null) {
            errorCallback.onError(e);
        }
    }

    /**
     * Looks up the system's fingerprint service; does nothing while not enabled.
     */
    public void init() {
        if (!enabled || activity == null) {
            return;
        }
        try {
            manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            reportError(e);
        }
    }

    /**
     * True when the device has a sensor and at least one enrolled fingerprint.
     */
    public boolean isAvailable() {
        if (manager == null) {
            return false;
        }
        try {
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            reportError(e);
            return false;
        }
    }

    public void startListening(int maxTimes, FingerprintCore.IdentifyCallback callback) {
        this.maxTimes = maxTimes;
        this.availableTimes = maxTimes;
        this.identifyCallback = callback;
        authenticate();
    }

    /**
     * Listens again after stop, while tries are left.
     */
    public void resume() {
        // Needs a prior startListening, no listen already running and at least one try left; after
        // the budget ran out, only a new startListening listens again.
        if (identifyCallback != null && cancellationSignal == null && availableTimes > 0) {
            authenticate();
        }
    }

    public void stop() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void authenticate() {
        if (!isAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    cancellationSignal = null;
                    identifyCallback.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    // With maxTimes 3: the first miss reports 2 left and the second reports 1. The
                    // third reaches 0, cancels the listen and reports a failure that is not a
                    // lockout.
                    availableTimes--;
                    if (availableTimes > 0) {
                        identifyCallback.onNotMatch(availableTimes);
                    } else {
                        stop();
                        identifyCallback.onFailed(false);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    cancellationSignal = null;
                    // The cancel that stop() asks for comes back as this code, so it is ignored
                    // rather than reported as a failure.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                    // A lockout before any finger was tried means the sensor was already locked
                    // when listening began; a lockout later, or any other error, counts as a
                    // failed identification.
                    if (locked && availableTimes == maxTimes) {
                        identifyCallback.onStartFailedByDeviceLocked();
                    } else {
                        identifyCallback.onFailed(locked);
                    }
                }
            }, null);
        } catch (Throwable e) {
            // Clears the signal so that resume can try again later.
            cancellationSignal = null;
            reportError(e);
        }
    }
}
