/*
 * Vibrates for the given milliseconds only when VIBRATE is granted; below API 23 it skips
 * checkSelfPermission, which exists only from API 23.
 */
package util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;

/**
 * 震动帮助类
 */
public class VibrateHelper {

    /**
     * 震动效果
     * @param vibrationDuration 震动时长
     */
    public static void vibrate2(Context context, long vibrationDuration) {
        if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationDuration);
        }
    }
}
