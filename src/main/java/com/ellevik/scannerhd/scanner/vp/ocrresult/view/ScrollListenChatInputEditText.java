/*
 * Sorts each touch gesture into a tap or a vertical scroll and tells an OnOperateListener.
 * ACTION_DOWN records the start point, and a vertical move beyond the system touch slop reports a
 * scroll. The end of the gesture reports a scroll and hides the cursor, or reports a click and
 * shows it. Every event then goes on to the parent's clear-icon and text handling.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import logging.Logger;

/**
 * Reports a tap or a vertical scroll on the input box to the operate listener.
 */
public class ScrollListenChatInputEditText extends ChatInputEditText {

    public interface OnOperateListener {
        void onClick();

        void onScroll();
    }

    private OnOperateListener operateListener;
    /**
     * Taken from ViewConfiguration in each constructor.
     */
    private int touchSlop = 0;
    /**
     * touchActive means a gesture is under way with no scroll reported yet; because scrolled
     * starts true, an end event with no prior ACTION_DOWN counts as a scroll.
     */
    boolean touchActive = false;
    boolean scrolled = true;
    int downX, downY;

    public ScrollListenChatInputEditText(Context context) {
        super(context);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context ctx) {
        ViewConfiguration config = ViewConfiguration.get(ctx);
        touchSlop = config.getScaledTouchSlop();
    }

    public ScrollListenChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public ScrollListenChatInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    public OnOperateListener getmOnOperateListener() {
        return operateListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchActive = true;
                scrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts, e.g. with touchSlop 24, a down at y 100 and a
                // move to y 130 give 30 > 24, which reports a scroll; clearing touchActive stops
                // repeats within the same gesture.
                if (Math.abs(y - downY) > touchSlop && operateListener != null && touchActive) {
                    Logger.log("onTouchEvent:scroll!");
                    operateListener.onScroll();
                    scrolled = true;
                    touchActive = false;
                }
                break;
            // Any other action, including up and cancel, ends the gesture, and a gesture that
            // scrolled reports onScroll a second time here.
            default:
                touchActive = false;
                if (operateListener != null) {
                    if (scrolled) {
                        Logger.log("onTouchEvent:default:scroll!");
                        operateListener.onScroll();
                        setCursorVisible(false);
                    } else {
                        Logger.log("onTouchEvent:default:onClick!");
                        operateListener.onClick();
                        setCursorVisible(true);
                    }
                }
        }
        // Runs after the gesture logic, so the parent's clear-icon tap check and the normal
        // EditText handling still apply.
        return super.onTouchEvent(event);
    }

    public void setmOnOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
    }

}
