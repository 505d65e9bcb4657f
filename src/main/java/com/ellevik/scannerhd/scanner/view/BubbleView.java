/*
 * Draws a rounded help bubble with wrapped text, a small arrow pointing at a target view, and a
 * close icon with a label, and hides itself when the close area is tapped. setHelpText wraps the
 * message and counts its lines. setTargetView then posts a task that reads the screen positions of
 * the target and the parent and sizes the bubble from the text. That task places the bubble below
 * a target in the upper screen half or above one in the lower half, clamps it, and adds it to the
 * parent. onDraw and onTouchEvent both work from the rectangle that task stores, so text must be
 * set before the task runs.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.ellevik.scannerhd.scanner.R;

import app.file.LocaleInfo;

import logging.Logger;

public class BubbleView extends View {

    private static final String TAG = BubbleView.class.getName();


    private String text; // text in bubble
    /**
     * Replaced in initValues by a dimension resource, and setTextSize can replace it again; it is
     * applied to the paint each time text is measured or drawn.
     */
    private int textSize = 40;
    /**
     * Per instance, so a value computed by setHelpText applies only to this bubble.
     */
    private int maxCharsPerLine = 20;
    /**
     * Number of lines produced by the last setHelpText call; the posted layout task multiplies it
     * by the measured line height to get the bubble height.
     */
    private int lineCount = 1;



    private int bubbleColor;
    private int textColorRes;
    private int borderRadius;
    private int bubbleWidth;
    private int bubbleHeight;
    private int bubbleMargin;
    private int arrowHeight;
    private int arrowWidth;
    private int verticalPadding;
    private int horizontalPadding;
    private int deleteIconSize;
    private Paint paint;
    private RectF bubbleRect;
    private Path arrowPath;
    private Rect textBounds;
    /**
     * Target position in screen coordinates; targetY also decides whether the bubble goes above or
     * below the target.
     */
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;
    /**
     * Bubble origin in the parent's coordinates, computed in setTargetView; onDraw and
     * onTouchEvent both derive the bubble rectangle from it.
     */
    private int bubbleLeft;
    private int bubbleTop;
    private View targetView;
    private Bitmap deleteBitmap;
    /**
     * The parent's on-screen position, subtracted to turn screen coordinates into the parent's
     * coordinates.
     */
    private int parentX;
    private int parentY;
    private int screenWidth;
    private int screenHeight;
    private int screenMargin;

    public BubbleView(Context context) {
        super(context);
        initValues();
    }
    /**
     * Resolves every size and colour from resources in pixels and scales the close bitmap once to
     * a deleteIconSize square, so drawing only stretches it into the close rectangle.
     */
    private void initValues() {
        deleteIconSize = getResources().getDimensionPixelSize(R.dimen.dimen_19_dip);
        textColorRes = R.color.white;
        textSize = getResources().getDimensionPixelSize(R.dimen.dimen_30_dip);
        borderRadius = getResources().getDimensionPixelSize(R.dimen.dimen_15_dip);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleRect = new RectF();
        arrowPath = new Path();
        textBounds = new Rect();
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_delete);
        deleteBitmap = Bitmap.createScaledBitmap(deleteBitmap, deleteIconSize, deleteIconSize, true);
        bubbleMargin = getContext().getResources().getDimensionPixelSize(R.dimen.scanner_bubble_margin);
        bubbleColor = getResources().getColor(R.color.bubble_color);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.dimen_23_dip);
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.dimen_27_dip);
        arrowHeight = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
        arrowWidth = getResources().getDimensionPixelSize(R.dimen.dimen_19_dip);
        screenMargin = getResources().getDimensionPixelSize(R.dimen.dimen_35_dip);
    }

    /**
     * Compares the target's top in screen coordinates with half the screen height; for example,
     * targetY 700 on a 1600 px screen counts as upper half. The result is only meaningful after
     * setTargetView's task has filled both values.
     */
    private boolean isTargetInUpperHalf() {
        return targetY < screenHeight / 2;
    }

    /**
     * Returns this so calls can be chained; only setTargetView's task reads the value, so it must
     * be set before that task runs.
     */
    public BubbleView setScreenMargin(int screenMargin) {
        this.screenMargin = screenMargin;
        return this;
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues();
    }



    /**
     * Measures only the first maxCharsPerLine characters as an estimate of the first line, and
     * that glyph-bounds height serves as the line height in both layout and drawing; text must not
     * be null here.
     */
    private int  getTextHeight() {
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, Math.min(text.length(), maxCharsPerLine), textBounds);
        return textBounds.height();
    }

    /**
     * Width of the same leading slice, used as the bubble's text width, so every line is taken to
     * be no wider than the first.
     */
    private int getTextWidth() {
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, Math.min(text.length(), maxCharsPerLine), textBounds);
        return textBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(bubbleColor);
        // Builds the body from the stored origin and size; all of these stay zero until
        // setTargetView's task has run.
        bubbleRect.set(bubbleLeft, bubbleTop, bubbleLeft + bubbleWidth, bubbleTop + bubbleHeight);
        canvas.drawRoundRect(bubbleRect, borderRadius, borderRadius, paint);

        paint.setColor(getResources().getColor(textColorRes));
        paint.setTextSize(textSize);
        String [] lines = text.split("\n");
        int textHeight = getTextHeight();
        // Baseline of the first line is the top padding, less 4 px, plus one line height; each
        // later line moves down by that same height, so lines get no extra spacing.
        int y = bubbleTop + verticalPadding - 4 + getTextHeight();
        int x = bubbleLeft + horizontalPadding;

        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += textHeight;
        }

        paint.setColor(bubbleColor);
        paint.setStrokeWidth(5);



        arrowPath.reset();

        // Horizontal centre of the target in parent coordinates, clamped on the right only so the
        // arrow stays clear of the rounded corner. For example, bubbleLeft 100, width 400, radius
        // 15 and arrowWidth 19 give a limit of 447.
        float arrowX = targetX - parentX + targetWidth / 2f;
        if (arrowX > bubbleLeft + bubbleWidth - borderRadius - arrowWidth * 2){
            arrowX = bubbleLeft + bubbleWidth - borderRadius - arrowWidth * 2;
        }

        // A target in the upper half has the bubble below it, so the arrow rises from the top
        // edge; otherwise it hangs from the bottom edge. The base lies arrowWidth wide on the
        // edge, and the tip is rounded by a quadratic curve between points 5 px from it.
        if (isTargetInUpperHalf()) {
            arrowPath.moveTo(arrowX - arrowWidth / 2f, bubbleTop);
            arrowPath.lineTo(arrowX + arrowWidth / 2f, bubbleTop);
            arrowPath.lineTo(arrowX + 5, bubbleTop - arrowHeight + 5);
            arrowPath.quadTo(arrowX, bubbleTop - arrowHeight, arrowX - 5, bubbleTop - arrowHeight + 5);
        } else {
            arrowPath.moveTo(arrowX - arrowWidth / 2f, bubbleTop + bubbleHeight);
            arrowPath.lineTo(arrowX + arrowWidth / 2f, bubbleTop + bubbleHeight);
            arrowPath.lineTo(arrowX + 5, bubbleTop + bubbleHeight + arrowHeight - 5);
            arrowPath.quadTo(arrowX, bubbleTop + bubbleHeight + arrowHeight, arrowX - 5, bubbleTop + bubbleHeight + arrowHeight - 5);
        }
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);

        // One padding wider than the icon, inside the touch area, so the close's word reads over it.
        RectF closeRect = new RectF(bubbleLeft + bubbleWidth - deleteIconSize - horizontalPadding * 1.5f, bubbleTop + bubbleHeight/2f - deleteIconSize/2f,
                bubbleLeft + bubbleWidth - horizontalPadding / 2f, bubbleTop + bubbleHeight/2f + deleteIconSize/2f);
        canvas.drawBitmap(deleteBitmap, null, closeRect, paint);
        // The label uses the text colour and the current text size, centred horizontally by its
        // measured width and vertically by the mean of ascent and descent.
        String close = getResources().getString(R.string.close);
        paint.setColor(getResources().getColor(textColorRes));
        canvas.drawText(close, closeRect.centerX() - paint.measureText(close) / 2, closeRect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();

            // The hit area is wider than the drawn icon: it runs from two horizontal paddings left
            // of the icon to the bubble's right edge, over the full bubble height. Only
            // ACTION_DOWN inside it hides the view and consumes the event; every other event goes
            // to View's default handling.
            float deleteIconStart = bubbleLeft + bubbleWidth - deleteIconSize - horizontalPadding*2;
            float deleteIconEnd = bubbleLeft + bubbleWidth;
            float deleteIconTop = bubbleTop;
            float deleteIconBottom = bubbleTop + bubbleHeight;

            if (touchX >= deleteIconStart && touchX <= deleteIconEnd &&
                    touchY >= deleteIconTop && touchY <= deleteIconBottom) {
                setVisibility(GONE);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    /**
     * Takes effect at the next redraw, because this setter does not invalidate.
     */
    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    /**
     * Wraps msg by inserting a newline after the last space at or before each maxCharsPerLine
     * boundary, or at the boundary when the line has no space. msg must not be null, because the
     * StringBuilder constructor throws on null. The
     * line length comes from the width of the first character only. For example, a 400 px text
     * area and a 20 px character give 20 characters per line. An empty msg skips measuring and
     * inserts no breaks.
     */
    public void setHelpText(String msg) {
        StringBuilder stringBuilder = new StringBuilder(msg);
        lineCount = 1;
        // Chinese keeps 20 characters per line and other languages start at 40, but that default
        // survives only for an empty msg, since any measured character width replaces it below.
        if (!LocaleInfo.isChineseLanguage(getContext())) {
            maxCharsPerLine = 40;
        }
        float charWidth = 0;
        if (!TextUtils.isEmpty(msg)) {
            paint.setTextSize(textSize);
            charWidth = paint.measureText(String.valueOf(msg.charAt(0)));
        }

        // Usable width is a fixed dimension less four horizontal paddings and the close icon.
        int textAreaWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_599_dip) - horizontalPadding * 4 - deleteIconSize;
        if (charWidth != 0) {
            maxCharsPerLine = (int) (textAreaWidth / charWidth);
        }
        int lineStart = 0;
        int startIndex = maxCharsPerLine - 1;
        int length = stringBuilder.length();
        // Breaks only while the target index lies before the last character, so a remainder that
        // fits is left whole. With maxCharsPerLine 5 and "ab cd efg", index 4 scans back to the
        // space at 2, giving "ab \ncd efg". The next target, 8, scans back to the space at 6,
        // giving "ab \ncd \nefg" and lineCount 3.
        while (startIndex < length - 1) {
            int breakIndex = startIndex;
            // Scans left for a space without passing the start of the current line; if it finds
            // none, the break falls at the target index and splits the word.
            while (' ' != stringBuilder.charAt(breakIndex) && breakIndex > lineStart) {
                breakIndex--;
            }
            if (' ' != stringBuilder.charAt(breakIndex)) {
                breakIndex = startIndex;
            }
            stringBuilder.insert(breakIndex + 1, "\n");  // 在空格后插入换行符
            // The next line starts after the inserted newline, and the next target is one full
            // line further on; length is read again because the insert grew the builder.
            lineStart = breakIndex + 2;
            startIndex = breakIndex + 1 + maxCharsPerLine;
            length = stringBuilder.length();
            lineCount++;
        }
        text = stringBuilder.toString();
        invalidate();
    }

    /**
     * Logs and ignores a null target or parent. The measuring runs in a task posted to the target,
     * so the target's size and on-screen location are read after layout.
     */
    public void setTargetView(View targetView, ViewGroup parentView) {
        if (targetView == null) {
            Logger.error(TAG, "setTargetView: targetView == null");
            return;
        }
        if (parentView == null) {
            Logger.error(TAG, "setTargetView: parentView == null");
            return;
        }

        this.targetView = targetView;
        targetView.post(new Runnable() {
            @Override
            public void run() {
                int[] position = new int[2];

                screenWidth = ScreenUtils.getScreenWidth();
                screenHeight = ScreenUtils.getScreenHeight();

                BubbleView.this.targetView.getLocationOnScreen(position);
                targetX = position[0];
                targetY = position[1];

                int[] parentPosition = new int[2];
                parentView.getLocationOnScreen(parentPosition);
                parentX = parentPosition[0];
                parentY = parentPosition[1];

                targetWidth = BubbleView.this.targetView.getWidth();
                targetHeight = BubbleView.this.targetView.getHeight();

                // Width is the text width plus three horizontal paddings and the icon; height is
                // the line height times lineCount plus vertical padding on both sides.
                bubbleWidth = getTextWidth() + horizontalPadding * 3 + deleteIconSize ;  // bubble width
                bubbleHeight = getTextHeight() * lineCount + verticalPadding * 2;
                // Centres the bubble on the target; for example, a target at x 500 with width 100
                // and a 300 px bubble gives 400 before conversion to parent coordinates.
                bubbleLeft = targetX + targetWidth / 2 - bubbleWidth / 2;

                final int margin = bubbleMargin;
                if (isTargetInUpperHalf()) {  // target in upper half
                    bubbleTop = targetY + targetHeight + arrowHeight + margin;
                } else {
                    bubbleTop = targetY - bubbleHeight - arrowHeight - margin;
                }

                bubbleLeft -= parentX;
                bubbleTop  -= parentY;

                // The clamps compare parent-relative values with the screen size. Left is kept at
                // least screenMargin and the right edge screenMargin inside the screen width. Top
                // is kept at least 0 and the bottom screenMargin above the screen height.
                if (bubbleLeft < screenMargin) {
                    bubbleLeft = screenMargin;
                } else if (bubbleLeft + bubbleWidth > screenWidth - screenMargin) {
                    bubbleLeft  = screenWidth - bubbleWidth - screenMargin;
                }

                if (bubbleTop < 0) {
                    bubbleTop = 0;
                } else if (bubbleTop + bubbleHeight > screenHeight - screenMargin) {
                    bubbleTop = screenHeight - bubbleHeight - screenMargin;
                }

                // Adds itself only when not yet attached, so a second setTargetView call
                // repositions the same bubble instead of adding it twice.
                if (getParent() == null) {
                    parentView.addView(BubbleView.this);
                }
            }
        });
    }

    public void setTextColorResource(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
