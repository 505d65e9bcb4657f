/*
 * Receives progress updates as a single float value per call.
 */
package app.docs.callback;

public interface ProgressListener {
    void onProgressUpdate(float progress);
}
