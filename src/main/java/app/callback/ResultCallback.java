/*
 * Listener with no-argument start, success and failure notifications.
 */
package app.callback;

public interface ResultCallback {

    void onStart2();
    void onSuccess();

    void onFailure();

}
