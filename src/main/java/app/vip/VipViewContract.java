/*
 * View side of the membership screen: shows prices, the countdown in seconds and payment success,
 * and supplies the host Activity.
 */
package app.vip;

import android.app.Activity;

import mvp.View2;

public interface VipViewContract extends View2<VipPresenterContract> {
    void showPrices(String original, String current, String discount, String annual, String single);
    void updateCountdown(String totalSeconds);
    void showPaySuccess();
    Activity getActivity9();
}
