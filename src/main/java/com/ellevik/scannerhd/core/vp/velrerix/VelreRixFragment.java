/*
 * Shows the VIP purchase screen and turns taps into presenter calls. Equity icon taps become fixed
 * setSelectedPosition indices. Picking a package in the horizontal goods list switches between the
 * regular buy button and the three-year layout. The buy buttons purchase the adapter's selected
 * product. The presenter pushes state back through showProducts, showPurchaseInfo, showDialog and
 * showPriceMap, while scrolling fades the title bar in. The goods adapter's selection is the one
 * record of the current package, read by the buy buttons, the login event and getProductId.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ClickUtils;
import app.state.EBUserLogin;
import app.velrerix.VipView;
import analytics.storage.Analytics;
import mvp.Presenter;
import ui.spacing.SpacingItemDecoration;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.core.view.VipPriceResultView;
import com.ellevik.scannerhd.core.view.VipPriceView;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * VIP purchase page: the view half of the pair with the VelreRixView presenter. The presenter
 * arrives through attachPresenter. initContent then finds every view and only afterwards calls
 * presenter.start.
 */
public class VelreRixFragment extends BaseFragment<VelreRixView> implements VipView {
    private TextView discountLimitText;
    private View exportView;
    private View filterView;
    private View textOcrView;
    private View pdfToolView;
    private View excelView;
    private View zfbBuyButton;
    private View zfbBuyButton3Year;
    /**
     * Created in initGoodsList; its selected product drives buying, the login event and
     * getProductId.
     */
    private ProductPackageAdapter goodsAdapter;
    /**
     * Assigned by attachPresenter. initContent, initBanner and the click handlers use it without a
     * null check, while the lifecycle callbacks check for null.
     */
    private VelreRixView presenter;
    private ImageView notVipCalImage;
    private LinearLayout calLayout;
    private VipPriceView benefitPrice;
    private VipPriceView alreadyPayPrice;
    private VipPriceView discountPrice;
    private VipPriceResultView resultPriceView;
    private TextView priceButtonText;
    private TextView price3YearText;
    private View equity10gView;
    private View pdfToWordView;
    private View eraserView;
    private TextView renewalTipText;
    private View ocrLangView;
    private View equityListLabel;
    private TextView equityTitleText;
    private TextView equityDescText;
    private View equityIntroView;
    private RecyclerView goodsList;
    /**
     * Latch so the plan-language event is tracked at most once per fragment instance; nothing
     * resets it.
     */
    boolean planLanguageShown = false;
    /**
     * Receives the vertical scroll offset in pixels. Example: 38dip is 114px at 3x density, so
     * scrollY 100 returns early and 120 tracks the event and sets the latch.
     */
    private void reportPlanLanguage(int i) {
        if (planLanguageShown) return;
        if (i <= getResources().getDimensionPixelSize(R.dimen.dimen_38_dip)) {
            return;
        }
        Analytics.trackEvent("scannerHD_psc_NewVIP_planguage_show", null);
        planLanguageShown = true;
    }

    /**
     * The cards come from presenter.getProductList(), so the presenter must already be attached.
     * All indicator sizes are dimension resources in pixels, truncated to int.
     */
    private void initBanner() {
        Banner bannerVip = (Banner) findChildView(R.id.banner_equity);
        EquityBannerAdapter adapter = new EquityBannerAdapter(presenter.getProductList());
        bannerVip.setAdapter(adapter);
        bannerVip.setIndicator(new RectangleIndicator(getActivity()));
        bannerVip.setIndicatorNormalColor(getResources().getColor(R.color.black_20));
        bannerVip.setIndicatorSelectedColor(getResources().getColor(R.color.white));
        float w = getResources().getDimension(R.dimen.dimen_12_dip);
        float h = getResources().getDimension(R.dimen.dimen_19_dip);
        bannerVip.setIndicatorRadius((int) (w / 2));
        // In this banner library the two arguments are the unselected and selected widths. The
        // current page's bar is therefore 19dip wide against 12dip for the others, all 12dip tall
        // with a 6dip radius.
        bannerVip.setIndicatorWidth((int) w, (int) h);
        bannerVip.setIndicatorHeight((int) w);
        bannerVip.setIndicatorSpace((int) getResources().getDimension(R.dimen.dimen_12_dip));
        bannerVip.setIndicatorGravity(IndicatorConfig.Direction.LEFT);
        // Places the indicator 46dip from the left and 76dip from the bottom.
        bannerVip.setIndicatorMargins(new IndicatorConfig.Margins((int) getResources().getDimension(R.dimen.dimen_46_dip), 0, 0, (int) getResources().getDimension(R.dimen.dimen_76_dip)));
        bannerVip.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int arg0) {
                Map parameter = new HashMap<>(1);
                // Sends the EquityBannerItem bound at the selected position as the tabName value.
                parameter.put("tabName", bannerVip.getAdapter().getData(arg0));
                Analytics.trackEvent("scannerHD_psc_NewVIP_VIPbanner_show", parameter);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each icon selects a fixed index: 10G 0, PDF to Word 1, Excel 2, eraser 3, PDF tool 4, text
     * OCR 5, filter 6, export 7, OCR language 8. The numbers are hard-coded in the handlers below.
     */
    private void initEquityIcons() {
        equity10gView = findChildView(R.id.ivt_equity_10G);
        pdfToWordView = findChildView(R.id.ivt_equity_pdf_2_word);
        excelView = findChildView(R.id.ivt_equity_excel);
        eraserView = findChildView(R.id.ivt_equity_eraser);
        pdfToolView = findChildView(R.id.ivt_equity_pdf_tool);
        textOcrView = findChildView(R.id.ivt_equity_text_ocr);
        filterView = findChildView(R.id.ivt_equity_filter);
        exportView = findChildView(R.id.ivt_equity_export);
        ocrLangView = findChildView(R.id.ivt_equity_ocr_lang);

        equity10gView.setOnClickListener(this::onEquity10gClick);
        pdfToWordView.setOnClickListener(this::onPdfToWordClick);
        excelView.setOnClickListener(this::onExcelClick);
        eraserView.setOnClickListener(this::onEraserClick);
        pdfToolView.setOnClickListener(this::onPdfToolClick);
        textOcrView.setOnClickListener(this::onTextOcrClick);
        filterView.setOnClickListener(this::onFilterClick);
        exportView.setOnClickListener(this::onExportClick);
        ocrLangView.setOnClickListener(this::onOcrLangClick);
    }

    /**
     * Creates goodsAdapter, so it must run before initViews sets the package-select listener.
     * 26dip goes to SpacingItemDecoration as the gap between packages.
     */
    private void initGoodsList() {
        goodsList = (RecyclerView) findChildView(R.id.rv_goods_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_26_dip);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing, 0);
        goodsList.addItemDecoration(itemDecoration);
        //   商品列表
        goodsList.setLayoutManager(linearLayoutManager);
        goodsAdapter = new ProductPackageAdapter();
        goodsList.setAdapter(goodsAdapter);
    }

    /**
     * scrollLimit is the scroll distance over which the title bar goes from transparent to opaque:
     * 479dip minus 38dip minus the title bar height. Example: with scrollLimit 400px, scrollY 100
     * gives alpha 0.25, scrollY 600 is capped at 1, and a negative overscroll is clamped to 0.
     */
    private void initScrollListener() {
        ScrollView scrollView = (ScrollView) findChildView(R.id.scroll_view);
        int scrollLimit = getResources().getDimensionPixelOffset(R.dimen.dimen_479_dip) - getResources().getDimensionPixelSize(R.dimen.dimen_38_dip) - getResources().getDimensionPixelSize(R.dimen.fragment_title_height);
        // setOnScrollChangeListener exists only from API 23. Older devices use the view tree's
        // scroll callback, which carries no offsets, so onScrollChanged reads getScrollY itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    float alpha = Math.min(1.0f, (float) Math.max(scrollY, 0) / scrollLimit);
                    setTitleBarAlpha(alpha);
                    setMidTextAlpha(alpha);
                    reportPlanLanguage(scrollY);

                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                onScrollChanged(scrollView, scrollLimit);
            });
        }
    }

    /**
     * Order matters: initGoodsList creates the adapter used further down, and initBanner reads
     * from the presenter.
     */
    private void initViews() {
        setLeftIcon(R.drawable.ic_close_common);
        setMidText(R.string.str_vip_center);
        initGoodsList();
        initBanner();
        initScrollListener();

        calLayout = (LinearLayout) findChildView(R.id.ll_cal);
        benefitPrice = (VipPriceView) findChildView(R.id.price_benefit);
        alreadyPayPrice = (VipPriceView) findChildView(R.id.tv_price_already_pay);
        discountPrice = (VipPriceView) findChildView(R.id.price_discount);
        resultPriceView = (VipPriceResultView) findChildView(R.id.result);

        // 非会员计算图
        notVipCalImage = (ImageView) findChildView(R.id.iv_not_vip_cal);
        discountLimitText = (TextView) findChildView(R.id.tv_discount_limit);
        // The literal 3 fills the format argument of the limited-discount string.
        String text = getResources().getString(R.string.str_sku_limit_discount, String.valueOf(3));
        discountLimitText.setText(text);
        priceButtonText = (TextView) findChildView(R.id.tv_price_btn);
        // 3年底部价格
        price3YearText = (TextView) findChildView(R.id.tv_price_3_year);
        // 续费提示
        renewalTipText = (TextView) findChildView(R.id.tv_renewal_tip);
        // Hidden at first; onProductSelected shows it only for the vip_monthly package.
        renewalTipText.setVisibility(View.GONE);
        goodsAdapter.setOnPackageSelectListener(this::onProductSelected);

        // 权益介绍
        equityIntroView = findChildView(R.id.ll_specific_equity_introduction);
        equityTitleText = (TextView) findChildView(R.id.tv_equity_title);
        equityDescText = (TextView) findChildView(R.id.tv_equity_desc);

        // 购买按钮
        zfbBuyButton = findChildView(R.id.ll_zfb_buy_btn);
        zfbBuyButton3Year = findChildView(R.id.ll_zfb_buy_btn_3_year);
        // 所有权益
        equityListLabel = findChildView(R.id.ll_equity_list_label);
        initEquityIcons();

        equityListLabel.setOnClickListener(this::onEquityListLabelClick);

        // One listener serves both buy buttons and is debounced by isClickWithin(200). The
        // three-year button first calls presenter.hideLoading. With no selected product the click
        // does nothing further.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                if (R.id.ll_zfb_buy_btn_3_year == v.getId()) {
                    presenter.hideLoading();
                }
                ProductInfo selectedProduct = goodsAdapter.getSelectedProduct();
                if (selectedProduct != null) {
                    presenter.purchaseProduct(selectedProduct);
                }
            }
        };
        zfbBuyButton.setOnClickListener(listener);
        zfbBuyButton3Year.setOnClickListener(listener);
    }

    /**
     * Every equity icon handler works the same way: it drops a click that isClickWithin(200)
     * reports as too soon, and otherwise selects that icon's fixed index.
     */
    private void onOcrLangClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(8);
    }

    private void onEquity10gClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(0);
    }

    private void onPdfToWordClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(1);
    }

    private void onExcelClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(2);
    }

    private void onEraserClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(3);
    }

    private void onPdfToolClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(4);
    }

    private void onTextOcrClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(5);
    }

    private void onFilterClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(6);
    }

    private void onExportClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(7);
    }

    /**
     * Fallback below API 23, using the same alpha formula and plan-language check as the API 23
     * listener.
     */
    private void onScrollChanged(ScrollView scrollView, int scrollLimit) {
        int scrollY = scrollView.getScrollY();
        float alpha = Math.min(1.0f, (float) Math.max(scrollY, 0) / scrollLimit);
        setTitleBarAlpha(alpha);
        setMidTextAlpha(alpha);
        reportPlanLanguage(scrollY);
    }

    /**
     * isProductAvailable's result is negated, so an unavailable product gets the three-year layout
     * through updateBuyButtons(true). Both price labels show the package's price with unit. The id
     * yearly shows the discount limit text. vip_monthly shows the renewal tip and sets the buy
     * button's top margin to 0, and any other id restores 35dip. The selection is read back from
     * the adapter without a null check.
     */
    private void onProductSelected(ProductInfo productInfo, int position) {
        goodsList.smoothScrollToPosition(position);
        boolean b = presenter.isProductAvailable(productInfo.getProduct_id());

        updateBuyButtons(!b);
        price3YearText.setText(productInfo.getPriceWithUnit());
        priceButtonText.setText(productInfo.getPriceWithUnit());

        if (goodsAdapter.getSelectedProduct().getProduct_id().equals("yearly")) {
            discountLimitText.setVisibility(View.VISIBLE);
        } else {
            discountLimitText.setVisibility(View.GONE);
        }
        if (goodsAdapter.getSelectedProduct().getProduct_id().equals("vip_monthly")) {
            renewalTipText.setVisibility(View.VISIBLE);
            // The cast needs the button's parent to be a FrameLayout; the margin is written into
            // the existing params object.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zfbBuyButton.getLayoutParams();
            layoutParams.topMargin = 0;
        } else {
            renewalTipText.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zfbBuyButton.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_35_dip);
        }
    }

    /**
     * Selects index 0, the same index as the 10G icon, and tracks the detail click.
     */
    private void onEquityListLabelClick(View v) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.setSelectedPosition(0);
        Analytics.trackEvent("scannerHD_psc_NewVIP_EquityDetail_click", null);
    }

    public static VelreRixFragment newInstance() {
        return new VelreRixFragment();
    }

    /**
     * With true it shows the three-year button, calls presenter.onPaySuccess, hides the regular
     * button, and reveals the calculation layout for a VIP user or the non-VIP image otherwise.
     * The other of those two views is left as it was. With false it hides the three-year button
     * and both calculation views and shows the regular button.
     */
    private void updateBuyButtons(boolean isFixedPriceProduct) {
        if (isFixedPriceProduct) {
            if (presenter.isVipUser()) {
                //   高亮计算图
                calLayout.setVisibility(View.VISIBLE);
            } else {
                notVipCalImage.setVisibility(View.VISIBLE);
            }
            zfbBuyButton3Year.setVisibility(View.VISIBLE);
            presenter.onPaySuccess();
            zfbBuyButton.setVisibility(View.GONE);
        } else {
            zfbBuyButton3Year.setVisibility(View.GONE);
            zfbBuyButton.setVisibility(View.VISIBLE);
            notVipCalImage.setVisibility(View.GONE);
            calLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills and shows the inline equity introduction block; hideEquityIntroduction hides it again.
     */
    @Override
    public void showDialog(String title, String desc) {
        equityIntroView.setVisibility(View.VISIBLE);
        equityTitleText.setText(title);
        equityDescText.setText(desc);
    }

    /**
     * Always begins by showing the three-year button, calling presenter.onPaySuccess and setting
     * both price labels. A non-fixed-price product then switches to the regular button with the
     * discount text and returns. For a fixed-price product, showPromotionView fills the four-part
     * price calculation. Otherwise the non-VIP image gets the old-user or new-user drawable,
     * chosen by isSubUser. Each branch tracks its own event.
     */
    @Override
    public void showPurchaseInfo(boolean showPromotionView, boolean isFixedPriceProduct, boolean isSubUser, String benefitPriceString, String oldPriceString, String mmf, String selectedPriceString, String buttonText) {
        zfbBuyButton3Year.setVisibility(View.VISIBLE);
        presenter.onPaySuccess();
        price3YearText.setText(selectedPriceString);
        priceButtonText.setText(buttonText);
        if (!isFixedPriceProduct) {
            notVipCalImage.setVisibility(View.GONE);
            calLayout.setVisibility(View.GONE);
            zfbBuyButton3Year.setVisibility(View.GONE);
            zfbBuyButton.setVisibility(View.VISIBLE);
            discountLimitText.setVisibility(View.VISIBLE);
            return;
        } else {
            zfbBuyButton.setVisibility(View.GONE);
            discountLimitText.setVisibility(View.GONE);
            zfbBuyButton3Year.setVisibility(View.VISIBLE);
        }
        if (showPromotionView) {
            notVipCalImage.setVisibility(View.GONE);
            calLayout.setVisibility(View.VISIBLE);
            benefitPrice.setPrice(benefitPriceString);
            alreadyPayPrice.setPrice(oldPriceString);
            // The value passed as mmf fills the discount slot of the calculation.
            discountPrice.setPrice(mmf);
            resultPriceView.setResultPrice(selectedPriceString);
            Analytics.trackEvent("scannerHD_psc_NewVIP_Oldmakeprice_show", null);
        } else {
            notVipCalImage.setVisibility(View.VISIBLE);
            calLayout.setVisibility(View.GONE);
            if (isSubUser) {
                Analytics.trackEvent("scannerHD_psc_NewVIP_OlduserCard_show", null);
                notVipCalImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vip_3_year_not_vip_old, null));
            } else {
                Analytics.trackEvent("scannerHD_psc_NewVIP_NewSpecial_show", null);
                notVipCalImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.vip_3_year_not_vip_new, null));
            }
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // Title flags and alpha are set before the content is added. Alpha 0 keeps the white title
        // bar and its text invisible until scrolling raises them.
        titleOverlay = true;
        fitStatusBar = true;
        titleBarTransparent = true;
        setTitleBarBackground(R.color.white);
        setTitleBarAlpha(0.0f);
        setMidTextAlpha(0f);
        addContentLayout(R.layout.fragment_vip_page);
        initViews();
        presenter.start();
    }

    @Override
    public void hideEquityIntroduction() {
        equityIntroView.setVisibility(View.GONE);
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    /**
     * Builds the agreement sentence from the three link labels. It then turns each priceMap key
     * found in that text into a clickable, coloured span whose URL is the key's value. Only a
     * key's first occurrence is linked, and keys absent from the text are skipped. Example: a key
     * of length 5 at index 10 gets spans over 10 to 15. A tap passes the URL to
     * presenter.showMessage.
     */
    @Override
    public void showPriceMap(Map<String, String> priceMap) {
        TextView userAgreementTextView = (TextView) findChildView(R.id.tv_user_agreement);
        String privacyPolicy = getString(R.string.setting_privacy);
        String memberProtocol = getString(R.string.str_member_protocol);
        String autoRenewalProtocol = getString(R.string.str_auto_renew_protocol);
        String content = getString(R.string.str_read_and_agree_android, privacyPolicy, memberProtocol, autoRenewalProtocol);
        userAgreementTextView.setText(content);
        // Offsets are taken on the trimmed text, and the spannable holds that same trimmed text,
        // so they line up.
        String text = userAgreementTextView.getText().toString().trim();
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(text); // 将文本内容添加进去
        for (String key : priceMap.keySet()) {
            int index = text.indexOf(key);
            if (index < 0) {
                continue;
            }
            int endIndex = index + key.length();
            String url = priceMap.get(key);
            ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(url, true, new ClickableLinkSpan.OnLinkClickListener() {
                @Override
                public void onLinkClick(String link) {
                    presenter.showMessage(link);
                }
            });
            spannable.setSpan(clickableLinkSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 标记超链接颜色
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getViewActivity(), R.color.color_272727)), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the ClickableSpans would get no taps.
        userAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance()); // 可点击
        userAgreementTextView.setText(spannable);
    }

    /**
     * Returns null while goodsAdapter is not yet created or no package is selected.
     */
    @Override
    public String getProductId() {
        if (goodsAdapter != null) {
            ProductInfo selectedProduct = goodsAdapter.getSelectedProduct();
            if (selectedProduct != null) {
                return selectedProduct.getProduct_id();
            }
        }
        return null;
    }

    /**
     * Finishes the host activity; back press and the three-year buy button both close the page
     * this way.
     */
    @Override
    public void hideLoading() {
        getViewActivity().finish();
    }

    /**
     * Must run before the view is created, since initContent and initBanner dereference the
     * presenter.
     */
    @Override
    public void attachPresenter(VelreRixView presenter) {
        this.presenter = presenter;
    }

    /**
     * EventBus subscriber: after a login event it opens payment for the current selection, which
     * may be null.
     */
    @Subscribe
    public void onEventMainThread(EBUserLogin eb) {
        presenter.openPaymentPage(goodsAdapter.getSelectedProduct());
    }

    @Override
    public void showProducts(List<ProductInfo> products) {
        goodsAdapter.setProducts(products);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after the activity is finished.
        hideLoading();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls showLoading; the null check lets this run with no presenter attached.
        if (presenter != null) {
            presenter.showLoading();
        }
    }
}
