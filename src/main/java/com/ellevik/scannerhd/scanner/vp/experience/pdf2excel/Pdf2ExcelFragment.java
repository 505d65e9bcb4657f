/*
 * Shows the convert-to-Excel intro screen. initContent adds the layout, sizes the animation image
 * to the screen width, wires the import button and only then starts the attached presenter.
 * Tapping import opens the PDF list through launchFromImport and closes this screen. Back opens
 * the start page instead. The presenter arrives only through attachPresenter and has to be set
 * before initContent runs.
 */
package com.ellevik.scannerhd.scanner.vp.experience.pdf2excel;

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
import app.home.HomePresenter;
import app.home.HomeView;
import app.privacy.StartPagePresenterImpl;
import app.file.ClickUtils;

public class Pdf2ExcelFragment extends BaseFragment<HomePresenter> implements HomeView {
    /**
     * Stays null until attachPresenter sets it.
     */
    private HomePresenter presenter = null;
    private TextView importPdfButton;
    private ImageView lottieImage;

    @Override
    protected HomePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View parent, Bundle savedInstanceState) {
        addContentLayout(R.layout.layout_experience_pdf_2_excel);
        initViews(parent);
        // Runs last, after the layout and the listener are in place. It throws
        // NullPointerException if no presenter was attached.
        presenter.start();
    }

    private void initViews(View parent) {
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.str_convert_2_excel);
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
        // A tap that ClickUtils.isClickWithin(200) flags returns here, so nothing is launched,
        // tracked or finished.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        PdfListActivity.launchFromImport(getActivity());
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDF_click", null);
        // Finishing after the launch removes this screen from the task, leaving the PDF list in
        // its place.
        finishActivity();

    }

    public static Pdf2ExcelFragment newInstance() {
        return new Pdf2ExcelFragment();
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Opens the start page, finishes this activity and then logs the back tap.
        StartPagePresenterImpl.launchFromIntent(requireContext());
        requireActivity().finish();
        Analytics.trackEvent("scannerHD_psc_Removewatermark_fanhui_click", null);
        return true;
    }

}
