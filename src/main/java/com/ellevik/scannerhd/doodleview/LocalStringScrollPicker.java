/*
 * Paints each picker item as centered text with one shared Paint, setting the size and color for
 * each item at draw time. The selected item gets the larger size and the selected color only while
 * centerHighlight is on. While touch is disallowed, disallowTouchColor replaces the color of every
 * item.
 */
package com.ellevik.scannerhd.doodleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/**
 * 文字滚动选择器: 选中项用选中色和较大字号, 其余用普通色; 禁止触摸时用禁止色。
 */
public class LocalStringScrollPicker extends LocalScrollPickerView<CharSequence> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private int disallowTouchColor = Color.LTGRAY;
    private boolean centerHighlight = true;
    private int minTextSize = 24;
    private int maxTextSize = 32;

    public LocalStringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Center alignment makes the x passed to drawItem the horizontal middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void setCenterHighlight(boolean centerHighlight) {
        this.centerHighlight = centerHighlight;
        invalidate();
    }

    public void setDisallowTouchColor(int disallowTouchColor) {
        this.disallowTouchColor = disallowTouchColor;
    }

    public void setTextSize(int minTextSize, int maxTextSize) {
        this.minTextSize = minTextSize;
        this.maxTextSize = maxTextSize;
        invalidate();
    }

    @Override
    protected void drawItem(Canvas canvas, List<CharSequence> data, int position, boolean selected, float x, float y) {
        boolean highlight = selected && centerHighlight;
        paint.setTextSize(highlight ? maxTextSize : minTextSize);
        paint.setColor(isDisallowTouch() ? disallowTouchColor : highlight ? selectedColor : normalColor);
        // Moves the baseline so the middle of the text lands on y: with ascent -30 and descent 8
        // the baseline is y + 11.
        canvas.drawText(data.get(position).toString(), x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
