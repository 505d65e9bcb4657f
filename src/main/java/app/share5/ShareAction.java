package app.share5;

/**
 * Two ways to share a ShareInfo; ShareHandler posts both calls through g_2.d.
 */
public interface ShareAction {

    void shareInBackground(ShareInfo shareInfo);
    void shareAndTrack(ShareInfo shareInfo);
}
