package app.callback;

/**
 * Two-step listener notified when an operation starts and finishes.
 */
public interface FirstCallback {
    void onStart2();

    void onFinish();
}
