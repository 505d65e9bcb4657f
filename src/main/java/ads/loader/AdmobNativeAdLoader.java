/*
 * Native-ad loader whose loadAd keeps the caller's listener and then stops: isAdEnabled returns
 * false on every call, so it logs a debug line and returns without requesting an ad.
 */
package ads.loader;

import android.content.Context;

import app.adlistener.NativeAdListener;
import app.ads.AdUnitIds;

import logging.Logger;

public class AdmobNativeAdLoader extends BaseNativeAdLoader {

    private String adUnitId = AdUnitIds.getInterstitialUnitId();
    private boolean adEnabled = false;

    public AdmobNativeAdLoader(Context context) {
        super(context);
    }

    private boolean isAdEnabled() {
        return false;
    }

    @Override
    public void loadAd(NativeAdListener nativeAdListener) {
        // The listener is stored before the enabled check, so it is kept even though no load
        // follows.
        setListener(nativeAdListener);

        if (!isAdEnabled()) {
            Logger.debug("AdmobFileListNativeAdLoader", "loadAd:not load");
            return;
        }
    }
}
