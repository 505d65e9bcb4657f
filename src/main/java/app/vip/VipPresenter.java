/*
 * Drives a paid-membership screen. On start it shows fixed prices for the product type and runs a
 * three-minute countdown; on purchase it pays for the product through AliPayClient. The payment
 * callbacks update the view's loading state, and a verified payment shows success after a short
 * delay on the UI thread. The product type given at construction selects both the prices shown and
 * the product that is bought.
 */
package app.vip;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.pay.PayService;
import com.ellevik.scannerhd.core.vp.equitydetail.EquityDetailActivity;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixPresenter;

import logging.Logger;

import mvp.BasePresenter;

import bolts.Continuation;
import bolts.Task;

import pay.AliPayClient;

import ui.dialog.Toaster;

public class VipPresenter extends BasePresenter<VipViewContract> implements VipPresenterContract {
    private String productType;
    private VelreRixPresenter orderHelper;

    public VipPresenter(VipViewContract view, String type) {
        super(view);
        // Built with a null view; here it is used only to look up the last purchase product for a
        // type.
        orderHelper = new VelreRixPresenter(null);
        productType = type;
    }

    @Override
    public void start() {
        super.start();
        // Prices are pushed to the view first, then the countdown begins ticking.
        updatePrices();
        startCountdown();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void openEquityDetail(int pageType) {
        if (isViewAttached()) EquityDetailActivity.launch(view.getActivity9(), pageType);
    }

    @Override
    public void purchase() {
        // payProduct reads this product's id and type, so the helper must return a product for
        // this type.
        ProductInfo product = orderHelper.getLastPurchaseProduct(productType);
        payProduct(product);
    }

    private void payProduct(ProductInfo product) {
        view.showErrorMessage("");
        new AliPayClient().startPay(view.getActivity9(), product.getProduct_id(), product.getType(),
                new PayService.PayCallback() {
                    @Override
                    public void onOrderReady() {
                        Logger.error("SelectPayTypePresenter:callVerifying!");
                    }

                    @Override
                    public void onPaymentStarted() {
                        view.showLoading();
                        Logger.error("SelectPayTypePresenter:startOpenPaySdk!");
                    }

                    @Override
                    public void onPaySuccess(OrderInfo orderInfo) {
                        // Success is not shown at once; onPayVerified schedules it.
                        onPayVerified();
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        Logger.error("SelectPayTypePresenter:payFailed!");
                        view.showLoading();
                        if (!TextUtils.isEmpty(msg)) {
                            Toaster.showText(msg);
                        }
                    }
                });
    }

    private void onPayVerified() {
        // Waits 300 ms, then shows success on the UI thread through the bolts UI executor.
        Task.delay(300L).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                view.showPaySuccess();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updatePrices() {
        String original = "";
        String current = "";
        String savings = "";
        String annual = "";
        // Any other type leaves the first four strings empty; single is 259 in every case.
        if ("monthly".equals(productType)) {
            current = "¥" + 25;
            savings = "¥" + 25;
            annual = String.valueOf(119);
            original = "¥" + 169;
        } else if ("yearly".equals(productType)) {
            original = "¥" + 169;
            current = "¥" + 88;
            savings = "¥" + 22;
            annual = String.valueOf(59);
        } else if ("vip_monthly".equals(productType)) {
            original = "¥" + 169;
            current = "¥" + 18;
            savings = "¥" + 32;
            annual = String.valueOf(119);
        }
        String single = "259";
        view.showPrices(original, current, savings, annual, single);
    }

    private void startCountdown() {
        new CountDownTimer(180_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 4999 ms shows "4".
                long value = millisUntilFinished / 1000;
                // While the view is detached the update is skipped, but the timer keeps running.
                if (isViewAttached()) {
                    view.updateCountdown(String.valueOf(value));
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }
}
