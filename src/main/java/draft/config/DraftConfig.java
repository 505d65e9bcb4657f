/*
 * Keeps the state of one pending draft (project id, folder, title and a delete-on-save flag) in
 * the SPUtils store named user_config. Each value is read and written on demand, with no caching.
 */
package draft.config;

import com.blankj.utilcode.util.SPUtils;

public class DraftConfig {

    private static final String USER_CONFIG = "user_config";
    private static final String DRAFT_PROJECT_ID = "draft_project_id";
    private static final String DRAFT_FOLDER = "draft_folder";
    private static final String DRAFT_TITLE = "draft_title";
    private static final String NEED_DELETE_WHEN_SAVE = "need_delete_when_save";

    public static String getDraftProjectId() {
        // No default is passed, so an unset id comes back as SPUtils' own default.
        return getUserConfig().getString(DRAFT_PROJECT_ID);
    }

    public static String getDraftFolder() {
        // An unset folder reads as "0", the same folder id ProjectSearchManager.search2 falls back
        // to.
        return getUserConfig().getString(DRAFT_FOLDER, "0");
    }

    public static String getDraftTitle() {
        return getUserConfig().getString(DRAFT_TITLE, "");
    }

    private static SPUtils getUserConfig() {
        return SPUtils.getInstance(USER_CONFIG);
    }

    public static boolean isNeedDeleteWhenSave() {
        return getUserConfig().getBoolean(NEED_DELETE_WHEN_SAVE, false);
    }

    /**
     * Removes all four keys, and the true argument makes SPUtils commit each removal
     * synchronously, unlike the put calls below.
     */
    public static void clearDraft(){
        getUserConfig().remove(DRAFT_PROJECT_ID, true);
        getUserConfig().remove(DRAFT_FOLDER, true);
        getUserConfig().remove(NEED_DELETE_WHEN_SAVE, true);
        getUserConfig().remove(DRAFT_TITLE, true);
    }

    public static void setDraftProjectId(String projectId) {
        getUserConfig().put(DRAFT_PROJECT_ID, projectId);
    }

    public static void setDraftFolder(String folderId) {
        getUserConfig().put(DRAFT_FOLDER, folderId);
    }

    public static void setNeedDeleteWhenSave(boolean need) {
        getUserConfig().put(NEED_DELETE_WHEN_SAVE, need);
    }

    public static void setDraftTitle(String title){
        getUserConfig().put(DRAFT_TITLE, title);
    }

}
