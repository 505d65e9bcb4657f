/*
 * Uploads one page of the cached pre-edit document as a backup. The page's processed image and its
 * original are copied into a per-page folder, listed in a JSON config, zipped and sent through
 * uploadBackup with an empty title. The page is looked up by filePath, which serves as the page
 * id, and it must be ready immediately, with no waiting for a file still being created.
 * makeProjectFileToDestFile sets syncDir and imagesDir for zipFile, and zipFile sets the archive
 * the upload sends. Every outcome deletes the staging folder, and the disk-space check always
 * passes.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.cloud.api.CloudFileService;
import app.gson.GsonUtils;
import logging.Logger;
import app.export.ProjectRepository;
import ui.ProjectEditCache;
import app.file.CollectionUtils;
import app.file.FileUtils2;
import app.file.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class SinglePageSyncTask extends AbstractSyncFileTask {

    /**
     * Document from ProjectEditCache's pre-edit handler; only the page matching filePath is used.
     */
    private ProjectDocDetail projectDoc;
    private File syncDir;
    private File imagesDir;
    private File zipFile;
    private long totalSize;
    /**
     * Built during staging and sent alongside the zip.
     */
    private String configJson;
    /**
     * Upload start time during the call, then the elapsed milliseconds.
     */
    private long startTime;

    public SinglePageSyncTask(Context context, String pageId) {
        super(context, pageId);
    }

    /**
     * Returns false at once if the page is missing, its file is still being created, or it lacks a
     * page config with a point list.
     */
    private boolean isPageReady(Page page) {
        if (page == null) {
            return false;
        }
        if (ProjectRepository.getInstance().isPageFileCreating(filePath)) {
            return  false;
        }

        if (page.getPageConfig() == null) {
            return false;
        }

        if (page.getPageConfig().getPointList() == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onSuccess() {
        FileUtils2.deleteAll(syncDir);
        return true;
    }

    @Override
    protected boolean checkCloudDiskSpace() {
        return true;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        FileUtils2.deleteAll(syncDir);
    }

    @Override
    protected void handleFailure(String projectID) {
        FileUtils2.deleteAll(syncDir);
    }

    @Override
    protected boolean getProjectDetail() {
        projectDoc = ProjectEditCache.getPreEditHandler().getDocDetail();
        return projectDoc != null;
    }

    @Override
    protected boolean makeProjectFileToDestFile() {
        if (projectDoc == null) {
            Logger.error("makeProjectFileToDestFile:mProjectDocDetail is null>error!");
            return false;
        }
        SyncFileConfig config = new SyncFileConfig();
        config.setPackage_id(projectDoc.getIdentifier());
        config.setPackage_name(projectDoc.getTitle());
        config.setFile_type(1);
        try {
            syncDir = getSingleSyncDir(context);
            if (!syncDir.exists()) {
                syncDir.mkdirs();
            } else {
                // A previous staging folder for this page is cleared so only this run's images get
                // zipped.
                FileUtils2.deleteAll(syncDir);
                syncDir.mkdirs();
            }
            imagesDir = new File(syncDir, "page_images");
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        List<Page> pageList = projectDoc.getPageList();
        if (CollectionUtils.isNotEmpty(pageList)) {

            // A null result from findPage is rejected by isPageReady.
            Page page = ProjectDocDetail.findPage(pageList, filePath);
            if (!isPageReady(page)) {
                return false;
            }
            // Without an original image path, preparation stops before any copy.
            String contentFile = page.getOriginFilePath();
            if (TextUtils.isEmpty(contentFile)) {
                return false;
            }
            // Slot 0 holds the processed image name and slot 1 the original, for example
            // p7_processed.jpg and p7_origin.jpg for page id p7.
            String[] imageArray = new String[2];
            config.setImages(imageArray);
            String imageName = filePath + "_processed.jpg";
            File saveFile = new File(imagesDir, imageName);

            String originImageName = filePath + "_origin.jpg";
            File originSaveFile = new File(imagesDir, originImageName);
            // A failed copy is logged and ends preparation.
            try {
                String contentFilePath = page.getContentFilePath();
                File fileContent = new File(contentFilePath);
                totalSize += fileContent.length();
                FileUtils2.copyFile(fileContent, saveFile);

                File originFileContent = new File(contentFile);
                totalSize += originFileContent.length();
                FileUtils2.copyFile(originFileContent, originSaveFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Filled only after both copies succeed; config already references this array, so the
            // JSON includes the names.
            imageArray[0] = imageName;
            imageArray[1] = originImageName;

            try {
                configJson = GsonUtils.getOrdinaryGson().toJson(config);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached when the document has no pages.
        Logger.error("makeProjectFileToDestFile:pageList is null>error!");
        return false;
    }

    @Override
    protected SyncResult uploadFileToServer() {
        try {
            startTime = System.currentTimeMillis();
            Response<BaseEntity<Boolean>> call =
                    CloudFileService.uploadBackup("cloud_file", "", configJson, zipFile);
            BaseEntity<Boolean> baseEntity = call.body();
            if (baseEntity != null) {
                if (call.isSuccessful() && baseEntity.getStatus() == 0) {
                    result.success = true;
                    result.success = baseEntity.getPayload();
                } else {
                    result.success = false;
                    result.message = baseEntity.getMsg();
                }
            } else {
                result.success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.success = false;
        }
        // startTime now holds the upload duration in milliseconds.
        startTime = System.currentTimeMillis() - startTime;
        return result;
    }

    @Override
    protected boolean zipFile() {
        // Kept inside syncDir so clearing syncDir removes the archive too.
        zipFile = new File(syncDir, "page_images.zip");
        return FileUtils2.zipFile(imagesDir.getAbsolutePath(), zipFile.getAbsolutePath());
    }

    public File getSingleSyncDir(Context context) {
        // Each page id gets its own folder under sync_cloud_single_page in internal files storage.
        return new File(StorageUtils.getInternalFilesDir(context), "sync_cloud_single_page" + File.separator + filePath);
    }
}
