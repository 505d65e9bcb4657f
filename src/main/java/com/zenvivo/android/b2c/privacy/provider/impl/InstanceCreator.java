/*
 * Turns a PrivacyConfig into the PrivacyService that reads device data by its allow levels.
 */
package com.zenvivo.android.b2c.privacy.provider.impl;

import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyService;

public interface InstanceCreator {
    PrivacyService create(PrivacyConfig config);
}
