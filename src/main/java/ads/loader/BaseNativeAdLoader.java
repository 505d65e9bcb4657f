/*
 * Base for native-ad loaders: holds the constructor's Context and the listener from setListener in
 * package-private fields that subclasses share; getAdData here returns null.
 */
package ads.loader;

import android.content.Context;

import app.adlistener.NativeAdListener;
import app.ads.NativeAd;

public abstract class BaseNativeAdLoader implements NativeAdLoader {

    Context context;
    NativeAdListener listener;

    public BaseNativeAdLoader(Context context) {
        this.context = context;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAd getAdData() {
        return null;
    }
}
