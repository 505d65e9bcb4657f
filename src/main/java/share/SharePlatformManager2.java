/*
 * Builds the list of share targets for a file share. It merges system targets, default third-party
 * targets and apps found on the device, sorts them, and can cut the list and add a trailing more
 * entry. A lazily created singleton runs each query on a Bolts background thread. It delivers the
 * list, or an error message, to a ShareListener on the UI thread, and the querying flag turns away
 * overlapping calls. Device apps are cached per file kind in platformsByType. platformFilter drops
 * blacklisted class names and applies the platformConfigs settings to the remaining apps.
 */
package share;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;

import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SharePlatformManager2 {

    private static SharePlatformManager2 instance;
    /**
     * Device app lists keyed by getCacheKey: 1 is single image, 2 single non-image, 3 multi image
     * and 4 multi non-image. Only getSharePlatformsAndCache writes to it.
     */
    private Map<Integer, List<SharePlatform>> platformsByType = new HashMap<>();
    /**
     * Static, but filled from the constructor. Each key is a package name joined directly to an
     * activity class name, and it is compared with SharePlatform.getKey().
     */
    static Map<String, PlatformConfig> platformConfigs = new HashMap<>();
    /**
     * Rebuilt at the start of each query and read by platformFilter. Its entries are compared with
     * SharePlatform.getClsName(), not with the joined key.
     */
    private List<String> blackList = new ArrayList<>();
    /**
     * Blocks overlapping queries. It is set after the null check and cleared when the callable
     * returns normally, or in the continuation when the callable fails.
     */
    private boolean querying = false;

    private SharePlatformManager2() {
        initPlatformConfigs();
    }

    /**
     * The instance is checked once without the lock and again inside it, so two threads that both
     * pass the first check still build only one instance.
     */
    public static SharePlatformManager2 getInstance() {
        if (instance == null) {
            synchronized (SharePlatformManager2.class) {
                if (instance == null) {
                    instance = new SharePlatformManager2();
                }
            }
        }
        return instance;
    }

    public void querySharePlatforms(final Context context, final int maxNumItem, final boolean showMore, final ShareQueryParams queryParams, final SharePlatformManager.ShareListener listener, final boolean useCache) {
        Logger.debug("ShareTest", "getSharePlatforms");
        // A second call made while a query runs is dropped with only a warning, and its listener
        // receives nothing.
        if (querying) {
            Logger.warn("getSharePlatforms isGetSharePlatforms is true>warn!");
            return;
        }
        // A missing queryParams is reported through onMessage before the flag is set, so it does
        // not block later queries.
        if (queryParams == null) {
            if (listener != null) {
                listener.onMessage("getSharePlatforms queryParams is null>error!");
            }
            return;
        }
        querying = true;
        final boolean multiFile = queryParams.getMultiFile();
        final boolean image = queryParams.getImage();
        final boolean extra = queryParams.getExtra();
        Logger.debug("ShareTest", "is ShowWeChat:" + queryParams.showWeChat);
        // The blacklist holds at most one class name per query; it is added when showWeChat is
        // set.
        blackList.clear();
        if (queryParams.showWeChat) {
            blackList.add("com.tencent.mm.ui.tools.ShareImgUI");
        }
        Task.call(new Callable<List<SharePlatform>>() {
            @Override
            public List<SharePlatform> call() {

                List<SharePlatform> thirdList = getSharePlatformsAndCache(context, showMore, multiFile, image, useCache);

                // For multiple non-image files, two keys missing from the device list are taken
                // from cache type 1, the single-image list, when that cache holds them. They are
                // appended before sorting.
                if (multiFile && !image) {
                    //图片列表中拿不到微信，到缓存列表中找
                    if (!containsPlatform("com.tencent.mm" + "com.tencent.mm.ui.tools.ShareImgUI", thirdList)) {
                        SharePlatform cached = findCachedPlatform("com.tencent.mm" + "com.tencent.mm.ui.tools.ShareImgUI");
                        if (cached != null) {
                            thirdList.add(cached);
                        }
                    }

                    //图片列表中拿不到qq，到缓存列表中找
                    if (!containsPlatform("com.tencent.mobileqq" + "com.tencent.mobileqq.activity.JumpActivity", thirdList)) {
                        SharePlatform cached = findCachedPlatform("com.tencent.mobileqq" + "com.tencent.mobileqq.activity.JumpActivity");
                        if (cached != null) {
                            thirdList.add(cached);
                        }
                    }
                }

                List<SharePlatform> systemList = SharePlatformManager.getSystemPlatforms(multiFile, image, extra, context);
                List<SharePlatform> defaultThirdList = SharePlatformManager.getDefaultThirdPlatforms(context, platformFilter);
                Logger.debug("ShareTest", "default share thirdList:" + defaultThirdList);
                // Before sorting, the order is system targets, then default third-party targets,
                // then device apps. Click timestamps are filled in first, and sortSystemPlatforms
                // then sets the final order.
                List<SharePlatform> finalPlatformList = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(systemList)) {
                    finalPlatformList.addAll(systemList);
                }
                if (CollectionUtils.isNotEmpty(defaultThirdList)) {
                    finalPlatformList.addAll(defaultThirdList);
                }
                if (CollectionUtils.isNotEmpty(thirdList)) {
                    finalPlatformList.addAll(thirdList);
                }
                if (CollectionUtils.isNotEmpty(finalPlatformList)) {
                    SharePlatformManager.fillClickTimestamps(finalPlatformList);
                    SharePlatformManager.sortSystemPlatforms(context, finalPlatformList);
                }
                // getSharePlatformsAndCache skips device apps when showMore is set. The list is
                // cut to maxNumItem before the more entry is added. For example, 8 targets with
                // maxNumItem 5 give the first 5 plus more, 6 entries in all. The returned list is
                // a subList view of the built list.
                if (showMore) {
                    //如果有显示更多， 需要控制平台的最大数量
                    finalPlatformList = finalPlatformList.subList(0, Math.min(maxNumItem, finalPlatformList.size()));
                    finalPlatformList.add(SharePlatformManager.createMorePlatform());
                }
                // Reached only on normal return. If the callable throws, the continuation clears
                // the flag.
                querying = false;
                return finalPlatformList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<SharePlatform>, Void>() {
            @Override
            public Void then(Task<List<SharePlatform>> task) {
                // A thrown exception or a cancellation ends up here. Clearing the flag lets the
                // next query run, and the listener receives the error's message instead of a list.
                if (task.isFaulted() || task.isCancelled()) {
                    querying = false;
                    if (listener != null) {
                        listener.onMessage(ExceptionUtils.getMessage(task.getError()));
                    }
                } else {
                    if (listener != null) {
                        listener.onPlatformsLoaded(task.getResult());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Synchronized on the singleton, so two callers cannot fetch and write platformsByType at the
     * same time. When useCache is set and the cached list for this file kind is non-empty, that
     * cached list itself is returned. Otherwise the device is queried through platformFilter, and
     * the result replaces the cache entry; a null result is stored as an empty list.
     */
    private synchronized List<SharePlatform> getSharePlatformsAndCache(Context context, boolean showMore, boolean multiFile, boolean image, boolean useCache) {
        if (showMore) {
            return new ArrayList<>();
        }
        List<SharePlatform> thirdList = getCachedPlatforms(multiFile, image);
        if (useCache && CollectionUtils.isNotEmpty(thirdList)) {
            return thirdList;
        }
        Logger.info("getSharePlatFormsAndCache:isMultiFile=" + multiFile + " isImage=" + image);
        thirdList = SharePlatformManager.getSharePlatformsFromSystem(context, multiFile, image, platformFilter);
        if (thirdList == null) {
            thirdList = new ArrayList<>();
        }
        int type = getCacheKey(multiFile, image);
        platformsByType.put(type, thirdList);
        return thirdList;
    }

    /**
     * Searches only cache type 1. Returns null when that cache was never filled or holds no
     * matching key.
     */
    private SharePlatform findCachedPlatform(String tempClsName) {
        if (CollectionUtils.isNotEmpty(platformsByType)) {
            List<SharePlatform> cachedList = platformsByType.get(1);
            if (CollectionUtils.isNotEmpty(cachedList)) {
                for (SharePlatform p : cachedList) {
                    if (TextUtils.equals(p.getKey(), tempClsName)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private List<SharePlatform> getCachedPlatforms(boolean isMultiFile, boolean isImage) {
        int type = getCacheKey(isMultiFile, isImage);
        return platformsByType.get(type);
    }

    /**
     * Maps the two flags to 1 through 4; for example, multiFile true with image false gives 4.
     */
    private int getCacheKey(boolean isMultiFile, boolean isImage) {
        int type = 1;
        if (isMultiFile) {
            if (isImage) {
                type = 3;
            } else {
                type = 4;
            }
        } else {
            if (isImage) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    //定义平台相关配置
    private void initPlatformConfigs() {
        // Entries built with four arguments also set needVip and a custom icon. Those with three
        // arguments set needCheckToUseZip. Those with two arguments set only share type and
        // weight.
        platformConfigs.put("com.baidu.netdisk" + "com.baidu.netdisk.ui.EnterShareFileActivity", new PlatformConfig(14, 7, true, R.drawable.icon_file_export_baidu_netdesc));
        platformConfigs.put("com.tencent.mm" + "com.tencent.mm.ui.tools.ShareImgUI", new PlatformConfig(9, 10, true));

        platformConfigs.put("com.tencent.mobileqq" + "com.tencent.mobileqq.activity.JumpActivity", new PlatformConfig(10, 9, true));


        platformConfigs.put("com.dropbox.android" + "com.dropbox.android.activity.DropboxSendTo", new PlatformConfig(7, 5));
        platformConfigs.put("com.google.android.apps.docs" + "com.google.android.apps.docs.shareitem.UploadMenuActivity", new PlatformConfig(6, 8));
        platformConfigs.put("com.yinxiang" + "com.evernote.clipper.ClipActivity", new PlatformConfig(8, 6, true, R.drawable.icon_file_export_evemote));

    }


    /**
     * Per-app settings that platformFilter copies onto a SharePlatform. Fields the chosen
     * constructor does not set keep their defaults, false and 0.
     */
    private static class PlatformConfig {

        public PlatformConfig(int shareTypeIndex, int weight) {
            this.shareTypeIndex = shareTypeIndex;
            this.weight = weight;
        }

        public PlatformConfig(int shareTypeIndex, int weight, boolean needCheckToUseZip) {
            this.shareTypeIndex = shareTypeIndex;
            this.weight = weight;
            this.needCheckToUseZip = needCheckToUseZip;
        }

        public PlatformConfig(int shareTypeIndex, int weight, boolean needVip, int iconRes) {
            this.shareTypeIndex = shareTypeIndex;
            this.weight = weight;
            this.needVip = needVip;
            this.iconRes = iconRes;
        }

        /**
         * 实际分享类型
         */
        public int shareTypeIndex;

        /**
         * 权重
         */
        public int weight;

        /**
         * 多文件分享时是否需要检查使用zip包
         */
        public boolean needCheckToUseZip = false;

        /**
         * 是否需要显示Vip标签
         */
        public boolean needVip = false;

        //一些三方应用图标需要自己指定
        public int iconRes = 0;

    }


    /**
     * Returning true removes the app. A blacklisted class name is removed before any config is
     * applied, and every other app is kept. Apps with a matching config key receive its share
     * type, weight and zip flag. The custom icon is applied only together with needVip, and only
     * when it is non-zero.
     */
    private SharePlatformManager.PlatformFilter platformFilter = new SharePlatformManager.PlatformFilter() {
        @Override
        public boolean shouldIntercept(SharePlatform platform) {
            if (platform != null) {
                String key = platform.getClsName();
                if (isInBlackList(key)) {
                    Logger.debug("ShareTest", key + " in black list");
                    return true;
                } else {
                    Logger.debug("ShareTest", key + "not in black list");
                }
                PlatformConfig config = platformConfigs.get(platform.getKey());
                if (config != null) {
                    //1、需要扩展的平台 配置 配置化扩展平台业务
                    //2、分享类型
                    platform.setmShareTypeIndex(config.shareTypeIndex);
                    //3、平台权重
                    platform.setWeight(config.weight);
                    platform.setNeedCheckToUseZip(config.needCheckToUseZip);
                    //4、需要显示VIP标签
                    if (config.needVip) {
                        platform.setNeedVip(true);
                        //自定义图标
                        if (0 != config.iconRes) {
                            platform.setIconRes(config.iconRes);
                        }
                    }
                }
            }
            return false;
        }
    };


    /**
     * Compares packageName with SharePlatform.getKey(); callers pass a joined package-and-class
     * key. A null or empty list gives false.
     */
    private boolean containsPlatform(String packageName, List<SharePlatform> cachedList) {
        if (CollectionUtils.isNotEmpty(cachedList)) {
            for (SharePlatform p : cachedList) {
                if (TextUtils.equals(p.getKey(), packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInBlackList(String cls) {
        return blackList.contains(cls);
    }

    /**
     * Read once at the start of querySharePlatforms. showWeChat has no getter, so the outer class
     * reads the field directly.
     */
    public static class ShareQueryParams {

        public ShareQueryParams(boolean isMultiFile, boolean isImage, boolean isExtra, boolean showWeChat) {
            multiFile = isMultiFile;
            image = isImage;
            extra = isExtra;
            this.showWeChat = showWeChat;
        }

        private boolean multiFile;
        private boolean image;
        private boolean extra;
        private boolean showWeChat;

        public boolean getImage() {
            return image;
        }

        public boolean getMultiFile() {
            return multiFile;
        }

        public boolean getExtra() {
            return extra;
        }

    }

}
