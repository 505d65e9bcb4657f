/*
 * Shows a dimmed, full-width dialog about a writing limit, with a close button and a button that
 * opens the VIP purchase flow through VipManager.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;

public class WritingLimitDialog extends Dialog {

    private View closeButton;
    private View vipButton;
    private TextView contentView;
    public WritingLimitDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The number 2 is formatted as a string into str_writing_limit_content, and the window
     * background is made transparent so the layout defines the visible frame.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_advance_filter_over_free_count);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeButton = findViewById(R.id.iv_close);
        vipButton = findViewById(R.id.tv_vip);
        closeButton.setOnClickListener(this::onCloseClick);
        vipButton.setOnClickListener(view -> onVipClick(context, view));
        contentView = findViewById(R.id.tv_content);
        contentView.setText(getContext().getString(R.string.str_writing_limit_content,String.valueOf(2)));
    }

    /**
     * Both click handlers ignore a tap when ClickUtils.isClickWithin(200) returns true, which
     * filters out rapid repeats.
     */
    private void onCloseClick(View view){
        if (ClickUtils.isClickWithin(200)){
            return;
        }
        dismiss();
    }

    /**
     * This handler is static, so it uses only the context passed in, and it does not dismiss the
     * dialog.
     */
    private static void onVipClick(Context context, View view){
        if (ClickUtils.isClickWithin(200)){
            return;
        }
        VipManager.openBuyVelreRix(context, 3, "writing", "WipeWriting", true);
    }
}
