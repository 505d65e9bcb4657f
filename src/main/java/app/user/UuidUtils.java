package app.user;

import android.text.TextUtils;

import java.util.UUID;

import account.UserConfigPrefs;

/**
 * 设备 uuid：首次使用时生成并保存在用户配置中，之后一直使用同一个值
 */
public class UuidUtils {

    public static synchronized String getUuid() {
        String uuid = UserConfigPrefs.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = generateUuid();
            UserConfigPrefs.setUuid(uuid);
        }
        return uuid;
    }

    /**
     * 生成一个新的随机 uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
