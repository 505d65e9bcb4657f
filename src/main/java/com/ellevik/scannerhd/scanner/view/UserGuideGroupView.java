/*
 * Builds a guide overlay. A FrameLayout places a UserGuideMaskView as its first child and lays a
 * second child, the tip, beside the rectangle the mask reports for the marked view. The tip goes
 * above, below, left or right of that rectangle, separated by margin. setTargetView hands the
 * marked view to the mask, and the position string and margin come from XML or setters. While
 * visible, the overlay consumes every touch: the first one hides it and runs the after-hide task.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ellevik.scannerhd.scanner.R;

public class UserGuideGroupView extends FrameLayout {
    private String targetPosition = "bottom"; // 目标视图显示在被标记视图的上、下、左或右
    private int margin; // 目标视图与被标记视图的边距
    private UserGuideMaskView maskView;
    private Runnable afterHideTask = null;


    public UserGuideGroupView(Context context) {
        super(context);
        addMaskView();
    }

    private void addMaskView() {
        maskView = new UserGuideMaskView(getContext());
        // Added during construction, so the mask is child 0 and a tip inflated from XML lands at
        // index 1.
        addView(maskView);
    }

    public UserGuideGroupView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initAttributes(context, attrs);
        addMaskView();
    }

    public UserGuideGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        addMaskView();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserGuideGroupView);
        targetPosition = a.getString(R.styleable.UserGuideGroupView_toTargetView);
        if (targetPosition == null) {
            targetPosition = "bottom";
        }
        margin = a.getDimensionPixelSize(R.styleable.UserGuideGroupView_marginToTargetView, 0);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout positions every child first; afterwards only the tip at index 1 is moved.
        super.onLayout(changed, left, top, right, bottom);

        // The mask plus one tip is the limit, so a third child throws.
        if (getChildCount() > 2) {
            throw new IllegalStateException("UserGuideGroupView can only have one child");
        } else if (getChildCount() == 0) {
            return;
        }
        // Without a marked view, the tip keeps its plain FrameLayout position.
        if (!maskView.hasTargetView()) {
            return;
        }
        // getChildAt returns null when only the mask is present, so that case lays out nothing
        // more.
        View targetView = getChildAt(1);
        if (targetView != null) {
            int markedLeft = maskView.getTargetLeft();
            int markedTop = maskView.getTargetTop();
            int markedRight = maskView.getTargetRight();
            int markedBottom = maskView.getTargetBottom();

            int targetWidth = targetView.getMeasuredWidth();
            int targetHeight = targetView.getMeasuredHeight();

            int childLeft;
            int childTop;
            int childRight;
            int childBottom;

            // Matched case-sensitively against exactly these four strings, and targetPosition must
            // not be null at this point.
            switch (targetPosition) {
                case "top":
                    // Centred horizontally on the marked view: marked span 100 to 300 with tip
                    // width 120 gives 140 to 260.
                    childLeft = markedLeft + (markedRight - markedLeft - targetWidth) / 2;
                    // Above the marked view: markedTop 500, tip height 80 and margin 10 place the
                    // tip from 410 to 490.
                    childTop = markedTop - targetHeight - margin;
                    childRight = childLeft + targetWidth;
                    childBottom = markedTop - margin;
                    break;
                case "bottom":
                    childLeft = markedLeft + (markedRight - markedLeft - targetWidth) / 2;
                    childTop = markedBottom + margin;
                    childRight = childLeft + targetWidth;
                    childBottom = childTop + targetHeight;
                    break;
                case "left":
                    childLeft = markedLeft - targetWidth - margin;
                    childTop = markedTop + (markedBottom - markedTop - targetHeight) / 2;
                    childRight = markedLeft - margin;
                    childBottom = childTop + targetHeight;
                    break;
                case "right":
                    childLeft = markedRight + margin;
                    childTop = markedTop + (markedBottom - markedTop - targetHeight) / 2;
                    childRight = childLeft + targetWidth;
                    childBottom = childTop + targetHeight;
                    break;
                // Any other string collapses the tip to an empty rectangle at the origin.
                default:
                    childLeft = 0;
                    childTop = 0;
                    childRight = 0;
                    childBottom = 0;
                    break;
            }

            targetView.layout(childLeft, childTop, childRight, childBottom);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so views under the overlay receive nothing while it is shown;
        // the task runs only on the visible-to-gone change.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (afterHideTask != null) {
                afterHideTask.run();
            }
        }
        return true;
    }

    public void setAfterHideTask(Runnable runnable) {
        afterHideTask = runnable;
    }

    public void setMarginToTargetView(int marginToTargetView) {
        // Neither this setter nor setToTargetView requests a layout, so both take effect on the
        // next layout pass.
        margin = marginToTargetView;
    }

    public void setTargetView(View view) {
        maskView.setTargetView(view);
    }

    public void setToTargetView(String toTargetView) {
        targetPosition = toTargetView;
    }
}
