/*
 * Actions the launch-screen ad view forwards to its presenter: skipping the ad and tapping it.
 */
package ad.openad;

import mvp.Presenter;

public interface OpenAdPresenter extends Presenter<OpenAdView> {

    //------------------展示开屏广告----------------------------------//

    /**
     * 跳过广告页面
     */
    void jumpOver();

    /**
     * 点击广告
     */
    void clickAd();
}
