/*
 * Ad holder contract: load through a listener, flag loaded state, release, return the native ad.
 */
package ads2;

import app.adlistener.NativeAdListener;
import app.ads.NativeAd;

public interface AdContract {

  void loadAd(NativeAdListener adRequest);

  void setLoaded(boolean b);

  void destroy();

  /**
   * 获取广告视图
   */
  NativeAd getAdView();
}
