/*
 * A ViewPager whose swipe paging can be switched off at run time with setScrollable. While it is
 * off, the pager neither takes touches from its children nor pages on its own touches. While it is
 * on, both touch handlers record the x of each ACTION_DOWN in lastMotionX, log the gesture and
 * then hand the event to ViewPager. computeScroll also steps the extra Scroller, so that a running
 * scroll moves the pager frame by frame.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import logging.Logger;

public class CustomScrollViewPager extends ViewPager {

    /**
     * A separate Scroller from the one ViewPager keeps internally; only computeScroll reads its
     * offsets.
     */
    private Scroller scroller;
    private float lastMotionX;
    private boolean scrollable = true;
    private boolean fullScreen = false;
    private int fromType = -1; //来源

    public CustomScrollViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the animation is still running. scrollTo moves
        // the content to the current point, and invalidate asks for another frame, which calls
        // computeScroll again until the scroll ends.
        if (scroller.computeScrollOffset()) {
            Logger.debug("dzt_pager", "[BTViewPager->]computeScroll x = " + scroller.getCurrX());
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is read on every event, so a change takes effect on the next touch event, even
        // in the middle of a gesture.
        if (scrollable) {
            int action = event.getAction();
            float x = event.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("dzt_pager", "onInterceptTouchEvent---ACTION_DOWN ");
                    // Kept so that onTouchEvent can log the touch-down x against the x at
                    // lift-off.
                    lastMotionX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.debug("dzt_pager", "onInterceptTouchEvent---ACTION_MOVE ");
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.debug("dzt_pager", "onInterceptTouchEvent---ACTION_UP ");
            }
        } else {
            // Returning false sends every touch on to the children, so the pager never starts a
            // drag of its own.
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            int action = event.getAction();
            float x = event.getX();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug("dzt_pager", "[BTViewPager->]onTouchEvent " + "ACTION_DOWN");
                    lastMotionX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.error("dzt_pagerItem = " + getCurrentItem() +
                            " count = " + (getChildCount() +
                            "getScrollX = " + getScrollX()));
                    Logger.error("slide ACTION_UP X == " + x + "mLastMotionX =" + lastMotionX);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
        } else {
            // Returning true consumes the event without calling ViewPager, so the page does not
            // move and the parent never sees the touch.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
