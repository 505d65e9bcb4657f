/*
 * Turns items drawn on a page canvas into drawing objects stored on that page's PageConfig: pen
 * strokes become PenDrawingObj and signature bitmaps become SignDrawingObj. The instance methods
 * find the page, its config and its document detail through the edit handler that ProjectEditCache
 * returns for pageIndex. They then either read from that handler or pass its page to the static
 * converter.
 */
package doodle.presenter;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.PenStroke;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;

import drawing.DoodleItem;

import doodlekit.SignBitmapItem;

import app.file.CollectionUtils;

import app.pageedit.PageStateContract;

import ui.ProjectEditCache;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 页涂鸦绘制辅助类
 */
public class PageDrawingHelper {

    /**
     * Key passed to ProjectEditCache.getEditHandler by every instance method; it is fixed at
     * construction.
     */
    int pageIndex;

    public PageDrawingHelper(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Creates and attaches a PageConfig if the page has none, then replaces its drawing list with
     * one object per pen stroke or signature item, in canvas order; items of other types are
     * skipped. Returns null only when page is null.
     */
    public static PageConfig applyDrawingsToPageConfig(List<DoodleItem> doodleItemList, Page page) {
        if (page == null) {
            Logger.error("saveDrawingInfoToPageConfigWithPage:pageInfo is null>error!");
            return null;
        }

        // The config is set back on the page before the list check, so the empty-list path also
        // leaves the page with a config.
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        //设置回去
        page.setPageConfig(pageConfig);

        // A null or empty item list clears the drawings by storing null rather than an empty list.
        if (!CollectionUtils.isNotEmpty(doodleItemList)) {
            Logger.error("saveDrawingInfoToPageConfigWithPage:doodleItemList is null>error!");
            pageConfig.setDrawingObj(null);
            return pageConfig;
        }

        List<BaseDrawingObj> drawingObjList = new ArrayList<>();
        for (DoodleItem doodleItem : doodleItemList) {
            if (doodleItem instanceof PenStroke) {
                PenStroke doodlePen = (PenStroke) doodleItem;

                PenDrawingObj penDrawingObj = new PenDrawingObj();
                penDrawingObj.setWidth(doodlePen.getSize());
                // A color string is written only for a DoodleColor; any other color type leaves
                // PenDrawingObj's own default color.
                if (doodlePen.getColor() instanceof DoodleColor) {
                    DoodleColor doodleColor = (DoodleColor) doodlePen.getColor();
                    penDrawingObj.convertColorIntToColorStr(doodleColor.getColor());
                }
                penDrawingObj.convertPointListToStr(doodlePen.getPoints());
                Logger.error("saveDrawingInfoToPageConfigWithPage:penDrawingObjPointString=" + penDrawingObj.getPoints());
                drawingObjList.add(penDrawingObj);


            } else if (doodleItem instanceof SignBitmapItem) {
                SignBitmapItem doodleSignItem = (SignBitmapItem) doodleItem;

                Rect rect = doodleSignItem.getBounds();
                // Size comes from the item's bounds: left 10, right 110, top 20 and bottom 70 give
                // width 100 and height 50. Placement comes separately from the top-left position
                // below.
                int width = rect.right - rect.left;
                int height = rect.bottom - rect.top;

                PointF leftTopPos = doodleSignItem.getLeftTopPosition();
                SignDrawingObj signDrawingObj = new SignDrawingObj();

                signDrawingObj.setSizeWithWH(width, height);
                signDrawingObj.setSignFileName(doodleSignItem.getSignFileName());
                signDrawingObj.setPadding(doodleSignItem.getPadding());
                signDrawingObj.setLeftTopPosWithLeftTop(leftTopPos.x, leftTopPos.y);
                drawingObjList.add(signDrawingObj);
            }
        }

        pageConfig.setDrawingObj(drawingObjList);
        return pageConfig;
    }


    /**
     * 获取当前页对象
     */
    public Page getCurrentPage() {
        // Takes the page at the edit handler's current index from the document's page list; a
        // missing document detail or an index outside the list gives null.
        ProjectDocDetail projectDocDetail = getProjectDocDetail();
        if (projectDocDetail == null) {
            return null;
        }
        List<Page> pageList = projectDocDetail.getPageList();
        PageStateContract pageEditState = ProjectEditCache.getEditHandler(pageIndex);
        int currentIndex = pageEditState == null ? 0 : pageEditState.getCurrentIndex();
        if (CollectionUtils.isValidIndex(currentIndex, pageList)) {
            return pageList.get(currentIndex);
        }
        return null;
    }


    public PageConfig getPageConfigOrCreate() {
        // Unlike applyDrawingsToPageConfig, a null page here throws NullPointerException instead
        // of returning null; a missing config is created and attached before it is returned.
        Page pageInfo = ProjectEditCache.getEditHandler(pageIndex).getPage();
        if (pageInfo == null) {
            Logger.error("getDocPageConfig:pageInfo is null>error!");
            throw new NullPointerException("page is null!");
        }

        PageConfig pageConfig = pageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        //设置回去
        pageInfo.setPageConfig(pageConfig);

        return pageConfig;
    }

    public ProjectDocDetail getProjectDocDetail() {
        // Null when ProjectEditCache has no edit handler for pageIndex.
        PageStateContract pageEditState = ProjectEditCache.getEditHandler(pageIndex);
        if (pageEditState == null) {
            return null;
        }
        return pageEditState.getDocDetail();
    }

    protected PageConfig buildDrawingPageConfig(List<DoodleItem> doodleItemList) {
        // Works on the edit handler's page, which is modified in place.
        Page pageInfo = ProjectEditCache.getEditHandler(pageIndex).getPage();
        return applyDrawingsToPageConfig(doodleItemList, pageInfo);
    }
}
