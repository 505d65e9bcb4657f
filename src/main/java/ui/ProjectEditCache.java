/*
 * Holds two shared page-edit state objects in a static map keyed by edit mode, along with the
 * project detail currently being edited. Each state object is created on first request and kept
 * until it is removed or cleared. The preset handler is a LoggingPageState and the detail handler
 * is a PageState. getEditHandler picks one of them from a numeric source code.
 */
package ui;

import app.pageedit.LoggingPageState;
import app.pageedit.PageState;
import app.pageedit.PageStateContract;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectEditCache {
    private static final String PRESETTING_EDIT = "pre_edit";
    private static final String DETAIL_EDIT = "detail_edit";
    /**
     * Codes 0 and 4 both map to the preset handler and code 1 to the detail handler.
     */
    private static final int FROM_PROJECT = 0;
    private static final int FROM_PRESET_SETTINGS = 1;
    private static final int FROM_OCR = 4;

    private static Map<String, PageStateContract> editCacheMap = new ConcurrentHashMap<>();
    private static boolean loaded = false;
    private static int pendingEditType = -1;

    private static ProjectDocDetail currentProjectDetail;

    /**
     * After clearing, the next getter call creates a fresh state object, so any earlier edit state
     * is gone.
     */
    public static void clearAll() {
        if (editCacheMap != null) {
            editCacheMap.clear();
        }
    }

    public static void removeDetailEdit() {
        if (editCacheMap != null) {
            editCacheMap.remove(DETAIL_EDIT);
        }
    }

    public static void removePreEdit() {
        if (editCacheMap != null) {
            editCacheMap.remove(PRESETTING_EDIT);
        }
    }

    public static PageStateContract getDetailEditHandler() {
        initCache();
        PageStateContract pageEditHandler = editCacheMap.get(DETAIL_EDIT);
        // A lookup without a lock first, then a second lookup under the class lock, so that two
        // threads cannot each create and store a separate handler.
        if (pageEditHandler == null) {
            synchronized (ProjectEditCache.class) {
                pageEditHandler = editCacheMap.get(DETAIL_EDIT);
                if (pageEditHandler == null) {
                    pageEditHandler = new PageState();
                    editCacheMap.put(DETAIL_EDIT, pageEditHandler);
                }
            }
        }
        return pageEditHandler;
    }

    public static PageStateContract getEditHandler(int fromWhere) {
        if (fromWhere == FROM_PROJECT) {
            return ProjectEditCache.getPreEditHandler();
        } else if (fromWhere == FROM_PRESET_SETTINGS) {
            return ProjectEditCache.getDetailEditHandler();
        } else if (fromWhere == FROM_OCR) {
            return ProjectEditCache.getPreEditHandler();
        }
        // Any code other than 0, 1 or 4 gets null.
        return null;
    }

    public static PageStateContract getPreEditHandler() {
        initCache();
        PageStateContract pageEditHandler = editCacheMap.get(PRESETTING_EDIT);
        if (pageEditHandler == null) {
            synchronized (ProjectEditCache.class) {
                pageEditHandler = editCacheMap.get(PRESETTING_EDIT);
                if (pageEditHandler == null) {
                    pageEditHandler = new LoggingPageState();
                    editCacheMap.put(PRESETTING_EDIT, pageEditHandler);
                }
            }
        }
        return pageEditHandler;
    }

    public static ProjectDocDetail getProjectDetail() {
        return currentProjectDetail;
    }

    private static void initCache() {
        if (editCacheMap == null) {
            synchronized (ProjectEditCache.class) {
                editCacheMap = new ConcurrentHashMap<>();
            }
        }
    }

    /**
     * Each call replaces the single static reference, which getProjectDetail returns.
     */
    public static void setProjectDetail(ProjectDocDetail projectDetail) {
        ProjectEditCache.currentProjectDetail = projectDetail;
    }
}
