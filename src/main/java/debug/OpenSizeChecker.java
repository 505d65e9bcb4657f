/*
 * Reports whether the stored size-info flag is positive, with an unset flag read as 0.
 */
package debug;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.AppInfoUtil;

public class OpenSizeChecker {
    public static boolean hasOpenSizeInfo() {
        AppInfoUtil.isDebuggable(BaseApplication.getInstance());
        return DebugConfigStore.getOpenSizeInfo(0) > 0;
    }
}
