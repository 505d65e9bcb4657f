/*
 * Loader contract with one operation, loadAd, which receives the listener for that load.
 */
package ads.loader;

import app.adlistener.NativeAdListener;

public interface NativeAdLoader {
    void loadAd(NativeAdListener listener);
}
