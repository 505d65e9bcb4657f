/*
 * Layout for QR scanning that places a DecodeViewfinderView inside a RelativeLayout container
 * filling this FrameLayout. It forwards the scan and style setters to that viewfinder. When the
 * viewfinder computes its frame rectangle, the listener calls onViewFinderRectCalculated, a hook
 * that does nothing here, so subclasses can add views to the container around the frame. In the
 * layout editor a placeholder label is shown instead, and viewfinderView stays null, which the
 * null-checked setters turn into no-ops.
 */
package com.ellevik.scannerhd.scanner.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 说明：动态二维码解码用布局类
 */
public class DecodeScanViewWithoutSurfaceView extends FrameLayout {

    // TODO: 重构下层次结构，直接继承FrameLayout，目前套2层，这层不要
    protected RelativeLayout container;
    private DecodeViewfinderView viewfinderView;

    private Context context;

    public DecodeScanViewWithoutSurfaceView(Context context) {
        super(context);
        init(context, null);
    }

    public DecodeScanViewWithoutSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DecodeScanViewWithoutSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * This is wired before the viewfinder is added to the container, so its frame callback reaches
     * onViewFinderRectCalculated.
     */
    private void initListener() {
        viewfinderView.setCalculateViewFinderRectListener(new DecodeViewfinderView.CalculateViewFinderRectListener() {
            @Override
            public void onRectCalculated(RectF rectF) {
                onViewFinderRectCalculated(rectF);
            }
        });
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // isInEditMode is true in the layout editor preview, where the real viewfinder is not
        // built.
        if (!isInEditMode()) {
            container = new RelativeLayout(context);
            // The attrs are passed through so XML attributes given to this view also reach the
            // viewfinder.
            viewfinderView = new DecodeViewfinderView(context, attrs);

            initListener();
            viewfinderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(viewfinderView);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(container);
        } else {
            TextView tv = new TextView(context);
            tv.setText("DecodeScanView");
            tv.setTextSize(25);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(tv);
            setBackgroundColor(0xff333333);
        }
        // This runs in both branches; in edit mode it does nothing because viewfinderView is null.
        setMaskColor(Color.TRANSPARENT);
    }


    /**
     * Receives the viewfinder's computed frame through the listener from initListener; subclasses
     * override it to lay out views relative to the frame.
     */
    protected void onViewFinderRectCalculated(RectF frame) {

    }

    public void startScan() {
        if (viewfinderView != null)
            viewfinderView.setScan(true);
    }

    public void stopScan() {
        viewfinderView.setScan(false);
    }


    public void setFramePadding(int padding) {
        if (viewfinderView != null)
            viewfinderView.setFramePadding(padding);
    }

    public void setGridColor(int color) {
        if (viewfinderView != null)
            viewfinderView.setGridColor(color);
    }


    public void setMaskColor(int color) {
        if (viewfinderView != null)
            viewfinderView.setMaskColor(color);
    }

    public void setRectColor(int color) {
        if (viewfinderView != null)
            viewfinderView.setRectColor(color);
    }


    public void setRectWeight(float rectWeightWith, float rectWeightHeight) {
        if (viewfinderView != null)
            viewfinderView.setRectWeight(rectWeightWith, rectWeightHeight);
    }


    public void setScanBitmap(Bitmap scanBitmap) {
        if (viewfinderView != null)
            viewfinderView.setScanBitmap(scanBitmap);
    }

    public void setScanColor(int color) {
        if (viewfinderView != null)
            viewfinderView.setScanColor(color);
    }

    public void setScanVertical(boolean isVertical) {
        if (viewfinderView != null)
            viewfinderView.setVertical(isVertical);
    }

    public void setScreenRate(int screenRate) {
        if (viewfinderView != null)
            viewfinderView.setScreenRate(screenRate);
    }


}
