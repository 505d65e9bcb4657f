/*
 * Works out which distribution channel the installed app belongs to, and answers channel questions
 * from that one cached value. Every query goes through getChannel, so the first call with a
 * working Context fixes the answer for the process, and later Contexts are not consulted.
 * getChannelId turns the name into a small numeric code, and the boolean helpers compare it with
 * fixed names.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {
    /**
     * Holds the resolved name. It stays null until the first getChannel call and is never cleared
     * here.
     */
    private static String cachedChannel;

    /**
     * The channel is resolved once and cached: manifest meta-data "InstallChannel" first, then
     * Walle's channel in the APK, then "google". Later calls ignore the context.
     */
    public static String getChannel(final Context context) {
        if (TextUtils.isEmpty(cachedChannel)) {
            String metaData = readMetaData(context, "InstallChannel");
            if (!TextUtils.isEmpty(metaData)) {
                cachedChannel = metaData;
            } else {
                metaData = WalleChannelReader.getChannel(context.getApplicationContext());
                if (!TextUtils.isEmpty(metaData)) {
                    cachedChannel = metaData;
                } else {
                    cachedChannel = "google";
                }
            }
        }
        return cachedChannel;
    }

    /**
     * Unknown names share code 0 with "official", so "vivo" and "official" both return 0.
     */
    public static int getChannelId(Context context) {
        String channel = getChannel(context);
        if (TextUtils.equals(channel, "official")) {
            return 0;
        }  else if (TextUtils.equals(channel, "google")) {
            return 1;
        }  else if (TextUtils.equals(channel, "zuimei")) {
            return 2;
        }  else if (TextUtils.equals(channel, "huluobo")) {
            return 3;
        }  else if (TextUtils.equals(channel, "shaoshu")) {
            return 4;
        } else {
            return 0;
        }
    }


    /**
     * A missing key, a missing meta-data bundle or a failed lookup all yield null, which sends
     * getChannel on to Walle.
     */
    private static String readMetaData(Context context, final String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static boolean isGoogleChannel(final Context context) {
        return "google".equals(getChannel(context));
    }

    /**
     * Reads through the application singleton, so it can be called without a Context.
     */
    public static boolean isHuaweiChannel() {
        return "huawei".equals(getChannel(BaseApplication.getInstance()));
    }

    public static boolean isGoogle(final Context context) {
        String channel = getChannel(context);
        // The switch cannot meet null, because getChannel always returns a non-empty name.
        switch (channel) {
            case "google":
                return true;
            default:
                return false;
        }
    }

    public static boolean isNotGoogle(final Context context) {
        String channel = getChannel(context);
        switch (channel) {
            case "google":
                return false;
            default:
                return true;
        }
    }

    public static boolean isVivoChannel() {
        return "vivo".equals(getChannel(BaseApplication.getInstance()));
    }

}
