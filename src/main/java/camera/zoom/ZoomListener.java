package camera.zoom;

/**
 * Told when the camera's zoom step changes.
 */
public interface ZoomListener {

    void onZoomChanged(int oldZoom, int newZoom);
}
