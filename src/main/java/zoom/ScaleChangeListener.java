package zoom;

/**
 * Told the new scale each time a zoomable picture is pinched.
 */
public interface ScaleChangeListener {
    void onScaleChange(float scaleFactor);
}
