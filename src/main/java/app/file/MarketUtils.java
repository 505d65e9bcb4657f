/*
 * Checks whether a package is installed and opens this app's store page. Both use only the given
 * context, and failures are turned into false or a log line instead of exceptions.
 */
package app.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;

public class MarketUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name gives false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the given store app; any store is asked when none is named.
     */
    public static void openMarket(Context context, String marketPackageName) {
        // The details id is this app's own package, taken from the context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!TextUtils.isEmpty(marketPackageName)) {
            // Naming a store limits the intent to that app; if that store is absent, startActivity
            // throws and the error is only logged.
            intent.setPackage(marketPackageName);
        }
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("openMarket:no store app " + marketPackageName);
        }
    }
}
