package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn half-bold: the glyph outlines are stroked thinner than TextPaintUtil's fake bold.
 */
public class MidThicknessTextView extends AppCompatTextView {

    public MidThicknessTextView(Context context) {
        this(context, null);
    }

    public MidThicknessTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MidThicknessTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getPaint().setStrokeWidth(0.6f);
    }
}
