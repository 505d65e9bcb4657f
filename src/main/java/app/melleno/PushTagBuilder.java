/*
 * Builds a comma-separated push tag string from login state, VIP status, and the lowercased
 * country and language codes, in that fixed order.
 */
package app.melleno;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.LocaleInfo;
import user.UserManager;

public class PushTagBuilder {

  /**
   * 构建push推送的tag字符串
   */
  public static String buildTagString(Context context) {
    StringBuilder tagList = new StringBuilder();
    // 是否登录
    if (UserManager.getInstance().isLoggedIn()) {
      tagList.append("login");
    }
    // 是否vip
    UserVipInfo vipInfo = VipManager.fetchVipInfo();
    if (vipInfo != null && vipInfo.isUserVip()) {
      // A comma is added only when something precedes it, so the string never starts with a comma.
      // For example, a logged-in, non-VIP user with country US and language EN gives
      // "login,us,en", and a user matching no tag gives an empty string.
      if (tagList.length() > 0) {
        tagList.append(",");
      }
      tagList.append("vip");
    }
    // 地区码
    String cc = LocaleInfo.getCountry(context);
    if (!TextUtils.isEmpty(cc)) {
      if (tagList.length() > 0) {
        tagList.append(",");
      }
      tagList.append(cc.toLowerCase());
    }
    // 语言码
    String lc = LocaleInfo.getLanguage(context);
    if (!TextUtils.isEmpty(lc)) {
      if (tagList.length() > 0) {
        tagList.append(",");
      }
      tagList.append(lc.toLowerCase());
    }
    return tagList.toString();
  }
}
