/*
 * Tracks open activities in push order and tells a listener when none are left. push ignores an
 * activity already present, and pop removes an activity wherever it sits. Any pop that leaves the
 * stack empty calls onEmpty, even when the popped activity was never pushed.
 */
package ui;

import android.app.Activity;

import logging.Logger;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private Stack<Activity> activities = new Stack<>();
    private ClearListener listener;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * activity 进入
     */
    public void push(Activity activity) {
        if (activities != null && !activities.contains(activity)) {
            activities.push(activity);
            Logger.debug("UsePDDActivityManager", " use pdd: activity start:"+activities.size());
        }
    }

    /**
     * activity 退出
     */
    public void pop(Activity activity) {
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
        if (activities == null||activities.isEmpty()){
            if (listener != null){
                listener.onEmpty();
                Logger.debug("UsePDDActivityManager", " use pdd empty clear: ");
            }else {
                Logger.debug("UsePDDActivityManager", " use pdd not empty");
            }

        }
    }

    /**
     * Only one listener is kept, so setting a new one replaces the old one.
     */
    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    public interface ClearListener{
        void onEmpty();
    }
}
