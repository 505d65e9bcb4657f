/*
 * Presents a limited-time VIP buy-back offer: a price breakdown, a countdown line, nine equity
 * tiles and a purchase button. initContent inflates the layout and binds and wires every view in
 * initViews, then starts the presenter. That order means the views exist before the presenter
 * pushes prices through showPrices or the countdown through updateCountdown. Each tile opens the
 * equity detail at its own index from 0 to 8, the buy button starts a purchase and logs it, and
 * the close icon finishes the host activity. Every click action first checks
 * ClickUtils.isClickWithin(200) and is dropped when that returns true.
 */
package com.ellevik.scannerhd.core.vp.vipbuyback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.VipPriceResultView;
import com.ellevik.scannerhd.core.view.VipPriceView;

import analytics.storage.Analytics;
import app.file.ClickUtils;
import app.vip.VipPresenterContract;
import app.vip.VipViewContract;

import java.util.HashMap;
import java.util.Map;

public class VipBuyBackFragment extends BaseFragment<VipPresenterContract> implements VipViewContract {
    /**
     * Set only by attachPresenter; all click handlers and loadData call through it, so it must be
     * attached before initContent.
     */
    private VipPresenterContract presenter;
    private ImageView closeIcon;
    private TextView limitTimeText;
    private VipPriceView benefitPrice;
    private VipPriceView alreadyPaidPrice;
    private VipPriceView discountPrice;
    private VipPriceResultView resultPrice;
    private TextView priceButton;
    private View equityListLabel;
    private View zfbBuyButton;
    private View equity10GView;
    private View pdfToWordView;
    private View excelView;
    private View eraserView;
    private View pdfToolView;
    private View textOcrView;
    private View filterView;
    private View exportView;
    private View ocrLangView;

    private void loadData() {
        // Kept separate from initViews so the presenter starts only after all views are bound.
        presenter.start();
    }

    private void bindEquityClicks() {
        // Tile order fixes the detail index: 10G is 0, pdf-to-word 1, excel 2, eraser 3, pdf tool
        // 4, text OCR 5, filter 6, export 7 and OCR language 8.
        equity10GView = findChildView(R.id.ivt_equity_10G);
        pdfToWordView = findChildView(R.id.ivt_equity_pdf_2_word);
        excelView = findChildView(R.id.ivt_equity_excel);
        eraserView = findChildView(R.id.ivt_equity_eraser);
        pdfToolView = findChildView(R.id.ivt_equity_pdf_tool);
        textOcrView = findChildView(R.id.ivt_equity_text_ocr);
        filterView = findChildView(R.id.ivt_equity_filter);
        exportView = findChildView(R.id.ivt_equity_export);
        ocrLangView = findChildView(R.id.ivt_equity_ocr_lang);

        equity10GView.setOnClickListener(this::onTenGClick);
        pdfToWordView.setOnClickListener(this::onPdfToWordClick);
        excelView.setOnClickListener(this::onExcelClick);
        eraserView.setOnClickListener(this::onEraserClick);
        pdfToolView.setOnClickListener(this::onPdfToolClick);
        textOcrView.setOnClickListener(this::onTextOcrClick);
        filterView.setOnClickListener(this::onFilterClick);
        exportView.setOnClickListener(this::onExportClick);
        ocrLangView.setOnClickListener(this::onOcrLangClick);
    }

    private void initViews() {
        equityListLabel = findChildView(R.id.ll_equity_list_label);
        bindEquityClicks();
        setLeftIcon(0);
        closeIcon = (ImageView) findChildView(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // Closing goes through showPaySuccess, which only finishes the host activity, so
                // the offer is dismissed without buying.
                showPaySuccess();
            }
        });

        limitTimeText = (TextView) findChildView(R.id.tv_limit_time);
        // Shares index 0 with the 10G tile but also logs an equity detail click.
        equityListLabel.setOnClickListener(this::onEquityListClick);
        zfbBuyButton = findChildView(R.id.ll_zfb_buy_btn);
        zfbBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // The purchase is requested before the click event is logged; the event carries
                // comefrom and source fields that name this page.
                presenter.purchase();

                Map<String, Object> map = new HashMap<>();
                map.put("comefrom", "vipBuy");
                map.put("source", "Return3page");
                Analytics.trackEvent("scannerHD_psc_NewVIP_LimitimeOpenIcon_click", map);
            }
        });

        benefitPrice = (VipPriceView) findChildView(R.id.price_benefit);
        alreadyPaidPrice = (VipPriceView) findChildView(R.id.tv_price_already_pay);
        discountPrice = (VipPriceView) findChildView(R.id.price_discount);
        resultPrice = (VipPriceResultView) findChildView(R.id.result);
        priceButton = (TextView) findChildView(R.id.tv_price_btn);
    }

    private void onTenGClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(0);
    }

    private void onPdfToWordClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(1);
    }

    private void onExcelClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(2);
    }

    private void onEraserClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(3);
    }

    private void onPdfToolClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(4);
    }

    private void onTextOcrClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(5);
    }

    private void onFilterClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(6);
    }

    private void onExportClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(7);
    }

    private void onOcrLangClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(8);
    }

    private void onEquityListClick(View view) {
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        presenter.openEquityDetail(0);
        Analytics.trackEvent("scannerHD_psc_NewVIP_EquityDetail_click", null);
    }

    public static VipBuyBackFragment newInstance() {
        return new VipBuyBackFragment();
    }

    @Override
    public void updateCountdown(String timeText) {
        // The field is null until initViews runs, so a countdown pushed earlier is dropped instead
        // of throwing.
        if (limitTimeText != null) {
            // The incoming text becomes the format argument of str_limit_180_second.
            limitTimeText.setText(getResources().getString(R.string.str_limit_180_second, new Object[]{timeText}));
        }
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected VipPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // Title overlay and status bar fitting are set before addContentLayout inflates the page.
        titleOverlay = true;
        fitStatusBar = true;
        addContentLayout(R.layout.fragment_vip_buy_back);
        initViews();
        // Starting the presenter last lets its first showPrices and updateCountdown calls find
        // bound views.
        loadData();
    }

    @Override
    public Activity getActivity9() {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return requireActivity();
    }

    @Override
    public void showPrices(String benefit, String alreadyPaid, String discount, String priceStr, String originPrice) {
        benefitPrice.setPrice(benefit);
        alreadyPaidPrice.setPrice(alreadyPaid);
        discountPrice.setPrice(discount);
        resultPrice.setResultPrice(priceStr);
        resultPrice.setOriginPrice(originPrice);
        // The final price appears twice: in the result view, and on the button with a ¥ prefix, so
        // "68" shows as "¥68".
        priceButton.setText("¥" + priceStr);
    }

    @Override
    public void attachPresenter(VipPresenterContract vipPresenterContract) {
        this.presenter = vipPresenterContract;
    }

    @Override
    public void showPaySuccess() {
        // Finishing the host activity is the whole success handling here, and the close icon
        // reuses it.
        getActivity9().finish();
    }
}
