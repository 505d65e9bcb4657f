/*
 * Turns a list row into a swipeable item: measuring gives the first child the full width and adds
 * the other children's widths into menuWidth, layout places all children side by side, and
 * scrolling this view sideways reveals them. A horizontal drag past the touch slop is intercepted,
 * followed by scrolling within 0..menuWidth, and on release snapped fully open or fully closed.
 * One static field, shared by every instance, remembers the open row, so a touch down on another
 * row, closeOpenedMenu or detaching closes it.
 */
package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose other children, laid out to its right,
 * are revealed as a menu by swiping the row to the left. At most one row is open at a time.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by all instances in the process; it is set only when a release snaps a row open, and
     * only closeMenu on that same row clears it.
     */
    private static SwipeMenuLayout openedMenu;

    private boolean swipeEnable = true;
    private int menuWidth;
    /**
     * downX is the touch-down x used for the slop test; lastX is the previous event's x, used to
     * scroll by the change on each move.
     */
    private float downX;
    private float lastX;
    /**
     * Becomes true once the current gesture moves past the slop, and is reset on each touch down.
     */
    private boolean dragging;
    private final int touchSlop;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void closeOpenedMenu() {
        if (openedMenu != null) {
            openedMenu.closeMenu();
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void closeMenu() {
        scrollTo(0, 0);
        // Another row may be the one recorded as open, so the record is cleared only when it is
        // this row.
        if (openedMenu == this) {
            openedMenu = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static reference so it does not keep pointing at a row that is no longer in a
        // window.
        if (openedMenu == this) {
            closeMenu();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Tests index 0, not the first visible child: if child 0 is GONE, the row height stays
            // 0 and the menu children are measured at height 0.
            if (i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                // An exact width in the child's layout params is kept, and other values let the
                // child take its own width; the height is forced to the row height.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        0, child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit left to right from x = 0, so the menu children start at the row's right
            // edge and appear only once scrollX is positive.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
            if (openedMenu != null && openedMenu != this) {
                openedMenu.closeMenu();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Once the gesture is a horizontal drag, this stops the parent, such as a scrolling
            // list, from taking it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returns false until the slop is passed, so children still get taps; after that the
        // events come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX: with scrollX 50, lastX 300 and x 260 the
                // target is 90, which is then clamped to 0..menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open past half the menu width: with menuWidth 200 the integer half is 100,
                // so scrollX 101 opens and 100 closes.
                if (getScrollX() > menuWidth / 2) {
                    scrollTo(menuWidth, 0);
                    openedMenu = this;
                } else {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }
}
