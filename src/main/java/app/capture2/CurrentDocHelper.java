/*
 * Resolves the current document's title and identifier from edit handlers held in
 * ProjectEditCache, returning null when no handler or document is available.
 */
package app.capture2;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import app.pageedit.PageStateContract;
import ui.ProjectEditCache;

/**
 * 当前文档信息获取助手
 */
public class CurrentDocHelper {

    /**
     * 获取当前文档的标题：
     * 1. 先从详情编辑页获取
     * 2. 再从预览编辑页获取
     * 3. 两次都没有，就return null
     */
    public String getCurrentTitle() {
        PageStateContract editHandler = ProjectEditCache.getDetailEditHandler();
        if (editHandler != null) {
            ScannerDocumentPojo docDetail = editHandler.getDocDetail();
            if (docDetail != null) {
                return docDetail.getTitle();
            }
        }

        // Reached only when there is no detail handler or it has no document; a detail document
        // whose title is null still returns null above, without consulting the pre-edit handler.
        PageStateContract preEditHandler = ProjectEditCache.getPreEditHandler();
        if (preEditHandler != null) {
            ScannerDocumentPojo docDetail = preEditHandler.getDocDetail();
            if (docDetail != null) {
                return docDetail.getTitle();
            }
        }


        return null;
    }



    /**
     * Consults only the detail edit handler, with no pre-edit fallback.
     */
    public String getCurrentIdentifier() {
        PageStateContract editHandler = ProjectEditCache.getDetailEditHandler();
        if (editHandler == null) {
            return null;
        }
        ScannerDocumentPojo docDetail = editHandler.getDocDetail();
        if (docDetail == null) {
            return null;
        }
        return docDetail.getIdentifier();
    }

}
