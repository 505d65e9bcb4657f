/*
 * Turns two-finger pinch gestures into camera zoom steps through CameraManager. Each scale event
 * is compared with the factor of the previous event to decide the direction, and
 * CameraManager.resetZoom is called when the gesture ends.
 */
package camera.zoom;

import android.view.ScaleGestureDetector;

import camera.CameraManager;
import logging.Logger;

/**
 * Receives differences in fingers positions at the screen to zoom the camera
 */
public class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Factor from the previous event, used only to tell whether the pinch is widening or
     * narrowing.
     */
    private float lastScaleFactor;
    private boolean zoomEnabled = true;
    private ZoomListener cameraController;

    public PinchZoomListener(ZoomListener cameraController) {
        this.cameraController = cameraController;
    }

    /**
     * Called when two fingers move at the screen.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        if(!zoomEnabled){
            return false;
        }
        
        Logger.debug("onScale getScaleFactor == "+ scaleGestureDetector.getScaleFactor());
        // For example, factors 1.10 then 1.20 zoom in, while 1.20 then 1.15 zoom out, since only
        // the direction relative to the last event counts. An equal factor counts as zooming in.
        if(scaleGestureDetector.getScaleFactor() >= lastScaleFactor){
            CameraManager.getInstance().scaleZoomIn(cameraController,scaleGestureDetector.getScaleFactor());
        }else{
            CameraManager.getInstance().scaleZoomOut(cameraController,scaleGestureDetector.getScaleFactor());
        }

        lastScaleFactor = scaleGestureDetector.getScaleFactor();

        // Returning false tells ScaleGestureDetector the event was not handled, so it keeps
        // measuring the factor from the gesture start rather than from this event.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        lastScaleFactor = scaleGestureDetector.getScaleFactor();
        // Returning true is needed for the detector to deliver onScale events for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        lastScaleFactor = scaleGestureDetector.getScaleFactor();
        CameraManager.getInstance().resetZoom();
    }
}
