/*
 * Draws a round color swatch that toggles a centered check mark on each click. The color comes
 * from the color attribute or from setColor. A white swatch gets a faint gray outline and the dark
 * check icon, and every other color gets the light one.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

public class ColorItemView extends View {
    private int color = Color.BLACK;
    private Paint fillPaint, strokePaint;
    private boolean checked = false;
    private Drawable checkDrawable;

    private void init(Context context, AttributeSet attrs) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorItemView);
            color = array.getColor(R.styleable.ColorItemView_color, Color.BLACK);
            array.recycle();
        }
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        // Alpha 38 of 255 gives a faint black outline, which onDraw uses only around white
        // swatches.
        strokePaint.setColor(Color.argb(38, 0, 0, 0));

        // The icon is chosen from the color known at this point, which is the attribute value or
        // the black default.
        checkDrawable = color == Color.WHITE
                ? ResourcesCompat.getDrawable(getResources(), R.drawable.ic_color_check_dark, null)
                : ResourcesCompat.getDrawable(getResources(), R.drawable.ic_color_check_light, null);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked();
            }
        });
    }

    private void toggleChecked() {
        checked = !checked;
        invalidate();
    }

    public ColorItemView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        // Half the width serves as the radius and as both center coordinates, so the width alone
        // sizes the circle. A 48 px wide view draws a circle centered at (24, 24) with radius 24.
        float radius = getWidth() / 2f;
        canvas.drawCircle(radius, radius, radius, fillPaint);
        if (color == Color.WHITE) {
            // The 4 px stroke is centered on radius - 2, so its outer edge lands exactly on the
            // fill's edge. For radius 24 it spans 20 to 24.
            canvas.drawCircle(radius, radius, radius - 2, strokePaint);
        }
        canvas.save();
        if (checked) {
            // The bounds center the icon's intrinsic size on the circle center. With radius 24 and
            // a 16 px icon, they run from 16 to 32 on each axis.
            checkDrawable.setBounds(
                    (int) (radius - checkDrawable.getIntrinsicWidth() / 2),
                    (int) (radius - checkDrawable.getIntrinsicHeight() / 2),
                    (int) (radius + checkDrawable.getIntrinsicWidth() / 2),
                    (int) (radius + checkDrawable.getIntrinsicHeight() / 2)
            );
            checkDrawable.draw(canvas);
        }
    }

    /**
     * Sets the state directly instead of toggling it. Both paths redraw through invalidate().
     */
    public void setChecked(boolean check) {
        checked = check;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
