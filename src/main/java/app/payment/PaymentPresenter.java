/*
 * Payment presenter contract: a checked pay click, a direct pay start, and pause and resume hooks.
 */
package app.payment;

import mvp.Presenter;

public interface PaymentPresenter extends Presenter<PaymentView> {

    /**
     * 点击支付按钮事件
     */
    void clickPay();

    /**
     * 真正开启支付
     */
    void pay();

    void onPause();

    void onResume();
}
