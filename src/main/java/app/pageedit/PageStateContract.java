/*
 * Declares state for editing one page of a document: the document detail, the current index, a
 * page obtained for that index, and bitmaps. reset clears all of it.
 */
package app.pageedit;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

public interface PageStateContract {
    /**
     * 更新当前文档详情
     *
     * @param detail 新的文档详情
     */
    void setDocDetail(ProjectDocDetail detail);

    /**
     * 获取当前文档详情
     *
     * @return 当前文档详情
     */
    ProjectDocDetail getDocDetail();

    /**
     * 更新当前图片数据
     *
     * @param bitmap 新的图片数据
     */
    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();

    Page getPage();

    void clearPage();

    Bitmap getCachedBitmap();

    void setCurrentIndex(int type);

    /**
     * 清除所有缓存
     */
    void reset();

    int getCurrentIndex();
}
