package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The close button of an ad: a click closes the ad through its OnCloseListener.
 */
public class AdImageView extends AppCompatImageView {

    public interface OnCloseListener {
        void onClose();
    }

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(final OnCloseListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onClose());
    }
}
