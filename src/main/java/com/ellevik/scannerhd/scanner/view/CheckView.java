/*
 * Draws a circular swatch centred in the view. In white mode it is only an outline in the black
 * colour resource; otherwise it is a circle filled with innerColor, plus a thicker ring of the
 * same colour when selected. Each constructor builds the paints once in initPaints from the
 * current innerColor and strokeWidth. The size is cached from post() and onSizeChanged, and onDraw
 * derives both radii from the dimension resource and the selection state. setInnerColor and
 * setIsSelect repaint; setWhite only takes effect on the next draw.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class CheckView extends View {
    private int index;

    private boolean isSelect;

    private int radius = 0;

    Paint strokePaint;
    Paint fillPaint;
    Paint selectedPaint;

    int strokeWidth = 4;

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Must already hold the wanted colour when initPaints runs, because fillPaint and
     * selectedPaint copy it there; the colour constructor assigns it before that call.
     */
    int innerColor = 0xff000000;


    private boolean white = false;

    public void setWhite(boolean white) {
        this.white = white;
    }

    public CheckView(Context context) {
        super(context);
        initPaints();
    }

    public CheckView(Context context, int fillColor) {
        super(context);
        innerColor = fillColor;
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getContext().getResources().getColor(R.color.black));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(innerColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(innerColor);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(strokeWidth * 2);
        selectedPaint.setAntiAlias(true);


        radius = (int) getResources().getDimension(R.dimen.dimen_27_dip);

        // Reads the size on a later pass of the message loop; together with onSizeChanged it keeps
        // viewWidth and viewHeight in step with the laid-out size.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
            }
        });
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public int getIndex() {
        return index;
    }

    public int getInnerColor() {
        return innerColor;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(viewWidth <= 0) {
            return;
        }
        float strokeRadius = radius;
        if(isSelect) {
            strokeRadius -= 5;
        }

        // With base radius R, white mode draws the outline at R with width 4 when unselected, and
        // at R - 5 + 4 + 5 = R + 4 with width 8 when selected.
        if(white) {
            if(isSelect) {
                strokeRadius += strokeWidth + 5;
                strokePaint.setStrokeWidth(8);
            } else {
                strokePaint.setStrokeWidth(4);
            }
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, strokeRadius, strokePaint);
        } else {
            // The ring sits strokeWidth + 5 outside the fill. Unselected, the fill is R and the
            // undrawn ring R + 9; selected, the fill is R - 5 and the ring R + 4.
            float selectedRadius = strokeRadius + strokeWidth + 5;
            // keep the selection ring inside the view
            if (selectedRadius > viewHeight / 2) {
                // strokeWidth / 2 is the integer 2. With viewHeight 60 and R 40, selected: the
                // ring radius 44 exceeds 30, so it becomes 27 and the fill 24. The clamp also
                // shrinks an unselected fill.
                selectedRadius = viewHeight / 2 - strokeWidth / 2 - 1;
                strokeRadius = selectedRadius - strokeWidth / 2 - 1;
            }

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, strokeRadius, fillPaint);
            if(isSelect) {
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, selectedRadius, selectedPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInnerColor(int innerColor) {
        // Updates fillPaint and selectedPaint, then requests a redraw.
        this.innerColor = innerColor;
        if(fillPaint != null) {
            fillPaint.setColor(innerColor);
            selectedPaint.setColor(innerColor);
        }
        invalidate();
    }

    public void setIsSelect(boolean select) {
        // An unchanged state returns before invalidate, so repeated calls cause no redraw.
        if(isSelect == select) {
            return;
        }
        isSelect = select;
        invalidate();
    }
}
