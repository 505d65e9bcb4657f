/*
 * Item decoration that reserves a strip of dividerSize pixels after each RecyclerView child and
 * paints it during onDraw. The orientation fixed at construction decides whether the strip goes
 * below each child or to its right. getItemOffsets and the two draw methods must agree on it, so
 * that the painting lands in the reserved space. The theme's listDivider drawable is always
 * loaded, and the four-argument constructor adds a filled Paint; when both exist, the colour
 * rectangle is painted over the drawable.
 */
package com.ellevik.scannerhd.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表的分割线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single-entry attribute array, so index 0 of the obtained TypedArray is the theme's
     * listDivider drawable, which may be null.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * 分割线的像素值，相当于分割线的高度
     */
    private int dividerSize = 2;
    private int orientation;
    private Paint paint;
    private boolean showLastDivider = true;
    private int dividerInset = 0;

    public ListDividerDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted, because every later branch
        // treats any non-vertical value as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL || orientation == LinearLayoutManager.HORIZONTAL) {
            this.orientation = orientation;
        } else {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // Recycling hands the TypedArray back to the framework after the drawable has been read,
        // so it must not be touched afterwards.
        a.recycle();
    }

    /**
     * 在每个item底部（水平列表为右侧）留出分割线的尺寸
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerSize pixels under every item (to the right in a horizontal list), and the default is 2.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制垂直列表中每个item底部的分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The divider spans the parent's content width, with dividerInset added to the left edge
        // as raw pixels and no inset on the right.
        final int left = parent.getPaddingLeft() + dividerInset;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            // The last adapter item is skipped when showLastDivider is false.
            final View child = parent.getChildAt(i);
            if (!showLastDivider
                    && parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider begins below the child's bottom margin. Example: child bottom 100,
            // bottomMargin 8 and dividerSize 2 give a strip from y 108 to 110.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制水平列表中每个item右侧的分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        // Horizontal lists draw after every visible child; showLastDivider and dividerInset are
        // not consulted here.
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 是否显示最后一条的分割线
     *
     * @param showLastDivider true，显示
     */
    public void setShowLastDivider(boolean showLastDivider) {
        this.showLastDivider = showLastDivider;
    }

    /**
     * 设置垂直分割线左侧的偏移量
     */
    public void setDividerInset(int insetsDpValue) {
        this.dividerInset = insetsDpValue;
    }

    /**
     * 使用指定的尺寸和颜色绘制分割线
     *
     * @param orientation    列表方向
     */
    public ListDividerDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        // Delegating first validates the orientation and loads the theme drawable; then the size
        // and paint override the defaults.
        this(context, orientation);
        this.dividerSize = dividerSize;
        //消除锯齿
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

}
