/*
 * Banner loader that creates a GdtBannerView from AdManager's app id and banner id, passing the
 * listener at creation, attaches it to the container and keeps it for destroy.
 */
package adview;

import android.app.Activity;
import android.view.ViewGroup;

import adload.AdLoadListener;
import ads.AdManager;
import ads.GdtBannerView;
import banner.BannerAdLoader;

/**
 * The banner of channels that still need setup, through GdtBannerView.
 */
public class GdtAdBannerView implements BannerAdLoader {

    private final Activity activity;
    private GdtBannerView bannerView;

    public GdtAdBannerView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void load(int adSize, ViewGroup container, AdLoadListener listener) {
        bannerView = GdtBannerView.create(activity, AdManager.appId, AdManager.getBannerId(activity), listener).attach(container);
    }

    @Override
    public void destroy() {
        // Calling destroy before load does nothing, because no view exists yet.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
