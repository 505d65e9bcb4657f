/*
 * Extends the scan layout with a tip label below the scan frame, a flashlight image whose icon
 * reflects an on/off state, and a default scan-light bitmap. When the viewfinder reports its
 * frame, the override adds the tip 20 dp under the frame's bottom edge and applies the scan
 * bitmap. The bitmap is loaded from a drawable only the first time. hideTip and showTip act only
 * once a tip has been added.
 */
package com.ellevik.scannerhd.scanner.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import app.file.BitmapUtils;
import app.file.ScreenUtils;

import logging.Logger;

/**
 * 说明：动态二维码解码用布局类 扩充 包含扫描框 提示语 补光灯
 */
public class DecodeScanViewWithoutSurfaceViewExp extends DecodeScanViewWithoutSurfaceView {
    private TextView mTipTextView;
    private ImageView mFlashlightImageView;
    private Context mContext;
    private Bitmap mScanBitmap;

    public DecodeScanViewWithoutSurfaceViewExp(Context context) {
        this(context, null);
    }

    public DecodeScanViewWithoutSurfaceViewExp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecodeScanViewWithoutSurfaceViewExp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }


    private void addTipView(int top) {

        mTipTextView = new TextView(mContext);
        mTipTextView.setText(mContext.getString(R.string.capture_qrcode_tip));
        mTipTextView.setTextColor(getResources().getColor(R.color.white));
        mTipTextView.setTextSize(14);
        mTipTextView.setMaxWidth(getResources()
                .getDimensionPixelOffset(R.dimen.dimen_599_dip));
        mTipTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // For example, a frame with top 200 and height 400 passes 600, so the tip sits 20 dp below
        // y = 600.
        layoutParams.topMargin = top + ScreenUtils.dpToPx(mContext, 20);
        // The label goes into the parent's container, so it lays out alongside the viewfinder
        // inside the RelativeLayout.
        container.addView(mTipTextView, layoutParams);
    }

    /**
     * 切换扫描光图示
     */
    private void applyScanBitmap() {
        // The loaded bitmap is cached, so later frame reports reuse it instead of decoding the
        // drawable again.
        if (mScanBitmap == null) {
            mScanBitmap = BitmapUtils.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.ic_scan_gradient));
        }

        setScanBitmap(mScanBitmap);
    }

    public void setFlashlightBtnOn(boolean isOn) {
        Logger.debug("DecodeScanViewWithoutSurfaceViewExp", "setFlashlightBtnOn isOn=" + isOn);
        // Returns early without changing anything when no flashlight image has been assigned.
        if (mFlashlightImageView == null) {
            Logger.debug("DecodeScanViewWithoutSurfaceViewExp", "setFlashlightBtnOn mFlashlightImageView is null>error!");
            return;
        }
        mFlashlightImageView.setImageResource(isOn ?
                R.drawable.ic_scan_flashlight_selected :
                R.drawable.ic_scan_flashlight);
        // The tag keeps the on/off state as a Boolean, so the current state can be read back from
        // the view itself.
        mFlashlightImageView.setTag(isOn);
    }

    @Override
    protected void onViewFinderRectCalculated(RectF frame) {
        super.onViewFinderRectCalculated(frame);
        if (frame == null) {
            Logger.debug("DecodeScanViewWithoutSurfaceViewExp", "dealCalculateSuccess frame is null>error!");
            return;
        }
        // top + height is the frame's bottom edge, truncated to int. Each call adds a new TextView
        // and replaces mTipTextView, so hideTip and showTip act on the latest one.
        addTipView((int) (frame.top + frame.height()));

        applyScanBitmap();
    }

    /**
     * This is a no-op until the first frame report has created the tip.
     */
    public void hideTip() {
        if (mTipTextView != null) {
            mTipTextView.setVisibility(GONE);
        }
    }

    public void showTip() {
        if (mTipTextView != null) {
            mTipTextView.setVisibility(VISIBLE);
        }
    }


}
