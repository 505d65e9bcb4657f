/*
 * Two-outcome callback: onSuccess with no data, or onFailure with a message.
 */
package listener;

public interface DialogCallback {
    void onSuccess();

    void onFailure(String msg);
}
