/*
 * Tracks how many of the app's activities are currently started and whether one has been resumed
 * since the last time none were started. init builds the single instance and registers it with the
 * Application, so the lifecycle callbacks only run after init has been called. Starts and stops
 * move the counter, a resume sets the flag, and the last stop clears it. mode is a separate
 * integer that callers read and write through the getter and setter.
 */
package activity2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private Application application;

    /**
     * Counts onActivityStarted calls minus onActivityStopped calls. For example, A starts (1), B
     * starts (2) and A stops (1), so resumed stays true.
     */
    private int startedCount;
    private boolean resumed;

    /**
     * Stays -1 until setMode is called.
     */
    public int mode = -1;

    public static ActivityTracker instance;

    private ActivityTracker(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Only the first call creates and registers the tracker. Later calls, even with another
     * Application, are ignored, and getInstance returns null until the first call.
     */
    public static void init(Application app) {
        if (instance == null) {
            instance = new ActivityTracker(app);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The flag is cleared only when the count reaches zero. It is not cleared in
        // onActivityPaused, so a paused but still started activity keeps it true.
        if (startedCount == 0)
            resumed = false;
    }
}
