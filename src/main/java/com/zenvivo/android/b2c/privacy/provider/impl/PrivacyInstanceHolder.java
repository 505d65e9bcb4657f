/*
 * Caches one PrivacyService, created lazily through an InstanceCreator the first time
 * get(PrivacyConfig) receives a non-null config. get() without arguments returns that cached
 * instance, or the shared ErrorImpl while none exists. Because of this, get(config) has to run
 * before any plain get() for callers to reach the real service.
 */
package com.zenvivo.android.b2c.privacy.provider.impl;

import android.util.Log;

import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyService;
import com.zenvivo.android.b2c.privacy.provider.log.PrivacyLog;

public class PrivacyInstanceHolder {
    public PrivacyService get() {
        if (instance == null) {
            PrivacyLog.e("PrivacyService not registerApp");
            return error;
        }
        return instance;
    }

    public PrivacyService get(PrivacyConfig config) {
        if (config == null) {
            PrivacyLog.e("init THSDomainService with null PrivacyConfig!!");
            return error;
        }
        if (instance == null) {
            // Creation happens once. Later configs passed here are ignored, so changing levels
            // afterwards needs updatePrivacyConfig on the returned service.
            instance = creator.create(config);
        }
        return instance;
    }

    private final InstanceCreator creator;
    private PrivacyService instance;
    /**
     * A single ErrorImpl is reused for every failed lookup instead of a new one each time.
     */
    private final ErrorImpl error = new ErrorImpl();

    public PrivacyInstanceHolder(InstanceCreator creator) {
        this.creator = creator;
    }

    public boolean isInit() {
        if (instance == null) {
            Log.e("ThsPrivacy", "PrivacyInstanceHolder Init false");
            return false;
        }
        return true;
    }
}
