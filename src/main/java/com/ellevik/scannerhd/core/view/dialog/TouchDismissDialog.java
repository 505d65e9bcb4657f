/*
 * Extends Dialog so that, when a listener is set, lifting a finger outside the window plus the
 * scaled window touch slop is reported through onTouchOutside. The event is then still passed to
 * Dialog's own handling, so cancel-on-outside-touch works as usual.
 */
package com.ellevik.scannerhd.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Dialog that reports touches falling outside its window to a listener.
 */
public class TouchDismissDialog extends Dialog {
    private OutsideTouchListener touchListener;

    public TouchDismissDialog(Context context, int themeResId){
        super(context,themeResId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != touchListener && event.getAction() == MotionEvent.ACTION_UP
                && isOutsideTouch(getContext(), event)) {
            touchListener.onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window, so outside means beyond the decor view's bounds
        // widened by slop on each side. With a slop of 16, x = -10 still counts as inside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop)) || (y > (decorView.getHeight()+slop));
    }

    public void setOnTouchOutsideListener(OutsideTouchListener listener) {
        touchListener = listener;
    }


    public interface OutsideTouchListener {
        void onTouchOutside();
    }
}
