/*
 * Stand-in for rclayout's RCRelativeLayout (com.gcssloop.widget), which the registry does not serve: a
 * RelativeLayout whose content is clipped to rounded corners.
 */
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RCRelativeLayout extends RelativeLayout {

    private final Path clip = new Path();
    private final float radius;

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is fixed at 8dp and attrs are ignored, unlike rclayout, which reads
        // round_corner.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
