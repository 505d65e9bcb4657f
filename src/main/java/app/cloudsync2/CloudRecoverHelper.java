/*
 * Restores cloud backup packages into local scanner documents on a background download executor.
 * recoverCloudPackages fetches the backup list and asks fetchRecoverResult about each package.
 * When a result comes back, it loads the local document and lets buildDetailFromCloud rebuild it
 * if needsRecovery finds the local copy missing or incomplete. It then saves any rebuilt document
 * with the result's version and asks the server to delete that backup. Rebuilt documents get one
 * page per cloud file, but only the first page gets image files, copied from the local first page
 * or from a bundled drawable via copyRawResource.
 */
package app.cloudsync2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverBean;
import com.ellevik.scannerhd.cloud.user.bean.CloudRecoverResult;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.cloud.api.CloudFileService;

import app.file.CollectionUtils;
import app.file.DateUtil;

import app.export.ProjectRepository;

import app.image3.PageUtils;
import app.image3.ProjectDocHandler;

import app.biz.BizLocator;

import user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

import retrofit2.Response;

import executor.ExecutorManager;

public class CloudRecoverHelper {

    public static void recoverCloudPackages(Activity activity) {
        // Task.call runs the callable on the download executor, so the blocking network and file
        // calls stay off the caller's thread; any exception thrown inside is captured in the
        // returned Task, which is discarded here.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Logged-out users end the pass before any network request is made.
                if (!UserManager.getInstance().isLoggedIn()) {
                    return null;
                }
                Response<BaseEntity<List<CloudRecoverBean>>> response = CloudFileService.getBackupList();
                // An unsuccessful HTTP response, a null body or a null payload ends the pass
                // without touching any package.
                if (response.isSuccessful()) {
                    BaseEntity<List<CloudRecoverBean>> baseEntity = response.body();
                    if (baseEntity == null || baseEntity.getPayload() == null) {
                        return null;
                    }
                    List<CloudRecoverBean> dataList = baseEntity.getPayload();
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        // Packages are handled one at a time in list order, and null entries are
                        // skipped.
                        for (int j = 0; j < dataList.size(); j++) {
                            CloudRecoverBean data = dataList.get(j);
                            if (data != null) {
                                // A null result, from an HTTP failure or a status other than 0,
                                // leaves the package alone: nothing is restored and the server
                                // backup is not deleted.
                                CloudRecoverResult result = fetchRecoverResult(data.getPackage_id());
                                if (result != null) {
                                    ProjectDocDetail detail = ProjectDocHandler.getProjectDocDetail(activity,data.getPackage_id());
                                    // newDoc is null when the local document needs no recovery or
                                    // when building it threw.
                                    ProjectDocDetail newDoc = buildDetailFromCloud(detail, data);
                                    if (newDoc != null) {
                                        CloudProjectListInfo.CloudProjectBean bean = new CloudProjectListInfo.CloudProjectBean();
                                        // The bean carries only the version from the recover
                                        // result into the save.
                                        bean.setVersion(result.getVersion());
                                        ProjectRepository.getInstance().saveEditProjectCloudSync(10016, BaseApplication.getInstance(), newDoc, bean);
                                    }
                                    // The remote backup is deleted whenever a recover result
                                    // arrived, even when nothing was saved, e.g. when the local
                                    // copy already had two existing result images.
                                    deleteRemotePackage(data.getPackage_id());
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }, ExecutorManager.getDownloadExecutor());
    }

    /**
     * 复制 raw 资源到指定文件
     *
     * @param resId   资源
     * @param outPath 保存到指定位置
     */
    public static void copyRawResource(Context context, int resId, String outPath) {
        OutputStream outputStream = null;
        // The raw stream is opened before the try, so an unknown resource id throws out of this
        // method instead of being caught below.
        InputStream is = context.getResources().openRawResource(resId);
        File file = new File(outPath);
        try {
            // FileOutputStream creates or truncates outPath; if the parent directory is absent the
            // IOException is only printed and nothing is written.
            outputStream = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports end of stream with -1.
            while ((len = is.read(b)) > 0) {
                outputStream.write(b, 0, len);
            }
        } catch (IOException e) {
            // Callers get no failure signal, so a partially written file can remain at outPath.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds a preview document for a package from its cloud metadata, or returns null when
     * needsRecovery says the local copy is fine; any exception while building is printed and also
     * yields null.
     */
    private static ProjectDocDetail buildDetailFromCloud(ProjectDocDetail detail, CloudRecoverBean data) {
        if (!needsRecovery(detail)) {
            return null;
        }
        String packageId = data.getPackage_id();
        ProjectDocDetail result = null;
        try {
            // Page files are placed under the project directory for packageId, the same location
            // the local document uses.
            File projectDir = ProjectDocHandler.getProjectDirById(BaseApplication.getInstance(), packageId);
            List<Page> pages = new ArrayList<>();
            List<String> pics = new ArrayList<>();
            // One page per cloud file: file_num 3 gives 1.jpg, 2.jpg and 3.jpg, and file_num 0
            // gives an empty page list.
            for (int i = 0; i < data.getFile_num(); i++) {
                String picName = (i + 1) + ".jpg";
                pics.add(picName);
                File pageDir = PageUtils.getPageDir(BaseApplication.getInstance(), projectDir, picName);
                File originFile = PageUtils.getOriginFile(BaseApplication.getInstance(), pageDir);
                File resultFile = PageUtils.getResultFile(BaseApplication.getInstance(), pageDir);
                String previewFilePath = PageUtils.getPreviewFile(BaseApplication.getInstance(), pageDir).getAbsolutePath();
                PageConfig pageConfig = new PageConfig();
                // This filter-free config is used only by the first page's
                // saveFilterScaleFromOrigin call.
                pageConfig.setFilter(ColorFilterTypeEnum.NONE.getColorType());

                Page page = PageUtils.createLitePage(packageId, picName, resultFile.getAbsolutePath(), previewFilePath);
                page.setOriginFilePath(originFile.getAbsolutePath());
                // Only the first page gets its files prepared; later pages are added with paths
                // only and no file work.
                if (i == 0) {
                    // The about_logo placeholder is only considered when there is no local
                    // document, no local pages, or either check on the first local result path
                    // fails. Even then it is copied only if FileUtils.isFileExists(resultFile) is false.
                    if (detail == null || !CollectionUtils.isNotEmpty(detail.getPageList()) ||
                            !FileUtils.isFileExists(detail.getPageList().get(0).getResultFilePath()) ||
                            !FileUtils.copy(detail.getPageList().get(0).getResultFilePath(), resultFile.getAbsolutePath())) {

                        //不存在这个源文件的话 copy一个源文件
                        if (!FileUtils.isFileExists(resultFile)) {
                            copyRawResource(BaseApplication.getInstance(), R.drawable.about_logo, resultFile.getAbsolutePath());
                        }
                    }
                    // The old origin file is removed so it can be replaced by a fresh copy of the
                    // result image.
                    FileUtils.delete(originFile);
                    if (!FileUtils.copy(resultFile, originFile)) {
                        // When FileUtils.copy returns false the first page is skipped and never added to
                        // pages.
                        continue;
                    }
                    // The stale preview is removed before a thumbnail is made from the result
                    // bitmap; if saving it fails, the page uses the result image as its preview.
                    FileUtils.delete(previewFilePath);
                    Bitmap previewBitmap = ImageUtils.getBitmap(resultFile);
                    if (!PageUtils.saveThumbnail(BaseApplication.getInstance(), previewFilePath, previewBitmap)) {
                        page.setPreviewFilePath(resultFile.getAbsolutePath());
                    }
                    PageUtils.saveFilterScaleFromOrigin(BaseApplication.getInstance(), packageId, page, pageConfig);
                }
                pages.add(page);
            }
            // The local title is kept when a local document exists, otherwise a fixed default
            // title is used.
            String docName = detail != null ? detail.getTitle() : "未保存的草稿";
            // The sync record found for packageId is passed into the new document's details.
            ProjectDocDetail projectDocDetail = ProjectDocHandler.createProjectDetail(BaseApplication.getInstance(), pages, packageId, docName, BizLocator.getSyncBiz().findByPath(packageId));
            // Marking it as a preview means needsRecovery treats it as recoverable on later passes
            // for as long as it stays a preview.
            projectDocDetail.setPreview(true);
            // Times are stored in seconds, not milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            long updateTime = currentTime;
            // Times come from the local document when it exists; otherwise they are the
            // current time.
            projectDocDetail.setCreateTime(detail != null ? detail.getCreateTime() : currentTime);
            projectDocDetail.setUpdateTime(detail != null ? detail.getUpdateTime() : updateTime);
            result = projectDocDetail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取云端备份包的恢复结果
     *
     * @param packageId 服务端下发的packageId
     * @return CloudRecoverResult
     */
    private static CloudRecoverResult fetchRecoverResult(String packageId) {
        // Only an HTTP success whose entity status is 0 returns the payload, and that payload may
        // itself be null.
        Response<BaseEntity<CloudRecoverResult>> response = CloudFileService.backupPackage(packageId);
        if (response.isSuccessful()) {
            BaseEntity<CloudRecoverResult> backupResultEntity = response.body();
            if (backupResultEntity != null && backupResultEntity.getStatus() == 0) {
                return backupResultEntity.getPayload();
            }
        }
        return null;
    }

    private static void deleteRemotePackage(String packageId) {
        // The server's response is ignored, so a failed delete goes unnoticed here.
        CloudFileService.deleteBackup(packageId);
    }

    // 本地文档不存在、无页面、为预览或有效结果图少于两张时需要恢复
    private static boolean needsRecovery(ProjectDocDetail detail) {
        if (detail == null) {
            return true;
        }
        if (detail.getPageList() == null || detail.getPageList().size() == 0) {
            return true;
        }
        if (detail.isPreview()) {
            return true;
        }
        // For example, three pages where FileUtils.isFileExists holds for one result path give a count of 1, so
        // recovery is needed. Two such pages are enough to skip it.
        int count = 0;
        for (Page page : detail.getPageList()) {
            if (FileUtils.isFileExists(page.getResultFilePath())) {
                count++;
            }
        }
        // The threshold of 2 means a one-page document whose result image exists still counts as
        // needing recovery.
        return count < 2;
    }
}
