/*
 * Shows four scan-quality rows (best, high, medium and low, coded 1 to 4) and lets the user pick
 * one. Tapping a row logs a "setQuality" analytics event and passes the code to the presenter's
 * setRotation. showRotation marks the chosen row with its check icon and stores the code in
 * currentType, which the next event reports as "from", while showResult fills in the quality text.
 * The presenter arrives through attachPresenter and is started in initContent after the views and
 * listeners are bound.
 */
package com.ellevik.scannerhd.scanner.vp.setting.scanquality;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import ui.calibrate.CalibrationPresenter;
import ui.calibrate.CalibrationView;

import analytics.labels.AnalysisManager;
import logging.Logger;
import mvp.Presenter;

import java.util.HashMap;

public class ScanQualityFragment extends BaseFragment<CalibrationPresenter> implements CalibrationView {
    private ImageView ivBest;
    private ImageView ivHigh;
    private ImageView ivMedium;
    private ImageView ivLow;
    private TextView tvQualityPoint;

    private RelativeLayout layoutBest;
    private RelativeLayout layoutHigh;
    private RelativeLayout layoutMedium;
    private RelativeLayout layoutLow;
    private CalibrationPresenter presenter;
    /**
     * Code of the row last shown as selected. It starts at 1 (best) until showRotation sets it,
     * and feeds the "from" field of the analytics event.
     */
    private int currentType = 1;

    private void startPresenter() {
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Each row sends its own code, 1 for best through 4 for low, and taps do nothing while no
     * presenter is attached. Tracking runs before setRotation, so "from" still holds the code from
     * the last showRotation.
     */
    private void bindClickListeners() {
        layoutBest.setOnClickListener(view -> {
            if (presenter != null) {
                trackQualityChange(1);
                presenter.setRotation(1);
            }
        });

        layoutHigh.setOnClickListener(view -> {
            if (presenter != null) {
                trackQualityChange(2);
                presenter.setRotation(2);
            }
        });

        layoutMedium.setOnClickListener(view -> {
            if (presenter != null) {
                trackQualityChange(3);
                presenter.setRotation(3);
            }
        });

        layoutLow.setOnClickListener(view -> {
            if (presenter != null) {
                trackQualityChange(4);
                presenter.setRotation(4);
            }
        });
    }

    private void initViews(View view) {
        setMidText(R.string.str_scan_resolution);
        addContentLayout(R.layout.page_scan_quality);
        layoutBest = (RelativeLayout) view.findViewById(R.id.layout_best);
        layoutHigh = (RelativeLayout) view.findViewById(R.id.layout_high);
        layoutMedium = (RelativeLayout) view.findViewById(R.id.layout_medium);
        layoutLow = (RelativeLayout) view.findViewById(R.id.layout_low);

        ivBest = (ImageView) view.findViewById(R.id.iv_best);
        ivHigh = (ImageView) view.findViewById(R.id.iv_high);
        ivMedium = (ImageView) view.findViewById(R.id.iv_medium);
        ivLow = (ImageView) view.findViewById(R.id.iv_low);
        tvQualityPoint = (TextView) view.findViewById(R.id.id_tv_show_quality_point_string);
    }

    public static ScanQualityFragment newInstance() {
        return new ScanQualityFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(CalibrationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        initViews(view);
        bindClickListeners();
        // Called last so the rows and their listeners exist before the presenter is running.
        startPresenter();
    }

    @Override
    public void showRotation(int rotation) {
        currentType = rotation;
        Logger.debug("showCurrentSelectScanQuality type=" + rotation);
        ivBest.setVisibility(View.GONE);
        ivHigh.setVisibility(View.GONE);
        ivMedium.setVisibility(View.GONE);
        ivLow.setVisibility(View.GONE);
        if (rotation == 1) {
            ivBest.setVisibility(View.VISIBLE);
        } else if (rotation == 2) {
            ivHigh.setVisibility(View.VISIBLE);
        } else if (rotation == 3) {
            ivMedium.setVisibility(View.VISIBLE);
        } else if (rotation == 4) {
            ivLow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "" for any code outside 1 to 4, so an unknown code is logged as an empty name.
     */
    private String qualityName(int rotation) {
        if (rotation == 1) {
            return "best";
        } else if (rotation == 2) {
            return "high";
        } else if (rotation == 3) {
            return "medium";
        } else if (rotation == 4) {
            return "low";
        }
        return "";
    }

    /**
     * Example: with currentType 1 and a tap on the low row, the event is "setQuality" with from
     * "best" and to "low".
     */
    private void trackQualityChange(int targetRotation) {
        HashMap<String, Object> analysisElements = new HashMap<>(4);
        analysisElements.put("from", qualityName(currentType));
        analysisElements.put("to", qualityName(targetRotation));
        AnalysisManager.eventActionWithMap("setQuality", analysisElements);
    }

    @Override
    public void showResult(String quality) {
        // A null quality leaves the previous text in place.
        if (quality != null) {
            tvQualityPoint.setText(quality);
        }
    }

    @Override
    protected void onLeftClick() {
        getActivity().finish();
    }
}
