/*
 * Resolves where a project's OCR, Word and Excel results live and whether they exist. Every lookup
 * goes through the edit handler cached in ProjectEditCache under projectPosition, so the methods
 * return null or false when nothing is cached there. Three fixed temporary files in the app cache
 * directory are deleted when a manager is built and can be copied into the project's own files
 * with copyCacheFilesToProject.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.image3.ProjectDocHandler;
import ui.ProjectEditCache;
import logging.Logger;
import app.pageedit.PageStateContract;
import app.file.CollectionUtils;

import java.io.File;
import java.util.List;

/**
 * ocr、word、excel的临时文件管理
 */
public class OcrFileManager {
    private static final String TAG = "c";
    /**
     * Key into ProjectEditCache; every document and page lookup here depends on it.
     */
    private int projectPosition;

    /**
     * Building a manager deletes any temporary Word, Word-content and Excel files left in the
     * cache directory.
     */
    public OcrFileManager(int projectPosition) {
        this.projectPosition = projectPosition;
        clearCacheFiles();
    }

    /**
     * Returns null when no document detail is cached or when the project file lookup throws; the
     * error is only logged.
     */
    public String getWordCachePath() {
        BaseApplication app = BaseApplication.getInstance();
        ScannerDocumentPojo pojo = getProjectDocDetail();
        if (pojo == null) {
            return null;
        }
        try {
            return ProjectDocHandler
                    .getProjectWordFile(app, pojo.getIdentifier())
                    .getAbsolutePath();
        } catch (Exception e) {
            Logger.error(TAG, " projectExcelOcrFile : " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns -1 when no handler is cached. isValidIndex rejects -1, so getSelectedPage then
     * returns null.
     */
    private int getSelectedPageIndex() {
        PageStateContract handler = ProjectEditCache.getEditHandler(projectPosition);
        if (handler != null) {
            return handler.getCurrentIndex();
        }
        return -1;
    }

    /**
     * Null when no document is cached or the cached index is outside the page list.
     */
    public Page getSelectedPage() {
        ProjectDocDetail docDetail = getProjectDocDetail();
        if (docDetail == null) {
            return null;
        }
        int index = getSelectedPageIndex();
        List<Page> pageList = docDetail.getPageList();
        if (CollectionUtils.isValidIndex(index, pageList)) {
            return pageList.get(index);
        }
        return null;
    }

    /**
     * False when the file is missing; the path is null when no document is cached.
     */
    public boolean isWordCacheExists() {
        String path = getWordCachePath();
        return FileUtils.isFileExists(path);
    }

    public String getExcelCachePath() {
        BaseApplication app = BaseApplication.getInstance();
        ScannerDocumentPojo pojo = getProjectDocDetail();
        if (pojo == null) {
            return null;
        }
        try {
            return ProjectDocHandler
                    .getProjectExcelFile(app, pojo.getIdentifier())
                    .getAbsolutePath();
        } catch (Exception e) {
            Logger.error(TAG, " projectExcelOcrFile : " + e.getMessage());
        }
        return null;
    }

    public boolean isExcelCacheExists() {
        String path = getExcelCachePath();
        return FileUtils.isFileExists(path);
    }

    /**
     * The document detail comes from the cached edit handler and is also used as the
     * ScannerDocumentPojo in the path getters.
     */
    public ProjectDocDetail getProjectDocDetail() {
        PageStateContract handler = ProjectEditCache.getEditHandler(projectPosition);
        if (handler != null) {
            return handler.getDocDetail();
        }
        return null;
    }

    public String getWordContentCachePath() {
        BaseApplication app = BaseApplication.getInstance();
        ScannerDocumentPojo pojo = getProjectDocDetail();
        if (pojo == null) {
            return null;
        }
        try {
            return ProjectDocHandler
                    .getProjectWordContentFile(app, pojo.getIdentifier())
                    .getAbsolutePath();
        } catch (Exception e) {
            Logger.error(TAG, " projectExcelOcrFile : " + e.getMessage());
        }
        return null;
    }

    public void clearCacheFiles() {
        File cacheDir = BaseApplication.getInstance().getCacheDir();
        File projectWord = new File(cacheDir, "project_word.docx");
        File projectWordContent = new File(cacheDir, "project_word_content.txt");
        File projectExcel = new File(cacheDir, "project_excel.xlsx");
        FileUtils.delete(projectWord);
        FileUtils.delete(projectExcel);
        FileUtils.delete(projectWordContent);
    }

    /**
     * Needs a cached document: otherwise the path getters return null and new File(null) throws
     * NullPointerException. The sources are the same three cache files that clearCacheFiles
     * deletes.
     */
    public void copyCacheFilesToProject() {
        File cacheDir = BaseApplication.getInstance().getCacheDir();
        File projectWord = new File(cacheDir, "project_word.docx");
        File projectWordContent = new File(cacheDir, "project_word_content.txt");
        File projectExcel = new File(cacheDir, "project_excel.xlsx");
        FileUtils.copy(projectWord, new File(getWordCachePath()));
        FileUtils.copy(projectWordContent, new File(getWordContentCachePath()));
        FileUtils.copy(projectExcel, new File(getExcelCachePath()));
    }

    /**
     * True if the project-level OCR file exists or, for a single-page document only, if that
     * page's OCR file exists. For example, a three-page document with no project OCR file gives
     * false even when every page has its own OCR file.
     */
    public boolean hasOcrResult() {
        BaseApplication app = BaseApplication.getInstance();
        ProjectDocDetail pojo = getProjectDocDetail();
        if (pojo == null) {
            return false;
        }

        boolean ocrFileExist = false;
        try {
            ocrFileExist = ProjectDocHandler
                    .getProjectOcrFile(app, pojo.getIdentifier()).exists();
        } catch (Exception e) {
            Logger.error(TAG, " projectExcelOcrFile : " + e.getMessage());
        }

        boolean pageOcrFileExist = false;
        List<Page> pageList = pojo.getPageList();
        // Page OCR files only count for a document with exactly one page.
        if (CollectionUtils.size(pageList) == 1) {
            Page page = pageList.get(0);
            pageOcrFileExist = new File(page.getOcrFilePath()).exists();
        }

        return ocrFileExist || pageOcrFileExist;
    }
}
