/*
 * Runs the payment screen. start loads the product info, and clickPay checks that it is loaded and
 * that a user is logged in before starting payment. The pay callback fills in the order for the
 * result page. showPayResultIfReady launches that page only when it has an order, a resume has
 * followed the start of payment, and the page has not already been launched. onPaySuccess and
 * onResume both call it, so whichever runs last opens the page, and the flow then closes after a
 * short delay.
 */
package app.payment;

import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.pay.PayService;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.vp.payresult.PayResultActivity;

import app.net.ResultCallback;
import app.payment3.ScannerApi;
import analytics.storage.Analytics;
import user.UserManager;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Task;
import bolts.Continuation;
import pay.AliPayClient;
import ui.dialog.Toaster;

import java.util.HashMap;

public class PaymentPresenterImpl extends BasePresenter<PaymentView> implements PaymentPresenter {

    /**
     * Passed together with productType to the product request.
     */
    private String source;

    /**
     * 商品类型
     */
    private int productType;

    /**
     * Null until the product request succeeds, and clickPay refuses to pay while it is null.
     */
    private ProductInfo productInfo;

    /**
     * Order from the latest success, held until the result page launches and then cleared.
     */
    private OrderInfo orderInfo;

    /**
     * 最大重试
     */
    int maxRetry = 3;

    /**
     * 重试次数
     */
    int retryCount = 0;

    /**
     * 是否准备就绪
     */
    private boolean resumed = false;

    /**
     * 是否已显示支付结果
     */
    private boolean paying = false;

    public PaymentPresenterImpl(PaymentView view, String source, int productType) {
        super(view);
        this.source = source;
        this.productType = productType;
    }


    /**
     * Asks the view to close the payment flow 300 ms after the result page launches. The
     * continuation runs on bolts' background executor.
     */
    private void navigateBackDelayed() {
        Task
                .delay(300L)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) {
                        view.finishPayFlow();
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
    }


    private void startPay() {
        // Clears both flags so that a result from this attempt waits for the next onResume and is
        // not blocked by an earlier launch.
        resumed = false;
        paying = false;
        view.showErrorMessage("");
        new AliPayClient().startPay
                (
                        view.getActivity(),
                        productInfo.getProduct_id(),
                        productInfo.getType(),
                        new PayService.PayCallback() {
                            @Override
                            public void onPayFailed(String message) {
                                Logger.error("SelectPayTypePresenter:payFailed!");
                                view.showLoading();
                                // A null or empty message shows no toast.
                                if (!TextUtils.isEmpty(message)) {
                                    Toaster.showText(message);
                                }
                            }

                            @Override
                            public void onPaySuccess(OrderInfo orderInfo) {
                                Logger.error("SelectPayTypePresenter:paySuccess!");
                                //补全支付结果页展示所需的订单信息
                                orderInfo.setServer_name(productInfo.getProduct_name());
                                String priceString = productInfo.getPriceWithUnit();
                                orderInfo.setPrice(priceString);

                                orderInfo.setPay_type_string(BaseApplication.getInstance().getResources().getString(OrderInfo.getPayTypeInfoResByPayType()));

                                // The callback's parameter shares this field's name, so the
                                // qualified name is needed to store the order on the presenter.
                                PaymentPresenterImpl.this.orderInfo = orderInfo;
                                HashMap<String, Object> properties = new HashMap<>(1);
                                properties.put("type", productInfo.getProduct_id());
                                Analytics.trackEvent("scannerHD_psc_buyVIP_func_buySuccess", properties);
                                showPayResultIfReady();
                            }

                            @Override
                            public void onOrderReady() {
                                Logger.error("SelectPayTypePresenter:callVerifying!");
                            }

                            @Override
                            public void onPaymentStarted() {
                                view.showLoading();
                                Logger.error("SelectPayTypePresenter:startOpenPaySdk!");
                            }
                        }
                );
    }

    private void showPayResultIfReady() {
        // For example, a success that arrives while the screen is paused finds resumed false and
        // returns, and the later onResume finds the order and launches the page. paying then
        // blocks a second launch until startPay resets it.
        if (orderInfo == null || !resumed || paying) {
            return;
        }
        paying = true;
        PayResultActivity.launch(view.getActivity(), orderInfo);
        navigateBackDelayed();
        // With the order cleared, a repeated onResume has nothing to show.
        orderInfo = null;
    }

    @Override
    public void pay() {
        startPay();
    }

    @Override
    public void onPause() {
        Logger.error("SelectPayTypePresenter:onPause!");
        // A success that arrives after this waits for onResume.
        resumed = false;
    }

    public void loadProductInfo() {
        ScannerApi.getProductInfo
                (BaseApplication.getInstance(),
                        productType, source, new ResultCallback<BaseEntity<ProductInfo>>(BaseApplication.getInstance(), false, true) {

                    @Override
                    public void onRequestFinished(BaseEntity<ProductInfo> baseEntity) {
                        super.onRequestFinished(baseEntity);
                        Logger.debug("getProductInfo:failed!!!");
                        // A finished request with no entity is retried while retryCount is below
                        // maxRetry. The count is never reset, so with maxRetry at 3 this presenter
                        // makes at most three retries over its life.
                        if (baseEntity == null) {
                            //重试
                            if (retryCount < maxRetry) {
                                retryCount++;
                                loadProductInfo();
                            }
                        }

                    }

                    @Override
                    public void onSuccess(BaseEntity<ProductInfo> param) {
                        super.onSuccess(param);
                        // The payload is kept even when the view has detached, so a later clickPay
                        // can still pay. Only the display waits for an attached view.
                        productInfo = param.getPayload();
                        Logger.debug("getProductInfo:success=" + productInfo.toString());
                        if (isViewAttached()) {
                            view.showProductInfo(productInfo);
                        }

                    }
                });
    }

    @Override
    public void onResume() {
        Logger.error("SelectPayTypePresenter:onResume!");
        resumed = true;

        showPayResultIfReady();
    }

    @Override
    public void clickPay() {
        // There is nothing to buy until the product request has succeeded.
        if (productInfo == null) {
            Logger.error("clickPay:mProductInfo is null>error!");
            return;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            startPay();
        } else {
            LoginMainActivity.start(view.getActivity(), 4, 37);
        }

    }

    @Override
    public void start() {
        super.start();
        // Each start issues a fresh product request.
        loadProductInfo();
    }
}
