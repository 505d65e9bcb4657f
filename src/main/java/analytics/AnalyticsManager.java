/*
 * Sends analytics events to Firebase Analytics through one shared instance. init must run first.
 * It starts the Firebase app, obtains the FirebaseAnalytics handle and tags the user with the
 * app's channel. Until then, setUserId and sendEvent drop their data because the handle is still
 * null. sendEvent turns a parameter map into a Bundle of strings before logging it.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.file.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

import app.channel.ChannelUtils;
import logging.Logger;

public class AnalyticsManager {
    /**
     * Set by init from isFirebaseUsable. When it is false, init stops before obtaining the handle
     * and sendEvent returns early.
     */
    private boolean canUseFirebase = true;
    private static AnalyticsManager instance;
    private static boolean sEnabled = true;
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Lazily creates the single instance. The second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    private boolean isFirebaseUsable() {
        return true;
    }

    public void init(Context context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
        canUseFirebase = isFirebaseUsable();
        Logger.debug("init:isCanUseFirebase=" + canUseFirebase);
        if (!canUseFirebase) {
            return;
        }
        // The handle must be assigned before setChannelUserProperty, which calls it directly.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        setChannelUserProperty(context);

        Map<String, Object> params = new HashMap<>(4);
        params.put("type", ChannelUtils.getChannelId(context));
        logCommonEvent("aChannel", params);
    }

    private void setChannelUserProperty(Context context) {
        firebaseAnalytics.setUserProperty("channel_user", ChannelUtils.getChannel(context));
    }

    public void setUserId(String userId) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    public void logEvent(String eventName, Map<String, String> params) {
    }

    public void logCommonEvent(String eventName, Map<String, Object> params) {
    }

    public void sendEvent(String event, Map<String, Object> params) {
        if (!sEnabled) {
            return;
        }

        if (!canUseFirebase) {
            return;
        }

        // Each value is stored as its toString() text, so {"count": 3} becomes the entry "count"
        // -> "3". When CollectionUtils.isEmpty reports the map as empty, the event is still logged
        // with an empty Bundle.
        Bundle bundle = new Bundle();
        if (CollectionUtils.isEmpty(params)) {
            Logger.debug("sendEvent params is null");
        } else {
            for(Map.Entry entry: params.entrySet()){
                bundle.putString((String)entry.getKey(), entry.getValue().toString());
            }
        }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(event, bundle);
        }

    }
}
