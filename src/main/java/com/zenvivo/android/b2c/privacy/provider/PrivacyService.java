package com.zenvivo.android.b2c.privacy.provider;

import android.content.Context;

/**
 * The service the app reads device data through: the level accessors plus its config.
 */
public interface PrivacyService extends PrivacyLevelService {
    PrivacyConfig getPrivacyConfig();
    void updatePrivacyConfig(PrivacyConfig config);
    void setLogEnabled(boolean logEnabled);
    String getProcessName(Context context);
}
