/*
 * Shows the remove-watermark intro screen with two actions. The example button opens
 * RemoveWatermarkActivity, and the import button opens the PDF list through launchExperience.
 * Either action then finishes this activity. initContent adds the layout, sizes the animation to
 * the screen width, wires both buttons and only then starts the presenter. That presenter is set
 * only by attachPresenter and must be present by then. Back opens the start page and closes this
 * screen.
 */
package com.ellevik.scannerhd.scanner.vp.experience.removewatermark;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import analytics.storage.Analytics;
import app.content.ContentPresenter;
import app.content.ContentView;
import app.privacy.StartPagePresenterImpl;
import app.file.ClickUtils;

public class ExperienceRemoveWatermarkFragment extends BaseFragment<ContentPresenter> implements
        ContentView {

    /**
     * Assigned only in attachPresenter; null before that.
     */
    private ContentPresenter presenter = null;
    private TextView exampleButton;
    private TextView importPdfButton;
    /**
     * Here the animation view is a LottieAnimationView, sized the same way as a plain image.
     */
    private LottieAnimationView lottieImage;

    @Override
    protected ContentPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(ContentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View parent, Bundle savedInstanceState) {
        addContentLayout(R.layout.layout_experience_remove_watermark);
        initViews(parent);
        // Runs after both buttons have listeners. It throws NullPointerException if no presenter
        // was attached.
        presenter.start();
    }

    private void initViews(View parent) {
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.str_remove_corner_watermark);
        //需要根据设备宽度动态调整动画的大小铺满屏幕
        adjustLottieSize();
        exampleButton = findChildView(R.id.tv_example);
        importPdfButton = findChildView(R.id.tv_import_pdf);
        exampleButton.setOnClickListener(this::onExampleClick);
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

    private void onExampleClick(View view) {
        // If ClickUtils.isClickWithin(200) reports true, the tap is dropped before any event or
        // launch.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        // Here the event is logged before the launch, while the import handler logs after its
        // launch.
        Analytics.trackEvent("scannerHD_psc_Removewatermark_Sampleexperience_click", null);
        RemoveWatermarkActivity.launch(getActivity());
        // Finishing after the launch keeps only the example screen in the task, not this intro.
        finishActivity();

    }

    private void onImportPdfClick(View view) {
        // Same early return as the example button, so a flagged tap neither launches nor logs.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        // Opens the PDF list in its experience mode with false and null as the extra arguments.
        PdfListActivity.launchExperience(getActivity(), false, null);
        Analytics.trackEvent("scannerHD_psc_Removewatermark_ImportPDF_click", null);
        finishActivity();

    }

    public static ExperienceRemoveWatermarkFragment newInstance() {
        return new ExperienceRemoveWatermarkFragment();
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Starts the start page, finishes this activity, then logs the back tap.
        StartPagePresenterImpl.launchFromIntent(requireContext());
        requireActivity().finish();
        Analytics.trackEvent("scannerHD_psc_Removewatermark_fanhui_click", null);
        return true;
    }

}
