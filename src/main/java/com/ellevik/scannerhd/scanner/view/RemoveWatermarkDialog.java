/*
 * Shows a full-screen dialog dimmed at 0.8 that displays a numeric progress value formatted into
 * str_remove_watermark_ing. Taps outside do not close it.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

public class RemoveWatermarkDialog extends Dialog {
    private TextView progressView;

    public RemoveWatermarkDialog(Context context) {
        super(context, R.style.remove_watermark_dialog);
        initView();
    }

    private void initView(){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_remove_watermark_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        progressView = findViewById(R.id.tv_progress);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The int is converted to a string and passed as the format argument, so 45 becomes "45"
     * inside str_remove_watermark_ing. This must be called after construction, which sets
     * progressView.
     */
    public void setProgress(int progress){
        progressView.setText(getContext().getResources().getString(R.string.str_remove_watermark_ing,String.valueOf(progress)));
    }
}
