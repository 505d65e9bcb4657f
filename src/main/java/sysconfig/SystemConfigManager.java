/*
 * Holds the server system config in memory, loading it lazily from SystemConfigCache, and answers
 * feature checks by testing single bits of the config's numeric config string. Two of the checks
 * choose their bit by the app's distribution channel. fetchSystemConfig sends the request through
 * SystemConfigRequest. On success it updates the in-memory copy, the disk copy and
 * DocumentScanner's border SDK choice, then calls the callback and posts SystemConfigUpdateEvent.
 */
package sysconfig;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import app.file.NumberParseUtil;

import app.wrapper.SystemConfigUpdateEvent;

import app.net.ResultCallback;

import app.channel.ChannelUtils;

import account.AppConfigPrefs;

import logging.Logger;

import app.scanner2.DocumentScanner;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务端系统配置类
 */
public class SystemConfigManager {

    /**
     * In-memory copy shared by all checks; it stays null until it is loaded from disk or set by a
     * request that succeeds.
     */
    private static SystemConfig cachedConfig;
    /**
     * Single-bit masks tested against the parsed config value; each feature check uses one of
     * them.
     */
    private static long FLAG_BIT1 = 1L;
    private static long FLAG_BIT2 = 2L;
    private static long FLAG_BIT4 = 4L;
    private static long FLAG_BIT8 = 8L;
    private static long FLAG_BIT16 = 16L;
    private static long FLAG_BIT64 = 64L;
    private static long FLAG_BIT1024 = 1024L;
    private static long FLAG_BIT8192 = 8192L;
    private static long FLAG_BIT32768 = 32768L;
    private static long FLAG_BIT65536 = 65536L;
    private static long FLAG_BIT131072 = 131072L;
    private static long FLAG_BIT262144 = 262144L;
    private static long FLAG_BIT4294967296 = 4294967296L;
    private static long FLAG_BIT2147483648 = 2147483648L;
    private static long FLAG_BIT1073741824 = 1073741824L;
    private static long FLAG_BIT536870912 = 536870912L;
    private static long FLAG_BIT268435456 = 268435456L;

    /**
     * 获取缓存的系统配置
     */
    public static SystemConfig getCachedSystemConfig() {
        // While the copy is null, the disk is read again on every call; a read error is printed
        // and leaves null.
        if (cachedConfig == null) {
            try {
                cachedConfig = SystemConfigCache.getSystemConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedConfig;
    }

    /**
     * 获取厂商特性1 不同渠道配置不一样
     */
    public static boolean isVendorFeatureOne() {
        String channel = ChannelUtils.getChannel(BaseApplication.getInstance());
        long flag = FLAG_BIT4294967296;
        // The channel picks the bit to test. yyb and any unlisted channel keep the default bit
        // 4294967296, which lies above the 32-bit range. For example, xiaomi with a config value
        // of 536870912 gives true. A null channel makes the String switch throw
        // NullPointerException.
        switch (channel) {
            case "vivo":
                flag = FLAG_BIT1073741824;
                break;
            case "xiaomi":
                flag = FLAG_BIT536870912;
                break;
            case "huawei":
                flag = FLAG_BIT268435456;
                break;
            case "oppo":
                flag = FLAG_BIT2147483648;
                break;
            case "yyb":
                break;
        }

        return isFlagSet(flag, false);
    }

    /**
     * Same scheme with other bits: vivo 131072, xiaomi 65536, huawei 32768, oppo 262144, and 8192
     * for yyb or any other channel.
     */
    public static boolean isVendorFeatureTwo() {
        String channel = ChannelUtils.getChannel(BaseApplication.getInstance());
        long flag = FLAG_BIT8192;

        switch (channel) {
            case "vivo":
                flag = FLAG_BIT131072;
                break;
            case "xiaomi":
                flag = FLAG_BIT65536;
                break;
            case "huawei":
                flag = FLAG_BIT32768;
                break;
            case "oppo":
                flag = FLAG_BIT262144;
                break;
            case "yyb":
                break;
        }
        return isFlagSet(flag, false);
    }

    public static boolean isFeatureOneEnabled() {
        return isFlagSet(FLAG_BIT1, false);
    }

    /**
     * Returns true, so fetchSystemConfig sends the request whether or not forceRefresh is set.
     */
    private static boolean isSdkSupported() {
        return true;
    }


    public static boolean isLegacyFeatureEnabled() {
        return false;
    }


    public static boolean isFeatureSixEnabled() {
        return isFlagSet(FLAG_BIT64, false);
    }

    public static boolean isFeatureFiveEnabled() {
        return isFlagSet(FLAG_BIT16, false);
    }

    public static boolean isFeatureThreeEnabled() {
        return isFlagSet(FLAG_BIT2, false);
    }

    public static boolean isFeatureFourEnabled() {
        return isFlagSet(FLAG_BIT8, false);
    }

    public static boolean isFeatureTwoEnabled() {
        return isFlagSet(FLAG_BIT4, false);
    }

    public static boolean isFeatureSevenEnabled() {
        return isFlagSet(FLAG_BIT1024, false);
    }

    /**
     * 比特位标识的特性是否可用
     *
     * @param defaultVal 配置不存在或该位未设置时的返回值
     */
    private static boolean isFlagSet(long flag, boolean defaultVal) {
        SystemConfig systemConfig = getCachedSystemConfig();
        // && is evaluated before ?:, so the result is true when a config exists and the masked bit
        // is nonzero, and defaultVal otherwise. Example: config string 80 gives 64 & 80 = 64, so
        // isFeatureSixEnabled is true, while 2 & 80 = 0, so isFeatureThreeEnabled is false.
        return systemConfig != null && (flag & NumberParseUtil.parseLongOrDefault(systemConfig.getConfig(), 0)) > 0 ? true : defaultVal;
    }

    /**
     * 是否使用新的边框SDK，没有配置时使用新的
     *
     * @return true：使用新的，false：使用旧的
     */
    public static boolean isNewBorderSdkEnabled() {
        // Unlike the bit checks, a missing config gives true here.
        SystemConfig systemConfig = getCachedSystemConfig();

        if (systemConfig != null) {
            return systemConfig.isUseNewBorderSDK();
        }

        return true;
    }


    /**
     * 请求获取系统配置信息，forceRefresh为false且不支持时不进行网络请求并返回false
     */
    public static boolean fetchSystemConfig(boolean forceRefresh, final SystemConfigCallback callback) {

        // Returns false without a request only when forceRefresh is false and isSdkSupported is
        // also false.
        if (!(forceRefresh || isSdkSupported())) {
            return false;
        }

        SystemConfigRequest.requestSystemConfig(
                BaseApplication.getInstance(),
                new ResultCallback<BaseEntity<SystemConfig>>(BaseApplication.getInstance(), false, true) {
                    @Override
                    public void onRequestFinished(BaseEntity<SystemConfig> sc) {
                        super.onRequestFinished(sc);
                        Logger.debug("getSystemConfig onFail");

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity<SystemConfig> systemConfigBaseEntity) {
                        super.onSuccess(systemConfigBaseEntity);
                        // The request time is recorded before the payload is checked, so it is
                        // updated even when the payload is null.
                        AppConfigPrefs.setScRequestTime(System.currentTimeMillis());

                        SystemConfig systemConfig = systemConfigBaseEntity.getPayload();
                        if (systemConfig != null) {
                            //边框sdk相关配置
                            DocumentScanner.setUseNewBorderSdk(systemConfig.isUseNewBorderSDK());
                        }
                        // A null payload also sets the in-memory copy to null. Because
                        // saveSystemConfig ignores null, the next lookup reloads the previous
                        // config from disk.
                        setCachedSystemConfig(systemConfig);
                        try {
                            SystemConfigCache.saveSystemConfig(systemConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The callback and the event run after both copies are updated, so
                        // listeners that read getCachedSystemConfig see the new config.
                        if (callback != null) {
                            callback.onComplete();
                        }

                        EventBus.getDefault().post(new SystemConfigUpdateEvent());
                    }

                });
        // True means the request was handed to SystemConfigRequest, not that it succeeded.
        return true;
    }

    private static void setCachedSystemConfig(SystemConfig config) {
        cachedConfig = config;
    }

    public interface SystemConfigCallback {
        public void onComplete();
    }

}
