/*
 * Span that reports its stored text to a listener when the spanned text is tapped, and draws it
 * with or without an underline as chosen at construction. Taps are dropped when there is no
 * listener or when ClickUtils.isViewFastClick reports a fast repeat.
 */
package com.ellevik.scannerhd.core.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.file.ClickUtils;

public class ClickableLinkSpan extends ClickableSpan {

    private OnLinkClickListener listener;
    private String text;
    private boolean underline;

    public ClickableLinkSpan(String text, boolean underline, OnLinkClickListener listener) {
        this.text = text;
        this.underline = underline;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null && !ClickUtils.isViewFastClick(widget)) {
            listener.onLinkClick(text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }

    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }
}
