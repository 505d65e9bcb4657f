/*
 * Compares the calling thread's Looper with the main Looper; a thread without a Looper gives
 * false.
 */
package app.file;

import android.os.Looper;

public class MainThreadUtil {

    /** 判断当前是否是主线程 */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
