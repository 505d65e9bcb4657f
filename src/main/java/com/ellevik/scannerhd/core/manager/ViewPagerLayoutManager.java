/*
 * Turns a linear RecyclerView into page-by-page scrolling. A PagerSnapHelper, attached when the
 * manager joins a window, snaps one item into place, and the snapped item is taken as the current
 * page. Scroll calls record the last delta, whose sign the child-detach listener uses to report
 * whether paging went forward. A listener set through setPageChangeListener gets page-attached,
 * page-selected and page-detached callbacks.
 */
package com.ellevik.scannerhd.core.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Desc: 一个RecyclerView的LayoutManager，实现类似ViewPager的分页滑动，该实现的功能包括：
 * 1.支持横向和竖向的scroll，和RecyclerView自带的scroll一致，通过orientation确定
 * 2.通过SnapHelper对齐位置
 */
public class ViewPagerLayoutManager extends RecyclerViewNoBugLinearLayoutManager {
    /**
     * Created in the constructor and attached to the RecyclerView in onAttachedToWindow.
     */
    private PagerSnapHelper snapHelper;
    private RecyclerView recyclerView;
    /**
     * Last dx or dy passed to a scroll call; only its sign is read, by the detach callback.
     */
    private int lastScrollDelta;
    private OnPageChangeListener2 pageChangeListener;
    /**
     * While true, horizontal scrolling follows the orientation given to the superclass.
     */
    private boolean horizontalScrollEnabled = true;

    private void createSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    /**
     * Returns -1 when the snap helper finds no view to snap.
     */
    public int getCurrentPosition() {
        View view = snapHelper.findSnapView(this);
        if (view != null) {
            return this.getPosition(view);
        }
        return -1;
    }

    public void setPageChangeListener(OnPageChangeListener2 listener) {
        pageChangeListener = listener;
    }

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        createSnapHelper();
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        this.recyclerView = view;
        // Removing before adding keeps the listener from being registered twice when the manager
        // is attached again.
        view.removeOnChildAttachStateChangeListener(childAttachStateListener);
        view.addOnChildAttachStateChangeListener(childAttachStateListener);
    }

    // 跟踪pagerView的滚动状态，停止滚动时回调当前选中的页面
    @Override
    public void onScrollStateChanged(int state) {
        View curView = snapHelper.findSnapView(this);
        // Reports only once scrolling settles; isBottom is true when the snapped item is the last
        // of getItemCount.
        if (curView != null && state == RecyclerView.SCROLL_STATE_IDLE) {
            int curPosition = this.getPosition(curView);
            OnPageChangeListener2 listener = pageChangeListener;
            if (listener != null) {
                listener.onPageSelected(curPosition, curPosition == this.getItemCount() - 1);
            }
        }
    }

    // 跟踪pagerView的水平滚动偏移量
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before the superclass scrolls, since views recycled by that scroll fire the
        // detach callback, which reads this value.
        lastScrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    // 跟踪pagerView的垂直滚动偏移量
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    private RecyclerView.OnChildAttachStateChangeListener childAttachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Reports attachment only when this view is the sole child, such as the first page
            // laid out into an empty list.
            if (pageChangeListener != null && getChildCount() == 1) {
                pageChangeListener.onPageAttached();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (pageChangeListener != null) {
                // A delta of zero or more counts as moving to the next page; getPosition gives the
                // detached view's position.
                if (lastScrollDelta >= 0) {
                    pageChangeListener.onPageDetached(true, getPosition(view));
                } else {
                    pageChangeListener.onPageDetached(false, getPosition(view));
                }
            }
        }
    };

    /**
     * 监听页面select和detached的事件
     */
    public interface OnPageChangeListener2 {

        /**
         * 页面detached的时候回调
         *
         * @param isNext 是否是往下一页滑动
         * @param position 当前的position
         */
        void onPageDetached(boolean isNext, int position);

        /**
         * 页面选中时回调
         *
         * @param position 当前的positon
         * @param isBottom 是否是最后一条
         */
        void onPageSelected(int position, boolean isBottom);

        /**
         * 页面第一次attached的时候回调
         */
        void onPageAttached();
    }
}
