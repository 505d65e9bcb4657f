/*
 * Drives the VIP purchase screen. start shows a feature banner picked by bannerType and asks
 * vipChecker to reload VIP info, and a successful reload loads the product list and price texts
 * into the view. Buying needs a logged-in user; otherwise the login screen opens. After the Alipay
 * client reports success, the order is kept in pendingOrder and VIP status is polled through a
 * separate checker. onBuySuccess finishes the purchase only when an order is pending, showLoading
 * has set isResumed since payment began, and the purchase was not already handled.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.pay.PayService;
import com.ellevik.scannerhd.core.request.entity.ProductListResultPayload;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.equitydetail.EquityDetailActivity;
import com.ellevik.scannerhd.core.vp.vipbuyback.VipBuyBackActivity;

import account.AppConfigPrefs;
import analytics.storage.Analytics;
import app.payment3.AlipayApi;
import bolts.Continuation;
import bolts.Task;
import debug.ServerTypeHolder;
import logging.Logger;
import mvp.BasePresenter;
import app.net.ResultCallback;
import pay.AliPayClient;
import ui.dialog.Toaster;
import user.UserManager;
import app.file.CollectionUtils;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import app.velrerix.VipView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员页 Presenter：商品列表、支付与会员状态轮询
 */
public class VipPurchasePresenter extends BasePresenter<VipView> implements VelreRixView, VelreRixPresenter.VelreRixCallback {
    /**
     * Used only when logging that no success callback is set.
     */
    private static final String TAG = "e";

    /**
     * Shared by all instances. Each constructor overwrites it, and any instance's detachView sets
     * it to null, including a value set by a newer presenter.
     */
    private static Runnable buySuccessCallback;

    /**
     * Order from the last successful payment. A non-null value is the first gate in onBuySuccess,
     * and it is set back to null once success is handled, so later poll results do nothing.
     */
    private OrderInfo pendingOrder;
    /**
     * Bound to this presenter as its callback. It keeps the cached product map and answers
     * getAvailableProducts, getPriceText and isLifetimeVip.
     */
    private VelreRixPresenter vipChecker;
    /**
     * Chooses the banner in showVipBanner. Values 9 and 10 show the same banner, and values
     * outside 2–14 show none.
     */
    private int bannerType;
    private String comeFrom;
    private String source;
    /**
     * Set by onBuySuccess so that the several poll paths (resume, payment success, retries) finish
     * a payment at most once. startPayment clears it for each new payment.
     */
    private boolean successHandled;
    /**
     * True only from showLoading until the next onPause or startPayment. onBuySuccess returns
     * early while it is false.
     */
    private boolean isResumed;
    // 轮询次数
    private int retryCount = 0;

    public VipPurchasePresenter(VipView view, String comeFrom, int type, String source, Runnable buySuccessCallback) {
        super(view);
        this.comeFrom = comeFrom;
        this.bannerType = type;
        this.source = source;
        VipPurchasePresenter.buySuccessCallback = buySuccessCallback;
        // Because this presenter is the callback, reloadVipInfo results arrive in onVipInfoLoaded
        // and onVipInfoFailed below.
        vipChecker = new VelreRixPresenter(this);
    }

    /**
     * 保存商品列表数据
     */
    private void cacheProducts(List<ProductInfo> products) {
        // An empty list keeps the previously cached map.
        if (!CollectionUtils.isNotEmpty(products)){
            return;
        }
        // Keyed by product id. If two products share an id, the later one in the list replaces the
        // earlier.
        Map<String, ProductInfo> productInfoMap = new HashMap<>();
        for (int i = 0; i < products.size(); i++) {
            ProductInfo productInfo = products.get(i);
            productInfoMap.put(productInfo.getProduct_id(), productInfo);
        }
        // loadProductList reads the filtered result back through getAvailableProducts right after
        // this call.
        vipChecker.setProductInfoMap(productInfoMap);
    }

    /**
     * Each call creates a fresh checker and requests VIP info once. Success with VIP status
     * completes the purchase, success without VIP ends polling, and failure retries.
     */
    private void pollVipStatus(String productId){
        // A separate VelreRixPresenter with its own callback is used so that poll results do not
        // reach this presenter's onVipInfoLoaded, which would reload products and prices.
        new VelreRixPresenter(new VelreRixPresenter.VelreRixCallback() {
            @Override
            public void onVipInfoLoaded(UserVipInfo vipInfo) {
                if (vipInfo.isUserVip()){
                    onBuySuccess(productId);
                }
            }

            @Override
            public void onVipInfoFailed() {
                // retryCount is a field that is only ever incremented, so the three retries are
                // shared by every poll of this presenter. Failures at counts 0, 1 and 2 send three
                // more polls, and the next failure calls onBuySuccess anyway.
                if (retryCount < 3){
                    pollVipStatus(productId);
                    retryCount++;
                }else {
                    onBuySuccess(productId);
                }
            }
        }).refreshVipInfo();
    }

    private void finishAfterDelay() {
        // Hides the loading view 300 ms later. The continuation runs on the UI thread executor,
        // where the view call is made.
        Task.delay(300).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                view.hideLoading();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Map<String, String> buildProtocolMap(ProductListResultPayload resultPayload) {
        // The titles need a Context, so an empty map is returned when no view is attached. Keys
        // are localized titles and values are the matching payload fields.
        if (!isViewAttached()) return Collections.emptyMap();
        Map<String, String> protocolMap = new HashMap<>();
        Context activity = view.getContext();
        protocolMap.put(activity.getString(R.string.setting_privacy), resultPayload.getPrivacyPolicy());
        protocolMap.put(activity.getString(R.string.str_member_protocol), resultPayload.getPayment());
        protocolMap.put(activity.getString(R.string.str_auto_renew_protocol), resultPayload.getAutoRenewal());
        return protocolMap;
    }

    private void startPayment(ProductInfo currProduct) {
        // Both flags are reset, so onBuySuccess stays blocked until showLoading is called again.
        isResumed = false;
        successHandled = false;
        // Clears any earlier error text before the new attempt.
        view.showErrorMessage("");
        AliPayClient aliPayClient = new AliPayClient();
        aliPayClient.startPay(view.getViewActivity(), currProduct.getProduct_id(), currProduct.getType(), new PayService.PayCallback() {
            @Override
            public void onPayFailed(String code) {
                Logger.debug("SelectPayTypePresenter:payFailed!");
                // On failure the view's showLoading is called, and a non-empty code is shown as
                // toast text.
                view.showLoading();
                if (!TextUtils.isEmpty(code)) {
                    Toaster.showText(code);
                }
            }

            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                Logger.debug("SelectPayTypePresenter:paySuccess!");
                // Adds display fields from the chosen product. The pay type text comes from the
                // resource given by OrderInfo.getPayTypeInfoResByPayType.
                orderInfo.setServer_name(currProduct.getProduct_name());
                orderInfo.setPrice(currProduct.getPriceWithUnit());
                Resources resources = BaseApplication.getInstance().getResources();
                String string = resources.getString(OrderInfo.getPayTypeInfoResByPayType());
                orderInfo.setPay_type_string(string);
                // Storing the order lets onBuySuccess pass its first gate.
                pendingOrder = orderInfo;
                Map<String, Object> params = new HashMap<>(3);
                params.put("type", currProduct.getProduct_id());
                params.put("comefrom", comeFrom);
                params.put("source", source);
                // The buySuccess event is tracked only when the server type is 0.
                if (ServerTypeHolder.getServerType() == 0) {
                    Analytics.trackEvent("scannerHD_psc_buyVIP_func_buySuccess", params);
                }
                // If the screen is not yet marked resumed, this poll's onBuySuccess returns early.
                // The poll started later from showLoading then completes the purchase.
                pollVipStatus(currProduct.getProduct_id());
            }

            @Override
            public void onOrderReady() {
                Logger.debug("SelectPayTypePresenter:callVerifying!");
            }

            @Override
            public void onPaymentStarted() {
                view.showLoading();
                Logger.debug("SelectPayTypePresenter:startOpenPaySdk!");
            }
        });
    }

    private void onBuySuccess(String productId) {
        // Example: a payment succeeds while the screen is paused, and the poll finds VIP but
        // isResumed is false, so nothing happens. Later showLoading sets isResumed, polls again,
        // and passes this check.
        if (pendingOrder == null || !isResumed || successHandled) return;
        successHandled = true;
        Runnable runAfterBuySuccess = buySuccessCallback;
        if (runAfterBuySuccess != null) {
            runAfterBuySuccess.run();
        } else {
            Logger.logWithTag(TAG, "runAfterBuySuccess: null");
        }
        // The buy-back screen opens only for monthly, yearly or vip_monthly product ids, and only
        // if the checker does not report a lifetime VIP.
        if (isProductAvailable(productId) && !vipChecker.isLifetimeVip()){
            VipBuyBackActivity.launch(view.getContext(), productId, source);
        }
        finishAfterDelay();
        // Clearing the order makes any further poll result a no-op.
        pendingOrder = null;
    }


    private void refreshPriceInfo() {
        // Reads VIP info through the static accessor, not from a callback argument.
        UserVipInfo userVipInfo = VelreRixPresenter.fetchVipInfo();
        boolean isUserVip = userVipInfo.isUserVip();
        boolean showDiscountPrice = true;
        boolean isOpenExpired = AppConfigPrefs.isFirstOpenExpired();
        String monthVipDiscountPrice = "";
        String yearVipDiscountPrice = "";
        String lifeVipDiscountPrice = "";
        String lifeVipPrice = "";
        if (isUserVip) {
            int vipType = userVipInfo.getVip_type();
            // VIP types 5, 7 and 1 hide the discount price. Any other VIP type shows it.
            if (vipType == 5 || vipType == 7 || vipType == 1) {
                showDiscountPrice = false;
            } else {
                showDiscountPrice = true;
            }
            // Only types 2, 3 and 4 set prices. For example, type 4 gives month ¥88, year ¥22,
            // lifetime ¥169 and lifetime discount 59. Other VIP types leave all four texts empty.
            if (2 == vipType) {
                monthVipDiscountPrice = "\u00a5" + 25;
                yearVipDiscountPrice = "\u00a5" + 25;
                lifeVipDiscountPrice = "119";
                lifeVipPrice = "\u00a5169";
            } else if (4 == vipType) {
                lifeVipPrice = "\u00a5" + 169;
                monthVipDiscountPrice = "\u00a5" + 88;
                yearVipDiscountPrice = "\u00a5" + 22;
                lifeVipDiscountPrice = "59";
            } else if (3 == vipType) {
                lifeVipPrice = "\u00a5" + 169;
                monthVipDiscountPrice = "\u00a5" + 18;
                yearVipDiscountPrice = "\u00a5" + 32;
                lifeVipDiscountPrice = "119";
            }
        } else {
            // Non-VIP users get only the lifetime discount: 169 when
            // AppConfigPrefs.isFirstOpenExpired() is true, otherwise 149. The other three texts
            // stay empty.
            lifeVipDiscountPrice = isOpenExpired ? "169" : "149";
        }

        // The last argument comes from the checker, separately from the fixed texts above.
        String expiredPriceRmb = vipChecker.getPriceText();
        view.showPurchaseInfo(isUserVip, showDiscountPrice, isOpenExpired, lifeVipPrice, monthVipDiscountPrice, yearVipDiscountPrice, lifeVipDiscountPrice, expiredPriceRmb);
    }

    private void showVipBanner() {
        if (!isViewAttached()) return;

        Context activity = view.getContext();
        String title = "";
        String content = "";
        String type = null;

        switch (bannerType) {
            // Case 9 has an empty block and no break, so it falls into case 10 and shows the
            // advanced filter banner.
            case 9: {}
            case 10: {
                title = activity.getString(R.string.str_vip_advance_filter_title);
                content = activity.getString(R.string.str_vip_advance_filter_subtitle);
                type = "advanced filter";
                break;
            }
            case 2: {
                title = activity.getString(R.string.str_vip_ocr_title);
                content = activity.getString(R.string.str_vip_ocr_subtitle);
                type = "extracttext";
                break;
            }
            case 3: {
                title = activity.getString(R.string.str_vip_word_title);
                content = activity.getString(R.string.str_vip_word_subtitle);
                type = "convertword";
                break;
            }
            case 4: {
                title = activity.getString(R.string.str_vip_excel_title);
                content = activity.getString(R.string.str_vip_excel_subtitle);
                type = "convertexcel";
                break;
            }
            case 5: {
                title = activity.getString(R.string.str_vip_cloud_title);
                content = activity.getString(R.string.str_vip_cloud_subtitle);
                type = "cloudspace";
                break;
            }
            case 6: {
                title = activity.getString(R.string.str_vip_writing_title);
                content = activity.getString(R.string.str_vip_writing_subtitle);
                type = "handwriting";
                break;
            }
            case 7: {
                title = activity.getString(R.string.str_vip_eraser_title);
                content = activity.getString(R.string.str_vip_eraser_subtitle);
                type = "Magicerase";
                break;
            }
            case 8: {
                title = activity.getString(R.string.str_vip_sign_title);
                content = activity.getString(R.string.str_vip_sign_subtitle);
                type = "Sign";
                break;
            }
            case 11: {
                title = activity.getString(R.string.str_vip_hd_title);
                content = activity.getString(R.string.str_vip_hd_subtitle);
                type = "ultraHD";
                break;
            }
            case 12: {
                title = activity.getString(R.string.str_vip_language_title);
                content = activity.getString(R.string.str_vip_language_subtitle);
                type = "Language";
                break;
            }
            case 13: {
                title = activity.getString(R.string.str_vip_addwatermark_title);
                content = activity.getString(R.string.str_vip_addwatermark_subtitle);
                type = "addwatermark";
                break;
            }
            case 14: {
                title = activity.getString(R.string.str_vip_ai_filter_title);
                content = activity.getString(R.string.str_vip_ai_filter_subtitle);
                type = "aiFilter";
                break;
            }
            default:
                break;
        }
        // An unmatched bannerType leaves title empty. Then no event is tracked and the equity
        // introduction is hidden instead.
        if (!TextUtils.isEmpty(title)) {
            Map<String, Object> params = new HashMap<>();
            params.put("itemName", type);
            Analytics.trackEvent("scannerHD_psc_NewVIP_VIPbitshow_show", params);
            view.showDialog(title, content);
        } else {
            view.hideEquityIntroduction();
        }
    }

    @Override
    public void purchaseProduct(ProductInfo currProduct) {
        // Tracks the buy click, then pays directly for a logged-in user. Otherwise it opens the
        // login screen with arguments 4 and 37 and goes no further.
        if (currProduct == null) return;
        if (!isViewAttached()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("type", currProduct.getProduct_id());
        params.put("comefrom", comeFrom);
        params.put("source", source);
        Analytics.trackEvent("scannerHD_psc_buyVIP_func_buy", params);

        UserManager manager = UserManager.getInstance();
        if (manager.isLoggedIn()) {
            // 打开支付页面
            startPayment(currProduct);
        } else {
            LoginMainActivity.start(view.getContext(), 4, 37);
        }
    }

    @Override
    public void onVipInfoFailed() {
        // Only a toast is shown, so products and prices stay unloaded. Failures from pollVipStatus
        // go to its own callback, not here.
        ToastUtils.showShort(R.string.network_err);
    }

    @Override
    public void setSelectedPosition(int position) {
        // Opens the equity detail for the given position; ignored when no view is attached.
        if (isViewAttached()) {
            EquityDetailActivity.launch(view.getContext(), position);
        }
    }

    @Override
    public List<EquityBannerAdapter.EquityBannerItem> getProductList() {
        // Five fixed entries, independent of the product list loaded from the server.
        // Arrays.asList makes the list fixed-size, so callers cannot add or remove items.
        EquityBannerAdapter.EquityBannerItem imageScan = new EquityBannerAdapter.EquityBannerItem(R.drawable.equity_banner_1, R.string.str_image_scan, R.string.str_scan_tip);
        // 上报参数
        imageScan.setReportKey("imgScan");
        EquityBannerAdapter.EquityBannerItem docToWord = new EquityBannerAdapter.EquityBannerItem(R.drawable.equity_banner_2, R.string.str_document_word, R.string.str_document_tip);
        docToWord.setReportKey("toWord");
        EquityBannerAdapter.EquityBannerItem removePenWriting = new EquityBannerAdapter.EquityBannerItem(R.drawable.equity_banner_3, R.string.toolbox_wipe_writing, R.string.str_removewriting_tip);
        removePenWriting.setReportKey("removeWriting");
        EquityBannerAdapter.EquityBannerItem smartOcr = new EquityBannerAdapter.EquityBannerItem(R.drawable.equity_banner_4, R.string.smart_recognize_ocr, R.string.str_text_tip);
        smartOcr.setReportKey("ocr");
        EquityBannerAdapter.EquityBannerItem pdfTool = new EquityBannerAdapter.EquityBannerItem(R.drawable.equity_banner_5, R.string.str_pdf_tool, R.string.str_pdf_tip);
        pdfTool.setReportKey("pdfTools");
        return Arrays.asList(imageScan, docToWord, removePenWriting, smartOcr, pdfTool);
    }

    @Override
    public void hideLoading() {
        // 打点：会员页限时活动按钮点击
        Map<String, Object> params = new HashMap<>();
        params.put("comefrom", comeFrom);
        params.put("source", source);
        Analytics.trackEvent("scannerHD_psc_NewVIP_LimitimeOpenIcon_click", params);
    }

    @Override
    public void onPause() {
        // Blocks onBuySuccess until showLoading runs again.
        isResumed = false;
    }

    @Override
    public void openPaymentPage(ProductInfo currProduct) {
        // Unlike purchaseProduct, this goes straight to payment without the login check or the
        // buy-click event.
        startPayment(currProduct);
    }

    @Override
    public boolean isProductAvailable(String purchaseSource) {
        // Needs exact, case-sensitive matches. A null id returns false because equals is called on
        // the literal.
        if ("monthly".equals(purchaseSource)
                || "yearly".equals(purchaseSource)
                || "vip_monthly".equals(purchaseSource)) {
            return true;
        }
        return false;
    }

    @Override
    public void showLoading() {
        Logger.debug("SelectPayTypePresenter:onResume!");
        // Marks the screen resumed and polls with the view's current product id, so a success that
        // came while paused is completed here. With no pending order, onBuySuccess ignores the
        // result.
        isResumed = true;
        pollVipStatus(view.getProductId());
    }

    public void loadProductList() {
        if (!isViewAttached()) {
            return;
        }
        AlipayApi.getProductList(new ResultCallback<BaseEntity<ProductListResultPayload>>(view.getContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<ProductListResultPayload> payload) {
                super.onSuccess(payload);
                if (isViewAttached()) {
                    ProductListResultPayload payload1 = payload.getPayload();
                    if (payload1 != null) {
                        List<ProductInfo> productList = payload1.getProductList();
                        // An empty product list leaves the shown products unchanged, but the
                        // protocol map is still sent to the view.
                        if (CollectionUtils.isNotEmpty(productList)) {
                            cacheProducts(productList);
                            view.showProducts(vipChecker.getAvailableProducts());
                        }
                        view.showPriceMap(buildProtocolMap(payload1));
                    }
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<ProductListResultPayload> result) {
                super.onRequestFinished(result);
                if (isViewAttached()) {
                    Context context = view.getContext();
                    if (context != null) {
                        ToastUtils.showShort(context.getResources().getString(R.string.network_appear_error));
                    }
                }
            }
        });
    }

    @Override
    public void showMessage(String content) {
        // Opens the browser screen with an empty first argument and the given content.
        BrowserActivity.launch(view.getContext(), "", content);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Clears the shared static callback, so a later poll result that reaches onBuySuccess only
        // logs its absence.
        buySuccessCallback = null;
    }

    @Override
    public void onVipInfoLoaded(UserVipInfo vipInfo) {
        // Each successful reload from vipChecker fetches the products again and recomputes prices.
        // Both are skipped when no view is attached.
        if (isViewAttached()) {
            loadProductList();
            refreshPriceInfo();
        }
    }

    @Override
    public void onPaySuccess() {
        // Only tracks the limited-time icon show event. The purchase flow uses
        // PayCallback.onPaySuccess in startPayment instead.
        Map<String, Object> params = new HashMap<>();
        params.put("comefrom", comeFrom);
        params.put("source", source);
        Analytics.trackEvent("scannerHD_psc_NewVIP_LimitimeOpenIcon_show", params);
    }

    @Override
    public boolean isVipUser() {
        // Fetched on every call; this presenter keeps no copy.
        return VelreRixPresenter.fetchVipInfo().isUserVip();
    }

    @Override
    public void start() {
        // Shows the banner first, then starts the reload whose result drives onVipInfoLoaded or
        // onVipInfoFailed.
        super.start();
        showVipBanner();
        vipChecker.reloadVipInfo();
    }
}
