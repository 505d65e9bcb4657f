/*
 * Builds server URLs from three inputs: the server type that ServerTypeHolder holds, the device
 * region or language from LocaleInfo, and the distribution channel from ChannelUtils.
 * pickByServerType receives hosts in the order production, test, pre-release, as getHostPath names
 * them, and every host string ends in "/" so a path can be appended directly. Most methods prepend
 * getScheme to a chosen host; getBaseUrl and getHostPath give the shared choice, where the isCloud
 * flag together with an in-China region selects the api host set. Locale-gated pages return an
 * empty string outside their locale, and getFeedbackUrl returns null for an unknown server type.
 */
package config.url;

import android.content.Context;
import android.text.TextUtils;

import app.channel.ChannelUtils;
import app.file.LocaleInfo;

import com.ellevik.scannerhd.core.base.BaseApplication;

import debug.ServerTypeHolder;

//通用URL
public class ApiUrls {
    public static String withDeviceTag(String rawUrl) {
        String channel = ChannelUtils.getChannel(BaseApplication.getInstance());
        if ("vivo".equals(channel) && !TextUtils.isEmpty(rawUrl)) {
            // With no query yet, one is started before the tag is added.
            if (!rawUrl.contains("?")) {
                rawUrl = rawUrl + "?";
            } else if (!rawUrl.endsWith("?") && !rawUrl.endsWith("&")) {
                rawUrl = rawUrl + "&";
            }
            return rawUrl + "device=vv";
        }
        return rawUrl;
    }

    public static String getCloudDiskUrl(Context context) {
        return getBaseUrl(context, false) + "cloud_disk/";
    }

    /**
     * In China this uses the api host set through getTestApiHost, the same three hosts as
     * getApiHost; elsewhere it uses the non-cloud host set from getHostPath.
     */
    public static String getApiUrl(Context context) {
        String path;
        if (LocaleInfo.isInChina(context)) {
            path = getTestApiHost();
        } else {
            path = getHostPath(context, false);
        }
        return getScheme() + path;
    }

    private static String getTestApiHost() {
        return ServerTypeHolder.pickByServerType(
                "api.docs-app.example/", "test.docs-app.example:7443/", "pre-cn.vendor-site.example/");
    }

    public static String getFeedbackUrl(Context context) {
        // Type 0 picks a host by region; types 1 and 2 return fixed plain-http URLs; any other
        // type falls through to null.
        int type = ServerTypeHolder.getServerType();
        if (type == 0) {
            String path;
            if (LocaleInfo.isInChina(context)) {
                path = ServerTypeHolder.pickByServerType(
                        "www.docs-app.example/",
                        "test.docs-app.example:7443/",
                        "pre-cn.vendor-site.example/"
                );
                return getScheme() + path + "website/feedback/index.html";
            } else {
                // getBaseUrl already includes the scheme, so getScheme is not prepended in this
                // branch.
                path = getBaseUrl(context, false);
                return path + "website/feedback/index.html";
            }
        } else if (type == 1) {
            // Both branches return the same URL for type 1.
            if (LocaleInfo.isInChina(context)) {
                return "http://test.vendor-site.example/website/feedback/index.html";
            } else {
                return "http://test.vendor-site.example/website/feedback/index.html";
            }
        } else if (type == 2) {
            if (LocaleInfo.isInChina(context)) {
                return "http://pre-cn.vendor-site.example/website/feedback/index.html";
            } else {
                return "http://pre.vendor-site.example/website/feedback/index.html";
            }
        }
        return null;
    }

    public static String getFileUrl(Context context) {
        return getBaseUrl(context, true) + "scanner_file/";
    }

    public static String getHelpUrl(Context context) {
        String path;
        if (LocaleInfo.isInChina(context)) {
            path = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + path + "website/help";
        } else {
            path = getBaseUrl(context, false);
            return path + "website/help";
        }
    }

    /**
     * Returns an empty string unless the locale is Simplified Chinese.
     */
    public static String getMinorPrivacyUrl(Context context) {
        if (LocaleInfo.isSimplifiedChinese(context)) {
            String host = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + host + "website/minor-privacy-protection/index.html";
        }
        return "";
    }

    public static String getApiUrlForType(Context context, int type) {
        String path;
        // type 0 decides by region, type 1 always uses the api host
        if (type == 0 ? LocaleInfo.isInChina(context) : type == 1) {
            path = getApiHost();
        } else {
            // Reached for type 0 outside China, and for any type other than 0 or 1, such as 2,
            // which makes the condition false.
            path = getHostPath(context, false);
        }
        return getScheme() + path;
    }

    private static String getApiHost() {
        return ServerTypeHolder.pickByServerType(
                "api.docs-app.example/", "test.docs-app.example:7443/", "pre-cn.vendor-site.example/");
    }

    /**
     * Returns an empty string unless LocaleInfo reports a Chinese language.
     */
    public static String getPersonalInfoUrl(Context context) {
        if (LocaleInfo.isChineseLanguage(context)) {
            String host = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + host + "website/personal-information-list/index.html";
        }
        return "";
    }

    public static String getPrivacyPolicyUrl(Context context) {
        // The oppo and vivo channels get a page URL that already carries "?device=vv"; both
        // variants use the cloud base URL.
        if ("oppo".equals(ChannelUtils.getChannel(context)) ||
                "vivo".equals(ChannelUtils.getChannel(context))) {
            return getBaseUrl(context, true) +
                    "website/privacypolicy/index.html?device=vv";
        } else {
            return getBaseUrl(context, true) + "website/privacypolicy/index.html";
        }
    }

    public static String getConfigUrl(Context context) {
        if (LocaleInfo.isSimplifiedChinese(context)) {
            String host = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + host + "website/config/config.json";
        }
        return "";
    }

    private static String getScheme() {
        ServerTypeHolder.getServerType();
        return "https://";
    }

    /**
     * Ignores region and context and always uses the www host set for the current server type.
     */
    public static String getSdkShareUrl(Context context) {
        String host = ServerTypeHolder.pickByServerType(
                "www.docs-app.example/",
                "test.docs-app.example:7443/",
                "pre-cn.vendor-site.example/"
        );
        return getScheme() + host + "website/sdk-share/index.html";
    }

    public static String getDownloadUrl(Context context) {
        String path;
        if (LocaleInfo.isInChina(context)) {
            path = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + path + "website/download";
        } else {
            path = getBaseUrl(context, false);
            return path + "website/download";
        }
    }

    public static String getTermsUrl(Context context) {
        if ("oppo".equals(ChannelUtils.getChannel(context)) ||
                "vivo".equals(ChannelUtils.getChannel(context))) {
            return getBaseUrl(context, true) +
                    "website/termsofservice/index.html?device=vv";
        } else {
            return getBaseUrl(context, true) + "website/termsofservice/index.html";
        }
    }

    public static String getThirdPartySdkUrl(Context context) {
        if (LocaleInfo.isChineseLanguage(context)) {
            String host = ServerTypeHolder.pickByServerType(
                    "www.docs-app.example/",
                    "test.docs-app.example:7443/",
                    "pre-cn.vendor-site.example/"
            );
            return getScheme() + host + "website/third-party-sdk-list/index.html";
        }
        return "";
    }

    /**
     * Only oppo and vivo get a full URL; every other channel gets only the relative path, with no
     * scheme or host.
     */
    public static String getPaymentUrl() {
        if ("oppo".equals(ChannelUtils.getChannel(BaseApplication.getInstance())) ||
                "vivo".equals(ChannelUtils.getChannel(BaseApplication.getInstance()))) {
            return getBaseUrl(BaseApplication.getInstance(), true) +
                    "website/payment/index.html?device=vv";
        } else {
            return "website/payment/index.html";
        }
    }

    /**
     * A relative path with no scheme or host.
     */
    public static String getVipUrl() {
        return "website/vip-page/index.html";
    }

    public static String getBaseUrl(Context context, boolean isCloud) {
        String host = getHostPath(context, isCloud);
        return getScheme() + host;
    }

    private static String getHostPath(Context context, boolean isCloud) {
        String prodHost;
        String preHost;
        String testHost;
        // isCloud changes the host only in China; outside China cloud and non-cloud callers get
        // the same hosts, and the test host is the same in both sets.
        if (isCloud && LocaleInfo.isInChina(context)) {
            prodHost = "api.docs-app.example/";
            preHost = "pre-cn.vendor-site.example/";
            testHost = "test.docs-app.example:7443/";
        } else {
            prodHost = "www.vendor-main.example/";
            preHost = "pre.vendor-site.example/";
            testHost = "test.docs-app.example:7443/";
        }
        return ServerTypeHolder.pickByServerType(prodHost, testHost, preHost);
    }
}
