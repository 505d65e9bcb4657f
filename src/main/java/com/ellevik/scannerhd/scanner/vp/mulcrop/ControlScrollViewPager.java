/*
 * A ViewPager whose swiping can be switched off with setNoScroll. While swiping is off, both touch
 * hooks return false, so the pager neither intercepts gestures from its pages nor moves under a
 * drag. setCurrentItem can still change pages in code. Swiping starts enabled.
 */
package com.ellevik.scannerhd.scanner.vp.mulcrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlScrollViewPager extends ViewPager {
    private boolean noScroll;

    public ControlScrollViewPager(Context context) {
        super(context);
        noScroll = false;
    }

    public ControlScrollViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        noScroll = false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every gesture to the current page's own views.
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }


}
