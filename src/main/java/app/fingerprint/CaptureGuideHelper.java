package app.fingerprint;

import android.os.IInterface;

/**
 * The caller's side of a FingerprintService transaction, sent as its binder.
 */
public interface CaptureGuideHelper extends IInterface {
}
