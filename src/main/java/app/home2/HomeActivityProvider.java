/*
 * Filters the home activity entries in the cached system config down to those the home screen
 * should show. getHomeActivities keeps every type 1 entry whose SDK range matches, with extra
 * gates for activity type 3 (vendor feature flag) and type 5 (VIP state). getFirstActivity returns
 * the first type 2 entry in range that passes the same type 3 gate. Both read the config fresh on
 * each call and return null when no config is cached or it lists no entries.
 */
package app.home2;

import account.AppConfigPrefs;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import sysconfig.SystemConfigManager;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityProvider {

    public List<SystemConfig.HomeActivityV2> getHomeActivities(UserVipInfo userVipInfo) {
        List<SystemConfig.HomeActivityV2> mHomeActivityList = new ArrayList<>();

        SystemConfig systemConfig = SystemConfigManager.getCachedSystemConfig();
        int sdkInt = com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode();
        // Callers must handle two results: null when the config or its list is missing, and an
        // empty list when entries exist but none pass.
        if (systemConfig == null) return null;
        List<SystemConfig.HomeActivityV2> home_activity_v2 = systemConfig.getHome_activity_v2();
        if (!CollectionUtils.isNotEmpty(home_activity_v2)) {
            return null;
        }

        for (int i = 0; i < home_activity_v2.size(); i++) {
            SystemConfig.HomeActivityV2 mHomeActivity = home_activity_v2.get(i);
            boolean isVendor = mHomeActivity.getType() == 1;
            // The SDK range is half-open: with min 21 and max 30, SDK 21 through 29 pass and 30 is
            // rejected.
            boolean inVersion = sdkInt < mHomeActivity.getAndroidMaxVersion()
                    && sdkInt >= mHomeActivity.getAndroidMinVersion();
            if (isVendor && inVersion) {
                if (mHomeActivity.getActivityType() == 3) {
                    // Type 3 entries are dropped unless vendor feature two is on.
                    if (!SystemConfigManager.isVendorFeatureTwo()) {
                        continue;
                    }
                } else if (mHomeActivity.getActivityType() == 5) {
                    // With no VIP info, a type 5 entry is shown unconditionally.
                    if (userVipInfo == null) {
                        mHomeActivityList.add(mHomeActivity);
                        continue;
                    }
                    boolean isVipTime = AppConfigPrefs.isFirstOpenExpired();
                    // This holds for a non-VIP user once the first-open period has expired.
                    boolean isExcludeVip = !userVipInfo.isUserVip() && isVipTime;
                    boolean inVipTime = userVipInfo.getVip_type() != 7 && userVipInfo.getVip_type() != 5;
                    // This holds for a VIP user still inside the first-open period whose vip type
                    // is neither 7 nor 5.
                    boolean isExpiredVip = userVipInfo.isUserVip() && !isVipTime && inVipTime;
                    // A type 5 entry survives only if one of the two holds. For example, a VIP
                    // user with vip_type 7 fails both and the entry is skipped.
                    if (!isExcludeVip && !isExpiredVip) {
                        continue;
                    }
                }
                // In-range entries of any other activity type are added without further checks.
                mHomeActivityList.add(mHomeActivity);
            }
        }
        return mHomeActivityList;
    }

    public SystemConfig.HomeActivityV2 getFirstActivity() {
        SystemConfig systemConfig = SystemConfigManager.getCachedSystemConfig();
        int sdkInt = com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode();
        if (systemConfig == null) return null;
        List<SystemConfig.HomeActivityV2> home_activity_v2 = systemConfig.getHome_activity_v2();
        List<SystemConfig.HomeActivityV2> list = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(home_activity_v2)) {
            return null;
        }
        for (int i = 0; i < home_activity_v2.size(); i++) {
            SystemConfig.HomeActivityV2 mHomeActivity = home_activity_v2.get(i);
            boolean isVendor = mHomeActivity.getType() == 2;
            boolean inVersion = sdkInt < mHomeActivity.getAndroidMaxVersion()
                            && sdkInt >= mHomeActivity.getAndroidMinVersion();
            // Defaults to true, so only activity type 3 entries can be vetoed by the vendor flag.
            boolean isVendorVersion = true;
            if (mHomeActivity.getActivityType() == 3) {
                isVendorVersion = SystemConfigManager.isVendorFeatureTwo();
            }
            if (isVendor && inVersion && isVendorVersion) {
                list.add(mHomeActivity);
            }
        }
        if (CollectionUtils.isNotEmpty(list)) {
            // Config order decides which match wins; the loop collects every match and takes the
            // first.
            return list.get(0);
        }
        return null;
    }

}
