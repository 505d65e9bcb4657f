/*
 * Calls FirebaseCrashlytics.getInstance() and discards the result, relying only on the effect of
 * obtaining the instance.
 */
package app.crashlytics.init;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsInitializer {
    public void initialize(Context context) {
        FirebaseCrashlytics.getInstance();
    }
}
