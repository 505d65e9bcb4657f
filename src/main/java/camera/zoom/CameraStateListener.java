/*
 * Callback for camera state changes, reporting whether focusing is possible, and for cancellation.
 */
package camera.zoom;

public interface CameraStateListener{
    void onStateChanged(boolean canBeFocused);
    void cancel();
}
