/*
 * Shows a full-width dialog that reports cloud storage usage and offers two ways out of the
 * over-quota state: buying an upgrade or turning cloud sync off. The constructor builds every
 * view, so the chained setters setDiskInfo and setSyncOffListener can be called before show().
 * Each button click, the close icon and each show() log an Analytics event, and every exit path
 * through these buttons ends in cancel().
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.SizeFormat;

import analytics.storage.Analytics;

public class CloudOverflowDialog extends Dialog {
    private CloudCapacityRing mCylinderView;
    private ImageView mIvClose;
    private TextView mTvUpgradeInfo;
    private View mRlUpgradeVip;
    private TextView mTvDiskTotal;
    private TextView mTvDiskUsed;
    private TextView mTvSyncOff;

    private void initViews() {
        setContentView(R.layout.dialog_cloud_overflow);
        // The window is made full width with a 0.8 dim behind it, and its background is made
        // transparent so only the layout's own shapes are visible.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The upgrade text view must be found before setMvUpgradeInfoColor runs, since that method
        // returns early when the view is null.
        mTvUpgradeInfo = findViewById(R.id.tv_upgrade_info);
        setMvUpgradeInfoColor();
        mIvClose = findViewById(R.id.iv_close);
        mTvSyncOff = findViewById(R.id.tv_close_cloud_sync);
        mIvClose.setOnClickListener(this::onCloseClick);
        mRlUpgradeVip = findViewById(R.id.rl_upgrade_vip);
        mTvDiskTotal = findViewById(R.id.tv_total);
        mTvDiskUsed = findViewById(R.id.tv_used);
        mCylinderView = findViewById(R.id.cloud_ring);
        mRlUpgradeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early whenever ClickUtils.isClickWithin(200) reports true, so such a
                // click neither logs nor opens the purchase screen.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                Analytics.trackEvent("scannerHD_psc_NewVIP_cloudsOverBuyicon_click", null);
                VipManager.openBuyVelreRix(getContext(), 24,
                        "cloudUsageWindow", "cloud_space", true);
                // The dialog closes only after the purchase screen has been asked to open.
                cancel();
            }
        });

    }

    private void onCloseClick(View view) {
        Analytics.trackEvent("scannerHD_psc_NewVIP_cloudsOverX_click", null);
        cancel();
    }

    /**
     * Paints the upgrade tip with a horizontal three-stop gradient instead of a flat color. The
     * gradient runs from x = 0 to the text's width measured as one line with the view's own paint,
     * so the middle stop sits at half that width. CLAMP repeats the end colors beyond it.
     */
    private void setMvUpgradeInfoColor() {
        if (mTvUpgradeInfo == null) {
            return;
        }
        String text = getContext().getResources().getString(R.string.str_cloud_update_tip_vip);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int[] colors = new int[]{Color.parseColor("#FFEEDD"), Color.parseColor("#FFD2A4"), Color.parseColor("#FFEEDE")};
        float[] position = new float[]{0.0f, 0.5f, 1.0f};
        Shader shader = new LinearGradient(0, 0, mTvUpgradeInfo.getPaint().measureText(text), 0, colors, position, Shader.TileMode.CLAMP);
        // updateDrawState is overridden without calling super, so the transparent color is never
        // applied and the shader alone decides the glyph colors.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.TRANSPARENT) {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setShader(shader);
            }
        };

        // The span covers the whole string, from 0 to its length.
        builder.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvUpgradeInfo.setText(builder);
    }

    /**
     * Wraps the caller's listener so the dialog still logs the click and closes afterwards. Until
     * this is called, the sync-off text has no click handler from this class. Returns this for
     * chaining.
     */
    public CloudOverflowDialog setSyncOffListener(View.OnClickListener listener) {
        mTvSyncOff.setOnClickListener(view -> onSyncOffClick(listener, view));
        return this;
    }

    /**
     * Runs the caller's action first, then logs, then cancels, so the caller sees the click while
     * the dialog is still showing.
     */
    private void onSyncOffClick(View.OnClickListener listener, View view) {
        listener.onClick(view);
        Analytics.trackEvent("scannerHD_psc_NewVIP_cloudsOverOffsync_click", null);
        cancel();
    }

    @Override
    public void show() {
        // The show event is logged after super.show(), once per call.
        super.show();
        Analytics.trackEvent("scannerHD_psc_NewVIP_cloudsOverquota_show", null);
    }

    public CloudOverflowDialog(Context context) {
        super(context);
        initViews();
    }

    public CloudOverflowDialog setDiskInfo(DiskInfo diskInfo) {
        // When any of the three views is missing from the layout, nothing is set and this is
        // returned unchanged.
        if (mCylinderView != null && mTvDiskUsed != null && mTvDiskTotal != null) {
            String used = SizeFormat.formatFileSize(diskInfo.getDisk_used());
            String total = SizeFormat.formatFileSize(diskInfo.getDisk_space());
            mTvDiskUsed.setText(used);
            // The total is prefixed with a slash so the two labels read as used/total.
            mTvDiskTotal.setText("/" + total);
            // The ring's progress is whatever SizeFormat.calcProgressValue returns for used and
            // total bytes with 10000 as its third argument.
            int progress = SizeFormat.calcProgressValue(diskInfo.getDisk_used(), diskInfo.getDisk_space(), 10000);
            mCylinderView.setProgress(progress);
            mCylinderView.setStatus(2);
        }
        return this;
    }
}
