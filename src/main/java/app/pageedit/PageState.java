/*
 * Keeps a document detail and a current index, and hands out a clone of the page at that index.
 * The clone is cached until the index changes or clearPage is called. Access to the document
 * detail is synchronized on the class object.
 */
package app.pageedit;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import logging.Logger;

import java.util.List;

public class PageState extends BasePageState {

    @Override
    public void setDocDetail(ProjectDocDetail detail) {
        // This locks the class object, so all PageState and LoggingPageState instances share the
        // monitor.
        synchronized (PageState.class) {
            this.docDetail = detail;
        }
    }

    @Override
    public ProjectDocDetail getDocDetail() {
        synchronized (PageState.class) {
            return docDetail;
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public Page getPage() {
        // Returns the cached copy only if it was cloned for the current index. Otherwise both
        // bitmaps are cleared and the page is rebuilt.
        if (this.page != null && currentIndex == pageInfoIndex) {
            return page;
        }
        this.cachedBitmap = null;
        this.bitmap = null;
        ProjectDocDetail projectDocDetail = docDetail;
        if (projectDocDetail == null) {
            Logger.error("getDocPageInfo:projectDocDetail is null>error!");
        } else {
            List<Page> pageList = projectDocDetail.getPageList();
            if (CollectionUtils.isValidIndex(currentIndex, pageList)) {
                Page targetPage = pageList.get(currentIndex);
                try {
                    // The clone keeps edits away from the page stored in the document detail. If
                    // the clone fails, page becomes null and the method returns null.
                    page = targetPage.clone();
                    pageInfoIndex = currentIndex;
                } catch (Exception e) {
                    page = null;
                    e.printStackTrace();
                }
                return page;
            }
            // This is reached for an out-of-range index; the method logs it and returns null.
            Logger.error("getDocPageInfo:currentIndex is not available>error! currentIndex=" + currentIndex);
        }
        return null;
    }

    @Override
    public void clearPage() {
        this.page =null;
    }

    @Override
    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }
}
