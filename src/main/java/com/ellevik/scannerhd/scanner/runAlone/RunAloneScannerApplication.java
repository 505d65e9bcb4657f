/*
 * Application subclass whose startup only runs BaseApplication's onCreate.
 */
package com.ellevik.scannerhd.scanner.runAlone;

import com.ellevik.scannerhd.core.base.BaseApplication;

public class RunAloneScannerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
