/*
 * Screen-side methods a purchase presenter uses to get the activity, context and chosen product
 * id, to show dialogs, product lists, a price map and purchase details, and to hide the loading
 * indicator and the equity introduction.
 */
package app.velrerix;

import android.app.Activity;
import android.content.Context;

import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixView;

import java.util.List;
import java.util.Map;

import mvp.View2;

public interface VipView extends View2<VelreRixView> {
    Activity getViewActivity();

    Context getContext();

    String getProductId();

    void showDialog(String title, String cert);

    void hideLoading();

    void hideEquityIntroduction();

    void showProducts(List<ProductInfo> info);

    void showPurchaseInfo(boolean isRenewed, boolean isEndTimeLater, boolean isLifetime, String buyPrefix, String trialDays, String regularPrice, String nextBillingDate, String discountAmount);

    void showPriceMap(Map<String, String> map);
}
