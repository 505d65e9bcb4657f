/*
 * Draws a rule-of-thirds grid over its whole area, two horizontal and two vertical lines in
 * translucent white, with a white hint label centred just above the upper horizontal line. One
 * Paint serves both lines and text, so onDraw switches its colour for the label and then back.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class CaptureGridView extends View {


    private Paint gridPaint;
    private String gridText = "";
    private int  gridTextSize = 12;
    private int  gridTextBottomOffset = 0;


    public CaptureGridView(Context context) {
        super(context);
        init();
    }

    private void init() {
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.white_40));
        gridPaint.setStrokeWidth(3);
        gridPaint.setStrokeWidth(1);

        this.gridText = getResources().getString(R.string.text_align_line);
        this.gridTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_31_dip);
        this.gridTextBottomOffset = getResources().getDimensionPixelSize(R.dimen.dimen_12_dip);
    }

    public CaptureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptureGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Integer division places the lines; for example, a height of 100 gives lines at 33 and
        // 66.
        canvas.drawLine(0, height / 3, width, height / 3, gridPaint);
        canvas.drawLine(0, height / 3 * 2, width, height / 3 * 2, gridPaint);

        canvas.drawLine(width / 3, 0, width / 3, height, gridPaint);
        canvas.drawLine(width / 3 * 2, 0, width / 3 * 2, height, gridPaint);

        int color = getResources().getColor(R.color.white);

        gridPaint.setTextSize(gridTextSize);
        gridPaint.setColor(color);
        float x = (width - gridPaint.measureText(gridText)) / 2;
        // The label's baseline sits gridTextBottomOffset above the first horizontal line.
        float y = height / 3f - gridTextBottomOffset;
        canvas.drawText(gridText, x, y, gridPaint);
        // Restores the line colour so the next frame draws translucent lines again.
        gridPaint.setColor(getResources().getColor(R.color.white_40));
    }
}
