package app.crashlytics.init;

import android.content.Context;

public class CrashlyticsInitializer {
    public void initialize(Context context) {
        // Runs this static call on every invocation, whatever context is given.
        com.google.firebase.crashlytics.a_2.a();
    }
}
