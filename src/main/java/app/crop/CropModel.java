/*
 * Holds the crop screen's page state for one edit type. Each lookup goes through the edit handler
 * that ProjectEditCache returns for editType, then to its document detail and from there to the
 * current page and its PageConfig, so nothing is cached between calls. Rotation is kept as a
 * working angle that the presenter changes and later reads when saving. Border points move between
 * a comma-separated string and Point lists, and saveBorderInfo writes them back into the page
 * config.
 */
package app.crop;

import android.graphics.Point;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.StringUtils;
import app.pageedit.PageStateContract;
import logging.Logger;
import ui.ProjectEditCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CropModel {
    private static final String TAG = "df.c";

    /**
     * Key passed to ProjectEditCache on every lookup, so the model and presenter must share the
     * same value to see the same document.
     */
    int editType;
    /**
     * Both angles start from the saved rotation; angle then changes with each left turn, while
     * initialAngle keeps the loaded value.
     */
    int initialAngle = 0;
    int angle = 0;

    public CropModel(int editType) {
        this.editType = editType;
        this.initialAngle = this.angle = loadRotateAngle();
    }

    /**
     * Positive saved angles are shifted down by 360, so 90 becomes -270 and 270 becomes -90, while
     * 0 and negative values pass through unchanged; a missing config is read as a fresh
     * PageConfig.
     */
    private int loadRotateAngle() {
        PageConfig pageConfig = getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        int rotateToAngle = pageConfig.getRotateToAngle();
        if (rotateToAngle > 0) {
            rotateToAngle -= 360;
        }
        return rotateToAngle;
    }

    /**
     * 将逗号分隔的 x,y 坐标字符串解析为点列表
     *
     * @param borderString 边框字符串
     * @return 点列表，解析失败时为 null
     */
    public static List<Point> parseBorderPoints(String borderString) {
        // Empty or null input yields null rather than an empty list, so callers must check for
        // null.
        if (TextUtils.isEmpty(borderString)) {
            Logger.debug("getPointListFromString:borderString is null>warn");
            return null;
        }
        List<String> borderList = StringUtils.split(borderString, ",");
        if (borderList != null) {
            // Values are paired in order, and an odd trailing value is dropped: "10,20,30,40,50"
            // gives two points, (10,20) and (30,40).
            int pointCount = borderList.size() / 2;
            List<Point> rtnList = new ArrayList<>();
            for (int i = 0; i < pointCount; i++) {
                try {
                    Point point = new Point();
                    point.x = Integer.parseInt(borderList.get(2 * i));
                    point.y = Integer.parseInt(borderList.get(2 * i + 1));
                    rtnList.add(point);
                } catch (Exception e) {
                    Logger.debug(ExceptionUtils.getStackTraceString(e));
                }
            }
            return rtnList;
        } else {
            Logger.debug("getPointListFromString borderList is null>warn");
            return null;
        }
    }

    public int getAngle() {
        return angle;
    }

    public float getFilterScale() {
        PageConfig pageConfig = getPageConfig();
        if (pageConfig != null) {
            return pageConfig.getFilterScale();
        }
        // -1 marks a missing page config; savePageBitmap checks for this value and stops.
        return -1;
    }

    /**
     * The current page is the element at pageCount - 1 of the page list, so it is chosen by the
     * detail's page count rather than the list size: a count of 3 selects index 2.
     */
    public Page getCurrentPage() {
        String tag;
        String message;
        ProjectDocDetail projectDocDetail = getProjectDocDetail();
        if (projectDocDetail == null) {
            tag = TAG;
            message = "initData:projectDocDetail is null>error!";
        } else {
            int pageCount = projectDocDetail.getPageCount();
            if (pageCount < 1) {
                tag = TAG;
                message = ": cropPresenter start page count < 1 ";
            } else {
                List<Page> pageList = projectDocDetail.getPageList();
                if (!CollectionUtils.isNotEmpty(pageList)) {
                    tag = TAG;
                    message = "page list not avilable: ";
                } else {
                    Page page = pageList.get(pageCount - 1);
                    if (page != null) {
                        return page;
                    }
                    tag = TAG;
                    message = ":last page is null error  ";
                }
            }
        }
        // All failure paths reach this single log call, each with its own message, and then return
        // null.
        Logger.error(tag, message);
        return null;
    }

    public PageConfig getPageConfig() {
        Page curPage = getCurrentPage();
        if (curPage == null) {
            return null;
        }
        return curPage.getPageConfig();
    }

    public ProjectDocDetail getProjectDocDetail() {
        PageStateContract editManager = ProjectEditCache.getEditHandler(editType);
        if (editManager == null) {
            Logger.error(TAG, "initData:editManagerInterfaceByType is null>error!");
            return null;
        }

        return editManager.getDocDetail();
    }

    /**
     * Reports the repository's isPageFileCreating answer for the current page's id, and false when
     * there is no current page.
     */
    public boolean isPageSaved() {
        Page curPage = getCurrentPage();
        if (curPage == null) {
            return false;
        }
        ProjectRepository projectRepository = ProjectRepository.getInstance();
        return projectRepository.isPageFileCreating(curPage.getPageId());
    }

    /**
     * Creates and attaches a PageConfig when the page has none, then stores the points both as a
     * list and as the border string that parseBorderPoints reads back.
     */
    public void saveBorderInfo(Point[] points) {
        Page curPage = getCurrentPage();
        if (curPage == null) {
            Logger.error("saveBorderInfo:page is null>error!");
            return;
        }
        PageConfig pageConfig = curPage.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
            curPage.setPageConfig(pageConfig);
        }

        // With null or empty points the existing border is left unchanged.
        if (points != null && points.length > 0) {
            try {
                // Arrays.asList returns a fixed-size list backed by the caller's array, so later
                // writes to that array show through in the stored list.
                List<Point> list = Arrays.asList(points);
                pageConfig.setPointList(list);
                pageConfig.setBorder(PageConfig.appendPointListToString(list));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the in-memory angle; it reaches the page only when savePageBitmap combines it
     * with the stored rotation.
     */
    public void setAngle(int i) {
        angle = i;
    }
}
