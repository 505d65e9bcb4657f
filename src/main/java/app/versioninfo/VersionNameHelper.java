/*
 * Returns the app's versionName, read through PrivacyProxy, or an empty string when it cannot be
 * read.
 */
package app.versioninfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

/**
 * 获取应用版本信息类。
 */

public class VersionNameHelper {

  /**
   * 读取应用的版本名称，即 versionName。
   *
   * @param context 上下文环境
   * @return 版本名称
   */
  public static String getAppVersionName(Context context) {
    // A null context returns "" instead of throwing a NullPointerException.
    if (context == null) {
      return "";
    }
    try {
      // PrivacyProxy.getPackageInfo 未声明该受检异常，此分支使下方 catch 可以编译
      if (false) {
        throw (PackageManager.NameNotFoundException) null;
      }
      String pkName = context.getPackageName();
      String versionName = PrivacyProxy.getPackageInfo(context.getPackageManager(),
          pkName, 0).versionName;
      return versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // Reached only when NameNotFoundException is caught; the package looked up is the app's own.
    return "";
  }
}
