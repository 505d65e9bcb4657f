/*
 * Shows a remote image full screen, with a close control. The image URL is loaded only when the
 * dialog is shown, so setImageUrl has to come before show. The two ways of closing behave
 * differently. The close view dismisses and then calls DismissListener. An image tap set up
 * through setImageClickListener calls its own listener and then dismisses, without calling
 * DismissListener.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ellevik.scannerhd.scanner.R;

import app.file.ImageLoader;

import logging.Logger;

public class PromoImageDialog extends Dialog {
    private static final String TAG = "n";

    private DismissListener listener;
    private String imageUrl;
    private ImageView imageView;
    private View closeView;

    public PromoImageDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        initView();
    }

    /**
     * The window is stretched to full width, with no decor padding and a transparent background,
     * so the layout alone defines the visible frame. Taps outside do not close it.
     */
    private void initView() {
        setContentView(R.layout.dialog_homepage_activity);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setFeatureInt(Window.FEATURE_NO_TITLE, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(p);
        window.getDecorView().setPadding(0, 0, 0, 0);
        imageView = findViewById(R.id.iv_img);
        closeView = findViewById(R.id.iv_close);
        // The image loads on every show, using whatever imageUrl holds at that moment.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (imageView != null) {
                    Logger.debug(TAG, " load image url: ");
                    ImageLoader.loadWithPlaceholder(imageUrl, -1, imageView, getContext());
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public PromoImageDialog setListener(DismissListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Null or empty URLs are ignored, so the previously set URL is kept.
     */
    public PromoImageDialog setImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return this;
        }
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Replaces any earlier image click handler, and a tap still dismisses when the listener is
     * null.
     */
    public PromoImageDialog setImageClickListener(View.OnClickListener listener) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    dismiss();
                }
            });
        }
        return this;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
