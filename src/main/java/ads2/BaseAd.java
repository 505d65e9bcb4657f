/*
 * Shared base for ad holders: keeps the context, returns no ad view, and does nothing on destroy.
 */
package ads2;

import android.content.Context;
import app.ads.NativeAd;

public abstract class BaseAd implements AdContract {

  Context context;

  public BaseAd(Context context) {
    this.context = context;
  }

  @Override public NativeAd getAdView() {
    return null;
  }

  @Override public void destroy() {

  }
}
