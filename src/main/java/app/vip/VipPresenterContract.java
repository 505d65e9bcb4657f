/*
 * Presenter actions for the membership screen: buy, and open an equity detail page.
 */
package app.vip;

import mvp.Presenter;

public interface VipPresenterContract extends Presenter<VipViewContract> {
    void purchase();
    void openEquityDetail(int id);
}
