package com.zenvivo.android.b2c.privacy.provider;

import com.zenvivo.android.b2c.privacy.provider.impl.PrivacyInstanceHolder;
import com.zenvivo.android.b2c.privacy.provider.impl.PrivacyServiceImpl;

/**
 * Entry point of the provider: the app registers its config once, then reads the service.
 */
public class PrivacyResolver {
    private static final PrivacyInstanceHolder holder = new PrivacyInstanceHolder(PrivacyServiceImpl::new);

    public static PrivacyService registerApp(PrivacyConfig config) {
        return holder.get(config);
    }

    public static PrivacyService getService() {
        return holder.get();
    }
}
