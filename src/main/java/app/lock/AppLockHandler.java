/*
 * Decides when to show the unlock page, using the saved lock password and a need-pop flag kept in
 * AppSettings. Going to the background sets that flag when a password exists. Coming back to the
 * foreground shows the unlock page only if the flag is set, while a fresh launch shows it without
 * checking the flag. Neither path shows the page over the start page, the open-ad page or the
 * unlock page itself.
 */
package app.lock;

import android.app.Activity;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.vp.openad.OpenAdActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.UnlockActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import app.settings2.AppSettings;
import logging.Logger;

public class AppLockHandler {

    /**
     * Static flag that is read and written only through isLocked and setLocked; none of the lock
     * decisions in this class consult it.
     */
    private static boolean locked;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    /**
     * A null or empty stored password means the lock is off and nothing is shown.
     */
    private static boolean hasPassword() {
        return !TextUtils.isEmpty(AppSettings.getAppLockPassword());
    }

    /**
     * Synchronized on the class, like onAppForeground, so a background event and a foreground
     * event cannot interleave.
     */
    public static synchronized void onAppBackground(Activity activity) {
        Logger.debug("AppLockHandler onBack activity=" + activity);
        if (hasPassword()) {
            AppSettings.setNeedPopUnlockPage(true);
        }

    }

    public static synchronized void onAppForeground(Activity activity) {
        Logger.debug("AppLockHandler onFront activity=" + activity);
        popLockIfNeeded(activity, true);

    }

    public static void onAppLaunched(Activity activity) {
        Logger.debug("dealAfterLaunch");
        if (activity == null) {
            Logger.error("dealAfterLaunch activity is null>error!");
            return;
        }
        popLockIfNeeded(activity, false);
    }

    private static void popLockIfNeeded(Activity activity, boolean isFromForeground) {
        if (!hasPassword()) {
            return;
        }
        if (shouldPopLock(activity, isFromForeground)) {
            UnlockActivity.start(activity);
        } else {
            Logger.debug("checkOpenLock no need to pop lock page");
        }
    }

    private static boolean shouldPopLock(Activity activity, boolean isFromForeground) {
        if (activity == null) {
            Logger.error("checkIfPopAppLockPage activity is null>error!");
            return false;
        }
        if (activity instanceof StartPageActivity) {
            Logger.warn("checkIfPopAppLockPage activity is StartPageActivity>warn!");
            return false;
        }
        if (activity instanceof OpenAdActivity) {
            Logger.warn("checkIfPopAppLockPage activity is OpenAdActivity>warn!");
            return false;
        }
        if (activity instanceof UnlockActivity) {
            Logger.warn("checkIfPopAppLockPage activity is UnlockActivity>warn!");
            return false;
        }
        // A launch skips the flag check, so the page appears on every launch while a password is
        // set.
        if (!isFromForeground) {
            return true;
        }
        return AppSettings.isNeedPopUnlockPage();
    }

}
