/*
 * Holds the launch-screen ad in a static field and decides whether it should be shown.
 * isNeedJumpOpenAd reads the stored ad and rejects it when it is unavailable or has an unsupported
 * media type. Otherwise it keeps the ad in cachedOpenAd, which getCachedOpenAd then returns
 * without reloading. saveAndLoadOpenAd either hands a new ad to the download manager or removes
 * the stored one.
 */
package ad.openad;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.request.entity.OpenAdResult;

import app.file.StringUtils;
import app.openad.OpenAdCache;
import ad.download.AdDownloadManager;
import logging.Logger;
import bolts.Task;

import java.util.concurrent.Callable;

public class OpenAdModel {

    /**
     * Shared by both readers. Once it is non-null it is returned as is and never reset here.
     */
    private static OpenAdResult cachedOpenAd = null;

    /**
     * 返回缓存的OpenAd
     */
    public static OpenAdResult getCachedOpenAd() {
        if (null != cachedOpenAd) {
            return cachedOpenAd;
        }

        // A failed load is only printed, and the field stays null, so the next call tries the
        // store again.
        try {
            cachedOpenAd = OpenAdCache.getOpenAd();

        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return cachedOpenAd;
    }


    /**
     * Media types the launch screen can show; only type 1 is accepted.
     */
    private static final int[] SUPPORTED_MEDIA_TYPES = new int[]{
            1
    };


    public static String getSupportedMediaTypesString() {

        // With the single entry this yields "1"; more entries would be joined as "1,2".
        return StringUtils.join(SUPPORTED_MEDIA_TYPES, ",");
    }

    /**
     * 返回当前应用广告缓存过来的{@link OpenAdResult}是否需要跳转到广告界面进行显示
     */
    public static boolean isNeedJumpOpenAd(Context context) {

        OpenAdResult openAdResult = null;
        // Reads the store directly rather than the cached field, so each check sees the current
        // stored ad.
        try {
            openAdResult = OpenAdCache.getOpenAd();
            if (openAdResult == null) {
                Logger.debug("OpenAdModel", "isNeedJumpOpenAd: openAdResult is null!");
                return false;
            }
        } catch (Exception pE) {
            pE.printStackTrace();
            return false;
        }


        if (!openAdResult.isAdAvailable()) {
            Logger.error("OpenAdModel", "isNeedJumpOpenAd: open ad is not available!");
            return false;
        }
        //不支持的广告类型，直接不启动
        if (!StringUtils.contains(SUPPORTED_MEDIA_TYPES, openAdResult.getMedia_type())) {
            Logger.error("OpenAdModel", "isNeedJumpOpenAd:not support media type =" + openAdResult.getMedia_type());
            return false;
        }

        // Remembered so OpenAdPresenterImpl gets this same ad through getCachedOpenAd.
        cachedOpenAd = openAdResult;
        Logger.error("OpenAdModel", "isNeedJumpOpenAd: need show open ad!!!");
        return true;
    }

    public static void saveAndLoadOpenAd(Context pContext, OpenAdResult openAdResult) throws Exception {
        // An ad with an update key goes to the download manager chosen by its media type. A null
        // ad or an empty key means no ad, so the stored one is removed.
        if (openAdResult != null && !TextUtils.isEmpty(openAdResult.getUpdate_key())) {
            AdDownloadManager.get(
                    pContext,
                    openAdResult.getMedia_type()
            ).setOpenAd(
                    openAdResult
            ).start();
        } else {
            Logger.debug("OpenAdModel", "saveAndLoadOpenAd: openAdResult is null and remove it");
            // Clearing runs on a background thread, and cachedOpenAd itself is left unchanged.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    OpenAdCache.clearOpenAd();
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }
}
