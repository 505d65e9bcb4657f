/*
 * A RelativeLayout whose own touch handling can be switched off, so that touches its children do
 * not take are passed on to its parent.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EventTransferRelativeLayout extends RelativeLayout {

    private boolean eventTransfer = true;

    public EventTransferRelativeLayout(Context context) {
        super(context);
    }

    public EventTransferRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventTransferRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While eventTransfer is true, which is the default, this returns false and the touch goes
        // back to the parent. Setting it to false makes this layout consume the touch.
        return !eventTransfer;
    }

    public void setEventTransfer(boolean eventTransfer) {
        this.eventTransfer = eventTransfer;
    }
}
