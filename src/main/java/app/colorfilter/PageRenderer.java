/*
 * Draws a page's saved edits onto bitmaps and keeps that page's edit settings up to date.
 * drawObjects paints the pen strokes and signature images from a PageConfig directly into a
 * mutable bitmap. When asked to, it shrinks or re-centres signatures that do not fit and writes
 * the adjusted size and position back into the drawing object. Static helpers decode a page's
 * content image, capped at 8000x8000 by decodeSampledBitmap, and build the colour-filter tool
 * list. An instance is bound to one page index, reaches that page's PageConfig through
 * ProjectEditCache, and remembers the rotation angle across rotate calls.
 */
package app.colorfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.PenStroke;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;

import app.file.BitmapUtils;
import app.file.CollectionUtils;
import drawing.BitmapDrawingItem;
import drawing.DrawingItem;
import filter.ColorFilterTable;
import logging.Logger;
import sysconfig.SystemConfigManager;
import ui.ProjectEditCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageRenderer {
    int pageIndex;
    /**
     * -1 means "not loaded yet": the first rotate call seeds it from the config's rotate-to angle,
     * and later calls build on this field instead of re-reading the config.
     */
    private int currentRotate = -1;
    public PageRenderer(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Desc:仅仅涂鸦部分
     */
    public static boolean drawObjects(Bitmap bitmap,
                                      PageConfig pageConfig, File signFolder,
                                      boolean adjustSignPos) {
        if (bitmap == null || pageConfig == null) {
            Logger.error("doDrawPathWithoutUI:input is error!");
            return false;
        }
        List<BaseDrawingObj> drawingObjectList = pageConfig.getDrawingObj();
        // An empty or missing drawing list also returns false, so false means "nothing drawn", not
        // only bad input.
        if (!CollectionUtils.isNotEmpty(drawingObjectList)) {
            Logger.error("doDrawPathWithoutUI: drawingObjList is null>error!");
            return false;
        }
        Canvas canvas = null;

        int angleToRotate = pageConfig.getRotateToAngle();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The Canvas draws straight into the caller's bitmap, which is changed in place; Canvas
        // rejects an immutable bitmap.
        canvas = new Canvas(bitmap);
        //开始绘制
        for (BaseDrawingObj obj : drawingObjectList) {
            // Pen objects are rebuilt on every call as hand-written brush strokes from their
            // stored points, colour and width.
            if (obj instanceof PenDrawingObj) {
                PenDrawingObj penObj = (PenDrawingObj) obj;

                PenStroke shape = PenStroke.fromPoints(penObj.convertPointsStringToList(),
                        penObj.convertColorStringToInt(), penObj.getWidth(),
                        DoodlePen.BRUSH, DoodleShape.HAND_WRITE
                );
                shape.drawOn(canvas);
            } else if (obj instanceof SignDrawingObj) {
                // With no signature folder, signatures are skipped but pen strokes are still
                // drawn.
                if (signFolder != null) {
                    SignDrawingObj signObj = (SignDrawingObj) obj;
                    if (TextUtils.isEmpty(signObj.getSignFileName())) {
                        Logger.error("initDrawInfos: SignFileName is null>error!");
                        continue;
                    }

                    // The signature image is looked up in signFolder by its stored file name; a
                    // missing file is skipped without logging.
                    File sig = new File(signFolder, signObj.getSignFileName());
                    if (!sig.exists()) {
                        continue;
                    }
                    // A null decode result is only checked at drawing time, so size and position
                    // adjustment below still runs and is written back.
                    Bitmap sigB = BitmapUtils.loadBitmap(sig.getAbsolutePath(), 2);
                    // Size and position stay 0 when the stored strings give no PointF.
                    float sigW = 0;
                    float sigH = 0;
                    float sigX = 0;
                    float sigY = 0;


                    PointF sigSize = signObj.getSizeFromString();
                    if (sigSize != null) {
                        sigW = sigSize.x;
                        sigH = sigSize.y;
                    }
                    PointF pos = signObj.getLeftTopPosString();
                    if (pos != null) {
                        sigX = pos.x;
                        sigY = pos.y;
                    }
                    if (adjustSignPos) {
                        //如果宽高容差不够 ，则调整到宽的1/2，并且等比例调整高
                        if (sigW + 10 >= w || sigH + 10 >= h) {
                            float fix = w / 2;
                            float sigH2 = sigH * (fix / sigW);
                            sigW = fix;
                            sigH = sigH2;
                            Logger.warn("doDrawPathWithoutUI: sign w or h too big!!!");
                            // The shrunken size is stored back on the object, so the config keeps
                            // the adjusted size.
                            signObj.setSizeWithWH((int) sigW, (int) sigH);
                        }
                        //如果出边界 ，则调整到中间位置
                        if (sigX < 0 || sigY < 0 || (sigX + sigW) > w || (sigY + sigH) > h) {
                            Logger.error("doDrawPathWithoutUI: out to pic!!");
                            sigX = (w - sigW) / 2;
                            sigY = (h - sigH) / 2;
                        }
                        // The position is written back on every adjusting pass, even when it did
                        // not change.
                        signObj.setLeftTopPosWithLeftTop(sigX, sigY);
                    }

                    if (sigB != null) {
                        // The item is built from the signature width and its centre point, then
                        // placed by its left-top corner before drawing.
                        DrawingItem sigInfo = new BitmapDrawingItem(
                                null,
                                sigB,
                                sigW,
                                sigX + sigW / 2,
                                sigY + sigH / 2,
                                0
                        );
                        sigInfo.setLocation(sigX, sigY);
                        sigInfo.draw(canvas);
                    }
                }
            }
        }
        // Returns true once the list has been walked, even if some signatures were skipped.
        return true;
    }

    /**
     * Decodes with sampling bounded to 8000x8000 and logs the elapsed milliseconds.
     */
    public static Bitmap getBestBitmap(String processFilePath) {
        long tm = System.currentTimeMillis();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(processFilePath,
                8000,
                8000);

        Logger.debug("getBestBitmap:cost" + (System.currentTimeMillis() - tm));
        return bitmap;
    }

    /**
     * //添加filterTypes 的item
     */
    public static List<ColorFilterAdapter.ColorFilterItem> buildToolItems(Context context) {
        List<ColorFilterAdapter.ColorFilterItem> dataList = new ArrayList<>();
        // Builds one item per filterTypes entry, taking the label string from column 1 and the
        // icon from column 0 of filterIconAndNames; that table must have at least as many rows.
        for (int i = 0; i < ColorFilterTable.filterTypes.length; i++) {
            ColorFilterAdapter.ColorFilterItem colorFilterItem = new ColorFilterAdapter.ColorFilterItem(
                    context.getString(ColorFilterTable.filterIconAndNames[i][1]),
                    ColorFilterTable.filterIconAndNames[i][0], ColorFilterTable.filterTypes[i]
            );
            // Only the third entry is altered, and only when the legacy feature flag is on.
            if (i == 2 && SystemConfigManager.isLegacyFeatureEnabled()) {
                colorFilterItem.setKind(4);
                colorFilterItem.setId(5);
                colorFilterItem.setVip(true);
            }
            dataList.add(colorFilterItem);
        }
        return dataList;
    }

    public static Bitmap getContentBitmap(Page pageInfo) {
        if (pageInfo == null) {
            return null;
        }
        // Returns null for a null page or a missing content file; the missing file is logged.
        String contentFile = pageInfo.judgeAndGetContentImgPath();
        Bitmap originBitmap = null;
        if (FileUtils.isFileExists(contentFile)) {
            originBitmap = getBestBitmap(contentFile);
        } else {
            Logger.error("getContentBitmap:originFilePath not exist! contentFile=" + contentFile);
        }
        return originBitmap;
    }

    /**
     * Gets the page from this index's edit handler and attaches an empty PageConfig if it has
     * none, so later calls return that same object and changes stay on the page.
     */
    public PageConfig getDocPageConfig() {
        Page pageInfo = ProjectEditCache
                .getEditHandler(pageIndex).getPage();
        if (pageInfo == null) {
            Logger.error("getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        PageConfig pageConfig = pageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        pageInfo.setPageConfig(pageConfig);

        return pageConfig;
    }

    /**
     * Always returns delta unchanged; the new angle, combined by PageConfig.calcAngleByRotate, is
     * kept in currentRotate and stored in the config.
     */
    public int rotate(int delta) {
        PageConfig config = getDocPageConfig();
        if (config == null) {
            Logger.error("rotate:pageConfig is null>error!");
            return delta;
        }
        if (currentRotate < 0) {
            currentRotate = config.getRotateToAngle();
        }
        currentRotate = PageConfig.calcAngleByRotate(currentRotate, delta);

        Logger.error("rotate:mCurrentRotate=" + currentRotate);
        // Any exception while storing the angle is printed and swallowed, so currentRotate may run
        // ahead of the stored value.
        try {
            getDocPageConfig().setAngleToRotate(currentRotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delta;
    }
}
