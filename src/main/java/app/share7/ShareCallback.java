package app.share7;

/**
 * Outcome of one ShareHelper.shareTo call; onSuccess means the target activity was started.
 */
public interface ShareCallback {
    void onSuccess();

    void onError(String msg);
}
