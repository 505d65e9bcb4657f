/*
 * Callback interface with a flash on/off setter and two argument-free notifications, for preview
 * ready and retake requested.
 */
package app.capture;

public interface CaptureCallback {
    void setFlashEnabled(boolean enabled);

    void onPreviewReady();

    void onRetakeRequested();
}
