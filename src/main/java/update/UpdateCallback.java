/*
 * Receives the outcome of UpdatePresenter.checkUpdate: either an error message or the need-update
 * flag.
 */
package update;

public interface UpdateCallback {
    void onError(String msg);

    void onNeedUpdateResult(int isNeedUpdate);
}
