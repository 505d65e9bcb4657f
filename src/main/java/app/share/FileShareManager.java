/*
 * Copies scanned documents and files out of the app and shares them. Files go into the shared
 * media store on Android 10 and later, and into typed folders under the scanner directory on older
 * versions. They can also be copied into a temporary share folder or packed into a project ZIP,
 * then handed to mail apps through a chooser. The public save methods first pass a
 * storage-permission gate, then copy on a background executor and report through a callback or
 * result handler on the UI thread. The single instance carries no state of its own.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.CompatStorageUtil;
import app.file.ExceptionUtils;
import app.share4.FileUriUtils;
import app.file.FileNames;
import app.file.FileUtils2;
import app.file.PermissionUtils;

import app.image3.ProjectDirHelper;

import app.importsource.ImportSource;

import listener.DialogCallback;
import listener.ResultHandler;
import listener.TaskCallback;

import logging.Logger;

import dropbox.UriPathResolver;

import bolts.Continuation;
import bolts.Task;

import document.DocItem;
import document.DocRow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FileShareManager {
    private static FileShareManager instance;

    private FileShareManager() {

    }

    /**
     * Creates the one instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static FileShareManager getInstance() {
        if (instance == null) {
            synchronized (FileShareManager.class) {
                if (instance == null) {
                    instance = new FileShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将外部存储中的绝对路径转换为以 sdcard 开头的显示路径
     */
    private String toSdcardPath(String path) {
        // A null or empty path gives an empty display path.
        if (TextUtils.isEmpty(path)) return "";
        // Cuts off as many leading characters as the external-storage root has and puts "sdcard"
        // in their place. For example, with root "/storage/emulated/0", the path
        // "/storage/emulated/0/Docs/a.pdf" becomes "sdcard/Docs/a.pdf"; the path is expected to
        // start with that root.
        return "sdcard" + path.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
    }

    /**
     * 统一权限请求逻辑
     */
    private void runWithStoragePermission(Activity activity, PermissionUtils.PermissionCallback callback) {
        // On Android 10 and later a non-null callback is granted at once with no request; on older
        // versions, or with a null callback, the storage permission request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && callback != null) {
            callback.onGranted(); // Android 10+ 默认允许
            return;
        }
        PermissionUtils.requestPermissions(activity, PermissionUtils.STORAGE, callback);
    }

    /**
     * Copies one file out and returns a record with its URI (Android 10+ only), its full path as
     * title, and its sdcard display path. Returns null when the source is missing, the media-store
     * save yields no URI, or anything throws.
     */
    private ImportSource saveOneFileToSystem(Context mContext, String filePath, String title, int type) {
        try {
            File srcFile = new File(filePath);
            if (!srcFile.exists()) {
                Logger.debug("saveOneFileToSystem:error! file not exist!");
                return null;
            }

            ImportSource docDetail = new ImportSource();
            // ------------------ Android 10 (Q) 及以上 ------------------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only type 2 goes to the "img" folder; every other type goes to "other".
                String dirName = type == 2 ? "img" : "other";
                // Without a title, the source file name with its extension is used.
                String fileTitle = TextUtils.isEmpty(title) ? FileUtils.getFileName(filePath) : title;

                Uri uri = CompatStorageUtil.saveFileToExternalStorage(mContext, filePath,
                        dirName, fileTitle, "Scanner HD");

                if (uri == null) {
                    Logger.debug("saveOneFileToSystem:saveFileToExternalStorage error!");
                    return null;
                }

                docDetail.setUri(uri);
                String uriPath = UriPathResolver.getPath(mContext, uri);
                Logger.debug("saveOneFileToSystem:getPath=" + uriPath);

                // Title holds the resolved file-system path of the new entry, and path holds its
                // sdcard display form.
                docDetail.setTitle(uriPath);
                docDetail.setPath(toSdcardPath(uriPath));

            } else {
                // ------------------ Android 9 及以下 ------------------
                String dirName = "";
                // Type codes map to folders: 0 Txt, 1 Pdf, 2 Image, 3 Excel, 4 File. Any other
                // value leaves the folder name empty, so the copy lands in the scanner directory
                // itself.
                if (type == 0) dirName = "Txt";
                else if (type == 1) dirName = "Pdf";
                else if (type == 2) dirName = "Image";
                else if (type == 3) dirName = "Excel";
                else if (type == 4) dirName = "File";

                String scanFolderPath = AppDirs.getScannerDir();
                File typeDir = new File(scanFolderPath, File.separator + dirName);

                // The folder must exist before the unique-name check and the copy use it.
                if (!typeDir.exists()) typeDir.mkdirs();

                String savedTitle = title;
                try {
                    // 生成唯一文件名
                    savedTitle = FileNames.getUniqueFileName(typeDir, TextUtils.isEmpty(savedTitle) ? FileUtils.getFileNameNoExtension(filePath) : FileUtils.getFileNameNoExtension(savedTitle), "." + FileUtils.getFileExtension(filePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 拼接完整路径
                String fullPath = scanFolderPath + File.separator + dirName + File.separator + savedTitle;

                File destFile = new File(fullPath);
                FileUtils2.copyFile(srcFile, destFile);

                docDetail.setTitle(fullPath);
                docDetail.setPath(toSdcardPath(fullPath));
                // Files copied on this path have no content URI.
                docDetail.setUri(null);
            }
            return docDetail;
        } catch (Exception e) {
            Logger.debug("saveOneFileToSystem:error! "+ ExceptionUtils.getStackTraceString(e));
            return null;
        }
    }

    /**
     * 获取分享时的标题
     * 说明：
     * 1. 当传入的文档列表不为空时：
     *    - 如果只有一个文档，直接返回该文档的标题。
     *    - 如果有多个文档，则返回一个包含应用名称（从资源文件中获取）的多文件标题。
     * 2. 当传入的列表为空时，返回空字符串。
     *
     * @param context 上下文，用于获取资源文件中的字符串。
     * @param docs    文档列表，其中每个 {@link ProjectDocDetail} 对象包含文档的标题等信息。
     * @return 分享标题，如果文档列表为空则返回空字符串。
     */
    public String getDocShareTitle(Context context, List<ProjectDocDetail> docs) {
        if (CollectionUtils.isNotEmpty(docs)) {
            // One document gives its own title; two or more give the shared multi-file title
            // formatted with the app name.
            return docs.size() > 1
                    ? context.getResources().getString(R.string.multi_file_share_title, context.getString(R.string.app_name))
                    : docs.get(0).getTitle();
        }
        return "";
    }

    /**
     * Same rule as getDocShareTitle, applied to DocItem entries.
     */
    public String getFileShareTitle(Context context, List<DocItem> docs) {
        if (CollectionUtils.isNotEmpty(docs)) {
            return docs.size() > 1
                    ? context.getResources().getString(R.string.multi_file_share_title, context.getString(R.string.app_name))
                    : docs.get(0).getTitle();
        }
        return "";
    }

    /**
     * 分享相册图片到系统相册
     */
    public void shareAlbumImages(Activity activity, List<DocRow> docs, String dirPath, TaskCallback callback) {
        // A null or empty list fails at once with the share_album_fail text, before any permission
        // request.
        if (!CollectionUtils.isNotEmpty(docs)) {
            callback.onFailure(StringUtils.getString(R.string.share_album_fail));
            return;
        }

        // 使用通用的权限申请方法
        runWithStoragePermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // 权限通过，执行耗时操作
                Task.call(new Callable<List<String>>() {
                    @Override
                    public List<String> call() {
                        // The scanner directory is where unique names are checked and where copies
                        // go before Android 10; from Android 10 the target file below is only used
                        // in the log.
                        String albumDir = AppDirs.getScannerDir();
                        List<String> scanList = new ArrayList<>();
                        int docSize = docs.size();

                        for (int i = 0; i < docSize; i++) {
                            List<String> paths = docs.get(i).getPaths();
                            int pageSize = paths.size();

                            for (int j = 0; j < pageSize; j++) {
                                String docFilePath = paths.get(j);
                                if (TextUtils.isEmpty(docFilePath)) continue;

                                // 构造文件名 (Title + Index + .ext)
                                String fileName = AppDirs.getNotRepeatFileName(albumDir,
                                        docs.get(i).getTitle() + " " + (j + 1) + "." + AppDirs.getFileExtension(docFilePath),
                                        0
                                );

                                // If no unique name comes back, the current time in milliseconds
                                // plus the source extension is used instead.
                                if (TextUtils.isEmpty(fileName)) {
                                    String ext = AppDirs.getFileExtension(docFilePath);
                                    fileName = System.currentTimeMillis() + (TextUtils.isEmpty(ext) ? "" : "." + ext);
                                }

                                Logger.debug("saveFileToAlums:uniqueFileName = " + fileName + " fileAbsPath = " + albumDir);

                                boolean isSuccess = false;
                                File targetFile = new File(albumDir, fileName);

                                // Android 10 适配
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // From Android 10 the page goes into the media store's "img"
                                    // folder, and success means a URI came back.
                                    Uri uri = CompatStorageUtil.saveFileToExternalStorage(activity, docFilePath, "img", fileName, "Scanner HD");
                                    isSuccess = (uri != null);
                                } else {
                                    // Before Android 10 the page is copied straight into the
                                    // scanner directory.
                                    isSuccess = FileUtils.copy(new File(docFilePath), targetFile);
                                }

                                Logger.debug("saveFileToAlums:fileAbsolutePath= " + targetFile.getAbsolutePath() + " isSuccess=" + isSuccess);

                                // Failed pages are skipped without a report; only saved paths are
                                // passed on to the media scan. From Android 10 the shared store
                                // indexes the file itself, so an empty entry only counts the page.
                                if (isSuccess) {
                                    scanList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : targetFile.getAbsolutePath());
                                }
                            }
                        }
                        return scanList;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<String>, Void>() {
                    @Override
                    public Void then(Task<List<String>> task) {
                        List<String> result = task.getResult();
                        // An empty result means no page was saved, so the caller gets a failure
                        // with an empty message.
                        if (!CollectionUtils.isNotEmpty(result)) {
                            callback.onFailure("");
                            return null;
                        }
                        // Only real paths, which come from copies made before Android 10, are
                        // handed to the media scanner.
                        for (String path : result) {
                            if (!TextUtils.isEmpty(path)) {
                                AppDirs.scanMediaFile(BaseApplication.getInstance(), path);
                            }
                        }
                        callback.onSuccess();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onDenied() {
                // A denied request reports failure with an empty message.
                if (callback != null) callback.onFailure("");
            }

            @Override
            public void onDeniedForever() {
                // A permanent denial is handled the same way as a single denial.
                onDenied();
            }
        });
    }

    /**
     * Saves each DocItem with the same type code through saveOneFileToSystem.
     */
    public void saveFilesToSystem(Activity activity, List<DocItem> files, int type, ResultHandler handler) {
        runWithStoragePermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // Files are saved one after another in the background. The handler receives, on the
                // UI thread, only the last file's record, or null for an empty list.
                Task.call(new Callable<ImportSource>() {
                    @Override
                    public ImportSource call() {
                        ImportSource importSource = null;
                        for (DocItem file : files) {
                            // The activity serves as the Context for the media-store save.
                            importSource = saveOneFileToSystem(activity, file.getPath(), file.getTitle(), type);
                        }
                        return importSource;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ImportSource, Void>() {
                    @Override
                    public Void then(Task<ImportSource> task) {
                        if (handler != null) {
                            handler.onResult(task.getResult());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onDenied() {
                if (handler != null) {
                    // Denial gives the handler null, the same value it gets when a save fails.
                    handler.onResult(null);
                }
            }

            @Override
            public void onDeniedForever() {
                onDenied();
            }
        });
    }

    /**
     * Single-file form of saveFilesToSystem. The handler gets the saved record, or null on a
     * missing file, a failed save or denial.
     */
    public void saveFileToSystem(Activity activity, String filePath, String title, int type,ResultHandler resultHandler){
        runWithStoragePermission(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // 权限通过，执行耗时操作
                Task.call(new Callable<ImportSource>() {
                    @Override
                    public ImportSource call() {
                        return saveOneFileToSystem(activity, filePath, title, type);
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ImportSource, Void>() {
                    @Override
                    public Void then(Task<ImportSource> task) {
                        if (resultHandler == null) return null;
                        resultHandler.onResult(task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onDenied() {
                if (resultHandler != null) resultHandler.onResult(null);
            }

            @Override
            public void onDeniedForever() {
                onDenied();
            }
        });
    }

    public void shareByEmail(Context context, List<DocRow> selectDocRows, ScannerDirPojo project, boolean isProject, String subject, DialogCallback callback) {
        // Failure is reported only when there are no rows and this is not a whole-project share; a
        // project share goes on even with an empty row list.
        if (!CollectionUtils.isNotEmpty(selectDocRows) && !isProject) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }

        Task.call(new Callable<List<File>>() {
            @Override
            public List<File> call() throws IOException {
                // 如果是分享整个项目，则创建并获取项目的 ZIP 文件
                if (isProject) {
                    // The whole project is sent as a single ZIP. If FileUtils.isFileExists rejects the file, null
                    // is returned and the continuation reports failure.
                    File file = ProjectDirHelper.exportProjectZip(context,project,selectDocRows);
                    if (FileUtils.isFileExists(file)) {
                        List<File> shareFiles = new ArrayList<>();
                        shareFiles.add(file);
                        return shareFiles;
                    }
                    return null;
                }

                // For selected rows, each page is copied into the temporary share folder and the
                // copies are attached.
                return copyFilesToTempDir(context, selectDocRows);
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<File>, Void>() {
            @Override
            public Void then(Task<List<File>> task) {
                List<File> shareFiles = task.getResult();
                // A null or empty file list ends in failure; this callback is not null-checked
                // here.
                if (!CollectionUtils.isNotEmpty(shareFiles)){
                    Logger.debug("shareToEmail shareFile为空");
                    callback.onFailure("shareFiles is null");
                    return null;
                }

                // Files that yield no URI are skipped, so fewer attachments than files may be
                // sent.
                ArrayList<Uri> shareFileUris = new ArrayList<>();
                for (File file : shareFiles) {
                    Uri uri = FileUriUtils.getUri(context, file.getAbsolutePath());
                    if (uri == null) {
                        continue;
                    }
                    shareFileUris.add(uri);
                }

                // This intent is only used to ask which activities accept a multi-file send of any
                // type.
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // 设置邮件数据类型
                sendIntent.setType("*/*");

                // 只选择邮件应用
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY );
                List<Intent> targetIntents = new ArrayList<>();

                // 设置邮件的附件、主题、内容
                if (!resInfoList.isEmpty()) {
                    for (ResolveInfo resInfo : resInfoList) {
                        String emailSentFrom = context.getString(R.string.email_sent_from);
                        String website = context.getString(R.string.website_url);
                        // The body is the sent-from text, then the app name, a line break and the
                        // website text.
                        String content = emailSentFrom + context.getString(R.string.app_name) + "\n"+ website;
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        // Each candidate activity gets its own intent carrying the same
                        // attachments, subject and body.
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileUris);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // 添加临时读写权限
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        ActivityInfo activityInfo = resInfo.activityInfo;
                        // Only activities whose package name contains "mail" or "gm" are kept. It
                        // is a plain substring match, so any package with "gm" anywhere in its
                        // name is also kept.
                        if (activityInfo.packageName.contains("mail")
                                || activityInfo.packageName.contains("gm")) {
                            intent.setPackage(activityInfo.packageName);
                            intent.setClassName(activityInfo.packageName, activityInfo.name);
                            targetIntents.add(intent);
                        }
                    }
                }

                // With no matching app, failure is reported and nothing is started.
                if (targetIntents.isEmpty()) {
                    callback.onFailure("targetIntents is empty");
                    return null;
                }

                // The first target becomes the chooser's main intent and the rest are added as
                // initial intents. Removing the first keeps it from being listed twice.
                Intent chooserIntent = Intent.createChooser(
                        targetIntents.remove(0),
                        context.getResources().getString(R.string.send_to)
                );
                if (chooserIntent == null) {
                    callback.onFailure("chooserIntent is null");
                    return null;
                }

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetIntents.toArray(new Parcelable[]{})
                );
                // The chooser starts only if something can resolve it, but onSuccess is called in
                // both cases.
                if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(chooserIntent);
                }
                callback.onSuccess();
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 将文件临时目录拷贝到临时分享文件夹下，以便分享
     *
     * @param mContext        上下文对象
     * @param selectDocRows  需要分享的文件目录列表
     */
    public static List<File> copyFilesToTempDir(Context mContext, List<DocRow> selectDocRows) {
        // Copies every existing page of the given rows into the share folder and returns the
        // copies in row and page order; null or empty input gives an empty list.
        ArrayList<File> tempFiles = new ArrayList<>();

        if (!CollectionUtils.isNotEmpty(selectDocRows)) return tempFiles;

        File shareDir = AppDirs.createShareDir(mContext);
        int dirSize = selectDocRows.size();
        for (int i = 0; i < dirSize; i++) {
            DocRow docRow = selectDocRows.get(i);
            List<String> paths = docRow.getPaths();
            int pathSize = paths.size();
            for (int j = 0; j < pathSize; j++) {
                String path = paths.get(j);
                // Empty paths and missing source files are skipped, so the result can hold fewer
                // files than there are pages.
                if (TextUtils.isEmpty(path)) continue;

                File srcFile = new File(path);
                if (!srcFile.exists()) {
                    Logger.debug("copyFileToTempDir:" + path + "file is not exists");
                    continue;
                }
                // A page number is added only when the row has more than one path. For example, a
                // three-page "Invoice" gives "Invoice 1", "Invoice 2" and "Invoice 3", and a
                // single page gives "Invoice".
                String index = pathSize >1 ? " " + (j + 1) : "";
                // A selected row uses its title plus the page number, with no extension.
                String fileName = docRow.isSelected()
                        ? docRow.getTitle() + index
                        : (docRow.getTitle() + index+ "." + AppDirs.getFileExtension(path));

                File destFile = new File(shareDir, fileName);
                FileUtils.copy(srcFile, destFile);
                // The destination is added whatever the copy returns.
                tempFiles.add(destFile);
            }
        }
        return tempFiles;
    }
}
