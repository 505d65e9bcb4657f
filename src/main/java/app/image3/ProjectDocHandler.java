/*
 * Manages scanned-document projects, each of which is a database record plus a directory named by
 * the record's identifier under the project_document root. The record's comma-separated pages
 * field lists the page subdirectories inside that directory. Most mutating methods follow the same
 * order: copy or delete files, recalibrate the page list, save through the sync DAO from
 * BizLocator, refresh the page count and preview path with fillExtraParams, then set the current
 * user's sync status to 0 with markUnsynced. A shared pre_edit project directory stages edits:
 * createPreEditProjectFromExisting copies a project into it and addPagesFromPreEdit copies it
 * back. Folder and document deletion sets delete flags and records each item's former folder id
 * and title chain, which rebuildFolderLinks later walks to put a document back into recreated
 * folders.
 */
package app.image3;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import app.biz.BizLocator;
import app.data.dao.ScannerDocumentDao;
import app.drawing.json.DrawingObjDeserializer;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.FileUtil;
import app.file.FileUtils2;
import app.file.StorageUtils;
import app.file.StringUtils;
import app.gson.GsonUtils;
import app.pagination.PageModel;
import app.settings2.AppSettings;
import user.UserManager;
import logging.Logger;
import bolts.Task;
import bolts.Continuation;
import ui.ProjectEditCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no fields. Persistent state lives in the DAOs reached through BizLocator, in the files
 * under the project root, and in the sync status cache.
 */
public class ProjectDocHandler {

    /**
     * Callback used by mergeProjects. It receives the fraction of source projects processed so
     * far, rising from 1/n to exactly 1.0.
     */
    public interface ProgressListener {

        void onProgress(float progress);
    }

    /**
     * The staging area is an ordinary project directory whose id is the fixed string pre_edit. It
     * is created on demand like any other project directory and is shared by every staging
     * session.
     */
    public static File getPreEditDir(Context context) {
        return getProjectDirById(context, "pre_edit");
    }

    /**
     * Builds the detail from the record, then loads each listed page from disk. Only a null record
     * or a failed conversion throws. An empty pages field, an empty split, or a missing root or
     * project directory returns the detail without loading pages. Example: pages "a,b,c" where
     * page b fails to load gives a page list of a and c, while the pages string still names all
     * three.
     */
    private static ProjectDocDetail loadProjectDocDetail(
            Context context, ScannerDocumentPojo scannerDocumentPojo) throws Exception {
        Logger.debug("getProjectDocDetail");
        if (scannerDocumentPojo == null) {
            String msg = "getProjectDocDetail scannerDocumentPojo is null>error!";
            Logger.warn(msg);
            throw new Exception("scannerDocumentPojo is null>error!");
        }
        // A null result from pojo2Detail is treated like a null record and throws.
        ProjectDocDetail projectDocDetail = ProjectDocDetail.pojo2Detail(scannerDocumentPojo);
        if (projectDocDetail == null) {
            String msg = "getProjectDocDetail projectDocDetail is null>error!";
            Logger.warn(msg);
            throw new Exception("projectDocDetail is null>error!");
        }

        String pages = projectDocDetail.getPages();
        if (TextUtils.isEmpty(pages)) {
            String msg = "getScannerDocDetail pages is null>error!";
            Logger.debug(msg);
            return projectDocDetail;
        }

        List<String> pageIds = StringUtils.split(pages, ",");
        if (!CollectionUtils.isNotEmpty(pageIds)) {
            String msg = "getScannerDocDetail pageList is null>error!";
            Logger.debug(msg);
            return projectDocDetail;
        }

        String identifier = projectDocDetail.getIdentifier();
        File projectDocRootDir = getProjectDocRootDir(context);
        if (!FileUtils.isFileExists(projectDocRootDir)) {
            String msg = "getScannerDocDetail projectDocRootDir not exists>error!";
            Logger.debug(msg);
            return projectDocDetail;
        }

        // getProjectDocDir creates the directory when it is absent, so this check only fails when
        // that helper returns null or directory creation fails.
        File projectDocDir = getProjectDocDir(context, projectDocRootDir, identifier);
        if (!FileUtils.isFileExists(projectDocDir)) {
            String msg = "getScannerDocDetail projectDocDir not exists>error!";
            Logger.debug(msg);
            return projectDocDetail;
        }

        List<Page> pageList = new ArrayList<>();
        for (String pageId : pageIds) {
            // Pages that fail to load are skipped, so the loaded list can be shorter than the id
            // list.
            Page page = PageUtils.loadPage(context, projectDocDir, pageId);
            if (page == null) {
                Logger.debug("getScannerDocDetail pageId =" + pageId + " page is null>error!");
                continue;
            }
            pageList.add(page);
        }
        // An empty result leaves whatever page list pojo2Detail produced, rather than installing
        // an empty one.
        if (CollectionUtils.isNotEmpty(pageList)) {
            projectDocDetail.setPageList(pageList);
        }
        return projectDocDetail;
    }

    /**
     * The page count and preview path are set on the record before it is converted and before its
     * pages are loaded.
     */
    private static ProjectDocDetail fillAndLoadDetail(
            Context context, ScannerDocumentPojo scannerDocumentPojo) throws Exception {
        fillExtraParams(context, scannerDocumentPojo);
        return loadProjectDocDetail(context, scannerDocumentPojo);
    }

    /**
     * Callers must handle two outcomes. An empty identifier throws, while an identifier with no
     * matching record returns null.
     */
    public static ProjectDocDetail getProjectDocDetail(Context context, String identifier) throws Exception {
        Logger.debug("getProjectDocDetail identifier=" + identifier);
        if (TextUtils.isEmpty(identifier)) {
            String msg = "getProjectDocDetail identifier is null>error!";
            Logger.warn(msg);
            throw new Exception("identifier is null>error!");
        }
        // Looks the record up in the sync DAO by the given identifier.
        ScannerDocumentPojo scannerDocumentPojo = BizLocator.getSyncBiz().findByPath(identifier);
        if (scannerDocumentPojo == null) {
            String msg = "getScannerDocDetail scannerDocumentPojo is null>error!";
            Logger.warn(msg);
            return null;
        }
        return fillAndLoadDetail(context, scannerDocumentPojo);
    }

    /**
     * Creates both the root and the project directory as a side effect, so merely asking for the
     * path leaves an empty directory behind. Returns null only for a null root or an empty
     * identifier. The results of mkdirs are not checked.
     */
    public static File getProjectDocDir(Context context, File projectDocRootDir, String identifier) {
        if (projectDocRootDir == null) {
            String msg = "getProjectDocDir parentDir is null>error!";
            Logger.warn(msg);
            return null;
        }
        if (TextUtils.isEmpty(identifier)) {
            String msg = "getProjectDocDir projectId is null>error!";
            Logger.warn(msg);
            return null;
        }
        if (!projectDocRootDir.exists()) {
            projectDocRootDir.mkdirs();
        }
        File projectDocDir = new File(projectDocRootDir, identifier);
        if (!projectDocDir.exists()) {
            projectDocDir.mkdirs();
        }
        return projectDocDir;
    }

    /**
     * Resolves a project directory under the default root. Returns null for an empty identifier.
     */
    public static File getProjectDirById(Context context, String identifier) {
        return getProjectDocDir(
                context, getProjectDocRootDir(context), identifier);
    }
    /**
     * The root is project_document inside the files directory chosen by StorageUtils, and it is
     * created on first use.
     */
    public static File getProjectDocRootDir(Context context) {
        File file = new File(
                StorageUtils.getPreferredFilesDir(context),
                "project_document");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns the fixed path of the project's spreadsheet export. Only the directory is created;
     * the file itself may not exist.
     */
    public static File getProjectExcelFile(Context context, String projectId) {
        File projectDocDir = getProjectDirById(context, projectId);
        if (!projectDocDir.exists()) {
            projectDocDir.mkdirs();
        }
        return new File(projectDocDir, "project_excel.xlsx");
    }
    /**
     * Counts the records the DAO finds for this directory id. Any exception is printed and yields
     * 0, so 0 covers both empty and error.
     */
    public static long getProjectSize(String projectId) {
        ScannerDocumentDao scannerDocumentDao = BizLocator.getSyncBiz();
        long count = 0;
        try {
            count = scannerDocumentDao.countByDirectory(projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the fixed path of the project-level OCR file, which is written by saveOcrContentList
     * and read by readOcrContent. Only the directory is guaranteed to exist.
     */
    public static File getProjectOcrFile(Context context, String identifier) {
        File projectDocDir = getProjectDirById(context, identifier);
        if (!projectDocDir.exists()) {
            projectDocDir.mkdirs();
        }
        return new File(projectDocDir, "project_ocr.txt");
    }

    /**
     * Returns the fixed path of the text file that holds the project's word-processor content.
     * Only the directory is created.
     */
    public static File getProjectWordContentFile(Context context, String projectId) {
        File projectDocDir = getProjectDirById(context, projectId);
        if (!projectDocDir.exists()) {
            projectDocDir.mkdirs();
        }
        return new File(projectDocDir, "project_word_content.txt");
    }

    /**
     * Returns the fixed path of the project's .docx export. Only the directory is created.
     */
    public static File getProjectWordFile(Context context, String projectId) {
        File projectDocDir = getProjectDirById(context, projectId);
        if (!projectDocDir.exists()) {
            projectDocDir.mkdirs();
        }
        return new File(projectDocDir, "project_word.docx");
    }

    /**
     * Total record count from the DAO. Exceptions are printed and collapse to 0.
     */
    public static long getDocumentCount() {
        ScannerDocumentDao scannerDocumentDao = BizLocator.getSyncBiz();
        long count = 0;
        try {
            count = scannerDocumentDao.countTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Soft-deletion step for deleteFolderTree; it changes the folders in memory only, and the
     * caller saves them. The folder matching identifier gets its ancestor id and title chain
     * recorded and flag 2. Every other folder gets flag 1 unless it already carries 2, so an
     * earlier explicit deletion is not overwritten. Folders with an empty ancestry list are
     * skipped entirely, including a matching one.
     */
    private static void markDeletedDirs(
            String identifier,
            List<ScannerDirPojo> scannerDirPojoList,
            Map<String, ScannerDirPojo> dirIdPojoMap) {
        for (ScannerDirPojo folder : scannerDirPojoList) {
            List<String> ancestryIdList = StringUtils.split(folder.getAncestryIds(), ",");
            if (!CollectionUtils.isNotEmpty(ancestryIdList)) {
                continue;
            }

            boolean first = TextUtils.equals(identifier, folder.getIdentifier());
            if (first) {
                // The path is recorded before the flag is set, so rebuildFolderLinks can later
                // rebuild the chain from this folder's raw path fields.
                buildFolderPath(dirIdPojoMap, folder, ancestryIdList);
                folder.setDeleteFlag(2);
                continue;
            }

            if (folder.getDeleteFlag() != 2) {
                folder.setDeleteFlag(1);
            }
        }
    }

    /**
     * getProjectExcelFile creates the project directory when it is missing, so this check has that
     * side effect. Any exception gives false.
     */
    public static boolean hasExcelFile(ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            return false;
        }
        try {
            File projectExcelFile = getProjectExcelFile(BaseApplication.getInstance(), projectDocDetail.getIdentifier());
            return FileUtils.isFileExists(projectExcelFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True if the project-level OCR file exists. Otherwise it is true as soon as any page's own
     * OCR file exists, and false when none do. Any exception thrown while reading the pages is
     * printed and gives false.
     */
    public static boolean hasOcrResult(Context context, ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            return false;
        }
        try {
            File file = getProjectOcrFile(context, projectDocDetail.getIdentifier());
            boolean exists = file.exists();
            if (!exists) {
                List<Page> pageList = projectDocDetail.getPageList();
                int size = pageList.size();
                for (int i = 0; i < size; i++) {
                    Page page = pageList.get(i);
                    if (new File(page.getOcrFilePath()).exists()) {
                        return true;
                    }
                }
            }
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when at least one page has an existing translation image. An empty list, or an
     * exception while reading pages, gives false.
     */
    public static boolean hasTranslationImage(ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            return false;
        }
        try {
            List<Page> pageList = projectDocDetail.getPageList();
            int size = pageList.size();
            for (int i = 0; i < size; i++) {
                Page page = pageList.get(i);
                if (FileUtils.isFileExists(page.getTranslationImagePath())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the application instance as context. Resolving the path creates the project directory
     * if it is missing, and any exception gives false.
     */
    public static boolean hasWordFile(ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            return false;
        }
        try {
            File wordFile = getProjectWordFile(BaseApplication.getInstance(), projectDocDetail.getIdentifier());
            return FileUtils.isFileExists(wordFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    /**
     * Matches the fixed id of the shared staging project. removePage uses this to keep staging
     * changes out of the database.
     */
    public static boolean isPreEditId(String identifier) {
        return "pre_edit".equals(identifier);
    }

    /**
     * Reuses prevPageModel so the next page is appended. Types 0/1 page by create time, 2/3 by
     * title and 4/5 by update time. Any other value adds nothing.
     */
    public static PageModel<BaseScannerPojo, String> loadScannerDocList(
            Context context,
            int pageSize,
            boolean pagination,
            int listDataType,
            PageModel<BaseScannerPojo, String> prevPageModel) {

        // Without a previous model, a new one of pageSize is created. Either way, the count per
        // page and the clear-before-fill flag are overwritten on every call.
        PageModel<BaseScannerPojo, String> pageModel = prevPageModel;
        if (pageModel == null) {
            pageModel = new PageModel<>(pageSize);
        }
        pageModel.setCountPerPage(pageSize);
        pageModel.setClearListBeforeFill(pagination);

        ScannerDocumentDao scannerDocumentDao = BizLocator.getSyncBiz();
        List<ScannerDocumentPojo> scannerDocumentPojoList = new ArrayList<>();

        switch (listDataType) {
            case 0:
            case 1:
                scannerDocumentPojoList = scannerDocumentDao.findFilteredSorted(pageModel);
                break;
            case 2:
            case 3:
                scannerDocumentPojoList = scannerDocumentDao.findFilteredOrdered(pageModel);
                break;
            case 4:
            case 5:
                scannerDocumentPojoList = scannerDocumentDao.findFiltered(pageModel);
                break;
        }

        // Every fetched record gets its page count and preview path filled before it is appended
        // to the model. An empty fetch only logs and returns the model unchanged.
        if (CollectionUtils.isNotEmpty(scannerDocumentPojoList)) {
            for (ScannerDocumentPojo pojo : scannerDocumentPojoList) {
                fillExtraParams(context, pojo);
            }
            pageModel.appendItems(scannerDocumentPojoList);
        } else {
            Logger.debug("loadScannerDocList scannerDocumentPojoList is null>error!");
        }
        return pageModel;
    }

    /**
     * Creates a project under a fresh id with the given name, copies each source directory into
     * it, joins the page id lists in input order, and saves the record. Example: sources with
     * pages "a,b" and "c" give "a,b,c". The PDF size type comes from the last source. The sources
     * are soft-deleted afterwards unless keepSourceDocs is true. An empty or null list throws
     * before anything is created.
     */
    public static ProjectDocDetail mergeProjects(
            Context context,
            String name,
            List<ScannerDocumentPojo> documentPojoList,
            boolean keepSourceDocs,
            ProgressListener progressListener) throws Exception {
        Logger.debug("mergeProject");
        if (!CollectionUtils.isNotEmpty(documentPojoList)) {
            String msg = "mergeProject documentPojoList is null>error!";
            throw new Exception(msg);
        }

        ProjectDocDetail detail = ProjectDocHandler.createProjectFromSingle(
                context,
                null,
                newUuid(),
                name);
        File mergeProjectDir = getProjectDirById(context, detail.getIdentifier());

        int pdfSize = 0;
        List<String> mergeProjectIdList = new ArrayList<>();
        StringBuffer pageIdBuffer = new StringBuffer();
        for (int i = 0; i < documentPojoList.size(); i++) {
            ScannerDocumentPojo pojo = documentPojoList.get(i);
            mergeProjectIdList.add(pojo.getIdentifier());
            // 复制项目图片文件
            File mergingProjectDir = getProjectDirById(context, pojo.getIdentifier());
            try {
                // Each source's project-level OCR file is deleted before its directory is copied.
                // As a result, no project OCR file is carried into the merged directory, and a
                // source kept with keepSourceDocs also loses its own.
                File file = getProjectOcrFile(context, pojo.getIdentifier());
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Page directories keep their ids when copied, which is why the page id strings can be
            // joined unchanged.
            FileUtils2.copyTree(mergingProjectDir, mergeProjectDir);
            // merge pages
            if (i != 0) {
                pageIdBuffer.append(",");
            }
            if (i == documentPojoList.size() - 1) {
                pdfSize = pojo.getPdfImgSizeType();
            }
            pageIdBuffer.append(pojo.getPages());
            if (progressListener != null) {
                // Example: with 4 sources, the listener receives 0.25, 0.5, 0.75 and 1.0, one
                // value after each copy.
                float progress = (i + 1) * 1.0f / documentPojoList.size();
                progressListener.onProgress(progress);
            }

        }
        detail.setPdfImgSizeType(pdfSize);
        detail.setPages(pageIdBuffer.toString());
        // The insert runs before fillExtraParams, so the page count and preview path are set on
        // the returned object only after it has been saved.
        BizLocator.getSyncBiz().insert(detail);
        fillExtraParams(context, detail);

        // 删除已合并文件
        if (!keepSourceDocs) {
            // batchDeleteProjects looks each source up and soft-deletes it through
            // deleteProjectDoc. The source directories stay on disk.
            batchDeleteProjects(context, mergeProjectIdList);
        }
        return detail;
    }

    /**
     * Asks ProjectRepository to create a folder with id folderIdStr and title folderTitle under
     * the parent preFolderIdStr, then returns at once. The document is moved later,
     * asynchronously, and only if its folder id still equals preFolderIdIndexStr. If createDir
     * returns no task, nothing happens.
     */
    public static void ensureFolderLink(
            Context context,
            ScannerDocumentPojo pojo,
            String folderTitle,
            String folderIdStr,
            String preFolderIdStr,
            String preFolderIdIndexStr) {
        Task<ScannerDirPojo> folderTask = ProjectRepository.getInstance()
                .createDir(
                        context,
                        preFolderIdStr,
                        folderTitle,
                        folderIdStr,
                        1,
                        true, null);
        if (folderTask != null) {
            // Runs after createDir's task completes, on Task.UI_THREAD_EXECUTOR. A null result
            // leaves the document as it is.
            folderTask.continueWith(new Continuation<ScannerDirPojo, Void>() {
                @Override
                public Void then(Task<ScannerDirPojo> task) {
                    ScannerDirPojo dir = task.getResult();
                    // Comparing against the document's current folder id means a document already
                    // moved elsewhere in the meantime is left alone.
                    if (dir != null &&
                            TextUtils.equals(preFolderIdIndexStr, pojo.getFolderIdStr())) {
                        restoreToFolder(dir.getIdentifier(), pojo);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Walks the document's recorded former folder chain from root to leaf and makes it exist
     * again. Ids in rawAbsPath are paired by position with titles in rawAbsPathName. A folder that
     * still exists, keeps its recorded title and has flag 0 is reused. A renamed or flagged
     * folder, or any folder after the first recreated one, is rebuilt under a new id. A missing
     * folder is rebuilt under its old id. The document is reattached when its own former folder is
     * reused or rebuilt.
     */
    public static void rebuildFolderLinks(
            Context context,
            ScannerDocumentPojo pojo) {
        // 删除前文件所在文件夹超级id
        List<String> preAbsFolderIdList = splitIds(pojo.getRawAbsPath());
        List<String> preAbsFolderTitleList = splitIds(pojo.getRawAbsPathName());

        // Ids and titles are paired by index, so the title list must be at least as long as the id
        // list. When either list is empty, the map stays empty and every title lookup gives null.
        Map<String, String> idNameMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(preAbsFolderIdList)
                && CollectionUtils.isNotEmpty(preAbsFolderTitleList)) {
            for (int j = 0; j < preAbsFolderIdList.size(); j++) {
                idNameMap.put(preAbsFolderIdList.get(j), preAbsFolderTitleList.get(j));
            }
        }

        boolean isFirstDir = false;
        String newParentIdStr = null;

        // Example: path "0,A,B" with names "0,Docs,Work", where A is intact and B is flagged 1 and
        // is the document's folder. Index 0 is root and is skipped. A is reused and left
        // untouched. B gets a new folder titled Work under B's fid, and the callback moves the
        // document there.
        if (CollectionUtils.isNotEmpty(preAbsFolderIdList)) {
            for (int i = 0; i < preAbsFolderIdList.size(); i++) {
                // 获取父级内容id
                String preFolderIdStr = preAbsFolderIdList.get(i);

                // Root entries are skipped. A root at the end of the chain means the document
                // lived at root, so it is restored in place.
                if (TextUtils.equals(preFolderIdStr, "0")) {
                    if (i == preAbsFolderIdList.size() - 1) {
                        restoreToFolder(null, pojo);
                    }
                    continue;
                }
                String folderTitle;

                ScannerDirPojo dir = BizLocator.getFileBiz().findByPath(preFolderIdStr);
                String preFolderIdIndexStr;

                if (dir != null) {
                    // Any of three conditions forces a rebuild: the title differs from the one
                    // recorded, the folder carries a delete flag, or an earlier folder in the
                    // chain was already rebuilt.
                    if (!TextUtils.equals(dir.getTitle(), idNameMap.get(preFolderIdStr))
                            || dir.getDeleteFlag() != 0
                            || isFirstDir) {
                        folderTitle = idNameMap.get(preFolderIdStr);
                        // After a rebuild, the parent is the folder created just before. Otherwise
                        // it is the existing folder's fid.
                        preFolderIdIndexStr = isFirstDir ? newParentIdStr : dir.getFid();
                        String folderIdStr = newUuid();
                        // The folder's fid, or the folder recreated just before, goes to createDir as
                        // its parent. The original folder id goes as the value compared with the
                        // document's folder id in the callback.
                        ensureFolderLink(context, pojo, folderTitle, folderIdStr, preFolderIdIndexStr, preFolderIdStr);
                        // Setting isFirstDir chains every later folder under the one just created,
                        // even when that later folder is intact.
                        isFirstDir = true;
                        newParentIdStr = folderIdStr;
                    } else {
                        // The folder is intact, so only the document's own folder needs action.
                        // The document is restored without moving, and the folder's count is
                        // raised by one and saved.
                        if (TextUtils.equals(preFolderIdStr, pojo.getFolderIdStr())) {
                            restoreToFolder(null, pojo);
                            dir.setCount(dir.getCount() + 1);
                            BizLocator.getFileBiz().insert(dir);
                        }
                    }
                } else {
                    // A folder that no longer exists is recreated under its original id. Its
                    // parent is the previous id in the chain, or the folder recreated just before.
                    preFolderIdIndexStr = isFirstDir ? newParentIdStr : preAbsFolderIdList.get(i -1);
                    folderTitle = idNameMap.get(preFolderIdStr);
                    String folderIdStr = preFolderIdStr;
                    ensureFolderLink(context, pojo, folderTitle, folderIdStr, preFolderIdIndexStr, preFolderIdStr);
                    isFirstDir = true;
                    newParentIdStr = folderIdStr;
                }
            }

        }

    }

    /**
     * Deletes the page directory first, then drops the page from the detail and recalibrates. The
     * staging project changes only in memory and on disk, while a real project is also updated in
     * the database. The sync status is set to 0 in both cases, and a null detail throws.
     */
    public static ProjectDocDetail removePage(Context context, ProjectDocDetail projectDocDetail, String pageId) throws Exception {
        Logger.debug("removePage pageId=" + pageId);
        if (projectDocDetail == null) {
            String msg = "removePage projectDocDetail is null>error!";
            Logger.warn(msg);
            throw new Exception("projectDocDetail is null>error!");
        }
        String pojoIdentifier = projectDocDetail.getIdentifier();

        // 删除page文件夹
        PageUtils.deletePageDir(context, pojoIdentifier, pageId);

        // 重新计算Page PageConfig 集合
        projectDocDetail.deletePageByPageId(pageId);
        projectDocDetail.calibrationPages();

        if (!isPreEditId(pojoIdentifier)) {
            BizLocator.getSyncBiz().update(projectDocDetail);
        }

        fillExtraParams(context, projectDocDetail);
        markUnsynced(context, projectDocDetail.getIdentifier());
        return projectDocDetail;
    }

    /**
     * Sets the title and an update time, then saves through insert. When hasSwitchOwner is true
     * and updateTime is non-zero, that time is kept; otherwise the current second is used.
     * Validation failures and persistence errors are rethrown through sneakyThrow, so checked
     * exceptions can escape even though the method declares none.
     */
    public static ScannerDocumentPojo renameProject(
            Context context,
            ScannerDocumentPojo pojo,
            String newTitle,
            boolean hasSwitchOwner,
            long updateTime) {
        try {
            Logger.debug("renameProjectDocment");
            if (pojo == null) {
                String msg = "renameProjectDocment projectDocDetail is null>error!";
                Logger.warn(msg);
                throw new Exception("projectDocDetail is null>error!");
            }
            if (TextUtils.isEmpty(newTitle)) {
                String msg = "renameProjectDocment newName is null>error!";
                Logger.warn(msg);
                throw new Exception("newName is null>error!");
            }
            pojo.setTitle(newTitle);
            if (hasSwitchOwner && updateTime != 0) {
                pojo.setUpdateTime(updateTime);
            } else {
                pojo.setUpdateTime(currentTimeSeconds());
            }
            BizLocator.getSyncBiz().insert(pojo);
            return pojo;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * The new list defines both order and membership. Any id in the stored pages string that is
     * absent from pageList has its directory deleted. Example: stored "a,b,c" with a new list of c
     * and a deletes b's directory and saves the order c,a. A null detail or an empty list throws
     * before any file is touched.
     */
    public static ProjectDocDetail reorderPages(
            Context context,
            ProjectDocDetail pageListSaver,
            List<Page> pageList) throws Exception {
        Logger.debug("reorderProject");
        if (pageListSaver == null) {
            String msg = "reorderProject projectDocDetail is null>error!";
            Logger.debug(msg);
            throw new Exception("projectDocDetail is null>error!");
        }
        if (!CollectionUtils.isNotEmpty(pageList)) {
            String msg = "reorderProject pageList is null>error!";
            Logger.debug(msg);
            throw new Exception("reorderProject pageList is null>error!");
        }

        String pages = pageListSaver.getPages();
        Logger.debug("pageListSave old pages=" + pages);

        List<String> oldPageIdList = StringUtils.split(pages, ",");
        List<String> newPageIdList = new ArrayList<>();
        for (Page page : pageList) {
            newPageIdList.add(page.getPageId());
        }

        // Old ids minus new ids gives exactly the pages that were removed. Reordering alone
        // deletes nothing.
        List<String> needDeletePageList = CollectionUtils.subtract(oldPageIdList, newPageIdList);
        if (CollectionUtils.isNotEmpty(needDeletePageList)) {
            for (String pageId : needDeletePageList) {
                PageUtils.deletePageDir(context, pageListSaver.getIdentifier(), pageId);
            }
        } else {
            Logger.debug("pageListSave needDeletePageList is null>error!");
        }

        // calibrationPages follows setPageList, so the pages string is rebuilt from the new order
        // before the record is saved.
        pageListSaver.setPageList(pageList);
        pageListSaver.calibrationPages();
        BizLocator.getSyncBiz().insert(pageListSaver);

        fillExtraParams(context, pageListSaver);
        markUnsynced(context, pageListSaver.getIdentifier());
        return pageListSaver;
    }

    /**
     * Commits the staging project into a target project. With no target, a new project is created
     * under a fresh id in the staging detail's folder. With hasSwitchOwner, the target directory
     * is emptied and its pages cleared first, so the staged pages replace the old ones rather than
     * extend them. A null staging detail throws.
     */
    public static ProjectDocDetail addPagesFromPreEdit(
            Context context,
            List<Page> pageList,
            ProjectDocDetail projectDocDetail,
            ProjectDocDetail preEditProjectDetail,
            boolean hasSwitchOwner) throws Exception {

        Logger.debug("addPages");
        if (preEditProjectDetail == null) {
            String msg = "addPages preEditProjectDetail is null>error!";
            throw new Exception(msg);
        }

        // 原项目为 空时
        if (projectDocDetail == null) {
            String projectDirName = newUuid();
            projectDocDetail = createProjectFromSingle(
                    context,
                    null,
                    projectDirName,
                    preEditProjectDetail.getFolderIdStr());
        } else if (hasSwitchOwner) { // 将原项目图片清除
            // deleteAllInDir removes the directory's contents but keeps the directory, so the
            // staged copy lands in the same place.
            FileUtils.deleteAllInDir(getProjectDirById(context, projectDocDetail.getIdentifier()));
            projectDocDetail.setPages(null);
            projectDocDetail.setPageList(null);
        }

        // 复制文件
        File preEditProjectDir = getPreEditDir(context);
        File mergingProjectDir = getProjectDirById(context, projectDocDetail.getIdentifier());
        // The whole staging directory is copied before any page is reloaded, because loadPage
        // reads from the target directory.
        FileUtils2.copyTree(preEditProjectDir, mergingProjectDir);

        List<Page> newPageList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(pageList)) {
            for (Page oldPage : pageList) {
                // Reloading from the target makes each page's file paths point into the target
                // project instead of the staging directory.
                Page newPage = PageUtils.loadPage(context, mergingProjectDir, oldPage.getPageId());
                newPageList.add(newPage);
            }
        }

        // 参数填充
        projectDocDetail.setTitle(preEditProjectDetail.getTitle());
        projectDocDetail.setUpdateTime(currentTimeSeconds());
        // Staged pages are appended after any existing ones. The later calibrationPages rebuilds
        // the pages string from the combined list.
        projectDocDetail.addPageList(newPageList);
        projectDocDetail.setPdfImgSizeType(preEditProjectDetail.getPdfImgSizeType());
        projectDocDetail.calibrationPages();
        projectDocDetail.setProjectType(preEditProjectDetail.getProjectType());
        // The title, PDF size, project type, password and watermark and eraser settings all come
        // from the staging detail, overwriting the target's values.
        projectDocDetail.setUseAutoEraser(preEditProjectDetail.isUseAutoEraser());
        projectDocDetail.setPassword(preEditProjectDetail.getPassword());
        projectDocDetail.setUseRemoveWatermark(preEditProjectDetail.isUseRemoveWatermark());
        projectDocDetail.setUseAddWatermark(preEditProjectDetail.isUseAddWatermark());
        BizLocator.getSyncBiz().insert(projectDocDetail);

        fillExtraParams(context, projectDocDetail);
        markUnsynced(context, projectDocDetail.getIdentifier());
        return projectDocDetail;
    }

    /**
     * Hands storage to PageUtils.saveOcrResult, then fills the page count and preview path on the
     * detail it returns.
     */
    public static ProjectDocDetail saveOcrResult(
            Context context,
            ProjectDocDetail projectDocDetail,
            String ocrResultTextString,
            List<String> contentList) throws Exception {

        Logger.debug("saveOcrResult");
        fillExtraParams(context, PageUtils.saveOcrResult(context, projectDocDetail, ocrResultTextString, contentList));
        return projectDocDetail;

    }

    /**
     * With no origin, it builds a new staging project from pageList, using identifierStr as the
     * folder id, and titles it from the staging detail or a default name. Otherwise it appends
     * pageList to the origin in memory. Neither branch writes to the database. An empty page list
     * throws.
     */
    public static ProjectDocDetail addPreEditPages(
            Context context,
            String identifierStr,
            ProjectDocDetail originProjectDetail,
            ProjectDocDetail preEditProjectDetail,
            List<Page> pageList,
            int switchCloudIdCardType) throws Exception {

        if (!CollectionUtils.isNotEmpty(pageList)) {
            String msg = "addPreEditPages pageList is null>error!";
            Logger.warn(msg);
            throw new Exception("pageList is null>error!");
        }

        if (originProjectDetail == null) {
            Logger.warn("addPreEditPages preEditDetail is null>warn!");

            originProjectDetail = createPreEditProjectWithPages(context, pageList, identifierStr);
            // 名称重新赋值
            if (preEditProjectDetail != null) {
                originProjectDetail.setTitle(preEditProjectDetail.getTitle());
            } else {
                setDefaultTitle(context, originProjectDetail, switchCloudIdCardType);
            }
            return originProjectDetail;
        }

        // 名称重新赋值
        if (preEditProjectDetail != null) {
            originProjectDetail.setTitle(preEditProjectDetail.getTitle());
        }

        // just edited time to the pre-edit
        originProjectDetail.setUpdateTime(currentTimeSeconds());
        originProjectDetail.addPageList(pageList);
        originProjectDetail.calibrationPages();
        // The origin is returned with its page list and pages string updated, but it has not been
        // saved.
        fillExtraParams(context, originProjectDetail);
        return originProjectDetail;
    }

    /**
     * Serializes contentList to JSON and writes it as the project-level OCR file. A null or empty
     * list deletes the file instead. The detail's in-memory list is set either way. A null detail
     * or an empty identifier throws before the file is touched.
     */
    public static ProjectDocDetail saveOcrContentList(
            Context context,
            ProjectDocDetail projectDocDetail,
            List<String> contentList) throws Exception {

        if (projectDocDetail == null) {
            String msg = "saveProjectOcrResult projectDocDetail is null>error!";
            Logger.debug(msg);
            throw new Exception("projectDocDetail is null>error!");
        }
        if (TextUtils.isEmpty(projectDocDetail.getIdentifier())) {
            String msg = "saveProjectOcrResult projectId is null>error!";
            Logger.debug(msg);
            throw new Exception("projectId is null>error!");
        }

        File projectOcrFile = getProjectOcrFile(context, projectDocDetail.getIdentifier());

        String ocrContentListString = "";
        if (CollectionUtils.isNotEmpty(contentList)) {
            // The Gson instance is built the same way in readOcrContent, so the file written here
            // can be parsed back there as a list of strings.
            Type drawingObjListType = new TypeToken<List<BaseDrawingObj>>() {}.getType();
            Gson gson = GsonUtils.getCustomGson(
                    "project_document_gson",
                    drawingObjListType,
                    new DrawingObjDeserializer());

            ocrContentListString = gson.toJson(contentList);
        } else {
            Logger.debug( "saveProjectOcrResult ocr result is null>error!");

        }

        Logger.debug("ocrContentListString=" + ocrContentListString);
        if (TextUtils.isEmpty(ocrContentListString)) {
            FileUtils.delete(projectOcrFile);
        } else {
            FileUtil.writeTextToFile(projectOcrFile.getAbsolutePath(), ocrContentListString);
        }
        projectDocDetail.setOcrContentList(contentList);

        return projectDocDetail;
    }

    public static boolean batchDeleteProjects(
            Context context,
            final List<String> identifierList) throws Exception {
        Logger.debug("batchDeleteProjectDoc");
        // An empty list throws. Otherwise the method returns true, even for ids that have no
        // record.
        if (!CollectionUtils.isNotEmpty(identifierList)) {
            String msg = "batchDeleteProjectDoc identifierList is null>error!";
            Logger.warn(msg);
            throw new Exception("identifierList is null>error!");
        }

        for (String projectId : identifierList) {
            // An id with no record passes null, which deleteProjectDoc ignores and treats as done.
            ScannerDocumentPojo pojo = BizLocator.getSyncBiz().findByPath(projectId);
            deleteProjectDoc(pojo);
        }
        return true;
    }

    /**
     * Returns countAllDocs from the DAO. Any exception is printed and gives 0.
     */
    public static long getTotalSize() {
        ScannerDocumentDao scannerDocumentDao = BizLocator.getSyncBiz();
        long totalSize = 0;
        try {
            totalSize = scannerDocumentDao.countAllDocs();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalSize;
    }

    /**
     * The name is built from the current time, truncated to whole seconds and then converted to
     * milliseconds. Type 1 passes the id-card string resource as the type title to
     * ProjectDocNamer; every other value passes an empty string.
     */
    private static void setDefaultTitle(
            Context context,
            ProjectDocDetail projectDocDetail,
            int switchCloudIdCardType) {

        long seconds = currentTimeSeconds();
        String docTypeTitle = "";
        switch (switchCloudIdCardType) {
            case 1:
                docTypeTitle = context.getResources().getString(R.string.id_card_name);
                break;
            default:
                break;
        }

        String title = ProjectDocNamer.buildDocName(context,
                seconds * 1000L,
                docTypeTitle);
        projectDocDetail.setTitle(title);
    }

    /**
     * Turns an ancestry id list into two parallel comma-joined strings, one of identifiers and one
     * of titles, and stores them as the folder's raw path fields. Root "0" is written as "0" in
     * both. Ids missing from the map are dropped. Example: ids 0, A, B, with A titled Docs and B
     * titled Work, give "0,A,B" and "0,Docs,Work".
     */
    private static void buildFolderPath(
            Map<String, ScannerDirPojo> dirPojoMap,
            ScannerDirPojo folder,
            List<String> ancestryIdList) {
        StringBuilder folderIdBuffer = new StringBuilder();
        StringBuilder folderNameBuffer = new StringBuilder();

        for (String folderId : ancestryIdList) {
            if (TextUtils.equals("0", folderId)) {
                // indexOf finds the first occurrence, so the end-of-list test assumes the ids in
                // the chain are distinct.
                boolean isLastId = ancestryIdList.indexOf(folderId) == ancestryIdList.size() - 1;
                folderIdBuffer.append("0");
                if (!isLastId) {
                    folderIdBuffer.append(",");
                    folderNameBuffer.append("0");
                } else {
                    folderNameBuffer.append("0");
                    continue;
                }
                folderNameBuffer.append(",");
                continue;
            }

            ScannerDirPojo scannerDirPojo = dirPojoMap.get(folderId);
            if (scannerDirPojo == null) {
                continue;
            }
            boolean isLastId = ancestryIdList.indexOf(folderId) == ancestryIdList.size() - 1;
            if (!isLastId) {
                folderIdBuffer.append(scannerDirPojo.getIdentifier());
                folderIdBuffer.append(",");
                folderNameBuffer.append(scannerDirPojo.getTitle());
            } else {
                folderIdBuffer.append(scannerDirPojo.getIdentifier());
                folderNameBuffer.append(scannerDirPojo.getTitle());
                continue;
            }
            folderNameBuffer.append(",");
        }

        folder.setRawAbsPath(folderIdBuffer.toString());
        folder.setRawAbsPathName(folderNameBuffer.toString());
    }

    /**
     * Builds an unsaved detail with the given title and pages. When oldPojo is given, the detail
     * keeps that record's folder and creation time; otherwise it sits at root "0" with the current
     * time. The PDF size always comes from the app default.
     */
    public static ProjectDocDetail createProjectDetail(
            Context context,
            List<Page> pageList,
            String identifier,
            String title,
            ScannerDocumentPojo oldPojo) {

        String folderIdStr = "0";
        if (oldPojo != null) {
            folderIdStr = oldPojo.getFolderIdStr();
        }

        ScannerDocumentPojo scannerDocumentPojo = newPojoWithTitle(context, identifier, folderIdStr, title);
        if (oldPojo != null) {
            scannerDocumentPojo.setCreateTime(oldPojo.getCreateTime());
        }
        ProjectDocDetail projectDocDetail = ProjectDocDetail.pojo2Detail(scannerDocumentPojo);
        projectDocDetail.setPageList(pageList);
        projectDocDetail.setPdfImgSizeType(AppSettings.getDefaultPdfSize());
        projectDocDetail.calibrationPages();
        fillExtraParams(context, projectDocDetail);
        return projectDocDetail;
    }
    /**
     * Applies the same construction as buildFolderPath to a document. deleteProjectDoc passes the
     * folder's ancestry with the folder itself appended, so the document's recorded chain ends at
     * the folder it lived in.
     */
    private static void buildDocFolderPath(Map<String, ScannerDirPojo> dirPojoMap, ScannerDocumentPojo doc, List<String> fidList) {
        StringBuilder folderIdBuffer = new StringBuilder();
        StringBuilder folderNameBuffer = new StringBuilder();

        for (String folderId : fidList) {
            if (TextUtils.equals("0", folderId)) {
                boolean isLastId = fidList.indexOf(folderId) == fidList.size() - 1;
                folderIdBuffer.append("0");
                if (!isLastId) {
                    folderIdBuffer.append(",");
                    folderNameBuffer.append("0");
                } else {
                    folderNameBuffer.append("0");
                    continue;
                }
                folderNameBuffer.append(",");
                continue;
            }

            ScannerDirPojo scannerDirPojo = dirPojoMap.get(folderId);
            if (scannerDirPojo == null) {
                continue;
            }
            boolean isLastId = fidList.indexOf(folderId) == fidList.size() - 1;
            if (!isLastId) {
                folderIdBuffer.append(scannerDirPojo.getIdentifier());
                folderIdBuffer.append(",");
                folderNameBuffer.append(scannerDirPojo.getTitle());
            } else {
                folderIdBuffer.append(scannerDirPojo.getIdentifier());
                folderNameBuffer.append(scannerDirPojo.getTitle());
                continue;
            }
            folderNameBuffer.append(",");
        }

        doc.setRawAbsPath(folderIdBuffer.toString());
        doc.setRawAbsPathName(folderNameBuffer.toString());
    }

    /**
     * Clones the detail, copies the whole project directory into the shared pre_edit directory,
     * and reloads each page from there, so the clone's paths point into staging. Any page lacking
     * a filter-scale file gets one generated from its original image. When the origin has no
     * pages, the method returns null without copying anything.
     */
    public static ProjectDocDetail createPreEditProjectFromExisting(Context context, ProjectDocDetail originProjectDetail) throws Exception {
        ProjectDocDetail preEditProjectDetail = originProjectDetail.clone();
        File preEditDir = getPreEditDir(context);
        List<Page> originPageList = originProjectDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(originPageList)) {
            Logger.warn("ProjectDocHandler",  "createPreEditProjectWithExitsProject.error>origin pageList null");
            return null;
        }
        File originProjectDir = getProjectDirById(context, originProjectDetail.getIdentifier());
        long timeStamp = System.currentTimeMillis();

        FileUtils2.copyTree(originProjectDir, preEditDir);

        long timeStamp2 = System.currentTimeMillis();
        Logger.debug("ProjectDocHandler",  "copy dir cost: " + (timeStamp2 - timeStamp) + "ms");
        List<Page> newPageList = new ArrayList<>();
        // The id must change before the loop, because getProjectPageDir and
        // saveFilterScaleFromOrigin resolve paths from it.
        preEditProjectDetail.setIdentifier("pre_edit");
        if (CollectionUtils.isNotEmpty(originPageList)) {
            for (Page oldPage : originPageList) {
                Page newPage = PageUtils.loadPage(context, getPreEditDir(context), oldPage.getPageId());
                newPageList.add(newPage);
                File filterFile = PageUtils.getFilterScaleFile(context, PageUtils.getProjectPageDir(context, preEditProjectDetail.getIdentifier(), newPage.getPageId()));
                if (!filterFile.exists()) {
                    // A missing page config is replaced with a default PageConfig before the
                    // filter-scale image is generated from the original.
                    if (oldPage.getPageConfig() == null) {
                        newPage.setPageConfig(new PageConfig());
                    }
                    PageUtils.saveFilterScaleFromOrigin(context, preEditProjectDetail.getIdentifier(),
                            newPage, newPage.getPageConfig());
                }
            }
        }
        // The cloned list is replaced by the staged pages and then recalibrated, so the pages
        // string matches the reloaded pages.
        preEditProjectDetail.setPageList(null);
        preEditProjectDetail.setPageList(newPageList);
        preEditProjectDetail.calibrationPages();
        Logger.debug("ProjectDocHandler", "origin:." + preEditProjectDetail);
        return preEditProjectDetail;
    }

    /**
     * Clears the recorded former path, resets the delete flag to 0 and refreshes the update time,
     * then saves the record at once. A non-empty dirId moves the record into that folder. A null
     * or empty dirId restores it in its current folder.
     */
    private static void restoreToFolder(String dirId, ScannerDocumentPojo doc) {
        // 将文件移到目标文件夹
        doc.setRawAbsPath("");
        doc.setRawAbsPathName("");
        doc.setDeleteFlag(0);
        doc.setUpdateTime(System.currentTimeMillis() / 1000);
        if (!TextUtils.isEmpty(dirId)) {
            doc.setFolderIdStr(dirId);
        }

        BizLocator.getSyncBiz().insert(doc);
    }

    /**
     * @param oldPageList 编辑的page list
     * @return project detail
     */
    public static ProjectDocDetail createPreEditProjectWithPages(Context context, List<Page> oldPageList, String folderIdStr) {

        // The staging project is built under the fixed pre_edit id and is not saved to the
        // database.
        ProjectDocDetail scannerDocumentPojo = createProjectFromSingle(
                context,
                oldPageList,
                "pre_edit",
                folderIdStr);

        // The detail edit handler's cached document gives the PDF size, or the default is used
        // when nothing is cached.
        ScannerDocumentPojo pojo = ProjectEditCache.getDetailEditHandler().getDocDetail();
        int defaultPdfSize;
        if (pojo == null) {
            defaultPdfSize = AppSettings.getDefaultPdfSize();
            Logger.debug("createPreEditProjectWithPages defaultPdfSize=" + defaultPdfSize);
        } else {
            defaultPdfSize = pojo.getPdfImgSizeType();
            Logger.debug("createPreEditProjectWithPages project pdfSize=" + defaultPdfSize);
        }
        scannerDocumentPojo.setPdfImgSizeType(defaultPdfSize);
        return scannerDocumentPojo;
    }

    /**
     * PageUtils writes the bitmaps and returns a detail whose page count and preview are then
     * refreshed. After that, the project's sync status is set to 0 and the argument is returned.
     */
    public static ProjectDocDetail updatePageImages(
            Context context,
            ProjectDocDetail projectDocDetail,
            Page page,
            Bitmap srcBitmap,
            Bitmap filterBitmap,
            PageConfig pageConfig,
            boolean isDelete) throws Exception {

        ProjectDocDetail detail = PageUtils.updatePageBitmaps(
                context,
                projectDocDetail,
                page,
                srcBitmap,
                filterBitmap,
                pageConfig,
                isDelete);
        fillExtraParams(context, detail);
        markUnsynced(context, projectDocDetail.getIdentifier());
        return projectDocDetail;
    }


    /**
     * @param pageList 编辑的page list detail
     * @return project detail
     */
    public static ProjectDocDetail createProjectFromSingle(
            Context context,
            List<Page> pageList,
            String identifier,
            String folderIdStr) {

        // Builds an unsaved detail with a timestamp-based title in folderIdStr. pageList may be
        // null, as mergeProjects and addPagesFromPreEdit pass it, in which case the detail has no
        // pages.
        ScannerDocumentPojo newPojo = newDocumentPojo(context, identifier, folderIdStr);
        ProjectDocDetail detail = ProjectDocDetail.pojo2Detail(newPojo);

        detail.setPageList(pageList);
        detail.calibrationPages();
        fillExtraParams(context, detail);
        return detail;
    }


    /**
     * Soft-deletes one document. It records the folder chain the document lived in, sets flag 2
     * and a fresh update time, then removes its sync status. Files on disk are untouched. Several
     * cases return true without any change: a null record, an empty folder id, a folder that
     * cannot be found, or a folder with no ancestry ids.
     */
    public static boolean deleteProjectDoc(ScannerDocumentPojo pojo) {
        if (pojo != null) {
            String folderIdStr = pojo.getFolderIdStr();
            // 删除前文件所在文件夹超级id
            if (TextUtils.isEmpty(folderIdStr)) {
                return true;
            }
            // 根目录，不计算
            boolean isRootDir = TextUtils.equals(folderIdStr, "0");

            if (isRootDir) {
                // At root, the recorded path is just "0", which rebuildFolderLinks treats as
                // restore in place.
                pojo.setRawAbsPath("0");
                pojo.setRawAbsPathName("0");
            } else {
                ScannerDirPojo folder = BizLocator.getFileBiz().findByPath(folderIdStr);
                if (folder == null) {
                    return true;
                }
                String ancestryIds = folder.getAncestryIds();
                if (TextUtils.isEmpty(ancestryIds)) {
                    return true;
                }
                Map<String, ScannerDirPojo> dirIdPojoMap = new HashMap<>();

                List<String> ancestryIdList = new ArrayList<>();
                List<String> oldAncestryIdList = StringUtils.split(ancestryIds, ",");
                if (CollectionUtils.isNotEmpty(oldAncestryIdList)) {
                    ancestryIdList.addAll(oldAncestryIdList);
                }
                // The containing folder is appended so the chain runs from its ancestors down to
                // it. Example: folder B with ancestry "0,A" gives the chain 0,A,B.
                ancestryIdList.add(folder.getIdentifier());

                fillDirMap(dirIdPojoMap, ancestryIdList);
                buildDocFolderPath(dirIdPojoMap, pojo, ancestryIdList);
            }
            pojo.setDeleteFlag(2);
            pojo.setUpdateTime(System.currentTimeMillis() / 1000);
            // A preview record is removed from the database instead of being saved with the delete
            // flag.
            if (pojo.isPreview()) {
                BizLocator.getSyncBiz().delete(pojo.getIdentifier());
            } else {
                BizLocator.getSyncBiz().insert(pojo);
            }

            String projectId = pojo.getIdentifier();
            // With a user code, only that user's status row for the project is removed, and only
            // if one exists. Without a user code, the project-wide removal call is used instead.
            String userCode = UserManager.getInstance().getUserCode();
            if (!TextUtils.isEmpty(userCode)) {
                CloudSyncStatusPojo syncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, projectId);
                if (syncStatusPojo != null) {
                    BizLocator.getUserBiz().deleteSyncStatus(userCode, projectId);
                }
            } else {
                BizLocator.getUserBiz().deleteSyncStatusByProject(projectId);
            }

        }
        return true;
    }

    /**
     * Creates an unsaved record whose create and update times are the same second, with a title
     * built from that time. The numeric folder id is set to 0 next to the string folder id.
     */
    private static ScannerDocumentPojo newDocumentPojo(Context context, String identifier, String folderIdStr) {
        ScannerDocumentPojo scannerDocumentPojo = new ScannerDocumentPojo();
        long seconds = currentTimeSeconds();
        String title = ProjectDocNamer.buildDocName(context, 1000L * seconds, "");
        scannerDocumentPojo.setIdentifier(identifier);
        scannerDocumentPojo.setTitle(title);
        scannerDocumentPojo.setCreateTime(seconds);
        scannerDocumentPojo.setUpdateTime(seconds);
        scannerDocumentPojo.setFolderId(0);
        scannerDocumentPojo.setFolderIdStr(folderIdStr);
        return scannerDocumentPojo;
    }

    /**
     * Sets the current user's sync status row for this project to 0. Nothing happens when no user
     * is logged in, there is no user code, no row exists, or the status is already 0. Exceptions
     * are printed and swallowed.
     */
    private static void markUnsynced(Context context, String identifier) {
        if (!isLoggedIn()) {
            Logger.warn("updateProjectFileToOtherEffect:not login!");
            return;
        }
        String ownerUserCode = UserManager.getInstance().getUserCode();
        if (TextUtils.isEmpty(ownerUserCode)) {
            Logger.error("updateProjectFileToOtherEffect:userCode is null>error!");
            return;
        }
        try {
            CloudSyncStatusPojo pojo =
                    BizLocator.getUserBiz().findByPath(
                            ownerUserCode,
                            identifier);
            if (pojo == null) {
                return;
            }

            // 0 means not synced
            if (pojo.getStatus() == 0) {
                Logger.warn("updateProjectFileToOtherEffect: status==STATUS_UNSYNC already!");
                return;
            }

            pojo.setStatus(0);
            // The cache is updated before the database, so a failing database update leaves the
            // cache holding 0.
            SyncStatusCache.putStatus(identifier, pojo);

            BizLocator.getUserBiz().update(pojo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as newDocumentPojo, except the caller supplies the title.
     */
    private static ScannerDocumentPojo newPojoWithTitle(
            Context context,
            String identifier,
            String folderIDStr,
            String title) {
        ScannerDocumentPojo scannerDocumentPojo = new ScannerDocumentPojo();
        long seconds = currentTimeSeconds();
        scannerDocumentPojo.setIdentifier(identifier);
        scannerDocumentPojo.setTitle(title);
        scannerDocumentPojo.setCreateTime(seconds);
        scannerDocumentPojo.setUpdateTime(seconds);
        scannerDocumentPojo.setFolderId(0);
        scannerDocumentPojo.setFolderIdStr(folderIDStr);
        return scannerDocumentPojo;
    }


    /**
     * Sets the update time to the current second and saves through insert. A null record throws.
     */
    public static ScannerDocumentPojo updateProjectTime(Context context, ScannerDocumentPojo projectDocDetail) throws Exception {

        if (projectDocDetail == null) {
            String msg = "update projectDocDetail is null>error!";
            Logger.warn(msg);
            throw new Exception("projectDocDetail is null>error!");
        }
        projectDocDetail.setUpdateTime(currentTimeSeconds());
        BizLocator.getSyncBiz().insert(projectDocDetail);

        return projectDocDetail;

    }

    /**
     * Deletes a folder with the rows findChildren returns. Soft mode flags them through
     * markDeletedDirs, soft-deletes their documents and saves the folders. Permanent mode
     * hard-deletes their documents and then the folder rows, skipping any subfolder already
     * flagged 2 and everything beneath it. Returns the sum of document counts found in the
     * processed folders.
     */
    public static int deleteFolderTree(Context context, String folderId, boolean permanentDelete)
            throws Exception {
        Logger.debug("deleteAllFolderAndProjectUnderFolderId folderId=" + folderId);
        if (TextUtils.isEmpty(folderId)) {
            throw new Exception("deleteAllFolderAndProjectUnderFolderId:folderId is null!");
        }

        ScannerDirPojo folder = BizLocator.getFileBiz().findByPath(folderId);

        List<ScannerDirPojo> foldersToDelete = new ArrayList<>();
        List<String> deletedFolderIds = new ArrayList<>();

        List<ScannerDirPojo> subFolders = new ArrayList<>();
        // The target folder is placed first, ahead of the rows findChildren returns.
        subFolders.add(folder);

        List<ScannerDirPojo> childrenFolders = BizLocator.getFileBiz().findChildren(folderId);
        if (CollectionUtils.isNotEmpty(childrenFolders)) {
            subFolders.addAll(childrenFolders);
        }

        Map<String, ScannerDirPojo> dirIdPojoMap;
        if (permanentDelete) {
            dirIdPojoMap = buildDirMap(subFolders);
        } else {
            // Soft mode maps the target's own ancestry, which buildFolderPath needs to record the
            // target's title path.
            dirIdPojoMap = buildDirMapFromAncestry(folder.getAncestryIds());
        }

        for (ScannerDirPojo subFolder : subFolders) {
            // 当前要删除不排除
            if (TextUtils.equals(folderId, subFolder.getIdentifier())) {
                foldersToDelete.add(subFolder);
                continue;
            }

            // 彻底删除不考虑逻辑删除的文件夹
            if (permanentDelete && subFolder.getDeleteFlag() == 2) {
                // Delete force
                deletedFolderIds.add(subFolder.getIdentifier());
            } else {
                foldersToDelete.add(subFolder);
            }
        }

        // 标记当前文件夹
        if (permanentDelete) {
            // 排除已逻辑删除文件夹
            filterDeletedDescendants(subFolders, foldersToDelete, deletedFolderIds);
        } else {
            markDeletedDirs(folderId, subFolders, dirIdPojoMap);
        }

        int count = 0;
        // Documents go first, then the folder row. Soft mode saves each folder to store its new
        // flag and path, while permanent mode removes the row.
        for (ScannerDirPojo pojo : foldersToDelete) {
            count += deleteProjectsInFolder(context, pojo, permanentDelete);
            if (permanentDelete) {
                BizLocator.getFileBiz().delete(pojo.getIdentifier());
            } else {
                BizLocator.getFileBiz().insert(pojo);
            }
        }
        return count;
    }

    /**
     * Hard delete: removes the project directory and then its record. Returns true whether or not
     * either existed; only an empty identifier throws.
     */
    public static boolean deleteProject(Context context,
                                        final String identifier) throws Exception {

        if (TextUtils.isEmpty(identifier)) {
            String msg = "deleteProjectDirAndDB identifier is null>error!";
            Logger.debug(msg);
            throw new Exception("identifier is null>error!");
        }
        //  删除文件文件夹
        deleteProjectDocDir(context, identifier);
        // 删除数据库记录
        int ret = BizLocator.getSyncBiz().delete(identifier);
        Logger.debug("deleteProjectDirAndDB identifier=" + identifier + " ret=" + ret);
        return true;
    }

    private static boolean deleteProjectDocDir(
            Context context,
            String identifier) {
        Logger.debug("deleteProjectDocDir projectId=" + identifier);
        if (TextUtils.isEmpty(identifier)) {
            Logger.warn("deleteProjectDocDir projectId is null>error!");
            return false;
        }

        // getProjectDirById creates the directory when it is missing, so the existence check
        // passes unless resolution or creation failed.
        File file = ProjectDocHandler.getProjectDirById(context, identifier);
        if (file == null || !file.exists()) {
            Logger.warn("deleteProjectDocDir projectDocDir not exists>error!");
            return false;
        } else {
            // FileUtils.delete removes the directory together with its contents.
            FileUtils.delete(file);
        }
        return true;
    }

    /**
     * Processes the documents that findByProjectId returns for the folder's identifier. Permanent
     * mode hard-deletes each one. Soft mode sets flag 1 on each unless it already carries 2, then
     * removes its sync status. Failures for one document are printed and skipped. The return value
     * counts the documents found, not the ones changed.
     */
    public static int deleteProjectsInFolder(Context context, ScannerDirPojo scannerDirPojo, boolean permanentDelete) {
        List<ScannerDocumentPojo> scannerDocumentPojoList =
                BizLocator.getSyncBiz().findByProjectId(scannerDirPojo.getIdentifier());

        if (!CollectionUtils.isNotEmpty(scannerDocumentPojoList)) {
            String msg = "deleteProjectByFolderId:has no file!";
            Logger.debug(msg);
            return 0;
        }

        for (ScannerDocumentPojo pojo : scannerDocumentPojoList) {
            try {
                String docId = pojo.getIdentifier();
                if (permanentDelete) {
                    deleteProject(context, docId);
                } else {
                    // A document already flagged 2 keeps that flag, so an explicit earlier
                    // deletion is not turned into 1.
                    if (pojo.getDeleteFlag() == 2) {
                        continue;
                    }
                    pojo.setDeleteFlag(1);

                    BizLocator.getSyncBiz().insert(pojo);

                    String userCode = UserManager.getInstance().getUserCode();
                    if (!TextUtils.isEmpty(userCode)) {
                        CloudSyncStatusPojo syncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, docId);
                        if (syncStatusPojo != null) {
                            BizLocator.getUserBiz().deleteSyncStatus(userCode, docId);
                        }
                    } else {
                        BizLocator.getUserBiz().deleteSyncStatusByProject(docId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scannerDocumentPojoList.size();
    }
    /**
     * Removes from foldersToDelete every folder whose ancestry contains an id in deletedFolderIds.
     * Example: with B flagged 2 and C's ancestry "0,A,B", C is dropped even though its own flag is
     * 0. Folders with an empty ancestry are never removed.
     */
    private static void filterDeletedDescendants(
            List<ScannerDirPojo> scannerDirPojoList,
            List<ScannerDirPojo> foldersToDelete,
            List<String> deletedFolderIds) {
        // 排除已丢入回收站的文件夹
        for (ScannerDirPojo pojo : scannerDirPojoList) {
            List<String> ancestryIdList = StringUtils.split(pojo.getAncestryIds(), ",");
            if (!CollectionUtils.isNotEmpty(ancestryIdList)) {
                continue;
            }
            for (String id : ancestryIdList) {
                if (deletedFolderIds.contains(id)) {
                    foldersToDelete.remove(pojo);
                }
            }
        }
    }

    /**
     * Sets the page count from the comma-split pages string and, when the first page's preview
     * image exists, its absolute path. Example: pages "p1,p2,p3" give a count of 3 and look for
     * p1's preview. Empty pages set the count to 0 but leave any earlier preview path. Resolving
     * the directory creates it if it is missing.
     */
    public static void fillExtraParams(Context context, ScannerDocumentPojo pojo) {
        if (pojo == null) {
            Logger.debug("fillScannerDocumentPojoExtraParams scannerDocumentPojo is null>error!");
            return;
        }
        List<String> pageIdList = StringUtils.split(pojo.getPages(), ",");
        if (CollectionUtils.isNotEmpty(pageIdList)) {
            int pageCount = pageIdList.size();
            pojo.setPageCount(pageCount);

            File projectDocRootDir = getProjectDocRootDir(context);
            if (FileUtils.isFileExists(projectDocRootDir)) {
                File docDir = getProjectDocDir(context, projectDocRootDir, pojo.getIdentifier());
                String firstPageId = pageIdList.get(0);
                File pageDir = PageUtils.getPageDir(context, docDir, firstPageId);
                File previewFile = PageUtils.getPreviewFile(context, pageDir);
                if (FileUtils.isFileExists(previewFile)) {
                    pojo.setPreviewImgPath(previewFile.getAbsolutePath());
                }
            }
        } else {
            Logger.debug("fillScannerDocumentPojoExtraParams pageIdList is null>error!");
            pojo.setPageCount(0);
        }
    }

    /**
     * Copies the listed pages of docDetail into a new project with a fresh id in folderIdStr. Each
     * page directory is copied individually under the same page id, so only the listed pages are
     * duplicated. The copy gets a newly generated title, not the source's. It is saved, filled and
     * has its sync status set to 0. A null source returns null.
     */
    public static ProjectDocDetail duplicateProject(
            Context context,
            List<Page> pageList,
            String folderIdStr,
            ProjectDocDetail docDetail) throws IOException {

        // 原项目docId
        if (docDetail == null) return null;
        String srcDocId = docDetail.getIdentifier();
        String desDocId = ProjectDocHandler.newUuid();
        ProjectDocDetail desProjectDetail = ProjectDocHandler.createProjectFromSingle(
                context,
                pageList,
                desDocId,
                folderIdStr);
        // 复制项目图片文件
        File mergingProjectDir = getProjectDirById(context, desProjectDetail.getIdentifier());
        if (CollectionUtils.isNotEmpty(pageList)) {
            for (Page mPage : pageList) {
                // Page directories are resolved per project id, so each copy keeps its page id and
                // lands under the new project.
                File mSrcDir = PageUtils.getProjectPageDir(context, srcDocId, mPage.getPageId());
                File mDesDir = PageUtils.getProjectPageDir(context, desDocId, mPage.getPageId());
                FileUtils2.copyTree(mSrcDir, mDesDir);
            }
        }
        BizLocator.getSyncBiz().insert(desProjectDetail);
        fillExtraParams(context, desProjectDetail);
        markUnsynced(context, desProjectDetail.getIdentifier());
        return desProjectDetail;
    }

    /**
     * A random UUID with its hyphens removed, 32 hexadecimal characters. It serves as the id for
     * new projects and recreated folders.
     */
    public static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Collects the ids of documents in the folder and its descendants that have a sync status row
     * for the current user. With no user code, the list is empty.
     */
    public static List<String> listSyncedDocIds(ScannerDirPojo scannerDirPojo) {
        List<String> idList = new ArrayList<>();
        String userCode = UserManager.getInstance().getUserCode();
        if (TextUtils.isEmpty(userCode)) {
            return idList;
        }

        List<ScannerDirPojo> dirPojoList = ProjectDirHelper.getDirWithDescendants(scannerDirPojo);
        for (ScannerDirPojo dirPojo : dirPojoList) {
            String dirIdStr = dirPojo.getIdentifier();
            List<ScannerDocumentPojo> scannerDocumentPojoList =
                    BizLocator.getSyncBiz().findByDirectory(dirIdStr);

            if (!CollectionUtils.isNotEmpty(scannerDocumentPojoList)) {
                continue;
            }
            for (ScannerDocumentPojo pojo : scannerDocumentPojoList) {
                CloudSyncStatusPojo syncStatusPojo = BizLocator.getUserBiz().findByPath(userCode, pojo.getIdentifier());
                if (syncStatusPojo == null) {
                    continue;
                }
                idList.add(pojo.getIdentifier());
            }
        }
        return idList;
    }

    /**
     * Whole seconds since the epoch, truncated. This is the unit used for create and update times
     * throughout.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 以最长的祖先id链构建 目录id到目录的map
     */
    public static Map<String, ScannerDirPojo> buildDirMap(List<ScannerDirPojo> scannerDirPojoList) {

        // Only a strictly longer chain replaces the current one, so the first folder wins a tie.
        // Folders with no ancestry are ignored, and if no folder has any, the map stays empty.
        Map<String, ScannerDirPojo> folderPojoMap = new HashMap<>();
        int maxAncestry = 0;
        List<String> ancertryIdList = new ArrayList<>();
        for (ScannerDirPojo pojo : scannerDirPojoList) {
            List<String> thancertryIdList = StringUtils.split(pojo.getAncestryIds(), ",");
            if (!CollectionUtils.isNotEmpty(thancertryIdList)) {
                continue;
            }
            if (thancertryIdList.size() > maxAncestry) {
                maxAncestry = thancertryIdList.size();
                ancertryIdList = thancertryIdList;
            }
        }
        fillDirMap(folderPojoMap, ancertryIdList);
        return folderPojoMap;
    }

    /**
     * Root "0" is stored with a null value and no lookup. Other ids are looked up and left out
     * when no folder row exists. A repeated id simply overwrites its own key.
     */
    private static void fillDirMap(Map<String, ScannerDirPojo> folderPojoMap, List<String> ancertryIdList) {
        for (String id : ancertryIdList) {
            ScannerDirPojo pojo;
            if (TextUtils.equals(id, "0")) {
                pojo = null;
            } else {
                pojo = BizLocator.getFileBiz().findByPath(id);
                if (pojo == null) {
                    continue;
                }
            }
            folderPojoMap.put(id, pojo);
        }
    }

    /**
     * An empty or missing ancestry string gives an empty map.
     */
    private static Map<String, ScannerDirPojo> buildDirMapFromAncestry(String ancestryIds) {
        Map<String, ScannerDirPojo> scannerDirPojoMap = new HashMap<>();
        if (!TextUtils.isEmpty(ancestryIds)) {
            List<String> ancestryIdList = StringUtils.split(ancestryIds, ",");
            if (CollectionUtils.isNotEmpty(ancestryIdList)) {
                fillDirMap(scannerDirPojoMap, ancestryIdList);
            }
        }
        return scannerDirPojoMap;
    }

    /**
     * Reads the project-level OCR file written by saveOcrContentList back into a list of strings.
     * Returns null when the file is missing or empty, or when parsing fails, in which case the
     * stack trace is logged. Read errors are not caught here.
     */
    public static List<String> readOcrContent(
            Context context,
            String identifier) throws IOException {
        List<String> ocrContentList = null;

        File ocrFile = getProjectOcrFile(context, identifier);
        if (!FileUtils.isFileExists(ocrFile)) {
            return null;
        }

        String ocrResultString = FileUtil.readFileText(ocrFile.getAbsolutePath());

        if (!TextUtils.isEmpty(ocrResultString)) {
            try {
                Type drawingObjListType = new TypeToken<List<BaseDrawingObj>>() {}.getType();
                Gson gson = GsonUtils.getCustomGson(
                        "project_document_gson",
                        drawingObjListType,
                        new DrawingObjDeserializer());

                Type listType = new TypeToken<List<String>>() {}.getType();
                ocrContentList = gson.fromJson(ocrResultString, listType);
            } catch (Exception e) {
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }

        } else {
            Logger.debug("getPage ocrResultString is null>warn!");
        }

        return ocrContentList;
    }

    /**
     * Never returns null. Empty input or an empty split gives an empty list that callers can size
     * and index without checks.
     */
    public static List<String> splitIds(String ids) {
        List<String> idList = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            List<String> tmpIdList = StringUtils.split(ids, ",");
            if (CollectionUtils.isNotEmpty(tmpIdList)) {
                idList.addAll(tmpIdList);
            }
        }
        return idList;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked, so the
        // original throwable is thrown unchanged. The return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
