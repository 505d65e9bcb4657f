/*
 * Reads the device locale, SIM country and build fields to answer language and region questions,
 * such as whether the UI is Chinese or the device appears to be in China, and to derive a language
 * tag and a device id. getLocale is the shared source for the language-based methods, and
 * isInChina prefers the SIM country and falls back to the locale.
 */
package app.file;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;

import java.util.Locale;
import java.util.UUID;

import logging.Logger;
import app.share7.ShareHelper;

public class LocaleInfo {

    public static String getCountry(Context context) {
        String country = getLocale(context).getCountry();
        Logger.d("getCountry lang=" + country);

        return country;
    }

    public static String getLanguage(Context context) {
        String language = getLocale(context).getLanguage();
        Logger.d("getLanguage language=" + language);
        return language;
    }

    /**
     * From API 24 the configuration holds a locale list whose first entry is the primary one;
     * older versions only have the single locale field.
     */
    private static Locale getLocale(Context context) {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static String getPhoneLanguage(Context context) {
        Locale locale = getLocale(context);
        // Joins language and country with a hyphen, e.g. zh and CN give zh-CN; a locale with no
        // country gives a trailing hyphen such as en-.
        String target = locale.getLanguage() + "-" + locale.getCountry();
        Logger.d("getPhoneLanguage target=" + target);
        return target;
    }


    public static String getSimCountry(Context context) {
        String countryId = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Upper-cased so it compares with CN; stays empty when the service call throws.
            countryId = manager.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("getSimCountryIso:countryID=" + countryId);
        return countryId;
    }

    /**
     * Returns en for any non-Chinese language; Chinese gives zh-cn for the zh-CN locale and zh-tw
     * for every other Chinese locale, both lower-cased.
     */
    public static String getAppLanguageTag() {
        String lang = "en";
        if (!"zh".equals(LocaleInfo.getLanguage(BaseApplication.getInstance()))) {
        } else if ("zh-CN".equals(LocaleInfo.getPhoneLanguage(BaseApplication.getInstance()))) {
            lang = "zh-CN";
            lang = lang.toLowerCase();
        } else {
            lang = "zh-TW";
            lang = lang.toLowerCase();
        }
        return lang;
    }

    public static String getDeviceId() {
        // Each build field adds one digit, its length modulo 10, after the prefix 35; for example
        // a brand of six characters adds 6. The hash of this string becomes the high 64 bits of
        // the UUID.
        String mDeviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String serial = null;
        try {
            // The serial is read by reflection and its hash becomes the low 64 bits; if reading
            // fails a fixed constant takes its place, so the id then depends only on the build
            // fields.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(mDeviceId.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(mDeviceId.hashCode(), -905839116).toString();
        }
    }

    public static boolean isChineseLanguage(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language)) return false;
        // Lower-casing makes the match independent of how the locale reports the code.
        return "zh".equals(language.toLowerCase());
    }

    public static boolean isInChina(Context context) {
        String country = getSimCountry(context);
        if (!TextUtils.isEmpty(country)) {
            // A non-empty SIM country decides on its own; the locale check runs only when no
            // country could be read.
            return "CN".equals(country);
        }
        return isSimplifiedChinese(context);
    }


    /**
     * Checks a fixed package name through ShareHelper.isAppInstalled.
     */
    public static boolean isQqInstalled(Context mContext) {
        final String packageName = "com.tencent.mobileqq";
        return ShareHelper.isAppInstalled(mContext, packageName);
    }

    public static boolean isSimplifiedChinese(Context context) {
        String phoneLanguage = getPhoneLanguage(context);
        return "zh-CN".equals(phoneLanguage);
    }

    public static boolean isWeChatInstalled(Context context) {
        final String packageName = "com.tencent.mm";
        return ShareHelper.isAppInstalled(context, packageName);
    }
}
