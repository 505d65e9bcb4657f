/*
 * Page state that clones the page at currentIndex out of the document detail and caches the copy
 * until the index moves on. Each time it rebuilds the copy, it logs the old page, both indexes and
 * a stack trace. Document detail access locks the PageState class object, so it shares one monitor
 * with PageState instances.
 */
package app.pageedit;

import android.graphics.Bitmap;
import android.util.Log;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import logging.Logger;

import java.util.List;

public class LoggingPageState extends BasePageState {
    private static final String TAG = "d";

    @Override
    public void setDocDetail(ProjectDocDetail projectDocDetail) {
        // The lock is PageState.class, not this class, so setters in both subclasses exclude each
        // other.
        synchronized (PageState.class) {
            this.docDetail = projectDocDetail;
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
        // The cached copy is reused only while it was taken at the current index. After
        // setCurrentIndex or clearPage, a fresh clone is built.
        if (this.page != null && currentIndex == pageInfoIndex) {
            return page;
        }
        Logger.debug(TAG, " clearFilter get doc page info: doc page info:" + page + " currentIndex:" + currentIndex + " pageInfo Index:" + pageInfoIndex + Log.getStackTraceString(new Throwable()));

        // Both bitmaps are dropped before the rebuild, even if the rebuild then fails.
        this.cachedBitmap = null;
        this.bitmap = null;
        ProjectDocDetail projectDocDetail = docDetail;
        if (projectDocDetail == null) {
            Logger.error("getDocPageInfo OcrPreEditMemoryManager :projectDocDetail is null>error!");
        }
        else {

            List<Page> pageList = projectDocDetail.getPageList();
            if (CollectionUtils.isValidIndex(currentIndex, pageList)) {
                Page targetPage = pageList.get(currentIndex);

                try {
                    // A failed clone leaves page null and pageInfoIndex unchanged, so the next
                    // call tries again.
                    page = targetPage.clone();
                    pageInfoIndex = currentIndex;
                } catch (Exception e) {
                    page = null;
                    e.printStackTrace();
                }
                return page;
            } else {
                Logger.error("getDocPageInfo:currentIndex is not available>error! currentIndex=" + currentIndex);
            }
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
