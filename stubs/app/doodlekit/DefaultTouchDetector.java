// Stand-in for the Doodle library's touch detector (cn.hzw.doodle, customised; not served by any
// registry): turns the doodle view's touch events into presses, drags, releases and single taps for
// its TouchGestureListener.
package doodlekit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DefaultTouchDetector {
    private final TouchGestureListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public DefaultTouchDetector(Context context, TouchGestureListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                listener.onDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                listener.onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                listener.onUp(x, y);
                if (!moved) {
                    listener.onSingleTap(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                listener.onUp(x, y);
                return true;
            default:
                return false;
        }
    }
}
