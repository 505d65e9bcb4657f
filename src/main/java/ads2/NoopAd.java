/*
 * Ad holder whose load and loaded-flag methods do nothing; destroy and getAdView come from BaseAd,
 * so the view is null.
 */
package ads2;

import android.content.Context;
import app.adlistener.NativeAdListener;

public class NoopAd extends BaseAd {

  @Override public void destroy() {
    super.destroy();
  }

  public NoopAd(Context context) {
    super(context);
  }

  @Override public void loadAd(NativeAdListener adRequest) {

  }

  @Override public void setLoaded(boolean loaded) {

  }
}
