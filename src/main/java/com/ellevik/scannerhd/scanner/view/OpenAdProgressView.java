/*
 * Draws a round progress indicator: a filled disc, a thin ring, a centred label and a thick arc.
 * The arc's sweep is progress / maxProgress of a full turn, starting at twelve o'clock. Colours,
 * text size and label are read once from XML attributes in the constructor, which then builds the
 * four Paint objects from the resolved values. Afterwards only setCurrentProgress changes state:
 * it stores the number and requests a redraw. onMeasure reports 100 px for any wrap-content
 * (AT_MOST) dimension.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

public class OpenAdProgressView extends View {
    /**
     * Static, so every instance shares this divisor; progress 50 against 100 sweeps 180 degrees.
     */
    private static int maxProgress = 100;
    /**
     * These fallbacks are used when an attribute is absent from the layout; as ARGB ints they have
     * a zero alpha byte.
     */
    private int backgroundColor = 0xFFFFFF;
    private int fullProgressColor = 0xFFFFFF;
    private int leftProgressColor = 0xFFFFFF;
    private int centerTextColor = 0xFFFFFF;
    /**
     * Pixels, not sp: getDimensionPixelSize returns pixels, and Paint.setTextSize takes pixels.
     */
    private int centerTextSize = 16;
    private String centerText = "";
    private Paint backgroundPaint;
    private Paint fullProgressPaint;
    private Paint leftProgressPaint;
    private Paint textPaint;
    /**
     * Both are raw pixels; together they inset the thin ring and the arc from the view edge.
     */
    private int strokeWidth = 4;
    private int ringMargin = 6;
    private Rect textBounds = new Rect();
    /**
     * Built on the first draw and then reused, so it keeps the size the view had at that moment.
     */
    RectF arcBounds;
    /**
     * Starts at 100, so a full ring is shown until setCurrentProgress is called.
     */
    private int progress = 100;

    public OpenAdProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public OpenAdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public OpenAdProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The current field values act as defaults, which works because field initialisers run
        // before this constructor body.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OpenAdProgressView);
        backgroundColor = a.getColor(R.styleable.OpenAdProgressView_background_color, backgroundColor);
        fullProgressColor = a.getColor(R.styleable.OpenAdProgressView_full_progress_color, fullProgressColor);
        leftProgressColor = a.getColor(R.styleable.OpenAdProgressView_left_progress_color, leftProgressColor);
        centerTextColor = a.getColor(R.styleable.OpenAdProgressView_center_text_color, centerTextColor);
        centerTextSize = a.getDimensionPixelSize(R.styleable.OpenAdProgressView_center_text_size, centerTextSize);
        // getString has no default and returns null when the attribute is missing; onDraw calls
        // length() on it, so it must be non-null.
        centerText = a.getString(R.styleable.OpenAdProgressView_center_text_str);
        if (centerText == null) {
            centerText = "";
        }
        a.recycle();

        // Must follow the attribute reads, because each Paint copies the colour or size at
        // creation time.
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        fullProgressPaint = new Paint();
        fullProgressPaint.setAntiAlias(true);
        fullProgressPaint.setColor(fullProgressColor);
        fullProgressPaint.setStyle(Paint.Style.STROKE);
        fullProgressPaint.setStrokeWidth(1);

        leftProgressPaint = new Paint();
        leftProgressPaint.setAntiAlias(true);
        leftProgressPaint.setColor(leftProgressColor);
        leftProgressPaint.setStyle(Paint.Style.STROKE);
        leftProgressPaint.setStrokeWidth(strokeWidth);
        // The round cap extends each end of the arc by half the stroke width.
        leftProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(centerTextColor);
        textPaint.setTextSize(centerTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The radius uses only the width; width 100 gives a disc of radius 50 touching the left
        // and right edges.
        canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);
        // Radius 100/2 - 6 - 4/2 = 42 for a 100 px view, which is the same centreline as arcBounds
        // (8 to 92), so the thick arc covers this ring.
        canvas.drawCircle(width / 2, height / 2, width / 2 - ringMargin - strokeWidth / 2, fullProgressPaint);
        textPaint.getTextBounds(centerText, 0, centerText.length(), textBounds);
        // Integer halves: a 37 px wide label in a 100 px view starts at x = 50 - 18 = 32.
        float textX = getWidth() / 2 - textBounds.width() / 2;
        // Places the baseline so the glyph box is vertically centred; bounds top -12, bottom 3
        // give 50 + 7 - 3 = 54, so the box spans 42 to 57.
        float textY = getHeight() / 2 + (textBounds.bottom - textBounds.top) / 2 - textBounds.bottom;
        canvas.drawText(centerText, textX, textY, textPaint);
        if (arcBounds == null) {
            arcBounds = new RectF(ringMargin + strokeWidth / 2,
                    ringMargin + strokeWidth / 2,
                    getWidth() - strokeWidth / 2 - ringMargin,
                    getHeight() - strokeWidth / 2 - ringMargin);
        }
        // The cast avoids integer division, which would make every progress below 100 give 0; 25
        // gives 0.25.
        float angle = (float) progress / maxProgress;
        // -90 starts at the top, and a positive sweep runs clockwise: 0.25 draws a quarter ring
        // from twelve to three o'clock.
        canvas.drawArc(arcBounds, -90, angle * 360, false, leftProgressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int defaultSize = 100;

        // wrap_content (AT_MOST) always gets 100 px; EXACTLY and UNSPECIFIED take the spec size as
        // given.
        setMeasuredDimension(
                MeasureSpec.AT_MOST == widthMode ? defaultSize : widthSize,
                MeasureSpec.AT_MOST == heightMode ? defaultSize : heightSize
        );
    }
    /**
     * Not clamped: 150 asks for a 540-degree sweep, which draws as a full ring, and negative
     * values sweep anticlockwise.
     */
    public void setCurrentProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
