/*
 * Keeps track of one unfinished scan draft: the id of the project being edited, persisted through
 * DraftConfig, and the page files left in the pre-edit folder. saveDraftProjectId records the id,
 * loadDraft rebuilds a ProjectDocDetail from the surviving page files and hands it to
 * ProjectEditCache, and clearDraft drops both the cached draft and its files. The id is read
 * lazily from DraftConfig into one in-memory field of the process-wide singleton, and the
 * id-related methods read that field.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.file.CollectionUtils;
import app.file.FileUtils2;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import draft.config.DraftConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import logging.Logger;

import bolts.Task;

import app.export.ProjectRepository;

import ui.ProjectEditCache;

public class DraftRepository {
    /**
     * Once true, getDraftProjectId returns the field as it stands, even after cleanDraftProjectId
     * has emptied it.
     */
    private boolean draftIdLoaded = false;
    private String draftProjectId = "";
    /**
     * Loads the persisted id at most once. An id already set by saveDraftProjectId is kept, and
     * DraftConfig is not read.
     */
    private String getDraftProjectId() {
        if (draftIdLoaded) {
            return draftProjectId;
        }
        this.draftIdLoaded = true;
        if (TextUtils.isEmpty(draftProjectId)) {
            draftProjectId = DraftConfig.getDraftProjectId();
        }
        return draftProjectId;
    }

    /**
     * Returns the folder's entries oldest first by lastModified, or null when listFiles gives
     * nothing. Entries with equal times keep their listing order, because Arrays.sort on objects
     * is stable.
     */
    private File[] sortFilesByTime(File fileDir) {
        File[] fileArray = fileDir.listFiles();
        if (fileArray == null || fileArray.length == 0) {
            return null;
        }
        Arrays.sort(fileArray, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                // The long difference is reduced to its sign rather than cast to int, so
                // timestamps far apart cannot overflow into the wrong order.
                long diff = file.lastModified() - newFile.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return fileArray;
    }


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DraftRepository instance;

    public static DraftRepository getInstance() {
        if (instance == null) {
            synchronized (DraftRepository.class) {
                if (instance == null) {
                    instance = new DraftRepository();
                }
            }
        }
        return instance;
    }

    private DraftRepository() {

    }

    /**
     * Builds a fresh draft project with a new uuid from the files in the pre-edit folder. Example:
     * entries a, b and c, oldest first, where b has no non-empty result file, give pages "a,c" and
     * a two-page list, and b is deleted from disk. Logs and returns false when nothing usable is
     * found.
     */
    private boolean resumeDraft(final Context context, final String draftProjectId) throws IOException {
        ProjectDocDetail preEditedInfo = ProjectDocHandler.createProjectFromSingle(context, null, ProjectDocHandler.newUuid(), "0");
        ProjectDocHandler.getProjectDirById(context, preEditedInfo.getIdentifier());
        String logTag = "DraftRepository";
        File folderDir = ProjectDocHandler.getPreEditDir(context);
        File[] fileArray = sortFilesByTime(folderDir);

        String errorMsg;

        if (fileArray == null || fileArray.length == 0) {
            errorMsg = "resumeDraftToFileList:draftProjectId is null>error!";
        } else {
            int availableCount = 0;
            StringBuilder pagesStrBuilder = new StringBuilder();
            int fileLen = fileArray.length;
            List<Page> pageList = new ArrayList<>();
            for (int i = 0; i < fileLen; i++) {
                File file = fileArray[i];
                Logger.debug(logTag, "resumeDraftToFileList:fileName=" + file.getAbsolutePath() + " index=" + i);
                File pageOutputFile = PageUtils.getResultFile(context, file);
                // An entry counts only if PageUtils finds a non-empty result file for it.
                // Otherwise the whole entry is removed, so a later resume will not see it.
                if (pageOutputFile != null && pageOutputFile.exists() && pageOutputFile.length() > 0) {
                    // The comma goes before every name after the first, so availableCount doubles
                    // as the separator flag.
                    if (availableCount > 0) {
                        pagesStrBuilder.append(",");
                    }
                    pagesStrBuilder.append(file.getName());
                    availableCount++;
                    pageList.add(PageUtils.loadPage(context, folderDir, file.getName()));
                } else {
                    FileUtils2.deleteAll(file);
                }
            }
            Logger.debug(logTag, "resumeDraftToFileList:availableCount=" + availableCount + " fileLen=" + fileLen + " pagestring=" + pagesStrBuilder.toString());
            if (pagesStrBuilder.length() == 0) {
                errorMsg = "resumeDraftToFileList:pagesStrBuilder length is 0 >error!";
            } else if (!CollectionUtils.isNotEmpty(pageList)) {
                errorMsg = "resumeDraftToFileList:pagesStrBuilder pageList is 0 >error!";
            } else {
                int draftEditDocType = 0;
                // The project type comes from the first page whose config has a non-empty scan
                // type. Pages without a config or a scan type are skipped, and 0 is kept if no
                // page qualifies.
                for (int i = 0; i < pageList.size(); i++) {
                    PageConfig pageConfig = pageList.get(i).getPageConfig();
                    if (pageConfig != null) {
                        String scanType = pageConfig.getScanType();
                        if (TextUtils.isEmpty(scanType)) {
                            continue;
                        }
                        draftEditDocType = ProjectDocDetail.getProjectTypeByPageConfigScanType(scanType);
                        break;
                    }
                }

                preEditedInfo.setProjectType(draftEditDocType);
                preEditedInfo.setPages(pagesStrBuilder.toString());
                preEditedInfo.setPageList(pageList);
                preEditedInfo.setPageCount(pageList.size());

                String folderIdStr = DraftConfig.getDraftFolder();
                preEditedInfo.setFolderIdStr(folderIdStr);

                String title = DraftConfig.getDraftTitle();
                // An empty saved title leaves whatever title the new project already has.
                if (!TextUtils.isEmpty(title)) {
                    preEditedInfo.setTitle(title);
                }
                ProjectEditCache.getPreEditHandler().setDocDetail(preEditedInfo);

                // Only an id that names a real project, neither empty nor "pre_edit", also
                // triggers loading that project's details.
                if (!isDraftEmpty()) {
                    ProjectRepository.getInstance().loadProjectDetail(context, draftProjectId, true, null);
                }
                return true;
            }
        }
        Logger.error(logTag, errorMsg);
        return false;

    }

    /**
     * Acts only on the in-memory field, so an id persisted in DraftConfig but never read or saved
     * in this process is left untouched.
     */
    public void cleanDraftProjectId() {
        if (!TextUtils.isEmpty(this.draftProjectId)) {
            Logger.debug("DraftRepository", "cleanDraftProjectId:need clean!!");
            DraftConfig.clearDraft();
            this.draftProjectId = "";
        }
    }


    /**
     * The draft's pages leave the pre-edit cache at once; their files are deleted through Task.call with
     * Task.BACKGROUND_EXECUTOR. Any exception from that call is rethrown unchecked.
     */
    public void clearDraft(final Context context) {
        ProjectEditCache.removePreEdit();
        cleanDraftProjectId();
        try {
            Task.call(new Callable<Object>() {
                public Object call() throws Exception {
                    ProjectDocHandler.deleteProject(context, "pre_edit");
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Also true for "pre_edit", so for that value this method and isDraftEmpty both return true.
     */
    public boolean hasDraftProjectId() {
        String drafId = getDraftProjectId();
        return !TextUtils.isEmpty(drafId);
    }

    public boolean isDraftEmpty() {
        String draftId = getDraftProjectId();
        return TextUtils.isEmpty(draftId)||Objects.equals(draftId, "pre_edit");
    }

    /**
     * Logs an error and returns false when context is null or no id is known. Any exception from
     * resumeDraft, including IOException, is rethrown as RuntimeException.
     */
    public boolean loadDraft(final Context context) {

        String errorMsg;
        if (context == null) {
            errorMsg = "loadCraft:context is null>error!";
        } else {
            String draftId = getDraftProjectId();
            if (TextUtils.isEmpty(draftId)) {
                errorMsg = "loadCraft:draftProjectId is null>error!";
            } else {
                try {
                    return resumeDraft(context, draftId);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        Logger.error("DraftRepository", errorMsg);

        return false;
    }

    /**
     * Reports the needDeleteWhenSave flag that saveDraftProjectId last wrote, as DraftConfig
     * returns it.
     */
    public boolean isDraftDataAvailable() {
        return DraftConfig.isNeedDeleteWhenSave();
    }

    /**
     * The first save wins: this returns at once while an id is held in memory. A null or empty
     * draftId is stored as "pre_edit". The field is set immediately, while DraftConfig writes go
     * through Task.call.
     */
    public void saveDraftProjectId(String draftId, final boolean needDeleteWhenSave, final String draftFolder, final String draftTitle) {
        Logger.debug("DraftRepository", "saveDraftProjectIdAsc:entry!");
        if (!TextUtils.isEmpty(this.draftProjectId)) {
            Logger.debug("DraftRepository", "saveDraftProjectIdAsc:save already!");
            return;
        }
        draftProjectId = "pre_edit";
        if (!TextUtils.isEmpty(draftId)) {
            this.draftProjectId = draftId;
        }

        Task.call(new Callable<Object>() {
            public Object call() {

                // Reads the field when the task runs, not the draftId argument, so the value
                // written is the one chosen above.
                DraftConfig.setDraftProjectId(draftProjectId);
                DraftConfig.setNeedDeleteWhenSave(needDeleteWhenSave);
                DraftConfig.setDraftFolder(draftFolder);
                DraftConfig.setDraftTitle(draftTitle);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);


    }

}
