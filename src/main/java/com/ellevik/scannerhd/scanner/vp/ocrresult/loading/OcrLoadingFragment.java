/*
 * Shows a progress screen made of a document icon, a status line, a progress bar and a percentage.
 * The attached presenter drives the screen by calling updateProgress on a timer. The fragment
 * starts the presenter's progress each time it becomes visible or resumes, and resets it when
 * hidden. Each visibility change also sends an analytics event, and the hide event carries how
 * many whole seconds the screen was shown. The presenter must be attached before the fragment is
 * shown, because onHiddenChanged and onFinish call it directly.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.loading;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;
import mvp.Presenter;

import java.text.DecimalFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OcrLoadingFragment extends BaseFragment<OcrLoadingPresenter> implements OcrLoadingView {
    private OcrLoadingPresenter presenter = null;
    private String statusText;
    private ImageView picView;
    private TextView formattingText;
    private ProgressBar progressBar;
    private TextView percentText;


    /**
     * Wall-clock milliseconds from when the screen was last shown; the hide branch subtracts it to
     * get the stay time.
     */
    private long startTime;
    /**
     * Returns statusText with a trailing "..." cut off and formatCount dots appended, e.g.
     * "Converting..." with 2 gives "Converting..".
     */
    private String formatDots(int formatCount) {
        String text = statusText;
        if(TextUtils.isEmpty(statusText)) {
            statusText = getResources().getString(R.string.str_convert_ing);
        }
        if (statusText.endsWith("...")) {
            text = statusText.substring(0, statusText.length() - 3);
        }
        for(int i = 0; i < formatCount; i++) {
            text += ".";
        }
        return text;
    }

    private void initViews() {
        picView = (ImageView) findChildView(R.id.iv_pic);
        formattingText = (TextView) findChildView(R.id.tv_formatting);
        progressBar = (ProgressBar) findChildView(R.id.progress_bar);
        percentText = (TextView) findChildView(R.id.tv_percent);
        setTitleBarVisibility(View.GONE);
    }
    public static OcrLoadingFragment newInstance() {
        return new OcrLoadingFragment();
    }

    public void onFinish() {
        presenter.finishProgress();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(OcrLoadingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        // statusText is set before the layout is added, so formatDots has base text for the first
        // update.
        statusText = getResources().getString(R.string.str_convert_ing);
        addContentLayout(R.layout.layout_ocr_loading);
        initViews();
    }


    @Override
    public void updateProgress(double progress, int formatCount) {
        // Each view stays null until initViews has found it, so any update before that skips the
        // missing view.
        if(progressBar != null) {
            // The cast truncates, so 99.99 shows as 99 on the bar.
            progressBar.setProgress((int) progress);
        }
        if(percentText != null) {

            // Always prints two decimals, using the default locale's separator: 5.5 becomes
            // "5.50%" and 99.99 stays "99.99%".
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String formatted = decimalFormat.format(progress) + "%";
            percentText.setText(formatted);
        }
        if(formattingText != null) {
            // With a count of 0 the status shows the base text with any trailing "..." removed.
            formattingText.setText(formatDots(0));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press, whatever the progress.
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The same map carries the type on show and the stay time on hide.
        Map<String, Object> params = new HashMap<>(1);
        if(!hidden) {
            params.put("type", presenter.getDocType());
            Analytics.trackEvent("scannerHD_psc_formatting", params);
            picView.setImageResource(presenter.getIconRes());
            // startProgress restarts from 0 and begins the tick loop, and startTime is taken after
            // it.
            presenter.startProgress();
            startTime = System.currentTimeMillis();
        } else {
            // The difference is a duration in milliseconds, and both branches turn it into whole
            // seconds, e.g. 2500 ms gives 2; the Instant path needs API 26.
            long stayTime = System.currentTimeMillis() - startTime;
            long epochSeconds;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                epochSeconds = Instant.ofEpochMilli(stayTime).getEpochSecond();
            } else {
                Date date = new Date(stayTime);
                epochSeconds = date.getTime() / 1000;
            }
            params.put("stayTime", epochSeconds);
            Analytics.trackEvent("scannerHD_psc_formatting_primary_stayTime", params);
            picView.setImageResource(presenter.getIconRes());
            // Cancels the pending ticks so progress does not keep running while the screen is
            // hidden.
            presenter.resetProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Treats every resume as becoming visible, so progress restarts from 0 and a show event is
        // sent on each resume.
        onHiddenChanged(false);
    }
}
