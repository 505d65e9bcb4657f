/*
 * An image button that swaps its background and image between a normal and a checked pair of
 * drawables while a finger is down. The constructors read the four drawable ids from XML
 * attributes and show the normal pair first. After that, every touch event sets the pressed flag
 * and redraws before normal touch handling goes on.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ellevik.scannerhd.scanner.R;

public class NumberStateButton extends ImageView {

    /**
     * Resource ids from the nsb_* attributes; each is 0 when the attribute is not set in XML.
     */
    private int bgNormalRes;
    private int bgCheckedRes;
    private int srcNormalRes;
    private int srcCheckedRes;

    /**
     * Tracks the finger state; it changes only in onTouchEvent.
     */
    private boolean pressed = false;

    public NumberStateButton(Context context) {
        this(context, null);
    }

    public NumberStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // The attributes are read once, at construction, so changing them later has no effect on
        // an existing button.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberStateButton);

        bgNormalRes = a.getResourceId(R.styleable.NumberStateButton_nsb_bg_normal, 0);
        bgCheckedRes = a.getResourceId(R.styleable.NumberStateButton_nsb_bg_checked, 0);
        srcNormalRes = a.getResourceId(R.styleable.NumberStateButton_nsb_src_normal, 0);
        srcCheckedRes = a.getResourceId(R.styleable.NumberStateButton_nsb_src_checked, 0);

        a.recycle();

        // At this point pressed is still false, so the button starts out with the normal
        // background and image.
        refreshState(pressed);
    }

    /**
     * The parameter shadows the field, so callers must pass the state they want to show.
     */
    private void refreshState(boolean pressed) {
        int imageRes = 0;
        if (pressed) {
            setBackgroundResource(bgCheckedRes);
            imageRes = srcCheckedRes;
        }else {
            setBackgroundResource(bgNormalRes);
            imageRes = srcNormalRes;
        }

        setImageResource(imageRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only DOWN, UP and CANCEL change the flag; MOVE and other actions keep the current look
        // but still redraw it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }

        refreshState(pressed);

        // Delegating to super keeps the normal click handling, so a click listener still fires on
        // UP.
        return super.onTouchEvent(event);
    }

}
