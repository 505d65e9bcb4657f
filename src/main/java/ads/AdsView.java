/*
 * Chainable ad view whose create method stores each new instance in a static field. Every builder
 * method returns that most recently created instance rather than the receiver. attach empties the
 * given container, or logs when it is null, and destroy only writes a log line.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;

import adload.AdLoadListener;

import logging.Logger;

public class AdsView {

    private static AdsView currentView = null;

    public static AdsView create(Context context, String name) {
        currentView = new AdsView();
        return currentView;
    }

    public static void initSdk(Context context, String appId) {
    }

    /**
     * Removes all of the container's children. A null container is logged and otherwise ignored.
     */
    public AdsView attach(ViewGroup container) {
        if (container == null) {
            Logger.debug("create adview container is null");
        } else {
            container.removeAllViews();
        }
        return currentView;
    }

    public AdsView setAdSize(int adSize) {
        return currentView;
    }

    public AdsView setAdListener(AdLoadListener adListener) {
        if (adListener == null) {
            return currentView;
        }
        return currentView;
    }

    public void destroy() {
        Logger.debug("AdsView:destroy!");
    }
}
