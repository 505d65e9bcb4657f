/*
 * Two-outcome callback: onSuccess with no data, or onFailure with a message.
 */
package listener;

public interface TaskCallback {
    void onSuccess();

    void onFailure(String msg);
}
