/*
 * Resolves which image files the eraser editor works on for the page currently selected in the
 * shared pre-edit handler, and owns a scratch folder for intermediate images. loadCurrentPage must
 * run first, because it fills the processed path and, when a stored magic file applies, the magic
 * path and flag that the getters return. The page lookups re-read the handler on each call, so
 * they follow whatever page it points at now.
 */
package magic;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import app.pageedit.PageStateContract;
import bolts.Task;
import ui.ProjectEditCache;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MagicFileManager {

    /**
     * Set only by loadCurrentPage, and only when the page's magic file exists and its content type
     * is 1; otherwise it stays null.
     */
    private String magicFilePath;

    private String processedFilePath;

    private boolean hasMagicFile = false;

    private File cacheFolder;

    public MagicFileManager() {
        // Scratch files live in a "magic" subfolder of the app cache directory, which is created
        // here if absent.
        cacheFolder = new File(BaseApplication.getInstance().getCacheDir(), "magic");
        FileUtils.createOrExistsDir(cacheFolder.getAbsolutePath());
    }

    public void clearCache() {
        String path = cacheFolder.getAbsolutePath();

        // Deletion runs on a background thread, so files may still exist briefly after this
        // returns.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                FileUtils.deleteAllInDir(path);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public String newCachePath() {
        // Only builds a unique .jpg name inside the cache folder; the file is created by whoever
        // writes to it.
        return new File(cacheFolder, UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
    }

    public String getProcessedPath() {
        return processedFilePath;
    }

    public Page getCurrentPage() {
        PageStateContract handler = ProjectEditCache.getPreEditHandler();
        if (handler != null) {
            ProjectDocDetail projectDocDetail = handler.getDocDetail();
            if (projectDocDetail != null) {
                List<Page> pageList = projectDocDetail.getPageList();
                int currentIndex = handler.getCurrentIndex();
                // Returns null when there is no handler, no document detail, or the handler's
                // index falls outside the page list.
                if (CollectionUtils.isValidIndex(currentIndex, pageList)) {
                    return pageList.get(currentIndex);
                }
            }
        }

        return null;
    }

    public String getMagicFilePath() {
        return magicFilePath;
    }

    public PageConfig getPageConfig() {
        Page page = getCurrentPage();
        if (page != null) {
            return page.getPageConfig();
        } else {
            return null;
        }
    }

    public ProjectDocDetail getProjectDetail() {
        PageStateContract handler = ProjectEditCache.getPreEditHandler();
        if (handler != null) {
            return handler.getDocDetail();
        }


        return null;
    }

    public boolean hasMagicFile() {
        return hasMagicFile;
    }

    public void loadCurrentPage() {
        PageStateContract handler = ProjectEditCache.getPreEditHandler();
        ProjectDocDetail projectDocDetail = handler.getDocDetail();

        if (projectDocDetail != null) {
            // 找出下标指定的page
            List<Page> pageList = projectDocDetail.getPageList();
            int currentIndex = handler.getCurrentIndex();

            if (CollectionUtils.isValidIndex(currentIndex, pageList)) {
                Page currentPage = pageList.get(currentIndex);
                PageConfig pageConfig = currentPage.getPageConfig();
                // A missing config counts as content type 0, which keeps the magic file below from
                // being used.
                int contentType = pageConfig == null ? 0 : pageConfig.getContentType();

                // 图片路径
                String imagePath = currentPage.getContentFilePath();
                if (!FileUtils.isFileExists(imagePath)) {
                    imagePath = currentPage.getOriginFilePath();
                }

                // Example: with the AI filter type selected and its file present,
                // processedFilePath becomes the AI file; otherwise it is the content path, or the
                // origin path when the content file is missing.
                boolean aiEnabled = pageConfig != null && ColorFilterTypeEnum.AI_FILTER.getColorType().equals(pageConfig.getFilter());

                String aiFilePath = currentPage.getAiFilterFilePath();
                if (aiEnabled && FileUtils.isFileExists(aiFilePath)) {
                    processedFilePath = aiFilePath;
                } else {
                    processedFilePath = imagePath;
                }

                String magicFilePath = currentPage.getMagicFilePath();
                // Content type 1 is the value MagicPresenter stores when erasing in magic mode, so
                // a stored magic file is used only for pages saved that way.
                if (FileUtils.isFileExists(magicFilePath) && contentType == 1) {
                    hasMagicFile = true;
                    this.magicFilePath = magicFilePath;
                }
            }
        }
    }
}
