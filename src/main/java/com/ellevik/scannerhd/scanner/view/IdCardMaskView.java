/*
 * Darkens the whole view with a mask color and cuts a clear rounded window for an ID card, with an
 * optional hint text below it and an optional image inside it. initAttributes reads colors, sizes,
 * text and drawable once, with pixel defaults; onDraw recomputes the window from the current view
 * size on every pass and stores it in idCardRect for getIdCardRect. The two setters swap the text
 * or the drawable and request a redraw.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class IdCardMaskView extends View {

    private Paint maskPaint;
    private Paint clearPaint;
    private Paint textPaint;
    /**
     * Rewritten on every onDraw, so it is all zeros until the first draw; getIdCardRect returns
     * this same object, not a copy.
     */
    private Rect idCardRect = new Rect();

    private Drawable maskDrawable;
    /**
     * rectWidth and rectHeight size the window only while padding is 0; any other padding switches
     * to a window sized from the view width.
     */
    private int rectWidth, rectHeight, padding;
    private int textSize;
    private int textColor;
    private String maskText;
    private int textMargin;
    private int rectRadius;

    public IdCardMaskView(Context context) {
        super(context);
        initAttributes(null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IdCardMaskView);
        int maskColor = typedArray.getColor(R.styleable.IdCardMaskView_maskColor,
                Color.parseColor("#80000000")); // default semi-transparent black
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);
        maskDrawable = typedArray.getDrawable(R.styleable.IdCardMaskView_maskDrawable);

        // These defaults are raw pixels, not dp, since getDimensionPixelSize returns its default
        // value unchanged.
        rectWidth = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskRectWidth, 600);
        rectHeight = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskRectHeight, 300);
        padding = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskPadding, 0);

        // Initialize text and text paint
        maskText = typedArray.getString(R.styleable.IdCardMaskView_maskText);
        textSize = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskTextSize, 30);
        textColor = typedArray.getColor(R.styleable.IdCardMaskView_maskTextColor, Color.WHITE);
        textMargin = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskTextMargin, 50);
        rectRadius = typedArray.getDimensionPixelSize(R.styleable.IdCardMaskView_maskRectRadius, 38);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        typedArray.recycle();
    }
    public IdCardMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public IdCardMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    public Rect getIdCardRect() {
        return idCardRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centered window: a 1080x1920 view with the 600x300 defaults gives left 240, top 810,
        // right 840, bottom 1110.
        int left = (getWidth() - rectWidth) / 2;
        int top = (getHeight() - rectHeight) / 2;
        int right = rectWidth + left;
        int bottom = rectHeight + top;

        float height = 0;
        if (padding != 0) {
            // golden-ratio card height, shifted 100px above the vertical center
            height = (getWidth() - padding * 2) * 0.618f;
            // With a 1080x1920 view and padding 60: width 960, height 593.28, top 663 - 100 = 563,
            // bottom 1156.
            top = (int) ((getHeight() - height) / 2) - 100;
            bottom = (int)(top + height);
            left = padding;
            right = getWidth() - padding;

        }
        idCardRect.left = left;
        idCardRect.right = right;
        idCardRect.top = top;
        idCardRect.bottom = bottom;

        // Drawing the mask and the cutout into an offscreen layer makes the CLEAR paint erase only
        // the mask there; drawn straight onto the canvas it would also erase what the canvas
        // already held.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.drawRoundRect(left, top, right, bottom, rectRadius, rectRadius, clearPaint);
        canvas.restore();

        if (maskText != null) {
            // One line height, from ascent to descent; adding it with textMargin puts the baseline
            // so that the tops of the glyphs sit textMargin plus the descent below the window.
            float textContentHeight = (textPaint.descent() - textPaint.ascent());
            // Calculate text drawing position
            float textX = (left + right) / 2f; // anchor is text center
            float textY = bottom + textMargin + textContentHeight; // below the mask rectangle by textMargin plus one line
            canvas.drawText(maskText, textX, textY, textPaint);
        }

        // Draw the mask drawable inside the mask rectangle
        canvas.clipRect(left, top, right, bottom);
        if (maskDrawable != null) {
            // Stretched to the window bounds, whatever the drawable's own size.
            maskDrawable.setBounds(left, top, right, bottom);
            maskDrawable.draw(canvas);
        }
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        this.maskDrawable = maskDrawable;
        invalidate();
    }

    public void setMaskText(String maskText) {
        this.maskText = maskText;
        invalidate();
    }
}
