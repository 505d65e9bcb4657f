package app.share5;

/**
 * Two ways to share a ShareInfo; ShareHandler posts both calls through Task.call.
 */
public interface ShareAction {

    void shareInBackground(ShareInfo shareInfo);
    void shareAndTrack(ShareInfo shareInfo);
}
