package com.zenvivo.android.b2c.privacy.provider.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * The name of this process, from the running processes; the package name when it isn't listed.
 */
public class MainProcessUtil {
    public static String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = PackageUtil.getRunningAppProcesses(context);
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
