/*
 * Keeps per-screen page state for the doodle presenter: the merged ID card bitmap and a page built
 * from it. It also looks up the document detail, title and page config through ProjectEditCache,
 * using the index given at construction. The bitmap and page are plain fields that the presenter's
 * picture callback sets and later calls read, and the setter stores the given reference as is.
 */
package doodle;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.concurrent.Callable;

import app.image3.PageUtils;
import app.pageedit.PageStateContract;
import logging.Logger;
import bolts.Task;
import ui.ProjectEditCache;

public class PageHolder {
    private static final String logTag = "c";
    int docIndex;
    private Bitmap mergedIdCardOriginBmp;
    private Page page;

    /**
     * The index is the presenter's source value and selects the edit handler in ProjectEditCache.
     */
    public PageHolder(int projectId) {
        docIndex = projectId;
    }

    /**
     * Creates a blank id_card page synchronously, then fills it from the bitmaps in a background
     * task that replaces the page field when done, so getPage can return the blank page until
     * then. Only synchronous failures are rethrown as RuntimeException; background failures stay
     * inside the task.
     */
    public void createIdCardPage(final Bitmap originIdCardBmp, final Bitmap finalIdCardBmp) {
        final Context context = BaseApplication.getInstance();
        try {
            page = PageUtils.newPage(context, null, "id_card", ColorFilterTypeEnum.NONE.getColorType());

            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    page = PageUtils.createPageFromBitmap(context, page, originIdCardBmp, originIdCardBmp, finalIdCardBmp, null, "id_card");
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public Page getPage() {
        Logger.debug(logTag, "getDocPageInfo:: " + page);
        return page;
    }


    public Bitmap getMergedIdCardOriginBmp() {
        return mergedIdCardOriginBmp;
    }

    /**
     * Throws NullPointerException when the handler has no page. A missing config is replaced by a
     * new empty one and stored back on the page, so later reads see the same object.
     */
    public PageConfig getPageConfig() {
        Page docPageInfo = ProjectEditCache.getEditHandler(docIndex).getPage();
        if (docPageInfo == null) {
            Logger.error("getDocPageConfig:pageInfo is null>error!");
            throw new NullPointerException("page is null!");
        }
        PageConfig pageConfig = docPageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        docPageInfo.setPageConfig(pageConfig);
        return pageConfig;
    }

    public ProjectDocDetail getProjectDocDetail() {
        PageStateContract pageInsertStateHandler = ProjectEditCache.getEditHandler(docIndex);
        if (pageInsertStateHandler == null) {
            return null;
        }
        return pageInsertStateHandler.getDocDetail();
    }

    public String getDocTitle() {
        PageStateContract pageInsertStateHandler = ProjectEditCache.getEditHandler(docIndex);
        if (pageInsertStateHandler == null) {
            return null;
        }
        ScannerDocumentPojo projectDocDetail = pageInsertStateHandler.getDocDetail();
        if (projectDocDetail == null) {
            return null;
        }
        return projectDocDetail.getTitle();
    }

    /**
     * Uses the pre-edit handler rather than docIndex, and does nothing when there is none.
     */
    public void setCropMode(int index) {
        PageStateContract pageInsertStateHandler = ProjectEditCache.getPreEditHandler();
        if (pageInsertStateHandler != null) {
            pageInsertStateHandler.setCurrentIndex(index);
        }
    }

    public void setMergedIdCardOriginBmp(Bitmap mergedIdCardOriginBmp) {
        Logger.debug(logTag, ": setMergedIdCardOriginBmp:" + mergedIdCardOriginBmp);
        this.mergedIdCardOriginBmp = mergedIdCardOriginBmp;
    }
}
