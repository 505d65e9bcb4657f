package banner;

import android.view.ViewGroup;

import adload.AdLoadListener;

/**
 * A banner ad shown in a container; AdManager.createAdsView picks the one for the current setup.
 */
public interface BannerAdLoader {
    void load(int adSize, ViewGroup container, AdLoadListener listener);

    void destroy();
}
