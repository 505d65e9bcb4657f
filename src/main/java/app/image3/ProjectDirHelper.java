/*
 * Manages folder records for scanned documents. It builds new folders with a hyphen-free UUID
 * identifier and a comma-separated ancestry chain, counts and looks up folders, moves documents
 * between folders, exports a folder subtree as a zip, and puts a recycled folder back under its
 * recorded original path. Folders link upward through fid ("0" at the root) and ancestryIds, and
 * documents link to folders through folderIdStr. insert() saves both new and changed rows.
 * Restoring starts in restoreRawPathDirs, which may create missing ancestors in the background
 * through createDirForRemap. relocateDir then reparents the folder, and remapDirTree rewrites its
 * descendants and documents using the shared replaceIdMap of old-to-new identifiers.
 */
package app.image3;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.ellevik.scannerhd.cloud.util.PinyinTool;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.biz.BizLocator;
import app.data.dao.ScannerDirDao;
import document.DocRow;
import app.export.ProjectRepository;
import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.StringUtils;
import logging.Logger;
import app.pagination.PageModel;

import bolts.Task;
import bolts.Continuation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

/**
 * 文件夹相关的处理类
 */
public class ProjectDirHelper {

    /**
     * Yields a 32-character hex identifier, the random UUID with its four hyphens removed.
     */
    private static String newIdentifier() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Whole Unix seconds, the unit that every create and update time set in this class uses.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * An empty or "0" fid gives "0" for a root folder. Otherwise the chain starts from what
     * getDirName returns for the parent, or "0" when that is empty or "0", and the parent id is
     * appended. For example, parent "p" with lookup "0,q" gives "0,q,p", and a lookup of "" gives
     * "0,p".
     */
    private static String buildAncestryIds(String fid) {
        String ancestryIds = "0";
        if (!TextUtils.isEmpty(fid) && !"0".equals(fid)) {
            String upper = BizLocator.getFileBiz().getDirName(fid);
            Logger.debug("buildAncestryIds upper=" + upper);
            if (!TextUtils.isEmpty(upper) && !"0".equals(upper)) {
                ancestryIds = upper;
            }

            ancestryIds += "," + fid;
        }

        return ancestryIds;
    }

    /**
     * A new folder starts with a count of 0 and equal create and update times, and is not yet
     * saved.
     */
    private static ScannerDirPojo newDirPojo(Context context, String fid, String title) {
        ScannerDirPojo scannerDirPojo = new ScannerDirPojo();
        scannerDirPojo.setFid(fid);
        scannerDirPojo.setAncestryIds(buildAncestryIds(fid));
        scannerDirPojo.setTitle(title);
        long now = currentTimeSeconds();
        scannerDirPojo.setCreateTime(now);
        scannerDirPojo.setUpdateTime(now);
        scannerDirPojo.setIdentifier(newIdentifier());
        scannerDirPojo.setCount(0);
        return scannerDirPojo;
    }

    /**
     * Keeps a caller-given identifier so a folder can be recreated under a known id; an empty one
     * gets a fresh id. Unlike newDirPojo, this leaves the update time unset and takes the count
     * from the caller.
     */
    private static ScannerDirPojo newDirPojoWithCount(String fid, String title, String identifier, int count) {
        ScannerDirPojo scannerDirPojo = new ScannerDirPojo();
        scannerDirPojo.setFid(fid);
        scannerDirPojo.setAncestryIds(buildAncestryIds(fid));
        scannerDirPojo.setTitle(title);
        long now = currentTimeSeconds();
        scannerDirPojo.setCreateTime(now);
        if (TextUtils.isEmpty(identifier)) {
            scannerDirPojo.setIdentifier(newIdentifier());
        } else {
            scannerDirPojo.setIdentifier(identifier);
        }

        scannerDirPojo.setCount(count);
        return scannerDirPojo;
    }

    /**
     * The pojo is persisted through insert() and then returned as the same instance.
     */
    public static ScannerDirPojo createDir(Context context, String fid, String dirName) {
        ScannerDirPojo pojo = newDirPojo(context, fid, dirName);
        BizLocator.getFileBiz().insert(pojo);
        return pojo;
    }

    /**
     * Saves a folder whose identifier and starting count come from the caller, for example when
     * rebuilding a known folder.
     */
    public static ScannerDirPojo createDirWithId(String fid, String dirName, String identifier, int count) {
        ScannerDirPojo pojo = newDirPojoWithCount(fid, dirName, identifier, count);
        BizLocator.getFileBiz().insert(pojo);
        return pojo;
    }

    /**
     * Adds up the document counts of the folder and of every folder findByRootId returns for it.
     * Any exception is printed and the total gathered so far is returned. A folder that is not
     * found makes the loop throw on it, so the result is 0.
     */
    public static long getDocCountRecursive(String identifier) {
        long count = 0;
        try {
            ScannerDirPojo dirPojo = BizLocator.getFileBiz().findByPath(identifier);
            List<ScannerDirPojo> all = new ArrayList<>();
            all.add(dirPojo);
            List<ScannerDirPojo> sub = BizLocator.getFileBiz().findByRootId(identifier);
            if (CollectionUtils.isNotEmpty(sub)) {
                all.addAll(sub);
            }

            for (ScannerDirPojo item : all) {
                count += BizLocator.getSyncBiz().countByDirectory(item.getIdentifier());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public static long getTotalDirCount() {
        return BizLocator.getFileBiz().countAll();
    }

    public static long getRootDirCount() {
        return BizLocator.getFileBiz().countRoots();
    }

    /**
     * Number of direct subfolder rows, as reported by getSizeByPath.
     */
    public static long getChildDirCount(String identifier) {
        return BizLocator.getFileBiz().getSizeByPath(identifier);
    }

    /**
     * Gives null both when the folder does not exist and when the lookup throws, so callers can
     * only test for null.
     */
    public static ScannerDirPojo findDirById(Context context, String identifier) {
        ScannerDirPojo dirPojo = null;
        try {
            dirPojo = BizLocator.getFileBiz().findByPath(identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirPojo;
    }

    /**
     * Climbs from the document's folder through each fid until a lookup returns null, pushing
     * titles onto a stack so that popping yields top-down order. Example: document "Scan" in
     * folder B, whose parent A has no parent found, with main title "Main" gives "/Main/A/B/Scan".
     */
    public static String getDocFullPath(Context context, ProjectDocDetail detail) {
        String mainTitle = context.getResources().getString(R.string.main_project_title);
        ScannerDirPojo fatherPojo = ProjectDirHelper.findDirById(context, detail.getFolderIdStr());
        StringBuilder builder = new StringBuilder();
        Stack<String> stack = new Stack<>();
        stack.push("/" + detail.getTitle());
        while (fatherPojo != null) {
            stack.push("/" + fatherPojo.getTitle());
            fatherPojo = ProjectDirHelper.findDirById(context, fatherPojo.getFid());
        }

        stack.push("/" + mainTitle);
        while (!stack.isEmpty()) {
            builder.append(stack.pop());
        }

        return builder.toString();
    }

    /**
     * A null folder or an empty name throws before anything changes. Otherwise the title and
     * update time change in memory and insert() saves the same row.
     */
    public static void renameProjectDir(Context context, ScannerDirPojo scannerDirPojo, String newDirName) throws Exception {
        if (scannerDirPojo == null) {
            throw new Exception("renameProjectDir:scannerDirPojo is null!");
        } else {
            if (TextUtils.isEmpty(newDirName)) {
                throw new Exception("renameProjectDir:newDirName is null!");
            } else {
                scannerDirPojo.setTitle(newDirName);
                scannerDirPojo.setUpdateTime(System.currentTimeMillis() / 1000);
                BizLocator.getFileBiz().insert(scannerDirPojo);
            }
        }
    }

    /**
     * The given folder always comes first, followed by whatever findByRootId returns; an empty
     * lookup leaves only the folder itself.
     */
    public static List<ScannerDirPojo> getDirWithDescendants(ScannerDirPojo scannerDirPojo) {
        List<ScannerDirPojo> result = new ArrayList<>();
        result.add(scannerDirPojo);
        List<ScannerDirPojo> subList = BizLocator.getFileBiz().findByRootId(scannerDirPojo.getIdentifier());
        if (CollectionUtils.isNotEmpty(subList)) {
            result.addAll(subList);
        }

        return result;
    }

    /**
     * An empty id throws, but a failure inside deleteFolderTree is only printed and reported as 0
     * deleted.
     */
    public static int deleteProjectDir(Context context, String identity, boolean deleteChildren) throws Exception {
        if (TextUtils.isEmpty(identity)) {
            throw new Exception("deleteProjectDir:dirId is null!");
        } else {
            int count = 0;

            try {
                count = ProjectDocHandler.deleteFolderTree(context, identity, deleteChildren);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }
    }

    /**
     * Each listed document is repointed to destDirId and saved one at a time. After that, the
     * source and destination folders get their counts recomputed and share one update timestamp.
     * Folders that cannot be found are skipped without an error.
     */
    public static void moveFileToOtherDir(Context context, String itemIdentifier, List<ScannerDocumentPojo> fileIdList, String destDirId) throws Exception {
        if (!CollectionUtils.isNotEmpty(fileIdList)) {
            throw new Exception("moveFileToOtherDir:fileIdList is null!");
        } else if (TextUtils.isEmpty(itemIdentifier)) {
            throw new Exception("moveFileToOtherDir:srcDirId is null!");
        } else if (TextUtils.isEmpty(itemIdentifier)) {
            throw new Exception("moveFileToOtherDir:destDirId is null!");
        } else {
            long now = currentTimeSeconds();
            int size = fileIdList.size();

            for (int i = 0; i < size; ++i) {
                ScannerDocumentPojo documentPojo = fileIdList.get(i);
                documentPojo.setFolderIdStr(destDirId);
                BizLocator.getSyncBiz().insert(documentPojo);
            }

            ScannerDirPojo srcPojo = BizLocator.getFileBiz().findByPath(itemIdentifier);
            if (srcPojo != null) {
                // The stored count is documents plus direct subfolders, narrowed to int, so it
                // changes whenever either changes.
                srcPojo.setCount((int) (ProjectDocHandler.getProjectSize(itemIdentifier) + ProjectDirHelper.getChildDirCount(itemIdentifier)));
                srcPojo.setUpdateTime(now);
                BizLocator.getFileBiz().insert(srcPojo);
            }

            ScannerDirPojo destPojo = BizLocator.getFileBiz().findByPath(destDirId);
            if (destPojo != null) {
                destPojo.setCount((int) (ProjectDocHandler.getProjectSize(destDirId) + ProjectDirHelper.getChildDirCount(destDirId)));
                destPojo.setUpdateTime(now);
                BizLocator.getFileBiz().insert(destPojo);
            }

        }
    }

    /**
     * A null pageModel returns null with only a log line. Otherwise pageNo is written to both
     * countPerPage and offset, and sortType is also kept as the page number.
     */
    public static List<ScannerDirPojo> loadProjectDocList(Context context, String fid, int pageNo, boolean direction, int sortType, PageModel<BaseScannerPojo, String> pageModel) {
        if (pageModel == null) {
            Logger.debug("loadProjectDocList:pageModel is null>error!");
            return null;
        } else {
            pageModel.setCountPerPage(pageNo);
            pageModel.setOffset(pageNo);
            pageModel.setClearListBeforeFill(direction);
            pageModel.setPageToken(fid);
            pageModel.setPageNumber(sortType);
            ScannerDirDao dirDao = BizLocator.getFileBiz();
            // sortType picks the query: 0 or 1 uses findFilteredSorted, 4 or 5 uses findFiltered,
            // and any other value such as 2 uses findFilteredOrdered.
            return sortType != 0 && sortType != 1 ? (sortType != 4 && sortType != 5 ? dirDao.findFilteredOrdered(pageModel) : dirDao.findFiltered(pageModel)) : dirDao.findFilteredSorted(pageModel);
        }
    }

    /**
     * Works one character at a time. Whitespace trims to empty and is dropped, Chinese characters
     * go through PinyinTool, and anything else passes through upperFirstLetter, so "a b" becomes
     * "AB".
     */
    public static String toPinyin(String chinese) {
        PinyinTool tool = new PinyinTool();
        StringBuilder pinyinBuilder = new StringBuilder();

        for (int i = 0; i < chinese.length(); ++i) {
            String tempStr = String.valueOf(chinese.charAt(i)).trim();
            if (!TextUtils.isEmpty(tempStr)) {
                if (RegexUtils.isZh(tempStr)) {
                    pinyinBuilder.append(tool.toPinyinLetters(tempStr));
                } else {
                    pinyinBuilder.append(com.blankj.utilcode.util.StringUtils.upperFirstLetter(tempStr));
                }
            }
        }

        return pinyinBuilder.toString();
    }

    /**
     * 将文件夹及其子文件夹中的文档按目录结构复制后打包成 zip
     */
    public static File exportProjectZip(Context context, ScannerDirPojo project, List<DocRow> docList) throws IOException {
        // An empty or null list returns null before any directory is created.
        if (!CollectionUtils.isNotEmpty(docList)) {
            return null;
        }

        // Only documents in docList are copied: each folder's stored documents are filtered later
        // through this identifier map.
        Map<String, DocRow> fileMap = new HashMap<>();
        for (DocRow doc : docList) {
            fileMap.put(doc.getIdentifier(), doc);
        }

        // In one pass, dirMap indexes the subtree by identifier, fileDirMap keeps each folder's
        // stored documents (folders without any are left out), and dirIdMap groups non-root
        // folders under their parent id without duplicates.
        List<ScannerDirPojo> tempList = ProjectDirHelper.getDirWithDescendants(project);
        Map<String, ScannerDirPojo> dirMap = new HashMap<>();
        Map<String, List<ScannerDirPojo>> dirIdMap = new HashMap<>();
        Map<String, List<ScannerDocumentPojo>> fileDirMap = new HashMap<>();

        for (ScannerDirPojo scannerDirPojo : tempList) {
            String projectId = scannerDirPojo.getIdentifier();
            dirMap.put(projectId, scannerDirPojo);
            List<ScannerDocumentPojo> docPojoList = BizLocator.getSyncBiz().findByDirectory(projectId);
            if (CollectionUtils.isNotEmpty(docPojoList)) {
                fileDirMap.put(projectId, docPojoList);
            }

            String fid = scannerDirPojo.getFid();
            if (!TextUtils.equals(fid, "0")) {
                List<ScannerDirPojo> idList = dirIdMap.get(fid);
                if (idList == null) {
                    idList = new ArrayList<>();
                    idList.add(scannerDirPojo);
                    dirIdMap.put(fid, idList);
                } else if (!idList.contains(scannerDirPojo)) {
                    idList.add(scannerDirPojo);
                }
            }
        }

        // rootPath stays as the share directory until the exported folder's own directory is
        // created, and whatever it ends at is what gets zipped.
        File exportDir = AppDirs.createShareDir(context);
        String rootPath = exportDir.getAbsolutePath();
        for (ScannerDirPojo scannerDirPojo : tempList) {
            String ancestryIds = scannerDirPojo.getAncestryIds();
            if (!TextUtils.isEmpty(ancestryIds)) {
                // Each non-"0" ancestry id found in dirMap adds its title, so ancestors outside
                // the exported subtree drop out. Exporting P with child A and grandchild B whose
                // ancestry is "0,P,A" gives path "P/A", and B lands at exportDir/P/A/B.
                List<String> idList = StringUtils.split(ancestryIds, ",");
                if (CollectionUtils.isNotEmpty(idList)) {
                    int size = idList.size();
                    String path = "";
                    for (int i = 0; i < size; i++) {
                        String id = idList.get(i);
                        if (!TextUtils.equals(id, "0")) {
                            ScannerDirPojo dirPojo = dirMap.get(id);
                            if (dirPojo != null) {
                                if (i == size - 1) {
                                    path = path + dirPojo.getTitle();
                                } else {
                                    path = path + dirPojo.getTitle() + File.separator;
                                }
                            }
                        }
                    }
                    String projectPath;
                    // The exported folder always sits directly under the share directory by its
                    // title, whatever its own ancestors are.
                    if (TextUtils.equals(project.getIdentifier(), scannerDirPojo.getIdentifier())) {
                        projectPath = exportDir.getAbsolutePath() + File.separator + scannerDirPojo.getTitle();
                    } else {
                        // With no ancestor title left, a top-level folder goes under the share
                        // directory; any other such folder gets an empty path instead.
                        if (TextUtils.isEmpty(path)) {
                            if (TextUtils.equals(scannerDirPojo.getFid(), "0")) {
                                projectPath = exportDir.getAbsolutePath() + File.separator + scannerDirPojo.getTitle();
                            } else {
                                projectPath = "";
                            }
                        } else {
                            if (TextUtils.equals(project.getIdentifier(), scannerDirPojo.getIdentifier())) {
                                projectPath = exportDir.getAbsolutePath() + File.separator + path;
                            } else {
                                projectPath = exportDir.getAbsolutePath() + File.separator + path + File.separator + scannerDirPojo.getTitle();
                            }
                        }
                    }

                    // Documents are copied only once their directory exists. Capturing the
                    // exported folder's path makes the zip cover that folder instead of the whole
                    // share directory.
                    if (FileUtils.createOrExistsDir(projectPath)) {
                        if (TextUtils.equals(project.getIdentifier(), scannerDirPojo.getIdentifier())) {
                            rootPath = projectPath;
                        }

                        List<ScannerDocumentPojo> projectDocList = fileDirMap.get(scannerDirPojo.getIdentifier());
                        if (CollectionUtils.isNotEmpty(projectDocList)) {
                            for (ScannerDocumentPojo pojo : projectDocList) {
                                // Stored documents missing from docList, or with no source paths,
                                // contribute nothing.
                                DocRow doc = fileMap.get(pojo.getIdentifier());
                                if (doc == null) continue;

                                List<String> folderPathList = doc.getPaths();
                                if (!CollectionUtils.isNotEmpty(folderPathList)) continue;
                                int docCount = folderPathList.size();
                                // Missing source files are skipped. Several files become "Scan 1.jpg",
                                // "Scan 2.jpg" (1-based), a title's own extension dropped first.
                                // A single file becomes "Scan.jpg". A single file whose title
                                // already has an extension keeps the title unchanged.
                                for (int j = 0; j < docCount; j++) {
                                    String sourcePath = folderPathList.get(j);
                                    if (FileUtils.isFileExists(sourcePath)) {
                                        String docTitle = doc.getTitle();
                                        if (docCount > 1) {
                                            if (doc.hasExtension()) {
                                                docTitle = FileUtils.getFileNameNoExtension(docTitle);
                                            }
                                            docTitle += " " + (j + 1) + "." + FileUtils.getFileExtension(sourcePath);
                                        } else if (!doc.hasExtension()) {
                                            docTitle += "." + FileUtils.getFileExtension(sourcePath);
                                        }

                                        // Each copy goes into this folder's directory under the
                                        // computed title, so a document's page files sit side by
                                        // side.
                                        FileUtils.copy(sourcePath, projectPath + File.separator + docTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The zip is named after the zipped directory and written into the share directory. The
        // unzipped tree is deleted whatever the outcome, and a failed zip returns null.
        File sourceFile = new File(rootPath);
        File targetFile = new File(exportDir, sourceFile.getName() + ".zip");
        boolean success = ZipUtils.zipFile(sourceFile, targetFile);
        FileUtils.delete(sourceFile);
        return success ? targetFile : null;
    }

    /**
     * The recorded id path and name path are split and paired by position. Walking from the top,
     * leading folders that still exist with their recorded title are kept. The first missing or
     * renamed one, and every later one, is recreated through createDirForRemap. A path ending in
     * "0" puts the folder back at the root.
     */
    public static void restoreRawPathDirs(Context context, ScannerDirPojo dirPojo) {
        String rawAbsPathId = dirPojo.getRawAbsPath();
        String rawAbsPathName = dirPojo.getRawAbsPathName();
        List<String> idList = ProjectDocHandler.splitIds(rawAbsPathId);
        List<String> nameList = ProjectDocHandler.splitIds(rawAbsPathName);

        Map<String, String> idNameMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(idList) && CollectionUtils.isNotEmpty(nameList)) {
            for (int i = 0; i < idList.size(); i++) {
                idNameMap.put(idList.get(i), nameList.get(i));
            }
        }

        boolean isFirstLevel = true;
        Map<String, String> replaceIdMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(idList)) {
            for (int i = 0; i < idList.size(); i++) {
                String id = idList.get(i);
                if (TextUtils.equals(id, "0")) {
                    // Only a trailing "0" means the folder itself lived at the root; a leading "0"
                    // is just the root marker.
                    if (i == idList.size() - 1) {
                        relocateDir(null, dirPojo, replaceIdMap);
                    }

                } else {
                    ScannerDirPojo pojo = BizLocator.getFileBiz().findByPath(id);
                    String title;
                    String targetId = null;
                    String fid;
                    if (pojo == null) {
                        // A missing folder is recreated under the previous entry of the recorded
                        // path and keeps its original id as oriId.
                        fid = idList.get(i - 1);
                        targetId = id;
                        title = idNameMap.get(id);
                    } else if (TextUtils.equals(pojo.getTitle(), idNameMap.get(id)) && isFirstLevel) {
                        if (TextUtils.equals(id, dirPojo.getFid())) {
                            relocateDir(null, dirPojo, replaceIdMap);

                            // The reused direct parent gains one in its count for the folder
                            // coming back.
                            int firstLevelCount = pojo.getCount();
                            firstLevelCount++;
                            pojo.setCount(firstLevelCount);
                            pojo.setUpdateTime(System.currentTimeMillis() / 1000);
                            BizLocator.getFileBiz().insert(pojo);
                        }
                        continue;
                    } else {
                        // A folder that exists but whose title differs from the record is
                        // recreated beside it (same parent) with the recorded name and a new id.
                        fid = pojo.getFid();
                        title = idNameMap.get(id);
                    }

                    // After the first folder is recreated, every deeper entry is recreated too,
                    // because its parent is now new.
                    isFirstLevel = false;
                    createDirForRemap(context, dirPojo, title, targetId, fid, id, replaceIdMap);
                }
            }

        }
    }

    /**
     * Creation is asynchronous, and the continuation runs on the UI thread. A folder made without
     * oriId gets a new id, and tempId is mapped to it in the shared replaceIdMap for later
     * remapping. When the new folder replaces the restored folder's recorded parent, the folder is
     * relocated under it. A null task does nothing.
     */
    public static void createDirForRemap(Context context, final ScannerDirPojo pojo, String title, final String oriId, String fid, final String tempId, final Map<String, String> replaceIdMap) {
        Task<ScannerDirPojo> taskReg = ProjectRepository.getInstance().createDir(context, fid, title, oriId, 1, true, null);
        if (taskReg != null) {
            taskReg.continueWith(new Continuation<ScannerDirPojo, Void>() {
                @Override
                public Void then(Task<ScannerDirPojo> task2) {
                    ScannerDirPojo newPojo = task2.getResult();
                    if (newPojo != null) {
                        if (TextUtils.isEmpty(oriId)) {
                            replaceIdMap.put(tempId, newPojo.getIdentifier());
                        }

                        if (TextUtils.equals(tempId, pojo.getFid())) {
                            relocateDir(newPojo.getIdentifier(), pojo, replaceIdMap);
                        }
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Clears the recorded raw path, undeletes and saves the folder, then remaps its subtree. A
     * null or empty identifier keeps the current fid, which is how root or reused-parent restores
     * work.
     */
    private static void relocateDir(String identifier, ScannerDirPojo pojo, Map<String, String> replaceIdMap) {
        pojo.setRawAbsPath("");
        pojo.setRawAbsPathName("");
        pojo.setDeleteFlag(0);
        pojo.setUpdateTime(System.currentTimeMillis() / 1000);
        if (!TextUtils.isEmpty(identifier)) {
            pojo.setFid(identifier);
        }

        BizLocator.getFileBiz().insert(pojo);
        remapDirTree(pojo, replaceIdMap);
    }

    /**
     * Folder references are rewritten before documents, and both cover the folder plus whatever
     * findByParentId returns for it.
     */
    private static void remapDirTree(ScannerDirPojo dirPojo, Map<String, String> replaceIdMap) {
        List<ScannerDirPojo> allDirPojo = new ArrayList<>();
        allDirPojo.add(dirPojo);
        List<ScannerDirPojo> subList = BizLocator.getFileBiz().findByParentId(dirPojo.getIdentifier());
        if (CollectionUtils.isNotEmpty(subList)) {
            allDirPojo.addAll(subList);
        }

        remapDirRefs(allDirPojo, replaceIdMap);

        for (ScannerDirPojo pojo : allDirPojo) {
            remapDocFolders(pojo, replaceIdMap);
        }

    }

    /**
     * Documents come from findByKeyword on the folder identifier. Each one whose folder id has a
     * replacement is repointed, and every document found is undeleted and saved with a new time.
     */
    private static void remapDocFolders(ScannerDirPojo pojo, Map<String, String> replaceIdMap) {
        List<ScannerDocumentPojo> docList = BizLocator.getSyncBiz().findByKeyword(pojo.getIdentifier());
        if (!CollectionUtils.isNotEmpty(docList)) {
            Logger.debug("recycledProjectsInFolderId:has no file!");
        } else {
            for (ScannerDocumentPojo docPojo : docList) {
                String docFid = docPojo.getFolderIdStr();
                if (replaceIdMap.containsKey(docFid)) {
                    docPojo.setFolderIdStr(replaceIdMap.get(docFid));
                }

                docPojo.setDeleteFlag(0);
                docPojo.setUpdateTime(System.currentTimeMillis() / 1000);
                BizLocator.getSyncBiz().insert(docPojo);
            }

        }
    }

    /**
     * ancestryIds is read again for each key, so replacements build on each other. String.replace
     * swaps every occurrence, and substrings count too: with t1 mapped to n1, "0,t1,x" becomes
     * "0,n1,x". fid is swapped only on an exact match. Every folder is undeleted and saved even
     * when the map is empty.
     */
    private static void remapDirRefs(List<ScannerDirPojo> allDirPojo, Map<String, String> replaceIdMap) {
        for (ScannerDirPojo pojo : allDirPojo) {
            for (String key : replaceIdMap.keySet()) {
                String ancestryIds = pojo.getAncestryIds();
                String fid = pojo.getFid();
                if (ancestryIds.contains(key)) {
                    String value = replaceIdMap.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        pojo.setAncestryIds(ancestryIds.replace(key, value));
                    }
                }

                if (TextUtils.equals(fid, key)) {
                    pojo.setFid(replaceIdMap.get(key));
                }
            }

            pojo.setDeleteFlag(0);
            pojo.setUpdateTime(System.currentTimeMillis() / 1000);
            BizLocator.getFileBiz().insert(pojo);
        }

    }
}
