/*
 * View for the payment screen: it provides activities for payment calls, shows the loaded product
 * info, and closes the flow once payment ends.
 */
package app.payment;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.ProductInfo;

import mvp.View2;

public interface PaymentView extends View2<PaymentPresenter> {

    /**
     * 返回Activity
     */
    Activity getActivity();

    Activity getPayActivity();

    /**
     * 显示商品信息
     */
    void showProductInfo(ProductInfo productInfo);

    /**
     * 支付结束回收相关页面
     */
    void finishPayFlow();
}
