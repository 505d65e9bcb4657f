/*
 * Draws an image view clipped to a rounded rectangle whose four corner radii come from layout
 * attributes or setters, and can stroke a border along the same outline. Every constructor calls
 * initFromAttributes, which reads the attributes once, resolves the per-corner radii, and builds
 * the paint, the clip path and the radii array. onDraw rebuilds the outline from the current view
 * size on each pass. The setters therefore only update fields and the radii array, then call
 * invalidate.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundCornerImageView extends AppCompatImageView {

    /**
     * Reused on every draw for the border outline. It is kept separate from clipPath, which is
     * still the active clip when the border is drawn.
     */
    Path borderPath = new Path();

    public RoundCornerImageView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    /**
     * Uniform radius. It is copied into the four corners only when none of the corners was set.
     */
    private float cornerRadius;
    private float cornerRadiusTopLeft;
    private float cornerRadiusTopRight;
    private float cornerRadiusBottomLeft;
    private float cornerRadiusBottomRight;
    private int borderColor;
    private float borderWidth;

    private Path clipPath;
    private RectF cornerBounds;
    /**
     * Eight values, one x/y pair per corner, in the order addRoundRect expects: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii;
    private Paint borderPaint;


    /**
     * With null attrs, as in the code-only constructor, all radii, the color and the width keep
     * their zero defaults. No rounding and no border appear until a setter runs.
     */
    private void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
            cornerRadius = ta.getDimension(R.styleable.RoundCornerImageView_cornerRadius, 0);
            cornerRadiusTopLeft = ta.getDimension(R.styleable.RoundCornerImageView_cornerRadiusTopLeft, 0);
            cornerRadiusTopRight = ta.getDimension(R.styleable.RoundCornerImageView_cornerRadiusTopRight, 0);
            cornerRadiusBottomLeft = ta.getDimension(R.styleable.RoundCornerImageView_cornerRadiusBottomLeft, 0);
            cornerRadiusBottomRight = ta.getDimension(R.styleable.RoundCornerImageView_cornerRadiusBottomRight, 0);
            borderColor = ta.getColor(R.styleable.RoundCornerImageView_borderColor, 0);
            borderWidth = ta.getDimension(R.styleable.RoundCornerImageView_borderWidth, 0);
            ta.recycle();
        }

        // 如果分别设置了四个角的圆角半径，则使用单独设置的半径；否则使用统一设置的半径
        if (cornerRadiusTopLeft != 0 || cornerRadiusTopRight != 0 ||
                cornerRadiusBottomLeft != 0 || cornerRadiusBottomRight != 0) {
            // 使用单独设置的半径
        } else if (cornerRadius != 0) {
            // Any non-zero corner disables this fallback. For example, cornerRadius 8 with
            // cornerRadiusTopLeft 4 gives corners 4, 0, 0, 0. Only when all four corners are zero
            // do they all become 8.
            cornerRadiusTopLeft = cornerRadius;
            cornerRadiusTopRight = cornerRadius;
            cornerRadiusBottomLeft = cornerRadius;
            cornerRadiusBottomRight = cornerRadius;
        }

        // Created here so the setters can use borderPaint before the first draw.
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        clipPath = new Path();
        // Left and top stay 0; onDraw sets right and bottom to the view size before each use.
        cornerBounds = new RectF(0, 0, 0, 0);
        cornerRadii = new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The reset is needed because addRoundRect appends, so without it each draw would add
        // another rounded rectangle to the path.
        clipPath.reset();
        cornerBounds.right = getWidth();
        cornerBounds.bottom = getHeight();
        clipPath.addRoundRect(cornerBounds, cornerRadii, Path.Direction.CW);
        // The clip is never restored, so both the image drawn by super and the border below stay
        // inside the rounded outline. A stroke is centered on its path, so only the inner half of
        // the border shows.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);

        // A width of zero, the default when the attribute is absent, skips the border entirely.
        if (borderWidth > 0) {
            borderPath.reset();
            borderPath.addRoundRect(cornerBounds, cornerRadii, Path.Direction.CW);
            canvas.drawPath(borderPath, borderPaint);
        }

    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * Overwrites any per-corner radii with the single value.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.cornerRadiusTopLeft = cornerRadius;
        this.cornerRadiusTopRight = cornerRadius;
        this.cornerRadiusBottomLeft = cornerRadius;
        this.cornerRadiusBottomRight = cornerRadius;
        this.cornerRadii = new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        };
        invalidate();
    }

    /**
     * Rebuilds the whole array from all four fields so the other corners keep their current
     * values; the three setters below work the same way.
     */
    public void setCornerRadiusTopLeft(float cornerRadiusTopLeft) {
        this.cornerRadiusTopLeft = cornerRadiusTopLeft;
        this.cornerRadii = new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        };
        invalidate();
    }

    public void setCornerRadiusTopRight(float cornerRadiusTopRight) {
        this.cornerRadiusTopRight = cornerRadiusTopRight;
        this.cornerRadii = new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        };
        invalidate();
    }

    public void setCornerRadiusBottomLeft(float cornerRadiusBottomLeft) {
        this.cornerRadiusBottomLeft = cornerRadiusBottomLeft;
        this.cornerRadii = new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        };
        invalidate();
    }

    public void setCornerRadiusBottomRight(float cornerRadiusBottomRight) {
        this.cornerRadiusBottomRight = cornerRadiusBottomRight;
        this.cornerRadii = new float[]{
                cornerRadiusTopLeft, cornerRadiusTopLeft,
                cornerRadiusTopRight, cornerRadiusTopRight,
                cornerRadiusBottomRight, cornerRadiusBottomRight,
                cornerRadiusBottomLeft, cornerRadiusBottomLeft
        };
        invalidate();
    }

}
