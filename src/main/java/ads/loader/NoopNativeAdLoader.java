/*
 * Loader whose loadAd is empty: unlike the other loader here, it does not even keep the listener
 * through setListener.
 */
package ads.loader;

import android.content.Context;

import app.adlistener.NativeAdListener;

public class NoopNativeAdLoader extends BaseNativeAdLoader {

    private boolean adEnabled = false;

    public NoopNativeAdLoader(Context context) {
        super(context);
    }

    @Override
    public void loadAd(NativeAdListener nativeAdListener) {
    }
}
