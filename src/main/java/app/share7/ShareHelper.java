/*
 * Builds Android share intents and launches them at one named app. shareTo checks the callback,
 * the target package and activity, and whether the package is installed, then buildIntent picks a
 * builder for a single file, several files or plain text, with files winning over text. A builder
 * that hits a problem reports it through the callback and returns null, and shareTo turns any null
 * intent into a further error. Before launching, the process VM policy is replaced and the
 * component or package is set. getShareActivityName and getSharePackageName map the same type
 * codes to activity and package names.
 */
package app.share7;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import app.share4.FileUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Android分享工具类
 */

public class ShareHelper {

    /**
     * Replaces the process-wide VM policy with one built from a fresh builder, so VM checks such
     * as file URI exposure are not active under the installed policy.
     */
    private static void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Type codes 0 to 4 pair by value with getSharePackageName; codes 0 and 1 share one package
     * but name different activities. Any other code yields an empty string, which shareTo rejects
     * as a missing class.
     */
    public static String getShareActivityName(int type) {
        if (type == 0) {
            return "com.tencent.mm.ui.tools.ShareImgUI";
        }
        if (type == 1) {
            return "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        }
        if (type == 2) {
            return "com.tencent.mobileqq.activity.JumpActivity";
        }
        if (type == 3) {
            return "com.sina.weibo.EditActivity";
        }
        if (type == 4) {
            return "com.baidu.netdisk.ui.EnterShareFileActivity";
        }
        return "";
    }

    /**
     * 获取文件扩展名
     */

    public static String getFileExtension(String fileName) {
        if (fileName != null) {
            // Takes the text after the last dot, lowercased: "Scan.PDF" gives "pdf" and "a.tar.gz"
            // gives "gz". A name with no dot, or null, gives an empty string, which
            // isImageExtension treats as non-image.
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                return fileName.substring(dotIndex + 1).toLowerCase();
            }
        }
        return "";
    }

    /**
     * Returns null on any failure after reporting it through the callback. A null callback is only
     * logged, because there is nowhere to report.
     */
    private static Intent buildIntent(Context context, ShareParams params, ShareCallback callback) {

        Intent intent = null;
        //callback is null.
        if (null == callback) {
            Log.d("ShareHander", "getIntent callback is null>error!");
            return null;
        }

        //context is null.
        if (null == context) {
            callback.onError("context is null>error!");
            return null;
        }

        //shareParams is null.
        if (null == params) {
            callback.onError("shareParams is null>error!");
            return null;
        }

        String text = params.getText();
        String singleFilePath = params.getFilePath();
        List<String> multipleFilePathList = params.getFilePaths();
        // A non-empty single path takes priority over the list, and any file input takes priority
        // over text, which is then not attached.
        boolean isFindSingleFile = !TextUtils.isEmpty(singleFilePath);
        boolean isFindMultipleFiles = null != multipleFilePathList
                && multipleFilePathList.size() > 0;
        boolean isFindFilePath = isFindSingleFile || isFindMultipleFiles;
        boolean isFindText = !TextUtils.isEmpty(text);

        if (isFindFilePath) {
            if (!TextUtils.isEmpty(singleFilePath)) {
                intent = buildSingleIntent(context, params, callback);
            } else {//isFindMultipleFiles
                // A one-element list goes through the single-file builder by writing its path into
                // the caller's ShareParams, so that object keeps filePath set for later calls.
                if (multipleFilePathList.size() == 1) {
                    String firstFilePath = multipleFilePathList.get(0);
                    params.setFilePath(firstFilePath);
                    intent = buildSingleIntent(context, params, callback);
                } else {
                    intent = buildMultipleIntent(context, params, callback);
                }
            }
            if (null != intent) {
                // Added after the builders' setFlags calls, which would otherwise wipe these grant
                // flags. Text intents carry no URI and get none.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else if (isFindText) {
            intent = buildTextIntent(context, params, callback);
        } else {
            callback.onError("no any share content>error!");
        }
        return intent;
    }

    /**
     * Checks every path before building; the first empty or missing file aborts with its index in
     * the error, so a partial list is never sent.
     */
    private static Intent buildMultipleIntent(Context context, ShareParams params, ShareCallback callback) {
        List<String> filePathList = params.getFilePaths();
        String filePath = null;
        ArrayList<Uri> fileUriList = new ArrayList<>();
        for (int i = 0; i < filePathList.size(); i++) {
            filePath = filePathList.get(i);
            boolean isFileExist = !TextUtils.isEmpty(filePath) && new File(filePath).exists();
            if (!isFileExist) {
                callback.onError("file not exists>error! index=" + i + " filePath=" + filePath);
                return null;
            }
            Uri fileUri = FileUriUtils.getUri(context, filePath);
            fileUriList.add(fileUri);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
        String mimeType = params.getMimeType();

        if (TextUtils.isEmpty(mimeType)) {
            String extension;
            for (String tmpPath : filePathList) {
                extension = getFileExtension(tmpPath);
                //Any non-image file makes the type generic.
                if (!isImageExtension(extension)) {
                    mimeType = "*/*";
                    break;
                }
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/*";
            }
        }
        intent.setType(mimeType);
        return intent;
    }


    /**
     * Package names for the same type codes as getShareActivityName; unknown codes give an empty
     * string, which shareTo reports as a missing package.
     */
    public static String getSharePackageName(int type) {
        if (type == 0) {
            return "com.tencent.mm";
        }
        if (type == 1) {
            return "com.tencent.mm";
        }
        if (type == 2) {
            return "com.tencent.mobileqq";
        }
        if (type == 3) {
            return "com.sina.weibo";
        }
        if (type == 4) {
            return "com.baidu.netdisk";
        }
        return "";
    }

    /**
     * 获取一个ACTION_SEND的intent, 内容包含单个文件.
     */
    private static Intent buildSingleIntent(Context context, ShareParams params, ShareCallback callback) {
        String filePath = params.getFilePath();
        boolean isFileExist = !TextUtils.isEmpty(filePath)
                && new File(filePath).exists();
        // A null or empty path, or one not present on disk, is reported and yields null.
        if (!isFileExist) {
            callback.onError("file not exists>error! filePath=" + filePath);
            return null;
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri fileUri = FileUriUtils.getUri(context, filePath);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            String mimeType = params.getMimeType();

            if (TextUtils.isEmpty(mimeType)) {
                String extension = getFileExtension(filePath);
                if (isImageExtension(extension)) {
                    mimeType = "image/*";
                } else {
                    mimeType = "*/*";
                }
            }
            intent.setType(mimeType);
            return intent;
        }
    }

    /**
     * 获取一个ACTION_SEND的intent, 内容包含纯文本.
     */
    private static Intent buildTextIntent(Context context, ShareParams params, ShareCallback callback) {
        // Text intents always use text/plain; shareTo adds the subject later.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, params.getText());
        String mimeType = "text/plain";
        intent.setType(mimeType);
        return intent;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which leaves
            // installed false. The result is logged either way.
            packageManager.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("ShareHander", " appPackageName:" + installed + " packageName:" + packageName);
        return installed;
    }

    /**
     * Determine if a file extension is picture.
     */
    public static boolean isImageExtension(String extension) {
        if (null == extension) {
            return false;
        }
        // Comparison ignores case, so "JPG" matches; null and empty strings are not images.
        return extension.equalsIgnoreCase("jpg")
                || extension.equalsIgnoreCase("gif")
                || extension.equalsIgnoreCase("png")
                || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("bmp")
                || extension.equalsIgnoreCase("wbmp")
                || extension.equalsIgnoreCase("ico")
                || extension.equalsIgnoreCase("jpe");
    }

    /**
     * 基于android intent分享功能实现.
     */
    public static void shareTo(Context context, ShareParams params, ShareCallback callback, String packageName, String className) {
        // Without a callback nothing can be reported, so the call only logs and returns.
        if (null == callback) {
            Log.e("ShareHander", "shareTo callback is null>error!");
            return;
        }
        // packageName is the package and className the activity class. Both must be non-empty and
        // the package installed before any intent is built.
        if (TextUtils.isEmpty(packageName)) {
            callback.onError("pkg is null>error!");
        } else if (TextUtils.isEmpty(className)) {
            callback.onError("cls is null>error!");
        } else if (!isAppInstalled(context, packageName)) {
            callback.onError(packageName + " not install>warn!");
        } else {
            Intent intent = buildIntent(context, params, callback);
            // Builders have already reported their own reason before returning null, so the
            // callback receives a second onError here.
            if (null == intent) {
                callback.onError("intent is null>error!");
                return;
            }
            // Applied just before launch; the replaced policy stays in force for the whole process
            // afterward.
            disableFileUriExposure();
            // Weibo is targeted by package only, so className is not used for it.
            if ("com.sina.weibo".equals(packageName)) {
                intent.setPackage(packageName);
            } else {
                intent.setComponent(new ComponentName(packageName, className));
            }
            if (null != params) {
                String subject = params.getSubject();
                // The subject extra is put even when the subject is null.
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            try {
                // onSuccess only means startActivity returned without throwing, for example
                // without an ActivityNotFoundException for a missing activity. It does not show
                // whether the user finished the share.
                context.startActivity(intent);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError("share failed!");
                e.printStackTrace();
            }
        }
    }
}
