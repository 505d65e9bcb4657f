/*
 * Packs scanned documents or plain files into one zip and hands it to ShareManager with the
 * subclass's share type. shareDocs and shareFiles each build the zip on a bolts background thread,
 * then on the UI thread register a ShareTarget, start the share and report to ShareCallback.
 * Subclasses set tempDirName in their constructor and implement getShareType. Both builders wipe
 * that directory first, so each build starts from an empty folder.
 */
package app.share3;

import android.content.Context;

import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.sharelib.ShareTypeEnum;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;

import document.DocItem;
import app.share.FileShareManager;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;
import app.share4.ShareManager;
import app.share4.ShareTarget;
import sysconfig.SystemConfigManager;
import user.UserManager;
import app.user.UuidUtils;
import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.FileNames;
import app.file.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

abstract public class ShareHelper {

    /**
     * Subclass constructors overwrite this before any build reads it through getTempDir.
     */
    protected String tempDirName = "wechatzip";
    abstract ShareTypeEnum getShareType();

    /**
     * Copies every page's result file into a folder named after the first document's title, zips
     * that folder and deletes it. Returns null for an empty list, when no page file was copied, or
     * when zipping fails.
     */
    private File buildZipFromDocs(Context context, List<ProjectDocDetail> docDetailList) {
        if (!CollectionUtils.isNotEmpty(docDetailList)) {
            return null;
        }

        File tempDir = null;
        try {
            tempDir = getTempDir(context);
            // Wiping removes the zip from any earlier share. Exceptions here are printed and
            // swallowed, so the build carries on.
            if (tempDir.exists()) FileUtils2.deleteAll(tempDir);
            tempDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All documents' pages go into this one folder, named after the first document only.
        final File file = new File(tempDir, docDetailList.get(0).getTitle());
        if (file.exists()) FileUtils2.deleteAll(file);
        file.mkdirs();

        for (ProjectDocDetail itdoc : docDetailList) {
            List<Page> pageList = itdoc.getPageList();

            for (int i = 0; i < pageList.size(); i++) {
                Page page = pageList.get(i);
                // Null pages are skipped but still use up their index. For example, pages [a,
                // null, c] of "Doc" become "Doc 1" and "Doc 3", each keeping its source extension.
                if (null != page) {
                    String path  = page.getResultFilePathFaultTolerance();
                    File pageFile = new File(path);
                    File copiedFile = new File(file, itdoc.getTitle() + " " + (i + 1) + "." + AppDirs.getFileExtension(path));
                    FileUtils.copy(pageFile, copiedFile);
                }
            }

        }

        // The folder only grows, so this returns null only when no document has produced a
        // file.
        if (!CollectionUtils.isNotEmpty(file.listFiles()))
            return null;


        // The zip takes its name from FileShareManager's share title for the whole list, with a
        // .zip suffix, placed in tempDir.
        String zipTitle = FileNames.getUniqueFileName(tempDir, FileShareManager.getInstance().getDocShareTitle(context, docDetailList), ".zip");
        File zipFile = new File(tempDir, zipTitle);
        boolean zipped = FileUtils2.zipFile(file.getAbsolutePath(), zipFile.getAbsolutePath());

        // The working folder is removed whether or not zipping succeeded, so at most the zip
        // remains in tempDir.
        FileUtils2.deleteAll(file);
        return zipped ? zipFile : null;
    }
    /**
     * Resolves to a tempDirName subfolder of the share directory from AppDirs.createShareDir.
     */
    private File getTempDir(Context context) {
        return new File(AppDirs.createShareDir(context), tempDirName);
    }

    /**
     * Copies each item's file, under its title, into a folder named after the first title without
     * its extension, then zips the folder's files. Returns null for an empty list, when a
     * directory cannot be created, or when zipping fails or throws IOException.
     */
    private File buildZipFromFiles(Context context, List<DocItem> docItems) {
        if (!CollectionUtils.isNotEmpty(docItems)) {
            return null;
        }

        File tempDir = getTempDir(context);
        if (FileUtils.isFileExists(tempDir)) {
            FileUtils.delete(tempDir);
        }
        if (!FileUtils.createOrExistsDir(tempDir)) {
            Logger.debug("copyFileToTempDir: 分享文件zip路径获取失败");
            return null;
        }

        final File file = new File(tempDir, AppDirs.stripExtension(docItems.get(0).getTitle()));
        if (FileUtils.isFileExists(file)) {
            FileUtils.delete(file);
        }
        if (!FileUtils.createOrExistsDir(file)) {
            Logger.debug("copyFileToTempDir: 分享文件路径（在zip路径内）获取失败");
            return null;
        }

        for (DocItem item : docItems) {
            String fileName = item.getTitle();
            // The item title is the file name, so two items with equal titles target the same
            // destination path.
            String dstPath = file + File.separator + fileName;
            FileUtils.copy(item.getPath(), dstPath);
        }

        String zipTitle = FileNames.getUniqueFileName(tempDir,
                FileShareManager.getInstance().getFileShareTitle(context, docItems), ".zip");
        File zipFile = new File(tempDir, zipTitle);
        boolean zipped = false;
        try {
            // Only the folder's direct files are archived, not the folder itself.
            zipped = ZipUtils.zipFiles(FileUtils.listFilesInDir(file), zipFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileUtils.delete(file);

        return zipped ? zipFile : null;
    }

    /**
     * An empty list fails at once, and callback may be null only in this case. The later steps
     * call it without a null check.
     */
    public void shareDocs(Context context, List<ProjectDocDetail> docDetails, ShareCallback callback) {
        if (!CollectionUtils.isNotEmpty(docDetails)) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }

        // Copying and compressing run on the background executor; the share continuation runs on
        // the UI thread executor.
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                return buildZipFromDocs(context, docDetails);
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<File, Void>() {
                    @Override
                    public Void then(Task<File> task) {
                        final File shareFile = task.getResult();
                        // A null result, from any build failure, fails this check and reports
                        // onFailure.
                        if (!FileUtils.isFileExists(shareFile)) {
                            Logger.debug("shareToWeChat shareFile为空");
                            callback.onFailure();
                            return null;
                        }

                        String user_id = UserManager.getInstance().getUserCode();
                        String uuid = UuidUtils.getUuid();
                        // A target built from the current user code and a fresh uuid is registered
                        // before the share starts.
                        ShareManager.registerListener(new ShareTarget(user_id, uuid));
                        // Success maps to onSuccess, while auth failure and upload failure both
                        // map to onFailure. The feature seven flag is passed through unchanged.
                        ShareManager.shareFile(context, shareFile.getAbsolutePath(), SystemConfigManager.isFeatureSevenEnabled(), new DropboxUploadLauncher.DropboxUploadCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onSuccess();
                                Logger.debug("shareToWeChat fileList onUploadSuccess");
                            }

                            @Override
                            public void onAuthFailed() {
                                callback.onFailure();
                                Logger.debug("shareToWeChat fileList onAuthFailed");
                            }

                            @Override
                            public void onFailed(String msg) {
                                callback.onFailure();
                                Logger.debug("shareToWeChat fileList onUploadFailed");
                            }
                        }, getShareType());

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same pipeline as shareDocs, but builds the zip from plain files with buildZipFromFiles.
     */
    public void shareFiles(Context context, List<DocItem> docItems, ShareCallback callback) {
        if (!CollectionUtils.isNotEmpty(docItems)) {
            if (null != callback) {
                callback.onFailure();
            }
            return;
        }

        Task.call(new Callable<File>() {
            @Override
            public File call() {
                return buildZipFromFiles(context, docItems);
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<File, Void>() {
                    @Override
                    public Void then(Task<File> task) {
                        final File shareFile = task.getResult();
                        if (!FileUtils.isFileExists(shareFile)) {
                            Logger.debug("shareToWeChat shareFile为空");
                            callback.onFailure();
                            return null;
                        }

                        String user_id = UserManager.getInstance().getUserCode();
                        String uuid = UuidUtils.getUuid();
                        ShareManager.registerListener(new ShareTarget(user_id, uuid));
                        ShareManager.shareFile(context, shareFile.getAbsolutePath(), SystemConfigManager.isFeatureSevenEnabled(), new DropboxUploadLauncher.DropboxUploadCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onSuccess();
                                Logger.debug("shareToWeChat fileList onUploadSuccess");
                            }

                            @Override
                            public void onAuthFailed() {
                                callback.onFailure();
                                Logger.debug("shareToWeChat fileList onAuthFailed");
                            }

                            @Override
                            public void onFailed(String msg) {
                                callback.onFailure();
                                Logger.debug("shareToWeChat fileList onUploadFailed");
                            }
                        }, getShareType());

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
