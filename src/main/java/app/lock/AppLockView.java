/*
 * View side of the app lock screen, supplying its host activity and showing password, fingerprint
 * and availability state.
 */
package app.lock;

import android.app.Activity;

import mvp.View2;

public interface AppLockView extends View2<AppLockPresenter> {
    Activity getHostActivity();

    void setHasPassword(boolean hasPassword);

    void setLockEnabled(boolean isFingerPrintEnabled);

    void setCheckResult(boolean result);
}
