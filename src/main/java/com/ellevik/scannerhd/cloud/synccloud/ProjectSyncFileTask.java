/*
 * Syncs a whole project to cloud storage. It loads the project by filePath, checks the cloud disk
 * quota, and copies each page's result image into a project_images folder as 1.jpg, 2.jpg and so
 * on. It then zips that folder and uploads it with the title, create and update times and a JSON
 * config. The fields carry state between steps: syncDir and imagesDir go from staging to zipping,
 * zipFile goes to the upload, and result goes on to onSuccess, handleFailure and reportResult. The
 * per-user sync status record becomes 1 with the cloud version on success, or 2 on failure, and is
 * cached in SyncStatusCache.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import android.content.Context;

import com.ellevik.scannerhd.cloud.request.cloud.SyncCloudFileResult;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import analytics.labels.AnalysisManager;
import app.cloud.api.CloudFileService;
import app.cloud.api.DiskService;
import app.biz.BizLocator;
import app.gson.GsonUtils;
import logging.Logger;
import app.image3.ProjectDocHandler;
import user.UserManager;
import app.file.CollectionUtils;
import app.file.FileUtils2;
import app.file.NumberParseUtil;
import app.file.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class ProjectSyncFileTask extends AbstractSyncFileTask {

    /**
     * Set by getProjectDetail; getSyncDir and the upload dereference it, so that call has to come
     * first.
     */
    protected ProjectDocDetail projectDoc;
    protected File syncDir;
    protected File imagesDir;
    protected File zipFile = null;
    /**
     * Stays empty until staging serialises the config.
     */
    protected String configJson = "";
    /**
     * Number of pages staged in the last run, reported as num.
     */
    protected int pageCount = 0;
    /**
     * Upload start time during the call, then its duration in ms, which reportResult sends as
     * delay.
     */
    protected long startTime = 0;

    @Override
    protected boolean getProjectDetail() throws Exception {
        // Loaded through ProjectDocHandler from filePath rather than from the edit cache.
        projectDoc = ProjectDocHandler.getProjectDocDetail(context, filePath);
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
            syncDir = getSyncDir(context);
            if (!syncDir.exists()) {
                syncDir.mkdirs();
            } else {
                // An old staging folder is wiped so that images from an earlier run cannot end up
                // in the zip.
                FileUtils2.deleteAll(syncDir);
                syncDir.mkdirs();
            }
            imagesDir = new File(syncDir, "project_images");
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        List<Page> pageList = projectDoc.getPageList();
        if (CollectionUtils.isNotEmpty(pageList)) {
            int size = pageList.size();
            this.pageCount = size;
            String[] imageArray = new String[size];
            config.setImages(imageArray);
            // Reset so the reported length covers only this run's page images.
            fileSize = 0;
            for (int i = 0; i < size; i++) {
                Page page = pageList.get(i);
                // getResultFilePathFaultTolerance supplies each page's source image path.
                String contentFile = page.getResultFilePathFaultTolerance();
                // Names follow page order starting at 1, so the third page becomes 3.jpg and the
                // config array lines up with the zip entries by index.
                String imageName = (i + 1) + ".jpg";
                File saveFile = new File(imagesDir, imageName);
                // A failed copy is logged and stops the staging, so the sync fails rather than
                // uploading a project with a missing page image.
                try {
                    File fileContent = new File(contentFile);
                    fileSize += fileContent.length();
                    FileUtils2.copyFile(fileContent, saveFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                imageArray[i] = imageName;
            }
            try {
                configJson = GsonUtils.getOrdinaryGson().toJson(config);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached when the project has no pages.
        Logger.error("makeProjectFileToDestFile:pageList is null>error!");
        return false;
    }

    @Override
    protected SyncResult uploadFileToServer() {
        try {
            startTime = System.currentTimeMillis();
            Response<BaseEntity<SyncCloudFileResult>> call =
                    CloudFileService.uploadFile("cloud_file", projectDoc.getTitle(), projectDoc.getCreateTime(), projectDoc.getUpdateTime(), configJson, zipFile);
            BaseEntity<SyncCloudFileResult> baseEntity = call.body();
            if (baseEntity != null) {
                if (call.isSuccessful() && baseEntity.getStatus() == 0) {
                    result.success = true;
                    result.cloudFile = baseEntity.getPayload();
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
        startTime = System.currentTimeMillis() - startTime;
        return result;
    }

    @Override
    protected boolean zipFile() {
        // Placed inside syncDir, so deleting syncDir also removes the archive.
        zipFile = new File(syncDir, "project_images.zip");
        return FileUtils2.zipFile(imagesDir.getAbsolutePath(), zipFile.getAbsolutePath());
    }

    @Override
    protected boolean checkCloudDiskSpace() {
        boolean enoughSpace = false;
        try {
            Response<BaseEntity<DiskInfo>> call = DiskService.getDiskInfoCall();
            if (call.body() != null && call.isSuccessful() && call.body().getStatus() == 0) {
                DiskInfo diskInfo = call.body().getPayload();
                if (diskInfo != null) {
                    // Both values are parsed to long before comparing; for example, used 900
                    // against space 1000 passes.
                    if (NumberParseUtil.parseLong(diskInfo.getDisk_used()) > NumberParseUtil.parseLong(diskInfo.getDisk_space())) {
                        Logger.error("checkCloudDiskSpace:file too large >error!");
                        // 1 marks a full cloud disk
                        result.errorCode = 1;
                    } else {
                        enoughSpace = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enoughSpace;
    }

    @Override
    protected boolean onSuccess() {
        // Looks up the status record by current user code and project path; a lookup exception is
        // treated as a missing record.
        CloudSyncStatusPojo statusPojo = null;
        try {
            statusPojo = BizLocator.getUserBiz().findByPath(UserManager.getInstance().getUserCode(), filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statusPojo == null) {
            statusPojo = new CloudSyncStatusPojo();
            statusPojo.setProject_id(filePath);
            statusPojo.setStatus(1);
            statusPojo.setAccount(UserManager.getInstance().getUserCode());
            // The version comes from the uploaded cloud file, so this relies on uploadFileToServer
            // having filled result.cloudFile.
            statusPojo.setVersion(result.cloudFile.getVersion());
            try {
                BizLocator.getUserBiz().insert(statusPojo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            statusPojo.setStatus(1);
            statusPojo.setVersion(result.cloudFile.getVersion());
            try {
                BizLocator.getUserBiz().update(statusPojo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cache is updated even when the database insert or update threw.
        SyncStatusCache.putStatus(filePath, statusPojo);
        FileUtils2.deleteAll(syncDir);
        reportResult();
        return true;
    }

    @Override
    protected void handleFailure(String projectID) {
        try {
            CloudSyncStatusPojo statusPojo = BizLocator.getUserBiz().findByPath(UserManager.getInstance().getUserCode(), projectID);
            if (statusPojo == null) {
                statusPojo = new CloudSyncStatusPojo();
                statusPojo.setProject_id(filePath);
                statusPojo.setStatus(2);
                statusPojo.setAccount(UserManager.getInstance().getUserCode());
                statusPojo.setVersion(null);
                try {
                    BizLocator.getUserBiz().insert(statusPojo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusPojo.setStatus(2);
                BizLocator.getUserBiz().update(statusPojo);
            }
            SyncStatusCache.putStatus(filePath, statusPojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        // Runs the parent's cancellation handling first, then removes the staging folder and
        // reports the event.
        super.onCancelled();
        FileUtils2.deleteAll(syncDir);
        reportResult();
    }

    public File getSyncDir(Context context) {
        // Keyed by project identifier under sync_cloud in internal files storage.
        return new File(StorageUtils.getInternalFilesDir(context), "sync_cloud" + File.separator + projectDoc.getIdentifier());
    }

    /**
     * Caller-supplied origin label, reported as from in analytics.
     */
    private String source;
    public ProjectSyncFileTask(Context context, String filePath, String source) {
        super(context, filePath);
        this.source = source;
    }

    /**
     * Builds the diskUpload event. State is suc or faild with the upload ms as delay, or full
     * without delay when errorCode is 1; len, num and from are always added.
     */
    private void reportResult() {
        HashMap<String, Object> info = new HashMap<>(8);
        String state;
        if (result.success) {
            state = "suc";
            info.put("state", state);
            info.put("delay", startTime);
        } else {
            if (result.errorCode == 1) {
                info.put("state", "full");
            } else {
                state = "faild";
                info.put("state", state);
                info.put("delay", startTime);
            }
        }
        info.put("len", fileSize);
        info.put("num", pageCount);
        info.put("from", source);
        AnalysisManager.eventActionWithMap("diskUpload", info);
    }
}
