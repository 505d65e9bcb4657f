/*
 * Banner wrapper that stores its activity and unit id. create starts load straight away, so
 * loading begins before the view is attached to any container. attach only logs when the container
 * is null and returns this for chaining. destroy only logs.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import adload.AdLoadListener;

import logging.Logger;

public class GdtBannerView {

    private Activity activity;
    private String unitId;

    private GdtBannerView(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    /**
     * appId is handed to load but is not kept in a field.
     */
    public static GdtBannerView create(Activity activity, String appId, String unitId,
                                       AdLoadListener listener) {
        GdtBannerView view = new GdtBannerView(activity, unitId);
        view.load(activity, appId, unitId, listener);
        return view;
    }

    private void load(Activity activity, String appId,
                      String unitId, AdLoadListener listener) {
    }

    /**
     * The container is not stored or changed here, so the returned view stays unattached to it.
     */
    public GdtBannerView attach(ViewGroup container) {
        if (container == null) {
            Logger.debug("create adview container is null");
        }
        return this;
    }

    public void destroy() {
        Logger.debug("GdtBannerView:destroy!");
    }
}
