/*
 * Backs up to 20 pages of the cached pre-edit document, sending each page as a processed image
 * plus its original. Pages still being created, or lacking a page config with a point list, are
 * filtered out first. The rest are copied into a project_images_origin folder and listed in a JSON
 * config. That folder is then zipped by the inherited zipFile and sent through uploadBackup with
 * the document title. The staging folder is keyed by the document identifier, so getProjectDetail
 * must run before getSyncDir. Success, cancel and failure here only delete that folder and write
 * no status records or analytics.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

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
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OriginProjectSyncTask extends ProjectSyncFileTask {

    /**
     * Returns the input unchanged when it is null or empty; otherwise it filters a copy, so the
     * document's own page list is not modified.
     */
    private List<Page> filterPages(List<Page> pages) {
        if (!CollectionUtils.isNotEmpty(pages)) {
            return pages;
        }
        List<Page> targetPages = new ArrayList<>();
        targetPages.addAll(pages);
        int size = pages.size();
        for(int i = 0; i < size; i++) {
            Page page = pages.get(i);
            if (!isPageSyncable(page)) {
                // remove drops the first element of the copy that is equal to page.
                targetPages.remove(page);
            }
        }
        return targetPages;
    }

    /**
     * Checked once with no waiting: a page whose file is still being created is skipped, as is one
     * without a page config or point list.
     */
    private boolean isPageSyncable(Page page) {

        if (ProjectRepository.getInstance().isPageFileCreating(page.getPageId())) {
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
        // Only the staging folder is removed; no status record is written.
        FileUtils2.deleteAll(syncDir);
    }

    @Override
    protected void handleFailure(String projectID) {
        FileUtils2.deleteAll(syncDir);
    }

    @Override
    public File getSyncDir(Context context) {
        // Uses a separate root from the parent's sync_cloud folder, so a backup and a normal sync
        // of the same identifier never share a staging folder.
        return new File(StorageUtils.getInternalFilesDir(context), "sync_cloud_project_pages" + File.separator + projectDoc.getIdentifier());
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
        // Unlike the parent, this config carries no package id or name, only the file type and
        // image names.
        config.setFile_type(1);
        try {
            syncDir = getSyncDir(context);
            if (!syncDir.exists()) {
                syncDir.mkdirs();
            } else {
                FileUtils2.deleteAll(syncDir);
                syncDir.mkdirs();
            }
            // The inherited zipFile compresses imagesDir, so this folder ends up in the parent's
            // project_images.zip.
            imagesDir = new File(syncDir, "project_images_origin");
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        List<Page> pages = projectDoc.getPageList();
        pages = filterPages(pages);

        if (CollectionUtils.isNotEmpty(pages)) {
            // At most 20 pages are sent; for example, 25 syncable pages give size 20 and 40 image
            // slots, and the last 5 pages are left out.
            int size = Math.min(pages.size(), 20);
            Logger.debug("SyncOriginProjectTaskImpl", "prepare size:" + size);

            // pageCount and fileSize describe this run only, and fileSize sums the bytes of both
            // images of each page.
            this.pageCount = size;
            String[] imageArray = new String[size * 2];
            config.setImages(imageArray);
            fileSize = 0;

            for(int i=0;i<size;i++) {
                Page page = pages.get(i);
                String pageId = page.getPageId();
                String contentFile = page.getContentFilePath();

                String imageName = pageId + "_processed.jpg";
                File saveFile = new File(imagesDir, imageName);
                String originContentFile = page.getOriginFilePath();
                // A page with no original image aborts preparation for every page rather than just
                // skipping this one.
                if (TextUtils.isEmpty(originContentFile)) {
                    return false;
                }
                String originImageName = pageId + "_origin.jpg";
                File originSaveFile = new File(imagesDir, originImageName);
                // A failed copy is logged and aborts the whole preparation, like a missing original.
                try {
                    File fileContent = new File(contentFile);
                    fileSize += fileContent.length();
                    FileUtils2.copyFile(fileContent, saveFile);

                    File originFileContent = new File(originContentFile);
                    fileSize += originFileContent.length();
                    FileUtils2.copyFile(originFileContent, originSaveFile);
                } catch (IOException e) {
                    Logger.error("SyncOriginProjectTaskImpl", "makeProjectFileToDestFile: e: " + e.getMessage());
                    e.printStackTrace();
                    return false;
                }
                // Each page takes two slots: processed image, then origin image
                imageArray[2*i] = imageName;
                // For example, the page at index 3 fills slots 6 and 7.
                imageArray[2*i+1] = originImageName;
            }

            try {
                configJson = GsonUtils.getOrdinaryGson().toJson(config);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached when the document has no pages or none survive filtering.
        Logger.error("SyncOriginProjectTaskImpl", "makeProjectFileToDestFile:pageList is null>error!");
        return false;
    }

    @Override
    protected SyncResult uploadFileToServer() {
        try {
            startTime = System.currentTimeMillis();
            Response<BaseEntity<Boolean>> call =
                    CloudFileService.uploadBackup("cloud_file", projectDoc.getTitle(), configJson, zipFile);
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

    public OriginProjectSyncTask(Context context, String filePath, String source) {
        super(context, filePath, source);
    }
}
