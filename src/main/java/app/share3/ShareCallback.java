package app.share3;

/**
 * Outcome of a zipped share through ShareHelper.
 */
public interface ShareCallback {
    void onSuccess();

    void onFailure();
}
