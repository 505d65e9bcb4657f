package ads2;

import ads.AdRequest;
import app.ads.NativeAd;

/**
 * Load, flag and release one ad. The implementations here all return null from getAdView.
 */
public interface AdContract {

  void loadAd(AdRequest adRequest);

  void setLoaded(boolean b);

  void destroy();

  /**
   * 获取广告视图
   */
  NativeAd getAdView();
}
