/*
 * Gives read access to the document being edited in one session. Each getter looks up the edit
 * handler that ProjectEditCache holds for sessionId, then reads its ProjectDocDetail, current
 * index or page list. When the handler, detail or page is missing, the getters return null, 0 or
 * the empty string instead of throwing. getGlobalDocDetail is different: it reads the cache's
 * single detail edit handler and ignores sessionId.
 */
package app.document;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import app.export.ProjectRepository;
import app.pageedit.PageStateContract;
import ui.ProjectEditCache;

import java.util.List;

public class DocumentSession {
    private static final String EMPTY;
    /**
     * Key used to look up this session's edit handler in ProjectEditCache; the no-arg constructor
     * sets it to 0.
     */
    int sessionId;
    private int lastIndex;

    static {
        EMPTY = "";
    }

    public DocumentSession() {
        this.lastIndex = -1;
        this.sessionId = 0;
    }

    public void resetCache() {
        // Clears the repository's pre-edit project, passing -1 rather than this session's id.
        ProjectRepository.getInstance().clearPreEditProject(-1, BaseApplication.getInstance());
    }

    public int getPageIndex() {
        final PageStateContract edit = ProjectEditCache.getEditHandler(this.sessionId);
        // With no handler registered for this session, the index falls back to page 0.
        return (edit != null) ? edit.getCurrentIndex() : 0;
    }

    public Page getCurrentPage() {
        final ProjectDocDetail detail = this.getDocDetail();
        final int index = this.getPageIndex();
        // The index is checked against the page list, so an out-of-range index (for example 5 in a
        // 3-page document) is logged and gives null instead of throwing.
        if (detail != null && CollectionUtils.isValidIndex(index, detail.getPageList())) {
            return detail.getPageList().get(index);
        }
        logging.Logger.error("getCurrentPage:index error! index=" + index);
        return null;
    }

    public ProjectDocDetail getDocDetail() {
        final PageStateContract edit = ProjectEditCache.getEditHandler(this.sessionId);
        if (edit == null) {
            return null;
        }
        return edit.getDocDetail();
    }

    public ProjectDocDetail getGlobalDocDetail() {
        final PageStateContract detailEditHandler = ProjectEditCache.getDetailEditHandler();
        if (detailEditHandler == null) {
            return null;
        }
        return detailEditHandler.getDocDetail();
    }

    public PageConfig getDocPageConfig() {
        final Page pageInfo = this.getCurrentPage();
        if (pageInfo == null) {
            logging.Logger.error("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        // A missing config is replaced by a new default and stored back on the page, so changes
        // callers make to the returned object stay on the page.
        PageConfig pageConfig = pageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        pageInfo.setPageConfig(pageConfig);
        return pageConfig;
    }

    /**
     * Returns the detail's own list, or logs and returns null when the handler or the detail is
     * absent; getPageCount turns that null into 0.
     */
    public List<Page> getPageList() {
        final PageStateContract edit = ProjectEditCache.getEditHandler(this.sessionId);
        String tag;
        String message;
        if (edit == null) {
            tag = DocumentSession.EMPTY;
            message = "";
        } else {
            final ProjectDocDetail detail = edit.getDocDetail();
            if (detail != null) {
                return detail.getPageList();
            }
            tag = DocumentSession.EMPTY;
            message = "";
        }
        logging.Logger.errorWithTag(tag, message);
        return null;
    }

    public int getPageCount() {
        final List<Page> pageList = this.getPageList();
        return (pageList == null) ? 0 : pageList.size();
    }

    public String getDocument() {
        final ProjectDocDetail docDetail = this.getDocDetail();
        if (docDetail == null) {
            return DocumentSession.EMPTY;
        }
        return docDetail.getIdentifier();
    }

    public String getDocTitle() {
        // ProjectDocDetail is read here through its ScannerDocumentPojo type, which supplies
        // getTitle.
        final ScannerDocumentPojo docDetail = this.getDocDetail();
        if (docDetail == null) {
            return DocumentSession.EMPTY;
        }
        return docDetail.getTitle();
    }

    /**
     * Does the same lookup as getDocTitle, but inline against this session's handler.
     */
    public String getCurrentDocTitle() {
        final PageStateContract edit = ProjectEditCache.getEditHandler(this.sessionId);
        final ScannerDocumentPojo detail = (edit != null) ? edit.getDocDetail() : null;
        if (detail == null) {
            return DocumentSession.EMPTY;
        }
        return detail.getTitle();
    }

    public boolean isMagicPage(final Page pageInfo) {
        if (pageInfo == null) {
            return false;
        }
        final PageConfig pageConfig = pageInfo.getPageConfig();
        // A page counts only when its config has content type 1 and the file at its magic path
        // exists on disk; a null page or null config gives false.
        return pageConfig != null && pageConfig.getContentType() == 1 && FileUtils.isFileExists(pageInfo.getMagicFilePath());
    }

    /**
     * Binds the session to an existing handler key; lastIndex starts at -1, as in the no-arg
     * constructor.
     */
    public DocumentSession(final int sessionId) {
        this.lastIndex = -1;
        this.sessionId = sessionId;
    }
}
