/*
 * Ad holder bound to a context and placement ID; loading only checks a block flag and writes a
 * debug log, and the listener is not called.
 */
package ads2;

import android.content.Context;
import app.adlistener.NativeAdListener;
import logging.Logger;

public class AdLoader extends BaseAd {

  private Context context;
  private String placementId;
  private boolean loaded;

  @Override public void destroy() {
    super.destroy();
  }

  public AdLoader(Context context, String placementId) {
    super(context);
    this.context = context;
    this.placementId = placementId;
  }

  @Override public void loadAd(NativeAdListener adRequest) {
    if (isLoadBlocked()) return;
    Logger.debug("loadAd:not load");

  }

  @Override public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * Returns false, so loadAd always reaches the debug log.
   */
  private boolean isLoadBlocked() {
    return false;
  }
}
