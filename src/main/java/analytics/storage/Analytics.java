package analytics.storage;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsManager;
import analytics.labels.AnalysisManager;
import app.user.UuidUtils;

/**
 * Records the named page and click events (scannerHD_psc_*) through AnalysisManager.
 */
public class Analytics {

    /**
     * Called once the privacy policy is agreed: uploads the events stored so far.
     */
    public static void init() {
        AnalysisManager.uploadAnalysis();
    }

    public static void trackEvent(String eventKey) {
        AnalysisManager.eventAction(eventKey);
    }

    /**
     * A null map records the event without parameters.
     */
    public static void trackEvent(String eventKey, Map<String, ?> params) {
        AnalysisManager.eventActionWithMap(eventKey, params == null ? null : new HashMap<String, Object>(params));
    }

    public static void setUserId(int uid) {
        AnalyticsManager.getInstance().setUserId(String.valueOf(uid));
    }

    public static String getUuid() {
        return UuidUtils.getUuid();
    }

    public static void setUserId(String uid) {
        AnalyticsManager.getInstance().setUserId(uid);
    }
}
