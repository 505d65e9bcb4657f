/*
 * Surface view that forwards its surface lifecycle events and touch events to a single
 * SurfaceEventCallback. The holder callback is registered only in setOnSurfaceViewCallBack, so
 * surfaceCreated, surfaceChanged and surfaceDestroyed reach the callback only for events after
 * that call. Without a callback, touches return false.
 */
package com.ellevik.scannerhd.scanner.vp.capture.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Context context;
    private SurfaceEventCallback callback;

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    private void initHolder() {
        holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initHolder();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both touch methods run for every event once a callback is set, even when the first has
        // already returned true. The view consumes the event when either returns true; for
        // example, false then true gives true.
        boolean result = false;
        if (callback != null) {
            result = callback.onSurfaceTouch(event);
            if(callback.onSurfaceSecondaryTouch(event)){
                result = true;
            }
        }
        return result;
    }

    public void setOnSurfaceViewCallBack(SurfaceEventCallback callback) {

        this.callback = callback;
        // Lifecycle forwarding starts here, at the moment a callback exists, and not at
        // construction.
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }

    public interface SurfaceEventCallback {
        boolean onSurfaceTouch(MotionEvent event);
        boolean onSurfaceSecondaryTouch(MotionEvent event);
        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
        void surfaceCreated(SurfaceHolder holder);
        void surfaceDestroyed(SurfaceHolder holder);
    }

}
