/*
 * Gathers share targets for a chooser from three sources. The first is fixed in-app entries: album
 * or file, email, an optional cloud drive and a more entry. The second is a configured list of
 * third-party apps resolved one by one through PackageManager, and the third is any other
 * installed activity that accepts a send intent. A lazily loaded static map of persisted platform
 * records, keyed by platform key, is shared by cachePlatform and fillClickTimestamps. Sorting
 * orders by last click time, newest first, then by weight, so fillClickTimestamps should run on a
 * list before sortSystemPlatforms for stored clicks to count.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;

import account.AppConfigPrefs;

import app.file.CollectionUtils;
import app.share2.SharePlatformCache;
import app.share7.ShareTargets;

import bolts.Task;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class SharePlatformManager {

    public interface ShareListener {
        void onMessage(String msg);

        void onPlatformsLoaded(List<SharePlatform> platformList);
    }

    public interface PlatformFilter {
        /**
         * Returning true means intercept, do not add to list
         */
        boolean shouldIntercept(SharePlatform platform);
    }

    /**
     * Null until getCachedPlatformMap loads it from SharePlatformCache. Afterwards the same map
     * object is reused and changed in place, and cachePlatform reads and writes it under the class
     * lock.
     */
    private static HashMap<String, SharePlatform> cachedPlatforms;

    /**
     * Replaces the entry with the same key, then writes the whole map on the Task executor,
     * so the caller is not blocked by storage.
     */
    public static void cachePlatform(SharePlatform platform) {
        if (platform == null) {
            return;
        }
        synchronized (SharePlatformManager.class) {
            // Loads inside the lock so that the put below lands in the loaded map.
            if (cachedPlatforms == null) {
                cachedPlatforms = getCachedPlatformMap();
            }
            cachedPlatforms.put(platform.getKey(), platform);
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                synchronized (SharePlatformManager.class) {
                    // The live map, not a copy, is saved. Holding the same lock keeps a concurrent
                    // cachePlatform from changing the map while it is written. Several quick calls
                    // may each save the whole map.
                    SharePlatformCache.savePlatformMap(cachedPlatforms);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private static SharePlatform createSystemAlbumPlatform() {
        SharePlatform sharePlatform = new SharePlatform("system_album", null, R.drawable.icon_file_export_ablum,
                R.string.ocr_share_ablum);
        sharePlatform.setmShareTypeIndex(5);
        return sharePlatform;
    }

    /**
     * Resolves the exact package and activity first. When no activity matches but the package is
     * installed, it builds the entry from ApplicationInfo, keeps the class name and sets
     * canShareSystem to false. When the package is missing, NameNotFoundException is caught and
     * null is returned, which getDefaultThirdPlatforms then skips.
     */
    private static SharePlatform createDefaultThirdPlatform(Context context, String packageName, String clsName) {
        SharePlatform sharePlatform = null;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setClassName(packageName, clsName);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            sharePlatform = createPlatformFromResolveInfo(resolveInfo, pm);
        } else {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                sharePlatform = createPlatformFromAppInfo(applicationInfo, pm);
                sharePlatform.setClsName(clsName);
                sharePlatform.setCanShareSystem(false);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("ShareTest", "createDefaultThirdPlatform:" + packageName + " resolveInfo:" + resolveInfo + "clasName:" + clsName);
        return sharePlatform;
    }

    private static SharePlatform createSystemEmailPlatform() {
        SharePlatform sharePlatform = new SharePlatform("system_email", null, R.drawable.icon_file_export_mail,
                R.string.ocr_share_email);
        sharePlatform.setmShareTypeIndex(1);
        return sharePlatform;
    }

    private static SharePlatform createSystemFilePlatform() {
        SharePlatform sharePlatform = new SharePlatform("system_file", null, R.drawable.icon_file_export_icloud_files,
                R.string.ocr_share_file);
        sharePlatform.setmShareTypeIndex(4);
        return sharePlatform;
    }

    public static SharePlatform createMorePlatform() {
        SharePlatform morePlatform = new SharePlatform("scanner_hd_share_more", null, R.drawable.more,
                R.string.share_more);
        morePlatform.setmShareTypeIndex(17);
        return morePlatform;
    }

    private static SharePlatform createCloudDiskPlatform() {
        SharePlatform cloudDiscPlatform = new SharePlatform("official_cloud_disk",
                null, R.drawable.save_share_drive,
                R.string.cloud_drive, true, 1);
        cloudDiscPlatform.setmShareTypeIndex(11);
        return cloudDiscPlatform;
    }

    /**
     * Copies each cached clickTimestamp onto the platform with the same key; platforms with no
     * cached record keep their own value. An empty list or empty cache leaves the list untouched.
     * The cache is loaded on first use.
     */
    public static void fillClickTimestamps(List<SharePlatform> systemPlatformList) {
        Logger.debug("fillSystemPlatformListTimestamp");
        if (!CollectionUtils.isNotEmpty(systemPlatformList)) {
            Logger.error("fillSystemPlatformListTimestamp systemPlatformList is null>error!");
            return;
        }
        HashMap<String, SharePlatform> shareMap = getCachedPlatformMap();
        if (!CollectionUtils.isNotEmpty(shareMap)) {
            Logger.warn("fillSystemPlatformListTimestamp sharePlatformMap is null>warn!");
            return;
        }
        for (SharePlatform sharePlatform : systemPlatformList) {
            String sharePlatformKey = sharePlatform.getKey();
            SharePlatform sharePlatformCached = shareMap.get(sharePlatformKey);
            if (sharePlatformCached != null) {
                sharePlatform.setClickTimestamp(sharePlatformCached.getClickTimestamp());
            }
        }
    }

    /**
     * Fixed order: album when isImage, else file, then email, then cloud drive only if
     * showCloudDrive. For example, isImage false and showCloudDrive true give file, email, cloud
     * drive.
     */
    public static List<SharePlatform> getSystemPlatforms(boolean isImageListType, boolean isImage, boolean showCloudDrive, Context pageType) {
        List<SharePlatform> systemPlatformList = new ArrayList<>();
        systemPlatformList.add(isImage ? createSystemAlbumPlatform() : createSystemFilePlatform());
        systemPlatformList.add(createSystemEmailPlatform());
        if (showCloudDrive) {
            systemPlatformList.add(createCloudDiskPlatform());
        }
        return systemPlatformList;
    }

    /**
     * Walks SHARE_PACKAGES and SHARE_ACTIVITIES in step by index, so SHARE_ACTIVITIES needs at
     * least as many entries. Uninstalled packages give null and are dropped, as are platforms the
     * filter intercepts. The result keeps the configured order.
     */
    public static List<SharePlatform> getDefaultThirdPlatforms(Context context, PlatformFilter filter) {
        List<SharePlatform> defaultThirdPlatforms = new ArrayList<>();
        Logger.debug("ShareTest", "list:" + ShareTargets.SHARE_PACKAGES);
        for (int i = 0; i < ShareTargets.SHARE_PACKAGES.size(); i++) {
            SharePlatform defaultThirdPlatform = createDefaultThirdPlatform(context, ShareTargets.SHARE_PACKAGES.get(i), ShareTargets.SHARE_ACTIVITIES.get(i));
            Logger.debug("ShareTest", "for: defaultThirdPlatform:" + defaultThirdPlatform);
            if (defaultThirdPlatform != null) {
                if (filter != null && filter.shouldIntercept(defaultThirdPlatform)) {
                    continue;
                }

                defaultThirdPlatforms.add(defaultThirdPlatform);
            }
        }
        return defaultThirdPlatforms;
    }

    private static Intent createShareIntent(boolean isMultiDoc, boolean isImageListType) {
        Intent intent = new Intent();
        intent.setAction(isMultiDoc ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(isImageListType ? "image/*" : "application/pdf");
        return intent;
    }

    /**
     * Returns null rather than an empty list when the query-all-packages flag is not granted or no
     * activity accepts the intent. Packages already in SHARE_PACKAGES are skipped so they do not
     * show twice alongside getDefaultThirdPlatforms. Entries without activity info and intercepted
     * entries are dropped too.
     */
    public static List<SharePlatform> getSharePlatformsFromSystem(Context context, boolean isMultiDoc, boolean isImageListType, PlatformFilter filter) {
        Logger.debug("getSharePlatformsFromSystem:isMultiFile=" + isMultiDoc + ",isImage=" + isImageListType);
        List<SharePlatform> systemPlatforms = new ArrayList<>();
        boolean isGranted = AppConfigPrefs.isGrantedQueryAllPackagePermission();
        if (!isGranted) {
            return null;
        }
        Intent intent = createShareIntent(isMultiDoc, isImageListType);
        if (intent == null) {
            Logger.error("getSharePlatformsFromSystem intent is null>error!");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        if (!CollectionUtils.isNotEmpty(resolveInfoList)) {
            Logger.warn("getSharePlatformsFromSystem resolveInfoList is null>error!");
            return null;
        }
        for (ResolveInfo resolveInfo : resolveInfoList) {
            SharePlatform sharePlatform = createPlatformFromResolveInfo(resolveInfo, pm);
            if (sharePlatform != null && !ShareTargets.SHARE_PACKAGES.contains(sharePlatform.getPackageName())) {
                if (filter == null || !filter.shouldIntercept(sharePlatform)) {
                    systemPlatforms.add(sharePlatform);
                } else {
                    Logger.debug("ShareTest", "intercept:" + sharePlatform);
                }
            } else {
                Logger.debug("ShareTest", "getSharePlatformsFromSystem:sharePlatform is null>warn!");
            }
        }
        return systemPlatforms;
    }

    /**
     * Loads once, and a null load becomes an empty map, so callers never get null. The map is kept
     * in cachedPlatforms, so later puts change this same object.
     */
    private static HashMap<String, SharePlatform> getCachedPlatformMap() {
        if (cachedPlatforms != null) {
            return cachedPlatforms;
        }
        cachedPlatforms = SharePlatformCache.loadPlatformMap();
        if (cachedPlatforms == null) {
            cachedPlatforms = new HashMap<>();
        }
        return cachedPlatforms;
    }

    public static void sortSystemPlatforms(Context context, List<SharePlatform> systemPlatformList) {
        Logger.debug("sortSystemPlatform");
        if (!CollectionUtils.isNotEmpty(systemPlatformList)) {
            Logger.error("sortSystemPlatform systemPlatformList is null>error!");
            return;
        }
        // Newest click comes first, and ties are broken by higher weight first. Collections.sort
        // is stable, so platforms equal on both keys keep their input order. For example,
        // timestamps 0, 500, 0 with weights 1, 1, 3 sort to the 500 entry, then the weight 3
        // entry, then the weight 1 entry.
        Collections.sort(systemPlatformList, new Comparator<SharePlatform>() {
            @Override
            public int compare(SharePlatform o1, SharePlatform o2) {
                int compareTime = comparatorByTime(o1, o2);
                if (compareTime != 0) {
                    return compareTime;
                }
                int compareWeight = comparatorByWeight(o1, o2);
                return compareWeight;
            }

            // Compares with < and > instead of subtracting, so large long timestamps cannot
            // overflow into a wrong sign.
            private int comparatorByTime(SharePlatform o1, SharePlatform o2) {
                long time1 = o1.getClickTimestamp();
                long time2 = o2.getClickTimestamp();
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                }
                return 0;
            }

            private int comparatorByWeight(SharePlatform o1, SharePlatform o2) {
                int weight1 = o1.getWeight();
                int weight2 = o2.getWeight();
                if (weight1 > weight2) {
                    return -1;
                } else if (weight1 < weight2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Builds a package-level entry with no class name, using the app's icon and label resource
     * ids. A failure to load the label text is logged, and the entry is still returned without an
     * app name.
     */
    private static SharePlatform createPlatformFromAppInfo(ApplicationInfo applicationInfo, PackageManager pm) {
        if (applicationInfo == null) {
            return null;
        }
        SharePlatform sharePlatform;
        String pkgName = applicationInfo.packageName;
        int iconId = applicationInfo.icon;
        int labelResId = applicationInfo.labelRes;
        sharePlatform = new SharePlatform(pkgName, null, iconId, labelResId);
        try {
            String appName = applicationInfo.loadLabel(pm).toString();
            sharePlatform.setAppNameStr(appName);
        } catch (Exception ex) {
            Logger.warn("ShareTest", "getSharePlatformsFromSystem exception\uff1a" + ex.getMessage());
            ex.printStackTrace();

        }
        sharePlatform.setmApplicationInfo(applicationInfo);
        return sharePlatform;
    }

    /**
     * Builds an activity-level entry keyed by package and class from activityInfo, or returns null
     * when resolveInfo or its activityInfo is missing. A label load failure is logged, and the
     * entry is kept without an app name.
     */
    private static SharePlatform createPlatformFromResolveInfo(ResolveInfo resolveInfo, PackageManager pm) {
        if (resolveInfo == null) {
            return null;
        }
        PackageItemInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null) {
            Logger.warn("ShareTest", "getSharePlatformsFromSystem activityInfo is null>error!");
            return null;
        }
        String pkgName = activityInfo.packageName;
        String clsName = activityInfo.name;
        Logger.debug("ShareTest", "transform pkgName:" + pkgName + " clsName:" + clsName);
        int iconId = resolveInfo.getIconResource();
        int labelResId = resolveInfo.labelRes;
        SharePlatform sharePlatform = new SharePlatform(pkgName, clsName, iconId, labelResId);
        try {
            String appName = activityInfo.loadLabel(pm).toString();
            sharePlatform.setAppNameStr(appName);
        } catch (Exception ex) {
            Logger.warn("ShareTest", "getSharePlatformsFromSystem exception\uff1a" + ex.getMessage());
            ex.printStackTrace();

        }
        sharePlatform.setmResolveInfo(resolveInfo);
        return sharePlatform;
    }
}
