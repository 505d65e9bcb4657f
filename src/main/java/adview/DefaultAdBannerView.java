/*
 * Banner loader that builds an AdsView with the app's banner id, attaches it to the container and
 * keeps it so that destroy can release it.
 */
package adview;

import android.app.Activity;
import android.view.ViewGroup;

import adload.AdLoadListener;
import ads.AdManager;
import ads.AdsView;
import banner.BannerAdLoader;

/**
 * The AdMob banner, through AdsView.
 */
public class DefaultAdBannerView implements BannerAdLoader {

    private final Activity activity;
    private AdsView adsView;

    public DefaultAdBannerView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void load(int adSize, ViewGroup container, AdLoadListener listener) {
        adsView = AdsView.create(activity, AdManager.getBannerId(activity)).attach(container).setAdSize(adSize).setAdListener(listener);
    }

    @Override
    public void destroy() {
        // Calling destroy before load does nothing, because no view has been created yet.
        if (adsView != null) {
            adsView.destroy();
        }
    }
}
