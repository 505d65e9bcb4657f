/*
 * Sets up the privacy SDK in two steps. initPrivacySdk registers a default PrivacyConfig and
 * initializes the proxy with the application. applyPrivacyConfig then reads the registered config
 * back from the resolver service, sets the allowance level for each sensitive data type and writes
 * the config back.
 */
package app.privacy2;

import android.app.Application;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyResolver;

public class PrivacyHelper {
    /**
     * 初始化隐私盾SDK
     */
    public static void initPrivacySdk(Application application) {
        // 注册privacy app
        PrivacyResolver.registerApp(new PrivacyConfig.Builder().build());
        PrivacyProxy.init(application, null);
    }

    /**
     * 隐私盾权限处理
     * androidid、mac读取等级为1，其他敏感信息等级为2
     */
    public static void applyPrivacyConfig(Application app) {
        PrivacyConfig privacyConfig = PrivacyResolver.getService().getPrivacyConfig();
        // When the service has no config there is nothing to adjust, and the levels stay as they
        // are.
        if (privacyConfig == null) {
            return;
        }
        privacyConfig.allowLevelAndroidID = 1;
        privacyConfig.allowLevelMacAddress = 1;
        privacyConfig.allowLevelIMEI = 2;
        privacyConfig.allowLevelIMSI = 2;
        privacyConfig.allowLevelICCID = 2;
        privacyConfig.allowLevelInstallAppList = 2;
        privacyConfig.allowLevelRunningAppList = 2;
        // The levels are set on the object returned by the service, then passed back through
        // updatePrivacyConfig.
        PrivacyResolver.getService().updatePrivacyConfig(privacyConfig);
    }
}
