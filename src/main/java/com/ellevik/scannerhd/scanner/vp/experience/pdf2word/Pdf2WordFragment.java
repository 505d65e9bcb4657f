/*
 * Shows the convert-to-Word intro screen. initContent adds its layout, stretches the animation
 * image to the screen width, wires the import button and then starts the presenter. Tapping import
 * opens the PDF list through launchFromScan and finishes this activity. Back launches the start
 * page before finishing. The presenter is set only through attachPresenter and must exist before
 * initContent runs.
 */
package com.ellevik.scannerhd.scanner.vp.experience.pdf2word;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;

import analytics.storage.Analytics;
import app.pdf.importmvp.ImportPresenter;
import app.pdf.importmvp.ImportView;
import app.privacy.StartPagePresenterImpl;
import app.file.ClickUtils;

public class Pdf2WordFragment extends BaseFragment<ImportPresenter> implements ImportView {
    /**
     * Null until attachPresenter is called.
     */
    private ImportPresenter presenter = null;
    private TextView importPdfButton;
    private ImageView lottieImage;

    @Override
    protected ImportPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(ImportPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View parent, Bundle savedInstanceState) {
        addContentLayout(R.layout.layout_experience_pdf_2_word);
        initViews(parent);
        // Called after the views are set up. A missing presenter makes this throw
        // NullPointerException.
        presenter.start();
    }

    private void initViews(View parent) {
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.str_convert_2_word);
        //需要根据设备宽度动态调整动画的大小铺满屏幕
        adjustLottieSize();

        importPdfButton = findChildView(R.id.tv_import_pdf);
        importPdfButton = findChildView(R.id.tv_import_pdf);
        importPdfButton.setOnClickListener(this::onImportPdfClick);
    }

    private void adjustLottieSize() {
        lottieImage = findChildView(R.id.lottie_anim);
        ViewGroup.LayoutParams layoutParams = lottieImage.getLayoutParams();
        //将宽扩大到屏幕的宽
        layoutParams.width = ScreenUtils.getScreenWidth();
        //高度比例按照实际宽高确定
        layoutParams.height = layoutParams.width * 864 / 720;
        lottieImage.setLayoutParams(layoutParams);
    }

    private void onImportPdfClick(View view) {
        // Taps that ClickUtils.isClickWithin(200) reports are ignored entirely: no launch, no
        // event and no finish.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        PdfListActivity.launchFromScan(getActivity());
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDF_click", null);
        // Finishing right after the launch leaves the PDF list on top, with this screen no longer
        // in the task.
        finishActivity();

    }

    public static Pdf2WordFragment newInstance() {
        return new Pdf2WordFragment();
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Launches the start page, closes this activity and records the back tap, in that order.
        StartPagePresenterImpl.launchFromIntent(requireContext());
        requireActivity().finish();
        Analytics.trackEvent("scannerHD_psc_Removewatermark_fanhui_click", null);
        return true;
    }

}
