/*
 * Holds the page-editing state that is shared by its subclasses: the document detail, the current
 * index, a cloned page with the index it came from, and two bitmaps. Subclasses supply the page
 * lookup.
 */
package app.pageedit;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public abstract class BasePageState implements PageStateContract {
    protected Page page;
    protected int pageInfoIndex = 0;
    protected int currentIndex = 0;
    protected ProjectDocDetail docDetail;
    protected Bitmap cachedBitmap;
    protected Bitmap bitmap;

    @Override
    public void setCurrentIndex(int currentIndex) {
        // Moving to a different index drops both bitmaps so they cannot outlive their page.
        // Setting the same index keeps them.
        if (this.currentIndex != currentIndex) {
            this.cachedBitmap = null;
            this.bitmap = null;
        }
        this.currentIndex = currentIndex;
    }

    @Override
    public void reset() {
        page = null;
        pageInfoIndex = 0;
        currentIndex = 0;
        docDetail = null;
        cachedBitmap = null;
        bitmap = null;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }
}
