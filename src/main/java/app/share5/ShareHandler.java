/*
 * Implements ShareAction by building a WebSharePanel for a ShareInfo under the "vipShareNew" key.
 * Each call is posted to the UI thread through a Bolts Task. shareInBackground shows the share
 * panel, while shareAndTrack shares directly through the panel and records an analytics event.
 */
package app.share5;

import android.content.Context;

import analytics.storage.Analytics;

import bolts.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import share.WebSharePanel;

public class ShareHandler implements ShareAction {
    private Context context;

    public ShareHandler(Context context) {
        this.context = context;
    }

    @Override
    public void shareInBackground(final ShareInfo shareInfo) {
        // Despite the method name, the panel is built and shown on the UI thread.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                new WebSharePanel(context, "vipShareNew", shareInfo).showSharePanel();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void shareAndTrack(final ShareInfo shareInfo) {

        Task.call(() -> recordShare(shareInfo), Task.UI_THREAD_EXECUTOR);
    }



    /**
     * Shares through channel 0 and then tracks the event with a one-entry map. It returns null
     * only so that it fits the Callable passed to Task.call.
     */
    private Object recordShare(ShareInfo shareInfo) {

        WebSharePanel sharePanel = new WebSharePanel(context, "vipShareNew", shareInfo);
        sharePanel.shareToWeChat(0);
        Map<String , Object> map = new HashMap<>(1);
        map.put("type", "wechat");

        Analytics.trackEvent("scannerHD_psc_userFissionWindow_share_share", map);
        return null;
    }


}
