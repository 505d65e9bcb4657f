package document;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.FileUtil;
import app.pageedit.PageStateContract;
import bolts.Task;
import ui.ProjectEditCache;

/**
 * The pages of the document open in one edit slot (ProjectEditCache), as the translation screens
 * see them: the current page follows the slot's index, and a page needs translation until its
 * translated image is written and its config asks for no rebuild.
 */
public class PageManager {

    private final int entryType;
    private ProjectDocDetail shareDetail;

    public PageManager(int entryType) {
        this.entryType = entryType;
    }

    public ProjectDocDetail getDocDetail() {
        PageStateContract handler = ProjectEditCache.getEditHandler(entryType);
        return handler == null ? null : handler.getDocDetail();
    }

    public boolean isDocLoaded() {
        return getDocDetail() != null;
    }

    /**
     * True once every page file being created has been written.
     */
    public boolean isReady() {
        return ProjectRepository.getInstance().hasPendingPageFiles();
    }

    public List<Page> getPages() {
        ProjectDocDetail detail = getDocDetail();
        return detail == null || detail.getPageList() == null ? Collections.<Page>emptyList() : detail.getPageList();
    }

    public int getPageCount() {
        return CollectionUtils.size(getPages());
    }

    public int getCurrentIndex() {
        PageStateContract handler = ProjectEditCache.getEditHandler(entryType);
        return handler == null ? 0 : Math.max(handler.getCurrentIndex(), 0);
    }

    public void setCurrentIndex(int index) {
        PageStateContract handler = ProjectEditCache.getEditHandler(entryType);
        if (handler != null && handler.getCurrentIndex() != index) {
            handler.setCurrentIndex(index);
        }
    }

    /**
     * Null when the document has no page at the current index.
     */
    public Page getCurrentPage() {
        List<Page> pages = getPages();
        int index = getCurrentIndex();
        return CollectionUtils.isValidIndex(index, pages) ? pages.get(index) : null;
    }

    /**
     * The position of the page with the same id, or -1.
     */
    public int indexOf(Page page) {
        List<Page> pages = getPages();
        for (int i = 0; page != null && i < pages.size(); i++) {
            if (TextUtils.equals(pages.get(i).getPageId(), page.getPageId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null page needs none.
     */
    public boolean needsTranslation(Page page) {
        if (page == null) {
            return false;
        }
        PageConfig config = page.getPageConfig();
        return !FileUtils.isFileExists(page.getTranslationImagePath()) || (config != null && config.isTranslate_rebuild());
    }

    public ProjectDocDetail getShareDetail() {
        return shareDetail;
    }

    public void setShareDetail(ProjectDocDetail shareDetail) {
        this.shareDetail = shareDetail;
    }

    /**
     * The source the editor is reopened with: this edit slot.
     */
    public int getEditSource() {
        return entryType;
    }

    /**
     * The folder the document is in, for the editor.
     */
    public String getEditOptions() {
        ProjectDocDetail detail = getDocDetail();
        return detail == null ? null : detail.getFolderIdStr();
    }

    /**
     * The current page's translated text, read in the background; "" when there is none.
     */
    public Task<String> loadCopyText() {
        return readCurrentPageText(false);
    }

    /**
     * The current page's recognized original text, read in the background; "" when there is none.
     */
    public Task<String> getOriginalTextTask() {
        return readCurrentPageText(true);
    }

    private Task<String> readCurrentPageText(final boolean original) {
        final Page page = getCurrentPage();
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (page == null) {
                    return "";
                }
                String path = original ? page.getTranslationOriginPath() : page.getTranslationTxtPath();
                return FileUtils.isFileExists(path) ? FileUtil.readFileText(path) : "";
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
