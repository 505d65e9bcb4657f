/*
 * Serializable description of one share target: an installed app identified by package and
 * activity class, a built-in target identified by a fixed string, or a line-category entry with no
 * package or name. Labels and icons come from resource ids or, once a ResolveInfo or
 * ApplicationInfo is attached, from the package manager through loadDrawable. Transient fields
 * (login need, weight, zip and vip flags, resolved infos) are dropped by Java serialization and
 * come back as false, 0 or null. Category, names, resource ids, click time, name string and type
 * index persist.
 */
package com.ellevik.scannerhd.scanner.share.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

public class SharePlatform implements Serializable {
    /**
     * Category of an ordinary share target; CATEGORY_LINE marks entries built by
     * createLinePlatform.
     */
    public static final int CATEGORY_PLATFORM = 0;
    /**
     * Built-in targets use these fixed strings in place of a real package name, so getKey returns
     * them unchanged while clsName is empty.
     */
    public static final String PACKAGE_NAME_MORE = "scanner_hd_share_more";//更多

    //邮箱分享方式
    public static final String PACKAGE_NAME_EMAIL = "system_email";
    public static final int CATEGORY_LINE = 1;
    //系统保存文件分享方式
    public static final String PACKAGE_NAME_FILE = "system_file";
    //系统相册分享方式
    public static final String PACKAGE_NAME_ALBUM = "system_album";
    //内置网络链接分享方式
    public static final String PACKAGE_NAME_LINK = "official_file_link";

    public static final String PACKAGE_NAME_SELF_CLOUD_DISK = "official_cloud_disk";


    /**
     * Each key is the package and activity class joined with no separator, matching what getKey
     * returns for that app, e.g. "com.whatsapp" followed directly by "com.whatsapp.ContactPicker".
     */
    public static final String KEY_NAME_WHATSAPP = "com.whatsapp" + "com.whatsapp.ContactPicker";
    public static final String KEY_NAME_WECHAT = "com.tencent.mm" + "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String KEY_NAME_QQ = "com.tencent.mobileqq" + "com.tencent.mobileqq.activity.JumpActivity";
    private static final long serialVersionUID = 2465337171235721945L;

    private int category;
    private String packageName;
    private String clsName;
    private int iconRes;
    private int appNameRes;
    private long clickTimestamp = 0L; //最近一次点击的时间
    private boolean canShareSystem = true;
    private String appNameStr = "";

    /**
     * Serialized with the object; starts at 15 until setmShareTypeIndex changes it.
     */
    private int mShareTypeIndex = 15;

    public int getmShareTypeIndex() {
        return mShareTypeIndex;
    }

    public void setmShareTypeIndex(int mShareTypeIndex) {
        this.mShareTypeIndex = mShareTypeIndex;
    }

    /**
     * Transient, so a deserialized instance reports no login requirement and a loginFrom of 0.
     */
    private transient boolean needLogin = false;
    private transient int loginFrom = 0;//登录来源，和needLogin一起使用

    /**
     * Only one of resolveInfo or applicationInfo needs to be set, and loadDrawable prefers
     * resolveInfo; both are transient, so they are null after deserialization.
     */
    private transient ResolveInfo resolveInfo;

    private transient ApplicationInfo applicationInfo;

    /**
     * Preset weights for specific platforms; by the rule on weight, a larger value ranks above the
     * default 0, so WECHAT_WEIGHT at 10 is the highest here.
     */
    public static  final int DROPBOX_WEIGHT=5;
    public static  final int EVERNOTE_WEIGHT=6;
    public static  final int BAIDU_NETDISK_WEIGHT=7;
    public static  final int GOOGLE_DRIVE_WEIGHT=8;
    public static  final int QQ_WEIGHT=9;
    public static  final int WECHAT_WEIGHT=10;

    private transient int weight = 0; //0表示权重较低,越大代表权重越高
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Leaves clsName empty so getKey returns the bare packageName.
     */
    public SharePlatform() {
        clsName = "";
    }

    /**
     * clsName may be null or empty, and getKey then falls back to packageName alone.
     */
    public SharePlatform(String packageName, String clsName, int iconRes, int appNameRes) {
        this.packageName = packageName;
        this.clsName = clsName;
        this.iconRes = iconRes;
        this.appNameRes = appNameRes;
    }

    public SharePlatform(String packageName, String clsName, int iconRes, int appNameRes, boolean needLogin,
                         int needLoginFrom) {
        this(packageName, clsName, iconRes, appNameRes);
        this.needLogin = needLogin;
        this.loginFrom = needLoginFrom;
    }

    /**
     * Produces an entry with category CATEGORY_LINE and no package, so its getKey returns null.
     */
    public static SharePlatform createLinePlatform(){//可以不用传app名字
        SharePlatform sharePlatform=new SharePlatform();
        sharePlatform.setCategory(CATEGORY_LINE);
        return sharePlatform;
    }

    public int getAppNameRes() {
        return appNameRes;
    }

    public void setAppNameRes(int appNameRes) {
        this.appNameRes = appNameRes;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public void setClickTimestamp(long clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Builds the lookup key by plain concatenation: package "com.tencent.mm" with class
     * "com.tencent.mm.ui.tools.ShareImgUI" yields KEY_NAME_WECHAT. With an empty or null class the
     * result is just packageName, which may itself be null.
     */
    public String getKey() {
        if (TextUtils.isEmpty(clsName)) {
            return packageName;
        }
        return packageName + clsName;
    }

    public int getLoginFrom() {
        return loginFrom;
    }

    public void setLoginFrom(int loginFrom) {
        this.loginFrom = loginFrom;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * Returns null when neither info was attached, which is always the case after deserialization,
     * so callers must handle a null icon.
     */
    public Drawable loadDrawable(PackageManager pm) {
        if (resolveInfo != null) {
            return resolveInfo.loadIcon(pm);
        } else if (applicationInfo != null) {
            return applicationInfo.loadIcon(pm);
        } else {
            return null;
        }
    }

    /**
     * True exactly when loadDrawable can return an icon from the package manager.
     */
    public boolean haveResolve() {
        return resolveInfo != null || applicationInfo != null;
    }

    public void setmResolveInfo(ResolveInfo mResolveInfo) {
        this.resolveInfo = mResolveInfo;
    }

    public void setmApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Also prints transient fields, so a deserialized copy shows their reset values here.
     */
    @Override
    public String toString() {
        return "SharePlatform{" +
                "category=" + category +
                ", packageName='" + packageName + '\'' +
                ", clsName='" + clsName + '\'' +
                ", iconRes=" + iconRes +
                ", appNameRes=" + appNameRes +
                ", clickTimestamp=" + clickTimestamp +
                ", appNameStr='" + appNameStr + '\'' +
                ", mShareTypeIndex=" + mShareTypeIndex +
                ", isNeedLogin=" + needLogin +
                ", loginFrom=" + loginFrom +
                ", mResolveInfo=" + resolveInfo +
                ", weight=" + weight +
                ", isNeedCheckToUseZip=" + needCheckToUseZip +
                ", isNeedVip=" + needVip +
                '}';
    }

    public String getAppNameStr() {
        return appNameStr;
    }

    public void setAppNameStr(String appNameStr) {
        this.appNameStr = appNameStr;
    }

    public boolean isNeedCheckToUseZip() {
        return needCheckToUseZip;
    }

    public void setNeedCheckToUseZip(boolean needCheckToUseZip) {
        this.needCheckToUseZip = needCheckToUseZip;
    }

    public boolean isNeedVip() {
        return needVip;
    }

    public void setNeedVip(boolean needVip) {
        this.needVip = needVip;
    }

    /**
     * Transient like needVip, so both read false after deserialization.
     */
    private transient boolean needCheckToUseZip = false;//是否需要使用zip分享

    private transient boolean needVip = false;//是否为vip

    public boolean isCanShareSystem() {
        return canShareSystem;
    }

    public void setCanShareSystem(boolean canShareSystem) {
        this.canShareSystem = canShareSystem;
    }


}
