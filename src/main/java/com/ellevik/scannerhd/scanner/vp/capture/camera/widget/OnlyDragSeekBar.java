/*
 * Seek bar that ignores a press starting away from the thumb, so its value can be changed only by
 * dragging the thumb.
 */
package com.ellevik.scannerhd.scanner.vp.capture.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class OnlyDragSeekBar extends SeekBar {
    private Context context;

    public OnlyDragSeekBar(Context context) {
        super(context);
        this.context = context;
    }

    public OnlyDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public OnlyDragSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 屏蔽点击事件，只响应拖动事件
        try {
            int thumbLeft = getThumb().getBounds().left;
            int thumbRight = getThumb().getBounds().right;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_24_dip);
            int currentX = (int) event.getX();
            Logger.debug("dispatchTouchEvent thumbLeft== " + thumbLeft + ";thumbRight == " + thumbRight + ";eventX == " + currentX);
            // Only ACTION_DOWN is checked. Rejecting it returns false, so this bar receives no
            // further events of that gesture and does not move. With thumb bounds 100 to 140 and a
            // padding of 24 pixels, a press is accepted for x from 124 to 164.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (currentX < thumbLeft + padding || currentX > thumbRight + padding) {
                    return false;
                }
            }
        } catch (Exception e) {
            // On any exception the check is skipped and the event goes to the normal seek bar
            // handling.
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }
}
