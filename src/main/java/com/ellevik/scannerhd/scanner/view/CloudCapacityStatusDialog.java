/*
 * Bottom sheet showing cloud storage use. The constructor inflates the layout, anchors the window
 * to the bottom at full width and binds the views. updateCapacity then fills in the sizes and
 * picks one of three looks from usage on a 0 to 10000 scale, switching title, icon, backgrounds
 * and the ring's status together. setSource belongs before show, which reports a show event
 * carrying that source. The upgrade row opens the purchase flow and closes the sheet.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.SizeFormat;

import analytics.storage.Analytics;

import java.util.HashMap;
import java.util.Map;

public class CloudCapacityStatusDialog extends Dialog {
    private Context context;
    private ImageView closeIcon;
    private ImageView fullIcon;
    private View contentRoot;
    private TextView titleText;
    private TextView vipOutOfDateText;
    private View upgradeVipView;
    private ImageView bgImage;
    private ImageView ringBg;
    private CloudCapacityRing ring;
    private TextView usedText;
    private TextView totalText;
    private TextView upgradeInfoText;
    /**
     * Sent with the show event; stays 0 unless setSource was called first.
     */
    private int source;

    public CloudCapacityStatusDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cloud_capacity_status_dialog, null, true);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.ActionSheetDialogAnimation);

        // Runs after setContentView because several lookups in bindViews use Dialog.findViewById,
        // which searches the content view just set.
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        upgradeInfoText = contentView.findViewById(R.id.tv_upgrade_info);
        contentRoot = findViewById(R.id.content_root);
        // Needs upgradeInfoText, so it follows that lookup; the tip text is filled once per
        // dialog.
        setUpgradeTipText();
        closeIcon = contentView.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudCapacityStatusDialog.this.cancel();
            }
        });

        fullIcon = findViewById(R.id.iv_cloud_full);
        titleText = findViewById(R.id.tv_title);
        vipOutOfDateText = findViewById(R.id.tv_vip_out_of_date_msg);
        upgradeVipView = findViewById(R.id.rl_upgrade_vip);
        bgImage = findViewById(R.id.iv_bg);
        ringBg = findViewById(R.id.ring_bg);
        totalText = findViewById(R.id.tv_total);
        usedText = findViewById(R.id.tv_used);
        ring = findViewById(R.id.cloud_ring);

        // Returns without acting when ClickUtils.isClickWithin(200) is true; otherwise starts the
        // purchase flow through VipManager and cancels the dialog.
        upgradeVipView.setOnClickListener(v -> {
            if (ClickUtils.isClickWithin(200)) {
                return;
            }
            VipManager.openBuyVelreRix(context, 24, "cloudUsageWindow", "cloud_space", true);
            cancel();
        });
    }

    /**
     * When out of date, both the upgrade row and the over-limit message are hidden; otherwise only
     * the row is shown, and updateCapacity sets the message right after.
     */
    private void setVipMsgVisible(boolean isOutOfDate) {
        if (upgradeVipView == null) {
            return;
        }
        if (isOutOfDate) {
            upgradeVipView.setVisibility(View.GONE);
            vipOutOfDateText.setVisibility(View.GONE);
        } else {
            upgradeVipView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpgradeTipText() {
        if (upgradeInfoText == null) {
            return;
        }
        String info = getContext().getResources().getString(R.string.str_cloud_update_tip_vip);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(info);
        final int[] colors = new int[]{
                Color.parseColor("#FFEEDD"),
                Color.parseColor("#FFD2A4"),
                Color.parseColor("#FFEEDE")
        };
        final float[] position = new float[]{0f, 0.5f, 1.0f};
        // The gradient runs from x 0 to the measured width of the whole string in the view's
        // paint, so the three stops spread across the text.
        final LinearGradient lg = new LinearGradient(
                0.0f, 0.0f, upgradeInfoText.getPaint().measureText(info), 0.0f,
                colors, position, Shader.TileMode.CLAMP);
        // The colour passed here is unused, because updateDrawState is overridden to set the
        // gradient shader on the text paint instead.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0) {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setShader(lg);
            }
        };
        spannableString.setSpan(colorSpan, 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        upgradeInfoText.setText(spannableString);
    }

    public void updateCapacity(String usedSize, String totalSize, boolean isOutOfDate) {
        // If any of these views is missing, the dialog is left unchanged.
        if (titleText == null || fullIcon == null || vipOutOfDateText == null || contentRoot == null
                || bgImage == null || ring == null || usedText == null || totalText == null) {
            return;
        }
        setVipMsgVisible(isOutOfDate);
        String used = SizeFormat.formatFileSize(usedSize);
        String total = SizeFormat.formatFileSize(totalSize);
        usedText.setText(used);
        totalText.setText("/" + total);
        // Same 0 to 10000 scale as CloudCapacityRing's default max, so the value goes straight to
        // ring.setProgress.
        int progress = SizeFormat.calcProgressValue(usedSize, totalSize, 10000);
        // The over-limit message shows only when used exceeds total and the membership is not out
        // of date.
        if (SizeFormat.parseLongOrZero(usedSize) > SizeFormat.parseLongOrZero(totalSize) && !isOutOfDate) {
            vipOutOfDateText.setVisibility(View.VISIBLE);
        } else {
            vipOutOfDateText.setVisibility(View.GONE);
        }
        // setProgress queues a redraw; setStatus below swaps the drawables within this same call,
        // before that draw runs.
        ring.setProgress(progress);
        // Under 7500 is enough, 7500 to 9999 insufficient, and 10000 or more full. For example,
        // 8000 picks the insufficient set with ring status 1; a negative value lands here.
        if (progress < 7500) { //充足
            titleText.setText(getContext().getResources().getString(R.string.str_cloud_popview_used));
            fullIcon.setVisibility(View.GONE);
            bgImage.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_dialog_bg_enough, null));
            ringBg.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_ring_bg_enough, null));
            contentRoot.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_capacity_dialog_enough, null));
            ring.setStatus(0);
        } else if (progress >= 7500) {
            if (progress < 10000) { //不足
                titleText.setText(getContext().getResources().getString(R.string.str_cloud_popview_used));
                fullIcon.setVisibility(View.GONE);
                bgImage.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_dialog_bg_insufficient, null));
                ringBg.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_ring_bg_insufficient, null));
                contentRoot.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_capacity_dialog_insufficient, null));
                ring.setStatus(1);
            } else { //已满
                titleText.setText(getContext().getResources().getString(R.string.str_cloud_popview_full));
                fullIcon.setVisibility(View.VISIBLE);
                bgImage.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_dialog_bg_full, null));
                ringBg.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_ring_bg_full, null));
                contentRoot.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cloud_capacity_dialog_full, null));
                ring.setStatus(2);
            }
        }
    }

    @Override
    public void show() {
        // The event is sent after the window is shown, with source under the key "source".
        super.show();
        Map<String, Object> cloudShowProp = new HashMap<>();
        cloudShowProp.put("source", source);
        Analytics.trackEvent("scannerHD_psc_cloud_cloudUsageWindow_show", cloudShowProp);
    }

    /**
     * Returns this so it can be chained before show().
     */
    public CloudCapacityStatusDialog setSource(int source) {
        this.source = source;
        return this;
    }
}
