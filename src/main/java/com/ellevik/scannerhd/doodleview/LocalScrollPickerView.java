/*
 * Shows a list of items in a row or column with the selected item in a fixed slot, and has the
 * subclass's drawItem paint each item at whole item sizes away from that slot. An item's size is
 * the view's width or height divided by visibleItemCount. A gesture is judged only on release: a
 * drag longer than half an item moves the selection by the rounded number of items dragged, and a
 * shorter gesture selects the item under the release point. select then wraps or clamps the target
 * and calls the listener only if the position changed.
 */
package com.ellevik.scannerhd.doodleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: 一行(或一列)条目, 选中项居中显示; 点击或滑动到某项即选中并回调。
 */
public abstract class LocalScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(LocalScrollPickerView view, int position);
    }

    /**
     * Always a private copy made in setData, never the caller's list; getData hands out this copy
     * itself.
     */
    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private int visibleItemCount = 5;
    /**
     * -1 puts the selected item in the middle; 0 or more is a slot index counted from the top or
     * left.
     */
    private int centerPosition = -1;
    private boolean horizontal;
    private boolean circulation;
    private boolean disallowTouch;
    private float downX;
    private float downY;
    private OnSelectedListener onSelectedListener;

    public LocalScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 画出第 position 项, 中心在 (x, y), selected 表示是否选中项 */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, boolean selected, float x, float y);

    public void setData(List<? extends T> data) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored, and setting a position here does not call the
        // listener.
        if (position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        invalidate();
    }

    /** 选中项显示在第 position 格 (从 0 数起); 未设置时在正中 */
    public void setCenterPosition(int position) {
        centerPosition = position;
        invalidate();
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = Math.max(1, visibleItemCount);
        invalidate();
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public void setIsCirculation(boolean circulation) {
        this.circulation = circulation;
    }

    public void setDisallowTouch(boolean disallowTouch) {
        this.disallowTouch = disallowTouch;
        invalidate();
    }

    public boolean isDisallowTouch() {
        return disallowTouch;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means no further events of this gesture arrive.
        if (disallowTouch || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float moved = horizontal ? event.getX() - downX : event.getY() - downY;
                float itemSize = itemSize();
                int target;
                if (Math.abs(moved) > itemSize / 2) {
                    // Items follow the finger: with itemSize 100, a drag down of 230 gives
                    // round(2.3) = 2, so the selection moves back two items.
                    target = selectedPosition - Math.round(moved / itemSize);
                } else {
                    // Tap case: with the slot center at 250, a release at 370 gives an offset of
                    // 120 and round(1.2) = 1, so the next item is chosen.
                    float offset = (horizontal ? event.getX() : event.getY()) - center();
                    target = selectedPosition + Math.round(offset / itemSize);
                }
                select(target);
                return true;
        }
        return true;
    }

    private void select(int target) {
        int size = data.size();
        if (circulation) {
            // The double modulo keeps negative targets in range: target -1 with 5 items becomes
            // ((-1 % 5) + 5) % 5 = 4.
            target = ((target % size) + size) % size;
        } else {
            target = Math.max(0, Math.min(size - 1, target));
        }
        if (target != selectedPosition) {
            selectedPosition = target;
            invalidate();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(this, target);
            }
        }
    }

    private float center() {
        // With centerPosition 0 and itemSize 100, the selected item's center is at 50.
        return centerPosition < 0 ? (horizontal ? getWidth() : getHeight()) / 2f : itemSize() * (centerPosition + 0.5f);
    }

    private float itemSize() {
        return (horizontal ? getWidth() : getHeight()) / (float) visibleItemCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemSize = itemSize();
        for (int i = 0; i < data.size(); i++) {
            // Offsets grow in a straight line with i and do not wrap, even with circulation on.
            float shift = (i - selectedPosition) * itemSize;
            float x = horizontal ? center() + shift : getWidth() / 2f;
            float y = horizontal ? getHeight() / 2f : center() + shift;
            drawItem(canvas, data, i, i == selectedPosition, x, y);
        }
    }
}
