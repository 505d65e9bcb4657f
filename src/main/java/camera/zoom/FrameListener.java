/*
 * Callback receiving one frame's bytes together with its width and height.
 */
package camera.zoom;

public interface FrameListener {

    void onFrame(byte[] jpegData, int width, int height);
}
