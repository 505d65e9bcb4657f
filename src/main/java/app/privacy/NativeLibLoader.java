/*
 * Decrypts the native cropper library that matches the device's primary ABI from app assets into a
 * private directory, stores its path in LibraryPathHolder, and then initializes DocumentScanner
 * unless BaseApplication is already marked ready. checkAndInitScanner chains three steps: a
 * background copy task, then a UI-thread continuation that records the path and queues
 * initialization on a background executor, then the caller's callback. The ready flag is read and
 * set under the NativeLibLoader class lock, which stops overlapping or repeated calls from
 * initializing twice.
 */
package app.privacy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.channel.FeatureFlags;
import app.scanner2.DocumentScanner;
import app.scanner2.LibraryPathHolder;
import crypto.SoDecryptor;
import logging.Logger;
import sysconfig.SystemConfigManager;
import bolts.Task;
import bolts.Continuation;

public class NativeLibLoader {
    /**
     * When r is non-null it runs on the UI thread whether the copy step failed or succeeded. On
     * success it runs right after initialization is queued, so it can run before
     * DocumentScanner.initScanner has finished.
     */
    public static void checkAndInitScanner(Context context, Runnable r) {
        Logger.debug(TAG, "checkSolib: run");
        Task.call(new Callable<String>() {
            @Override
            public String call() throws IOException {
                // When the flag is false, no copy is made and the task yields null. The
                // continuation still stores that null as the library path and goes on to
                // initialize.
                if (!FeatureFlags.DISABLED) {
                    Logger.debug(TAG, "checkSolib:no need copy!");
                    return null;
                }
                String libName = getLibName();
                Logger.debug(TAG, "checkSolib:libName=" + libName);
                File destDir = context.getDir("copyLibs", Context.MODE_PRIVATE);
                String copiedLib = new File(destDir, libName).getAbsolutePath();
                // A file with this name left in the directory by an earlier run is reused as it
                // is, without decrypting again.
                boolean isFileExist = isFileExistInDir(destDir, libName);
                Logger.debug(TAG, "checkSolib:isFileExist=" + isFileExist);
                if (isFileExist) {
                    return copiedLib;
                } else {
                    // 从assets解密so库到私有目录
                    boolean decryptRet = false;
                    try {
                        decryptRet = SoDecryptor.decrypt(
                                context.getAssets().open(libName), copiedLib
                        );
                    } finally {
                        // This also runs when opening the asset or decrypting throws. A partially
                        // written file is therefore removed rather than left for the next run's
                        // existence check to reuse.
                        if (!decryptRet) {
                            new File(copiedLib).delete();
                        }
                    }
                    Logger.debug(TAG, "checkSolib:decryptRet=" + decryptRet);
                    if (!decryptRet) {
                        throw new IOException("checkSolib:decrypt failed for " + libName);
                    }
                }
                // Returned only when decryption reported success; otherwise the file is removed
                // and the task fails.
                return copiedLib;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                // A missing asset, a decrypt exception or the IOException above all land here, and
                // the caller's callback is still run.
                if (task.isFaulted()) {
                    Logger.debug(TAG, "checkSolib:failed " + task.getError());
                    if (r != null) {
                        r.run();
                    }
                    return null;
                }
                final String copiedLibPath = task.getResult();
                LibraryPathHolder.setLibraryPath(copiedLibPath);
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() {
                        // 只初始化一次
                        synchronized (NativeLibLoader.class) {
                            // The ready flag is checked and set inside the same class lock.
                            // markReady is reached only when initScanner returns true, so a failed
                            // initialization is tried again on the next call.
                            if (!BaseApplication.getInstance().isReady()) {
                                boolean useNewSDK = SystemConfigManager.isNewBorderSdkEnabled();
                                boolean isSupportVulkan = supportsVulkan(context);
                                Logger.debug(TAG, "initScanner: useNewBorderSDK:" + useNewSDK + " supportVulkan:" + isSupportVulkan);
                                // The new border mode is requested only when the system config
                                // enables it and the device reports Vulkan support; if either is
                                // false, false is passed.
                                boolean initSuccess = DocumentScanner.initScanner(BaseApplication.getInstance().getAssets(), (useNewSDK && isSupportVulkan));
                                Logger.debug(TAG, "LocalSmartCropper:  start init when check so:initSuccess:" + initSuccess);
                                if (initSuccess) {
                                    BaseApplication.getInstance().markReady();
                                }
                            } else {
                                Logger.debug(TAG, "already init: ");
                            }
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
                if (r != null) {
                    r.run();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static final String getLibName() {
        if (is64Bit()) {
            return "libsmart_cropper-enc-64.so";
        } else {
            return "libsmart_cropper-enc-32.so";
        }
    }

    private static final String TAG = "SolibChecker";

    /**
     * Only the first, preferred ABI is checked: arm64-v8a or x86_64 gives true, armeabi-v7a gives
     * false. An empty ABI array throws inside the try and falls back to false, which selects the
     * 32-bit library.
     */
    private static boolean is64Bit() {
        try {
            final String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
            return SUPPORTED_ABIS[0].contains("64");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static final boolean isFileExistInDir(File srcDir, String image) {
        if (srcDir == null || image == null) {
            Logger.debug(TAG, "isFileExistInDir:error!");
            return false;
        }
        // list returns null when the path is not a readable directory, and that counts as not
        // found.
        final String[] children = srcDir.list();
        if (children == null) {
            return false;
        }
        for (String child : children) {

            if (TextUtils.equals(image, child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Vulkan hardware level feature present at any level counts as support. A null
     * PackageManager is treated as no support.
     */
    private static boolean supportsVulkan(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            return packageManager.hasSystemFeature("android.hardware.vulkan.level");
        } else {
            return false;
        }
    }

}
