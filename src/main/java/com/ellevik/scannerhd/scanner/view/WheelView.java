/*
 * Vertical scroll picker over a list of drawable resource ids, with a visible height of 2 * offset
 * + 1 items. After a finger lifts, scrollChecker polls the scroll position every 50 ms until it
 * stops moving, then snaps to the nearest item boundary and stores currentIndex. The selected
 * index is read by subtracting offset from currentIndex. The background drawable draws two lines
 * around the slot offset items from the top, and the item height measured from the first item
 * drives sizing, snapping and the line positions.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
    }

    public static final String TAG = "WheelView";
    List<Integer> items;
    private LinearLayout container;
    private Context context;
    int offset = 1; // 偏移量
    int itemHeight = 0;
    int viewWidth;
    private int lastScrollDirection = -1;

    Runnable scrollChecker;

    int lastScrollY;
    /**
     * Holds the selected position plus offset; getSeletedIndex and getSeletedItem subtract offset
     * again.
     */
    int currentIndex = 1;
    int scrollDelay = 50;
    Paint linePaint;
    int itemCount;
    int[] indicatorLines;
    /**
     * The first item built sets itemHeight by measurement and resizes both the container and this
     * view to itemHeight * itemCount, so itemCount must be computed first. Later items reuse that
     * height even if their drawables differ. The cast requires this view's layout params to be
     * LinearLayout.LayoutParams.
     */
    private ImageView createItemView(Integer icon) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setImageDrawable(context.getResources().getDrawable(icon, null));
        dpToPx(15);
        if (0 == itemHeight) {
            itemHeight = measureItemHeight(iv);
            Log.d(TAG, "itemWidth: " + itemHeight);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * itemCount));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * itemCount));
        }
        return iv;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 1 dp at density 2.75 gives 3.
     */
    private int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @param view 测量view高度
     * @return 高度
     */
    private int measureItemHeight(View view) {
        // An unspecified width and a very large AT_MOST height let the drawable's own size decide
        // the measured height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }


    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        Log.d(TAG, "parent: " + getParent());
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        scrollChecker = new Runnable() {

            // Runs on the UI thread through postDelayed. When two polls 50 ms apart see the same
            // scrollY, scrolling has stopped and the remainder against itemHeight picks the snap
            // target; otherwise the checker records the new position and polls again. itemHeight
            // is a divisor here, so items must be set before the first touch ends.
            public void run() {

                int newScrollY = getScrollY();
                if (lastScrollY - newScrollY == 0) {

                    final int currentItemTop = lastScrollY;
                    final int offset = currentItemTop % itemHeight;
                    final int index = currentItemTop / itemHeight;

                    // With itemHeight 60 and offset 1, stopping at 120 gives index 2 and
                    // currentIndex 3, so the selected index is 2.
                    if (offset == 0) { // stopped
                        currentIndex = index + WheelView.this.offset;
                        onScrollSettled();
                    } else {
                        // More than half an item past a boundary rounds forward. At 160 the
                        // remainder 40 exceeds 30, so the view snaps to 180 and currentIndex
                        // becomes 4. At 130 the remainder 10 snaps back to 120 with currentIndex
                        // 3.
                        if (offset > itemHeight / 2) { // slide over half
                            post(new Runnable() {

                                public void run() {
                                    WheelView.this.smoothScrollTo(0, lastScrollY - offset + itemHeight);
                                    currentIndex = index + WheelView.this.offset + 1;
                                    onScrollSettled();
                                }
                            });
                        } else { // has not over half
                            post(new Runnable() {

                                public void run() {
                                    WheelView.this.smoothScrollTo(0, lastScrollY - offset);
                                    currentIndex = index + WheelView.this.offset;
                                    onScrollSettled();
                                }
                            });
                        }
                    }
                } else {
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, scrollDelay);
                }
            }
        };
    }


    private List<Integer> getItems() {
        return items;
    }


    private void rebuildItems() {
        // The number of visible slots: the selected one plus offset on each side. It must be set
        // before createItemView uses it for sizing.
        itemCount = offset * 2 + 1;
        container.removeAllViews();
        for (Integer item : items) {
            container.addView(createItemView(item));
        }
        updateItemColors(0);
    }

    private int[] getIndicatorLines() {
        // Computed once and cached, so later changes to offset or itemHeight do not move the
        // lines. With itemHeight 60 and offset 1 they sit at 60 and 120.
        if (indicatorLines == null) {
            indicatorLines = new int[2];
            indicatorLines[0] = itemHeight * offset;
            indicatorLines[1] = itemHeight * (offset + 1);
        }
        return indicatorLines;
    }

    @Override
    public void fling(int velocityY) {
        // Passing a third of the velocity shortens flings before the snap logic takes over.
        super.fling(velocityY / 3);
    }


    private void onScrollSettled() {
    }


    /**
     * Uses the same rounding rule as scrollChecker to find the slot under the indicator. It
     * colours that child's text with the highlight and every other TextView child grey; children
     * that are not TextViews are skipped.
     */
    private void updateItemColors(int scrollY) {
        if (itemHeight == 0) {
            return;
        }
        int odd = scrollY % itemHeight;
        int paddingItemCount = scrollY / itemHeight;
        int seletedIndex = paddingItemCount + offset;
        if (odd == 0) { // stopped
            seletedIndex = paddingItemCount + offset;
        } else if (odd > itemHeight / 2) { // slide over half
            seletedIndex = paddingItemCount + offset + 1;
        }
        int childSize = container.getChildCount();
        for (int i = 0; i < childSize; ++i) {
            if (!(container.getChildAt(i) instanceof TextView)) {
                continue;
            }
            TextView itemView = (TextView) container.getChildAt(i);
            if (null == itemView) {
                return;
            }
            if (seletedIndex == i) {
                itemView.setTextColor(Color.parseColor("#0288ce"));
            } else {
                itemView.setTextColor(Color.parseColor("#bbbbbb"));
            }
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateItemColors(t);
        // 1 marks downward scrolling (scrollY increasing); 0 marks upward or unchanged.
        lastScrollDirection = t > oldt ? 1 : 0;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: "
                + oldh);
        // Storing the new width before passing null to the override below makes the rebuilt
        // indicator lines span that width.
        viewWidth = w;
        setBackgroundDrawable(null);
    }


    public void startScrollCheck() {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, scrollDelay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // we give it another scroll logic while scrolling stop.
            startScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    public int getOffset() {
        return offset;
    }


    /**
     * Only stores the value and does not rebuild the items, so it must be set before setItems to
     * affect itemCount and sizing.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }


    public int getSeletedIndex() {
        return currentIndex - offset;
    }


    /**
     * Returns the resource id at the selected index as a decimal string; an index outside items
     * throws IndexOutOfBoundsException.
     */
    public String getSeletedItem() {
        return items.get(currentIndex - offset) + "";
    }

    /**
     * The argument is ignored: any call, including the null one from onSizeChanged, installs a
     * drawable that draws the two indicator lines from one sixth to five sixths of the width, e.g.
     * 100 to 500 for a 600 px view. Without a measured width, it falls back to the display width,
     * which needs context to be an Activity.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (viewWidth == 0) {
            viewWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            Log.d(TAG, "viewWidth: " + viewWidth);
        }

        if (null == linePaint) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#83cde6"));
            linePaint.setStrokeWidth(dpToPx(1));
        }

        super.setBackgroundDrawable(new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(viewWidth / 6, getIndicatorLines()[0], viewWidth * 5 / 6, getIndicatorLines()[0], linePaint);
                canvas.drawLine(viewWidth / 6, getIndicatorLines()[1], viewWidth * 5 / 6, getIndicatorLines()[1], linePaint);

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return android.graphics.PixelFormat.UNKNOWN;
            }
        });

    }

    /**
     * Copies the list's contents into items, so later changes to the caller's list do not reach
     * the wheel, then rebuilds the children.
     */
    public void setItems(List<Integer> list) {
        if (null == items) {
            items = new ArrayList<Integer>();
        }
        items.clear();
        items.addAll(list);
        rebuildItems();
    }


    public OnWheelViewListener getOnWheelViewListener() {
        return null;
    }


    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
    }


    /**
     * currentIndex updates at once, and the scroll is posted to the message queue. The scroll
     * target, index * itemHeight, is the same position the snap logic would settle on. The index
     * is not range-checked.
     */
    public void setSeletion(final int index) {
        currentIndex = offset + index;
        post(new Runnable() {

            public void run() {
                smoothScrollTo(0, index * itemHeight);
            }
        });
    }

}
