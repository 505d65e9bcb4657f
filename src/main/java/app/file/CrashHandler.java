/*
 * Installs itself as the process-wide default uncaught-exception handler when it is constructed.
 * On a crash it shows a toast, appends a report to crash/crashlog.txt under the app's files
 * directory, waits two seconds and then kills the process, unless the throwable is a
 * JSONException. The report is built in memory from a timestamp line, a device line, a package
 * line, the thread and every throwable in the cause chain. It is then written in one append and
 * also passed to the logger.
 */
package app.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger;
import org.json.JSONException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public CrashHandler(Context context) {
        // Keeps the application context so the handler does not hold on to a caller's Activity.
        // Registering inside the constructor means creating an instance is enough. It replaces any
        // previous default handler and does not chain to it.
        this.context = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Every section of the report ends with CRLF, including this timestamp line.
        return sdf.format(new Date()) + "\r\n";
    }

    /**
     * Builds "PackageName=…; VersionName=…; VersionCode=…" plus CRLF. If NameNotFoundException is
     * thrown, the section is empty.
     */
    private String getPackageInfoText() {
        StringBuffer sb = new StringBuffer();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = PrivacyProxy.getPackageInfo(pm, context.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            sb.append("PackageName=");
            sb.append(context.getPackageName());
            sb.append("; VersionName=");
            sb.append(versionName);
            sb.append("; VersionCode=");
            sb.append(versionCode);
            sb.append("\r\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds one line of the form Android_<release>-<versionCode>-<sdk>-<height>*<width>-<model>.
     * Hyphens in the release and model become underscores so that "-" only separates fields. For
     * example, release 13, code 42, SDK 33, a 2400x1080 display and model "AB-1" give
     * Android_13-42-33-2400*1080-AB_1. versionCode stays 1 if the lookup fails.
     */
    private String getDeviceInfo() {
        PackageInfo pi;
        int versionCode = 1;
        StringBuilder sb = new StringBuilder();
        try {
            pi = PrivacyProxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.setLength(0);
        sb.append("Android").append("_")
                .append(Build.VERSION.RELEASE.replace('-', '_')).append("-").append(versionCode).append("-")
                .append(Build.VERSION.SDK_INT).append("-");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        sb.append(dm.heightPixels).append("*").append(dm.widthPixels).append("-");
        sb.append(Build.MODEL.replace('-', '_')).append("\r\n");

        return sb.toString();
    }

    private void showCrashToast(final Throwable ex) {
        Logger.error("msg: " + ex.getMessage());
        // A Toast needs a thread with a Looper, so a fresh thread prepares one, and loop() keeps
        // that thread alive while uncaughtException sleeps before the kill.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();//先执行Looper.prepare()
                Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
                toast.setText("crash");
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                Looper.loop();//会进入一个死循环
            }
        }.start();
    }

    private String writeCrashLog(Thread thread, Throwable ex) {
        if (ex == null) {
            return null;
        }

        File logDir = getCrashDir();
        File crashFile = new File(logDir, "crashlog" + ".txt");
        if (!crashFile.exists()) {
            try {
                crashFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (crashFile.length() > 2 * 1024 * 1024) {
            crashFile.delete();
        }

        FileOutputStream crashWriter = null;
        try {
            crashWriter = new FileOutputStream(crashFile, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The blank-line separator is written only when earlier reports exist. After a
            // deletion the length is 0, so none is added.
            if(crashFile.length() != 0) {
                baos.write("\r\n\r\n".getBytes("utf-8"));
            }
            baos.write(getCurrentTime().getBytes("utf-8"));
            baos.write(getDeviceInfo().getBytes("utf-8"));
            baos.write(getPackageInfoText().getBytes("utf-8"));
            if (null != thread) {
                baos.write(thread.toString().getBytes("utf-8"));
            }
            baos.write("\r\n".getBytes("utf-8"));

            PrintStream ps = new PrintStream(baos);
            int times = 0;
            // Prints the stack trace of the throwable and then of each cause returned by getCause,
            // one after another. For example, a RuntimeException wrapping an IOException is
            // printed in two passes, and times counts the passes in the log.
            while (ex != null) {
                Logger.error("times" + " " + times);
                ex.printStackTrace(ps);
                ex = ex.getCause();
                times++;
            }
            baos.flush();
            byte[] buffer = baos.toByteArray();
            crashWriter.write(buffer);
            crashWriter.flush();
            crashWriter.close();
            baos.close();
            ps.close();

            // Returns the report text just written so that uncaughtException can log it. Null
            // means ex was null or an I/O step failed.
            return new String(buffer, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (crashWriter != null) {
                try {
                    crashWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public File getLogDir(Context context) {
        File logDir = null;
        // Uses the app-specific external files directory when external storage is mounted,
        // otherwise the internal files directory, and creates the chosen directory if it is
        // missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = context.getExternalFilesDir(null);
        } else {
            logDir = context.getFilesDir();
        }

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        return logDir;
    }

    public File getCrashDir() {
        File logDir = getLogDir(context);
        File crashDir = new File(logDir, "/crash/");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }

        return crashDir;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        ex.printStackTrace();

        // The toast thread starts before the log is written. The two-second sleep then gives the
        // toast time to appear before the process is killed.
        showCrashToast(ex);

        Logger.error(writeCrashLog(t, ex));

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (ex instanceof JSONException) {
            // JSON errors leave the process alive
        } else {
            // Every throwable other than JSONException ends the process through killProcess on its
            // own pid.
            int pid = Process.myPid();
            Process.killProcess(pid);
        }
    }

}
