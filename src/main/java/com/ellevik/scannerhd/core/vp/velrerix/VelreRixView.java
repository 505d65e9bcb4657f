/*
 * Declares the operations the VIP purchase screen's presenter exposes to VipView: checking VIP
 * state and product availability, tracking the selected package, starting purchases, and showing
 * loading and messages.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import com.ellevik.scannerhd.core.user.bean.ProductInfo;

import app.velrerix.VipView;

import mvp.Presenter;

import java.util.List;

public interface VelreRixView extends Presenter<VipView> {
    boolean isVipUser();
    List<EquityBannerAdapter.EquityBannerItem> getProductList();
    void onPaySuccess();
    void showLoading();

    void hideLoading();

    void showMessage(String ret_msg);

    void onPause();

    void openPaymentPage(ProductInfo product);

    boolean isProductAvailable(String product_id);

    void setSelectedPosition(int selectedPosition);
    void purchaseProduct(ProductInfo product);
}
