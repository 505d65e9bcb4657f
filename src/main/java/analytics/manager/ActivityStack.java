/*
 * Keeps one process-wide stack of Activity instances, created on first use, that callers push and
 * remove themselves. Other code can use it to get the most recent Activity, check whether a live
 * instance of a class is present, or finish them all. Pushing an Activity the stack already holds
 * is ignored, so each appears at most once.
 */
package analytics.manager;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private Stack<Activity> activities;

    private ActivityStack() {
        activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Compares the exact runtime class, so a subclass of cls does not match. Entries that are
     * already finishing are skipped.
     */
    public boolean hasActivity(Class<?> cls) {
        if (activities == null || activities.size() == 0) {
            return false;
        }
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls finish on every entry in push order, then empties the stack itself instead of waiting
     * for remove calls.
     */
    public void finishAll() {
        if (activities == null || activities.size() == 0) {
            return;
        }
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            Activity activity = activities.get(i);
            activity.finish();
        }
        activities.clear();
    }

    public int size() {
        if (activities != null) {
            return activities.size();
        }
        return 0;
    }

    /**
     * Returns the most recently pushed entry, or null when the stack is empty.
     */
    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.peek();
        }
        return null;
    }

    public void push(Activity activity) {
        if (activities != null) {
            if (!activities.contains(activity)) {
                activities.push(activity);
            }
        }
    }

    public void remove(Activity activity) {
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }
}
