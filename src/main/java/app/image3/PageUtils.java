/*
 * PageUtils maps each page to a folder of fixed file names, builds Page objects whose paths point
 * into that folder, and renders and saves the images a page derives from its source picture.
 * Rendering picks a source image, crops it to the page's four points if asked, applies the colour
 * filter unless it is the AI filter, draws objects and the watermark, rotates, and forces
 * ARGB_8888. Saving writes the content and result JPEGs, a 200 by 200 preview thumbnail and a
 * 0.4-scale filter image, then writes the page config. Looking up a page directory creates it if
 * missing. Several writes run through Task.call on a background executor, so some files may not
 * exist yet when a method returns.
 */
package app.image3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilter;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import camera.CameraConfiguration;
import util.MemoryUtils;
import app.scanner2.DocumentScanner;
import app.drawing.json.DrawingObjDeserializer;
import model3.Option;
import app.gson.GsonUtils;
import logging.Logger;
import bolts.Task;
import app.colorfilter.PageRenderer;
import app.settings2.AppSettings;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.FileUtil;
import app.export.picture.WaterMarkCreator;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class PageUtils {

    /**
     * Tag passed to the Logger.e and Logger.debug calls in this class.
     */
    private static final String TAG = "zc.c";

    /**
     * 默认相关相关文件(一般只需要根据需求更换文件后缀名)
     */
    public static File getOcrFile(Context context, File pageDir) {
        // ocr.txt holds the page's OCR strings as a JSON array, written by saveOcrResult and
        // parsed back by getOcrResultList.
        String childFileName = "ocr.txt";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * Unlike getOcrFile, the id-based lookup resolves the folder through getProjectPageDir, so the
     * project and page folders are created if they are absent.
     */
    public static File getOcrFileById(Context context, String projectId, String pageId) {
        String childFileName = "ocr.txt";
        return getPageChildFileById(context, projectId, pageId, childFileName);
    }

    /**
     * origin.jpg is the unedited capture; createPageFromBitmap writes it in the background, and
     * loadCroppedOriginBitmap and getContentFileWithFallback read or point back to it.
     */
    public static File getOriginFile(Context context, File pageDir) {
        String childFileName = "origin.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getOriginFileById(Context context, String projectId, String pageId) {
        String childFileName = "origin.jpg";
        return getPageChildFileById(context, projectId, pageId, childFileName);
    }

    /**
     * preview.jpg is the target of saveThumbnail whenever a Page built by newPage or loadPage is
     * saved, so it holds the 200 by 200 thumbnail.
     */
    public static File getPreviewFile(Context context, File pageDir) {
        String childFileName = "preview.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * result.jpg receives the final filtered, drawn and watermarked image from updatePageFiles,
     * updatePageBitmaps and createPageFromBitmap, always in ARGB_8888 before compression.
     */
    public static File getResultFile(Context context, File pageDir) {
        String childFileName = "result.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * 消除阴影
     */
    public static File getWipeShadowFile(Context context, File pageDir) {
        String childFileName = "wipeShadow.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getTranslationFile(Context context, File pageDir) {
        String childFileName = "translation.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }


    public static File getTranslationOcrFile(Context context, File pageDir) {
        String childFileName = "translation_ocr.txt";
        return getPageChildFile(context, pageDir, childFileName);
    }


    public static File getTranslationTxtFile(Context context, File pageDir) {
        String childFileName = "translation_txt.txt";
        return getPageChildFile(context, pageDir, childFileName);
    }

    //消除笔迹
    public static File getWipeWritingFile(Context context, File pageDir) {
        String childFileName = "wipeWriting.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getRemoveWatermarkFile(Context context, File pageDir) {
        String childFileName = "removeWatermark.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * The watermark comes from the page's config when both exist and is otherwise null; a null
     * page still goes through, and renderPreviewBitmap then returns null.
     */
    public static Bitmap buildPreviewBitmap(Page page, ProjectDocDetail projectDocDetail, boolean needRotate, boolean needFilter, boolean needDraw) {
        WaterMark waterMark = null;
        if (page != null && page.getPageConfig() != null) {
            waterMark = page.getPageConfig().getWaterMark();
        }
        return renderPreviewBitmap(page, projectDocDetail, needRotate, needFilter, needDraw, waterMark);
    }

    /**
     * Returns a new bitmap and writes nothing to disk, except that a missing config is attached to
     * the page and a re-crop stores the points back into it. Returns null when the page or its
     * source image is missing or cannot be decoded. The three timing logs measure elapsed time
     * since the method started, so each figure includes the earlier steps.
     */
    public static Bitmap renderPreviewBitmap(
            Page page,
            ProjectDocDetail projectDocDetail,
            boolean needRotate,
            boolean needFilter,
            boolean needDraw,
            WaterMark waterMark
    ) {
        // 开始计时
        long startTime = System.currentTimeMillis();
        Bitmap rotateBitmap;

        // A null page cannot be repaired, so the render stops here, while a null config below is
        // replaced instead.
        if (page == null) {
            Logger.e(TAG, " updatePageFiles:  page == null error");
            return null;
        }
        PageConfig pageConfig = page.getPageConfig();
        // The fresh config is stored on the page so later calls and the crop write-back see the
        // same object rather than a throwaway default.
        if (pageConfig == null) {
            Logger.e(TAG, " updatePageFiles pageConfig == null error");
            pageConfig = new PageConfig();
            page.setPageConfig(pageConfig);
        }

        rotateBitmap = null;
        // Content type 0 is the only case that may crop from the origin image; any other type goes
        // straight to the content image in the else branch.
        boolean contentType = pageConfig.getContentType() == 0;
        String colorType = pageConfig.getFilter();

        //只有普通模式 且 不是智能滤镜才调用jni进行裁剪
        if (contentType && !ColorFilterTypeEnum.AI_FILTER.getColorType().equals(colorType)) {
            // The origin image must exist even when the content image will be the one decoded,
            // because this check runs first and returns null otherwise.
            String originPath = page.judgeAndGetStartImgPath();
            final String contentImgPath = page.judgeAndGetContentImgPath();
            if (TextUtils.isEmpty(originPath) || !new File(originPath).exists()) {
                Logger.error("saveOneCropData:originPath is null>error!");
                return null;
            }

            // 体验优化，已裁剪，不需要重新裁剪
            if (!needRotate && FileUtils.isFileExists(contentImgPath)) {
                rotateBitmap = PageRenderer.getBestBitmap(contentImgPath);
            } else {
                //开始裁剪
                if (needRotate) {
                    // cropBitmapToPoints crops only when the config yields exactly four points and
                    // then writes the converted points back into pageConfig; with any other count
                    // the whole origin is used.
                    Bitmap originBitmap = PageRenderer.getBestBitmap(originPath);
                    rotateBitmap = cropBitmapToPoints(originBitmap, pageConfig);
                    // 结束计时并输出结果
                    long endTime = System.currentTimeMillis();
                    // Elapsed time since startTime; for example, if the crop finishes 180 ms after
                    // the method began, 180ms is logged.
                    long elapsedTime = endTime - startTime;
                    Logger.debug(TAG, "preview crop cost: " + elapsedTime + "ms");
                } else {
                    // Without needRotate and without a content file, the uncropped origin is
                    // shown.
                    rotateBitmap = PageRenderer.getBestBitmap(originPath);
                }
            }
        } else {
            // Non-zero content types and the AI filter always render from the content image, with
            // no crop and no origin fallback.
            String contentImgPath = page.judgeAndGetContentImgPath();
            if (TextUtils.isEmpty(contentImgPath) || !new File(contentImgPath).exists()) {
                Logger.error("saveOneCropData:contentImgPath is null>error!");
                return null;
            }
            rotateBitmap = PageRenderer.getBestBitmap(contentImgPath);
        }

        // getBestBitmap may yield null on a decode failure; stopping here keeps the filter, draw
        // and config checks below from running on null.
        if (rotateBitmap == null) {
            return null;
        }

        // The AI filter name is never passed to filterByName, so an AI-filtered page keeps the
        // pixels it was decoded with.
        if (needFilter && !ColorFilterTypeEnum.AI_FILTER.getColorType().equals(colorType)) {
            rotateBitmap = ColorFilter.filterByName(rotateBitmap, BaseApplication.getInstance(), colorType, false);
            // 结束计时并输出结果
            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
            Logger.debug(TAG, "preview filter cost: " + elapsedTime + "ms");
        }
        if (needDraw) {
            // drawObjects receives the page directory of projectDocDetail's project, so
            // projectDocDetail must be non-null whenever needDraw is true; its return value is not
            // used.
            PageRenderer.drawObjects(rotateBitmap, pageConfig, getProjectPageDir(BaseApplication.getInstance(), projectDocDetail.getIdentifier(), page.getPageId()), false);
            // 结束计时并输出结果
            long endTime = System.currentTimeMillis();
            long elapsedTime = endTime - startTime;
            Logger.debug(TAG, "preview draw cost: " + elapsedTime + "ms");

            WaterMarkCreator creator = new WaterMarkCreator();
            // createWaterMark runs even when waterMark is null, and its result replaces
            // rotateBitmap, so the watermark is only applied when needDraw is set.
            rotateBitmap = creator.createWaterMark(rotateBitmap, waterMark, true);
            // 结束计时并输出结果
            endTime = System.currentTimeMillis();
            elapsedTime = endTime - startTime;
            Logger.debug(TAG, "preview watermark cost: " + elapsedTime + "ms");
        }
        //需要将图片重新旋转
        int rotateToAngle = pageConfig.getRotateToAngle();
        // Only positive angles rotate; zero or a negative value leaves the bitmap in its current
        // orientation.
        if (rotateToAngle > 0) {
            rotateBitmap = BitmapUtils.rotate(rotateToAngle, rotateBitmap, Bitmap.Config.ARGB_8888);
        }

        //确保图片格式为ARGB_8888
        if (!Bitmap.Config.ARGB_8888.equals(rotateBitmap.getConfig())) {
            // Filters, drawing or decoding can leave another config; callers always receive
            // ARGB_8888.
            rotateBitmap = BitmapUtils.copy(rotateBitmap, Bitmap.Config.ARGB_8888);
        }
        // 结束计时并输出结果
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        Logger.debug(TAG, "preview cost: " + elapsedTime + "ms");

        return rotateBitmap;
    }

    /**
     * 保存滤镜图片
     */
    private static void saveFilterScaleImage(Context context, Bitmap originBitmap, float scaleValue, String filter, float scanQualityValue, Page page, String projectId) throws Exception {
        // The scaled copy is written to the page's filter-scale path. When the page has none, the
        // path is derived from projectId and pageId and stored on the page; if projectId is also
        // empty this throws. The float quality is cast to int, so 100F becomes JPEG quality 100.
        Bitmap filterBitmap = BitmapUtils.scaleBitmap(originBitmap, scaleValue);
        String filterScaleFilePath = page.getFilterScaleFilePath();
        if (TextUtils.isEmpty(filterScaleFilePath)) {
            if (TextUtils.isEmpty(projectId)) {
                throw new Exception("filterPath is null and projectId is null!");
            }
            filterScaleFilePath = getFilterScaleFileById(context, projectId, page.getPageId()).getAbsolutePath();
            page.setFilterScaleFilePath(filterScaleFilePath);
        }
        //生成并保存缩小的预览滤镜图片
        BitmapUtils.compressToFile(filterScaleFilePath, filterBitmap, Bitmap.CompressFormat.JPEG, (int) scanQualityValue);
    }

    // 保存滤镜图
    public static void saveFilterScaleFromOrigin(Context context, String projectId, Page page, PageConfig pageConfig) throws Exception {
        // A missing origin file or null config only logs and returns; no exception reaches the
        // caller in those cases.
        String originPath = page.judgeAndGetStartImgPath();
        if (TextUtils.isEmpty(originPath) || !new File(originPath).exists() || pageConfig == null) {
            Logger.error("saveFilterScaleImgWithOriginFile:originPath is null>error! or pageConfig == null error");
            return;
        }
        Bitmap originBitmap = PageRenderer.getBestBitmap(originPath);
        // 0.4 matches the filter scale that createPageFromBitmap records with setFilterScale.
        float scaleValue = 0.4F;
        float scanQualityValue = 100;
        String filter = pageConfig.getFilter();
        // If decoding fails, nothing is written and no error is logged.
        if (originBitmap != null) {
            saveFilterScaleImage(context, originBitmap, scaleValue, filter, scanQualityValue, page, projectId);
        }
    }

    /**
     * 重新文件夹更新OCR结果文件
     */
    public static ProjectDocDetail saveOcrResult(
            Context context,
            ProjectDocDetail projectDocDetail,
            String pageId,
            List<String> contentList
    ) throws Exception {
        // Writes the OCR list as JSON to the page's ocr.txt, posts an Option for the page through
        // EventBus, and updates the in-memory page. Throws when projectDocDetail is null or the page is
        // not found.
        if (projectDocDetail == null) {
            Logger.debug("saveOcrResult projectDocDetail is null>error!");
            throw new Exception("projectDocDetail is null>error!");
        }
        // The file lives under the project's page folder, and resolving it creates that folder if
        // needed.
        File ocrFile = PageUtils.getOcrFileById(context, projectDocDetail.getIdentifier(), pageId);
        String content = "";
        // A null or empty list leaves content empty, so the file goes to FileUtils.delete instead of being
        // written.
        if (CollectionUtils.isNotEmpty(contentList)) {
            String id = "project_document_gson";
            Gson gson = GsonUtils.getCustomGson(id, new TypeToken<List<BaseDrawingObj>>() {
            }.getType(), new DrawingObjDeserializer());


            // The strings are written as a JSON array, the format getOcrResultList reads back as
            // List<String>.
            content = gson.toJson(contentList);
        } else {
            Logger.debug("updatePageInfo ocr result is null>error!");
        }
        Logger.debug("ocrContentListString=" + content);
        //更新文件夹更新ocr数据
        if (TextUtils.isEmpty(content)) {
            // Deleting rather than writing an empty file makes getOcrResultList return null for
            // this page, since it checks that the file exists first.
            FileUtils.delete(ocrFile);
        } else {
            FileUtil.writeTextToFile(ocrFile.getAbsolutePath(), content);
        }
        // The event is posted and the file already changed before the page lookup, so a missing
        // page still throws but leaves the new disk state and the notification behind.
        EventBus.getDefault().post(new Option(projectDocDetail.getIdentifier(), pageId, true));


        Page page = projectDocDetail.findPage(pageId);
        if (page == null) {
            throw new Exception("page is null>error!");
        }
        //更新内存数据
        page.setOcrContentList(contentList);
        return projectDocDetail;
    }

    /**
     * @funct 根据获取的bitmap资源信息将图片文件保存到application的目录下，然后封装到Page 中
     */
    public static ProjectDocDetail updatePageBitmaps(Context context, ProjectDocDetail projectDocDetail, Page page, Bitmap contentBitmap, Bitmap resultBitmap, PageConfig pageConfig, boolean needCreateFilterBitmap) throws Exception {
        // Both arguments are checked before anything is written, so a failure here leaves the
        // page's files untouched.
        if (projectDocDetail == null) {
            throw new Exception("projectDocDetail is null>error!");
        }
        if (page == null) {
            throw new Exception("page is null>error!");
        }

        //生成并保存当前滤镜jpg大图 和 缩略图
        float scanQualityValue = BitmapSaver.getJpegQuality();

        if (contentBitmap != null) {
            BitmapSaver.saveBitmap(contentBitmap, page.getContentFilePath(), scanQualityValue);
        } else {
            contentBitmap = null;
        }

        // When a result bitmap is given it is converted to ARGB_8888, saved, and becomes the
        // thumbnail source; otherwise the thumbnail is built from the content bitmap.
        if (resultBitmap != null) {
            //确保图片格式为ARGB_8888
            if (!Bitmap.Config.ARGB_8888.equals(resultBitmap.getConfig())) {
                resultBitmap = BitmapUtils.copy(resultBitmap, Bitmap.Config.ARGB_8888);
            }
            BitmapSaver.saveBitmap(resultBitmap, page.getResultFilePath(), scanQualityValue);
            contentBitmap = resultBitmap;
        }

        //生成并保存原图预览图片缩小尺寸的滤镜图片
        if (needCreateFilterBitmap) {
            // The filter-scale image is rebuilt from the origin file on disk, not from the bitmaps
            // passed in, and it returns quietly if the origin or pageConfig is missing.
            saveFilterScaleFromOrigin(context, projectDocDetail.getIdentifier(), page, pageConfig);
        }

        //生成并保存预览图片缩略图
        saveThumbnail(context, page.getPreviewFilePath(), contentBitmap);

        //更新Page对象信息
        //更新时候获取当前的文件位置，更新page中的config信息
        File contentFile = getContentFileWithFallback(context, projectDocDetail.getIdentifier(), page.getPageId());
        if (contentFile != null) {
            String pageContentImgFaultTolerance = contentFile.getAbsolutePath();
            if (pageConfig == null) {
                // A new config is built with no points, quad "default" and no filter, the same
                // argument order newPage uses for createPageConfig.
                pageConfig = PageConfigUtils.createPageConfig(pageContentImgFaultTolerance, null, "default", null);
            } else {
                List<Point> points;
                if (pageConfig.getPointList() == null) {
                    // With no point list, the points are parsed from the border string, so configs
                    // that only carry the border keep their quad.
                    points = PageConfig.convertPointStrToList(pageConfig.getBorder());
                } else {
                    points = pageConfig.getPointList();
                }
                PageConfigUtils.fillPageConfig(pageConfig, pageContentImgFaultTolerance, points, pageConfig.getScanType(), pageConfig.getFilter());
            }
            // The config file is written before replacePage, so the saved config already points at
            // the current image path when the project sees the updated page.
            PageConfigUtils.savePageConfig(page.getConfigFilePath(), pageConfig);
        } else {
            Logger.debug("createPage pageContentImgFaultTolerance is null>error!");
        }

        projectDocDetail.replacePage(page);

        return projectDocDetail;
    }

    /**
     * Rebuilds a saved page from its config: re-crops from the origin or reloads the content
     * image, filters, draws, watermarks and rotates, then writes the result file synchronously and
     * the thumbnail in the background. Unlike renderPreviewBitmap it returns silently when the
     * config is null instead of creating one, and it does not check the content type before
     * cropping.
     */
    public static void updatePageFiles(Page page, ProjectDocDetail projectDocDetail, boolean needRotate) {
        if (page == null) {
            Logger.e(TAG, " updatePageFiles:  page == null error");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.e(TAG, " updatePageFiles pageConfig == null error");
            return;
        }
        Bitmap rotateBitmap = null;

        // needRotate means the crop points changed, so content.jpg is regenerated from the origin
        // before the result is built.
        if (needRotate) {
            String originPath = page.judgeAndGetStartImgPath();
            if (TextUtils.isEmpty(originPath) || !new File(originPath).exists()) {
                Logger.error("saveOneCropData:originPath is null>error!");
                return;
            }

            Bitmap originBitmap = PageRenderer.getBestBitmap(originPath);

            if (originBitmap == null) {
                Logger.error("saveOneCropData:originBitmap is null>error!");
                return;
            }
            List<Point> list = pageConfig.getPointList();
            Point[] points = list == null ? new Point[0] : list.toArray(new Point[0]);
            // Only exactly four points trigger a crop; with any other count the full origin is
            // saved as the content image.
            if (points.length == 4) {
                //执行裁剪
                points = PageConfig.transScaleCropPointsToOrigin(points, 1f);
                originBitmap = DocumentScanner.cropBitmap(originBitmap, points);

                try {
                    List<Point> pointList = Arrays.asList(points);
                    pageConfig.setPointList(pointList);
                    pageConfig.setBorder(PageConfig.appendPointListToString(pointList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // content.jpg is overwritten synchronously before filtering, so it always holds the
            // unfiltered crop.
            BitmapSaver.saveBitmap(originBitmap, page.getContentFilePath(), BitmapSaver.getJpegQuality());
            rotateBitmap = originBitmap;
        } else {
            // Without a re-crop, the existing content image is reused.
            rotateBitmap = PageRenderer.getContentBitmap(page);
        }

        if (rotateBitmap == null) {
            return;
        }

        String colorType = pageConfig.getFilter();

        // As in the preview path, the AI filter name is never handed to filterByName.
        if (!ColorFilterTypeEnum.AI_FILTER.getColorType().equals(colorType)) {
            rotateBitmap = ColorFilter.filterByName(rotateBitmap, BaseApplication.getInstance(), colorType, false);
        }

        PageRenderer.drawObjects(rotateBitmap, pageConfig, getProjectPageDir(BaseApplication.getInstance(), projectDocDetail.getIdentifier(), page.getPageId()), false);

        WaterMarkCreator creator = new WaterMarkCreator();
        // The watermark is read from the page's own config here, not passed in as in
        // renderPreviewBitmap.
        Bitmap watermarkBitmap = creator.createWaterMark(rotateBitmap, pageConfig.getWaterMark(), true);

        //需要将图片重新旋转
        int rotateToAngle = pageConfig.getRotateToAngle();
        if (rotateToAngle > 0) {
            watermarkBitmap = BitmapUtils.rotate(rotateToAngle, watermarkBitmap, Bitmap.Config.ARGB_8888);
        }

        //确保图片格式为ARGB_8888
        if (!Bitmap.Config.ARGB_8888.equals(watermarkBitmap.getConfig())) {
            watermarkBitmap = BitmapUtils.copy(watermarkBitmap, Bitmap.Config.ARGB_8888);
        }

        //生成并保存当前滤镜jpg大图
        BitmapSaver.saveBitmap(watermarkBitmap, page.getResultFilePath(), BitmapSaver.getJpegQuality());
        // The anonymous Callable can only capture effectively final locals, hence this copy of the
        // reassigned watermarkBitmap.
        final Bitmap finalBitmap = watermarkBitmap;
        //生成并保存预览图片缩略图
        Task.call(new Callable<Object>() {
            public Object call() {
                Context context = BaseApplication.getInstance();
                saveThumbnail(context, page.getPreviewFilePath(), finalBitmap);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        //更新对象信息
        PageConfigUtils.savePageConfig(page.getConfigFilePath(), pageConfig);
    }

    /**
     * 从原图象压缩得到合适尺寸的文件
     */
    public static Bitmap decodeScaledBitmap(
            String originFilePath,
            Bitmap.Config bitmapConfig
    ) {
        //计算出压缩到合适尺寸大小的矩阵值scaleValue
        int[] pixels = BitmapUtils.getImageSize(originFilePath);

        // A zero in either bound means no size has been chosen yet; the default sizes below fill
        // it. pixels[0] and pixels[1] are compared as width against height to decide landscape or
        // portrait.
        int maxWidth = 0;
        int maxHeight = 0;

        // The stored camera sizes are a JSON list of points; choosePointByScanQuality picks one
        // according to the scan quality setting.
        String bestPictureSize = AppSettings.getSupport4To3PointList();
        if (!TextUtils.isEmpty(bestPictureSize)) {
            Type type = new TypeToken<List<Point>>() {
            }.getType();
            List<Point> pictureSizes = (List<Point>) GsonUtils.getOrdinaryGson().fromJson(bestPictureSize, type);
            if (CollectionUtils.isNotEmpty(pictureSizes)) {
                Point point = CameraConfiguration.choosePointByScanQuality(pictureSizes, AppSettings.getScanQualityType());
                if (point != null) {
                    // x goes to maxHeight and y to maxWidth, then maxHeight is raised to at least
                    // maxWidth. For example, (4000, 3000) gives maxHeight 4000 and maxWidth 3000;
                    // a landscape source then swaps them to 4000 by 3000, while a portrait source
                    // keeps 3000 by 4000.
                    maxHeight = point.x;
                    maxWidth = point.y;
                    if (maxHeight < maxWidth) {
                        maxHeight = maxWidth;
                    }
                    if (pixels[0] > pixels[1]) {
                        // A maxWidth above 5000 is clamped to 5000 with the other side scaled in
                        // proportion. For example, (8000, 6000) gives 8000/6000*5000 = 6666, so a
                        // landscape source gets 6666 by 5000 and a portrait source 5000 by 6666.
                        if (maxWidth > 5000) {
                            maxWidth = (int) (maxHeight * 1.0 / maxWidth * 5000);
                            maxHeight = 5000;
                        } else {
                            int temp = maxHeight;
                            maxHeight = maxWidth;
                            maxWidth = temp;
                        }
                    } else if (maxWidth > 5000) {
                        maxHeight = (int) (maxHeight * 1.0 / maxWidth * 5000);
                        maxWidth = 5000;
                    }
                }
            }
        }

        // 没有可用的拍照尺寸时使用默认尺寸
        if (maxWidth == 0 || maxHeight == 0) {
            // The defaults follow the source orientation, and MemoryUtils.hasEnoughMemory picks
            // the larger 3264 by 2448 pair or the smaller 1600 by 1200 pair.
            if (pixels[0] > pixels[1]) {
                if (MemoryUtils.hasEnoughMemory()) {
                    maxWidth = 3264;
                    maxHeight = 2448;
                } else {
                    maxWidth = 1600;
                    maxHeight = 1200;
                }
            } else {
                if (MemoryUtils.hasEnoughMemory()) {
                    maxWidth = 2448;
                    maxHeight = 3264;
                } else {
                    maxWidth = 1200;
                    maxHeight = 1600;
                }
            }
        }

        // The decision is made on pixel count, not on each side separately, so any aspect ratio is
        // handled with a single budget.
        int currentArea = pixels[0] * pixels[1];
        int maxArea = maxWidth * maxHeight;

        Logger.debug("createPageWithOriginImageByte:srcBitSize=" + currentArea + " maxBitSize=" + maxArea);

        if (currentArea > maxArea) {
            //大图片 直接解码false 就比较消耗性能
            double scaleValue = Math.sqrt(maxArea * 1.0f / currentArea);
            int destW = (int) (pixels[0] * scaleValue);
            int destH = (int) (pixels[1] * scaleValue);

            // getSampleSize picks the decode subsampling for the target size, so the large image
            // is never decoded at full size before shrinking.
            int inSampleSize = BitmapUtils.getSampleSize(pixels[0], pixels[1], destW, destH);
            Logger.debug(
                    "createPageWithOriginImageByte:scaleValue=" + scaleValue +
                            " destW=" + destW + " destH=" + destH + " sampleSize=" + inSampleSize
            );
            // If subsampling still leaves a side above the target it is stretched down to exactly
            // destW by destH; otherwise the sampled bitmap is returned as is.
            Bitmap sampledBitmap = BitmapUtils.loadBitmapWithConfig(
                    originFilePath,
                    inSampleSize,
                    bitmapConfig
            );

            //判断是否满足条件
            if (sampledBitmap.getWidth() > destW || sampledBitmap.getHeight() > destH) {
                //不满足则压缩并拉伸
                return BitmapUtils.scaleBitmapStretch(sampledBitmap, destW, destH);
            } else {
                Logger.debug(
                        "createPageWithOriginImageByte:good size bitmap1Compress.w=" +
                                sampledBitmap.getWidth() + " h=" + sampledBitmap.getHeight()
                );
                return sampledBitmap;
            }

        } else {
            // Images within the budget are decoded at full size with sample size 1.
            return BitmapUtils.loadBitmapWithConfig(
                    originFilePath,
                    1,
                    bitmapConfig
            );
        }
    }

    /**
     * Builds an in-memory Page in the pre-edit folder with every file path set and a config made
     * from the points, quad and filter. It writes no image or config file; it only creates the
     * page folder. The page id is a random UUID with its dashes removed, 32 hex characters, which
     * is also the folder name.
     */
    public static Page newPage(Context context, Point[] points, String quad, String filter) {
        //创建Page信息
        String pageId = UUID.randomUUID().toString().replace("-", "");
        // 采图フォルダ
        File projectDocDir = ProjectDocHandler.getPreEditDir(context);
        // getPageDir creates the pre-edit folder and the page folder, so the getters below always
        // receive an existing directory.
        File pageDir = getPageDir(context, projectDocDir, pageId);

        //通过Page信息在当前的应用程序目录得到各种类型的文件路径
        File originFile = getOriginFile(context, pageDir);
        File wipeMoire = getDeMoireFile(context, pageDir);
        File wipeAiCrop = getAiCropFile(context, pageDir);
        File wipeMagic = getMagicFile(context, pageDir);
        File wipeWaterMark = getWipeShadowFile(context, pageDir);
        File hdFile = getHdFile(context, pageDir);
        File removeWaterMarkFile = getRemoveWatermarkFile(context, pageDir);
        File destWipeWritingFile = getWipeWritingFile(context, pageDir);
        File contentFile = getContentFile(context, pageDir);
        File resultFile = getResultFile(context, pageDir);
        File previewFile = getPreviewFile(context, pageDir);
        File configFile = getConfigFile(context, pageDir);
        File ocrFile = getOcrFile(context, pageDir);
        File excelFile = getExcelFile(context, pageDir);
        File filterScaleFile = getFilterScaleFile(context, pageDir);
        File translationFile = getTranslationFile(context, pageDir);
        File translationAiOriginImageFile = getAiOriginFile(context, pageDir);
        File odileFile = getTranslationTxtFile(context, pageDir);
        File translationFileOriginFile = getTranslationOcrFile(context, pageDir);

        //生成Page对象
        Page page = new Page();
        page.setPageId(pageId);
        page.setOriginFilePath(originFile.getAbsolutePath());
        page.setContentFilePath(contentFile.getAbsolutePath());
        page.setResultFilePath(resultFile.getAbsolutePath());
        page.setPreviewFilePath(previewFile.getAbsolutePath());
        page.setConfigFilePath(configFile.getAbsolutePath());
        page.setOcrFilePath(ocrFile.getAbsolutePath());
        page.setOcrExcelFilePath(excelFile.getAbsolutePath());
        page.setFilterScaleFilePath(filterScaleFile.getAbsolutePath());
        page.setDeMoireFilePath(wipeMoire.getAbsolutePath());
        page.setAiFilterFilePath(wipeAiCrop.getAbsolutePath());
        page.setMagicFilePath(wipeMagic.getAbsolutePath());
        page.setWipeWritingFilePath(destWipeWritingFile.getAbsolutePath());
        page.setShadowFilePath(wipeWaterMark.getAbsolutePath());
        page.setEnhanceHdFilePath(hdFile.getAbsolutePath());
        page.setRemoveWatermarkTempPath(removeWaterMarkFile.getAbsolutePath());
        page.setTranslationImagePath(translationFile.getAbsolutePath());
        page.setAiOriginPath(translationAiOriginImageFile.getAbsolutePath());
        page.setTranslationTxtPath(odileFile.getAbsolutePath());
        page.setTranslationOriginPath(translationFileOriginFile.getAbsolutePath());

        // The config's image path is the content file, even though nothing has been written there
        // yet.
        PageConfig pageConfig = PageConfigUtils.createPageConfig(page.getContentFilePath(), points, quad, filter);
        page.setPageConfig(pageConfig);
        return page;
    }

    /**
     * 创建轻量级的页面，用于替换页面的resultImg,previewImg
     */
    public static Page createLitePage(String projectDocId, String pageId, String resultFilePath, String previewFilePath) {

        //生成Page对象
        Page page = new Page();
        // Only the id, result path, preview path and config path are set; every other path keeps
        // whatever a new Page holds by default.
        Context context = BaseApplication.getInstance();
        // Resolving the folder creates the project and page folders if they are missing, so the
        // config path always points into an existing directory.
        File pageDir = getProjectPageDir(context, projectDocId, pageId);
        page.setPageId(pageId);
        page.setResultFilePath(resultFilePath);
        page.setPreviewFilePath(previewFilePath);
        File configFile = getConfigFile(context, pageDir);
        page.setConfigFilePath(configFile.getAbsolutePath());

        return page;
    }

    /**
     * @param page            采图阶段 创建好的page
     * @param originBitmap    原始Bitmap
     * @param tailoredBitmap  裁剪好的Bitmap
     * @param finallyBitmap   最终结果的Bitmap
     * @param boundingBoxList 识别到的四点
     * @param scanTypeValue   扫描类型
     * @return 新的page对象
     * @funct 根据获取的bitmap资源信息将图片文件保存到application的目录下，然后封装到Page 中
     */
    public static Page createPageFromBitmap(
            Context context,
            Page page,
            Bitmap originBitmap,
            Bitmap tailoredBitmap,
            Bitmap finallyBitmap,
            List<Point> boundingBoxList,
            String scanTypeValue
    ) throws Exception {
        // originBitmap is required, while tailoredBitmap and finallyBitmap may be null. The
        // origin, content and preview files are handed to Task.call. The result file is written on the
        // calling thread.
        if (page == null) {
            throw new Exception("page is null>error!");
        }
        if (originBitmap == null) {
            throw new Exception("originBitmap is null>error!");
        }

        // A missing config is created and attached first, so the filter lookup and fillPageConfig
        // below always have an object to work with.
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
            page.setPageConfig(pageConfig);
        }

        float scanQuality = BitmapSaver.getJpegQuality();
        Logger.debug(
                "createPageWithOriginImageBmp:scanQualityValue=" + scanQuality
        );
        // The origin save runs in the background and is not awaited, so origin.jpg may still be
        // incomplete when this method returns.
        final Bitmap originBitmapFinal = originBitmap;
        Task.call(new Callable<Object>() {
            public Object call() {
                BitmapSaver.saveBitmap(originBitmapFinal, page.getOriginFilePath(), scanQuality);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        // With a crop given, content.jpg is written in the background; without one, no content
        // file is written and the origin becomes the source for the filter.
        if (tailoredBitmap != null) {
            final Bitmap tailoredBitmapFinal = tailoredBitmap;
            Task.call(new Callable<Object>() {
                public Object call() {
                    BitmapSaver.saveBitmap(tailoredBitmapFinal, page.getContentFilePath(), scanQuality);

                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        } else {
            // 没有裁剪图时使用原图
            tailoredBitmap = originBitmap;
        }

        String filter = "";
        if (page.getPageConfig() != null) {
            filter = pageConfig.getFilter();
        }

        Bitmap finallyFilterBitmap;
        // When no final bitmap is supplied, the filter named in the config is applied to the crop
        // (or to the origin) to produce the result.
        if (finallyBitmap == null) {
            finallyFilterBitmap = ColorFilter.filterByName(tailoredBitmap, context, filter, true);
        } else {
            finallyFilterBitmap = finallyBitmap;
        }

        // 确保图片格式为ARGB_8888
        if (!Bitmap.Config.ARGB_8888.equals(finallyFilterBitmap.getConfig())) {
            finallyFilterBitmap = BitmapUtils.copy(finallyFilterBitmap, Bitmap.Config.ARGB_8888);
        }

        // The result file is written synchronously so it exists once this returns, because the
        // config below stores its path.
        BitmapSaver.saveBitmap(finallyFilterBitmap, page.getResultFilePath(), scanQuality);
        final Bitmap finallyFilterBitmapFinal = finallyFilterBitmap;
        final Context contextFinal = context;
        // The thumbnail is built from the same final bitmap as the result, on the background
        // executor.
        Task.call(new Callable<Object>() {
            public Object call() {
                saveThumbnail(contextFinal, page.getPreviewFilePath(), finallyFilterBitmapFinal);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        if (originBitmap != null) {
            float scaleValue = 0.4F;
            float scanQualityValue = 100F;
            // The project id passed is empty, so this relies on the page already having a
            // filter-scale path, as pages from newPage do; otherwise saveFilterScaleImage throws.
            saveFilterScaleImage(context, originBitmap, scaleValue, filter, scanQualityValue, page, "");
        }

        // 获取当前的文件位置，更新page中的config信息
        PageConfigUtils.fillPageConfig(pageConfig, page.getResultFilePath(), boundingBoxList, scanTypeValue, null);
        PageConfigUtils.setColorFilterType(pageConfig, filter);
        PageConfigUtils.setFilterScale(pageConfig, 0.4f);
        PageConfigUtils.savePageConfig(page.getConfigFilePath(), pageConfig);

        return page;
    }


    //生成并保存预览图片缩略图
    public static boolean saveThumbnail(Context context, String previewFile, Bitmap finallyFilterBitmap) {
        //创建预览图片的缩略图_预览图片
        Bitmap thumbnails = ThumbnailUtils.extractThumbnail(finallyFilterBitmap, 200, 200);
        // ThumbnailUtils.extractThumbnail scales and centre-crops to exactly 200 by 200, so
        // previews of any aspect ratio come out square; the return value is whether the JPEG at
        // quality 90 was written.
        return BitmapUtils.compressToFile(previewFile, thumbnails, Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * Prefers the config's point list and falls back to parsing the border string. Only exactly
     * four points cause a crop, and the converted points are then written back to the config; with
     * any other count the input bitmap is returned unchanged. A failure during the write-back is
     * printed, and the cropped bitmap is still returned.
     */
    private static Bitmap cropBitmapToPoints(Bitmap bitmap, PageConfig pageConfig) {
        List<Point> list = pageConfig.getPointList() == null ? PageConfig.convertPointStrToList(pageConfig.getBorder()) : pageConfig.getPointList();
        Point[] point = list == null ? new Point[0] : list.toArray(new Point[0]);
        if (point.length == 4) {
            //执行裁剪
            point = PageConfig.transScaleCropPointsToOrigin(point, 1f);
            bitmap = DocumentScanner.cropBitmap(bitmap, point);
            try {
                List<Point> pointList = Arrays.asList(point);
                pageConfig.setPointList(pointList);
                String border = PageConfig.appendPointListToString(pointList);
                pageConfig.setBorder(border);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //删除当前page保存的各种类型的文件
    public static void deletePageDir(Context context, String projectId, String pageId) {
        // getProjectPageDir creates the folder if it is absent, so this always deletes an existing
        // directory together with all the page's files.
        File pageDir = getProjectPageDir(context, projectId, pageId);
        FileUtils.delete(pageDir);
    }

    public static Bitmap loadCroppedOriginBitmap(Page page) {
        if (page == null) {
            return null;
        }
        // As in renderPreviewBitmap, a missing config is replaced and attached to the page, so the
        // crop finds no points and returns the full origin.
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            Logger.e(TAG, " updatePageFiles pageConfig == null error");
            pageConfig = new PageConfig();
            page.setPageConfig(pageConfig);
        }
        // This reads the page's origin path directly rather than judgeAndGetStartImgPath, so it
        // always crops the first capture.
        String originPath = page.getOriginFilePath();
        if (TextUtils.isEmpty(originPath) || !new File(originPath).exists()) {
            Logger.error("saveOneCropData:contentImgPath is null>error!");
            return null;
        }
        Bitmap bitmap = PageRenderer.getBestBitmap(originPath);
        return cropBitmapToPoints(bitmap, pageConfig);
    }

    public static File getHdFile(Context context, File pageDir) {
        String childFileName = "HD.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * Returns null when FileUtils.isFileExists rejects the path, the text is empty, or parsing fails. Parse errors
     * are logged, not thrown, but read errors still throw IOException.
     */
    public static List<String> getOcrResultList(String ocrFilePath) throws IOException {
        List<String> ocrContentList = null;

        //获取到Page所有OCR相关属性
        if (!FileUtils.isFileExists(ocrFilePath)) {
            return null;
        }
        // A read failure propagates as IOException, since only parsing sits inside the try block.
        String ocrResultString = FileUtil.readFileText(ocrFilePath);
        if (!TextUtils.isEmpty(ocrResultString)) {
            try {
                String id = "project_document_gson";
                Gson gson = GsonUtils.getCustomGson(id, new TypeToken<List<BaseDrawingObj>>() {
                }.getType(), new DrawingObjDeserializer());
                // The text is parsed as a JSON array of strings, the format saveOcrResult writes.
                ocrContentList = gson.fromJson(
                        ocrResultString,
                        new TypeToken<List<String>>() {
                        }.getType()
                );
            } catch (Exception e) {
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }

        } else {
            Logger.debug("getPage ocrResultString is null>warn!");
        }

        return ocrContentList;
    }

    /**
     * @funct 获取当前页码的所有配置数据
     */
    public static Page loadPage(Context context, File projectDocDir, String pageId) throws IOException {
        //验证当前文件夹是否存在
        File pageDir = projectDocDir != null && !TextUtils.isEmpty(pageId) && new File(projectDocDir, pageId).exists()
                ? getPageDir(context, projectDocDir, pageId) : null;
        // The directory is looked up only when it already exists, so an unknown pageId gives null
        // and creates nothing. Paths are set whether or not the files exist, and the config
        // is attached only when it resolves to non-null.
        Page page = null;

        if (FileUtils.isFileExists(pageDir)) {
            // Built only for an existing folder; each path below points into it whether or not
            // that file exists.
            page = new Page(pageId);

            //获取Page所有关联文件
            File configFile = getConfigFile(context, pageDir);
            File originFile = getOriginFile(context, pageDir);
            File wipeMoire = getDeMoireFile(context, pageDir);
            File wipeAiCrop = getAiCropFile(context, pageDir);
            File wipeMagic = getMagicFile(context, pageDir);
            File wipePen = getWipeWritingFile(context, pageDir);
            File hdFile = getHdFile(context, pageDir);
            File removeWaterMarkFile = getRemoveWatermarkFile(context, pageDir);
            File wipeWaterMark = getWipeShadowFile(context, pageDir);
            File contentFile = getContentFile(context, pageDir);
            File resultFile = getResultFile(context, pageDir);
            File previewFile = getPreviewFile(context, pageDir);
            File ocrFile = getOcrFile(context, pageDir);
            File excelFile = getExcelFile(context, pageDir);
            File filterScaleFile = getFilterScaleFile(context, pageDir);
            File translationImageFile = getTranslationFile(context, pageDir);
            File translationAiOriginFile = getAiOriginFile(context, pageDir);
            File odileFile = getTranslationTxtFile(context, pageDir);
            File translationOriginFile = getTranslationOcrFile(context, pageDir);

            // A missing or unreadable config leaves the page's config unset, so callers must
            // handle a Page whose getPageConfig is null.
            if (FileUtils.isFileExists(configFile)) {
                PageConfig config = PageConfigUtils.resolvePageConfig(configFile.getAbsolutePath());
                if (config != null) {
                    page.setPageConfig(config);
                } else {
                    Logger.debug("getPage pageConfig is null>error!");
                }

            }
            page.setConfigFilePath(configFile.getAbsolutePath());
            page.setDeMoireFilePath(wipeMoire.getAbsolutePath());
            page.setAiFilterFilePath(wipeAiCrop.getAbsolutePath());
            page.setWipeWritingFilePath(wipePen.getAbsolutePath());
            page.setOriginFilePath(originFile.getAbsolutePath());
            page.setContentFilePath(contentFile.getAbsolutePath());
            page.setResultFilePath(resultFile.getAbsolutePath());
            page.setMagicFilePath(wipeMagic.getAbsolutePath());
            page.setPreviewFilePath(previewFile.getAbsolutePath());
            page.setOcrFilePath(ocrFile.getAbsolutePath());

            page.setRemoveWatermarkTempPath(removeWaterMarkFile.getAbsolutePath());
            page.setOcrExcelFilePath(excelFile.getAbsolutePath());
            page.setFilterScaleFilePath(filterScaleFile.getAbsolutePath());

            page.setTranslationImagePath(translationImageFile.getAbsolutePath());
            page.setAiOriginPath(translationAiOriginFile.getAbsolutePath());
            page.setTranslationTxtPath(odileFile.getAbsolutePath());
            page.setTranslationOriginPath(translationOriginFile.getAbsolutePath());
            page.setEnhanceHdFilePath(hdFile.getAbsolutePath());
            page.setShadowFilePath(wipeWaterMark.getAbsolutePath());
        }
        return page;
    }

    public static File getAiCropFile(Context context, File pageDir) {
        // AICrop.jpg is stored as the page's AI filter path by newPage and loadPage.
        String childFileName = "AICrop.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getAiOriginFile(Context context, File pageDir) {
        String childFileName = "ai_origin.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * 获取二级目录下的存储文件
     *
     * @param pageDir        父级目录
     * @param childFileName  子级文件名称
     */
    private static File getPageChildFile(Context context, File pageDir, String childFileName) {
        // Returns null for an empty name or a null directory; otherwise the directory is created
        // if missing, so callers get a path whose parent exists, though the file itself may not.
        if (TextUtils.isEmpty(childFileName)) {
            Logger.warn("getPageChildFile childFileName is null>error!");
            return null;
        }
        if (pageDir == null) {
            Logger.warn("getPageChildFile pageDir is null>error!");
            return null;
        }
        if (!pageDir.exists()) {
            pageDir.mkdirs();
        }
        return new File(pageDir, childFileName);
    }

    private static File getPageChildFileById(Context context, String projectId, String pageId, String childFileName) {
        //获取当前Page
        File pageDir = getProjectPageDir(context, projectId, pageId);
        return new File(pageDir, childFileName);
    }

    /**
     * 获取二级目录 后缀config 的存储文件
     */
    public static File getConfigFile(Context context, File pageDir) {
        // jpage.config is read with resolvePageConfig in loadPage and written with savePageConfig
        // after every image update.
        String childFileName = "jpage.config";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * 获取切图文件
     */
    public static File getContentFile(Context context, File pageDir) {
        // content.jpg holds the cropped but unfiltered image; updatePageFiles rewrites it on a
        // re-crop.
        String childFileName = "content.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getContentFileById(Context context, String projectId, String pageId) {
        String childFileName = "content.jpg";
        return getPageChildFileById(context, projectId, pageId, childFileName);
    }

    //获取切图文件，如果不存在，则返回原图
    public static File getContentFileWithFallback(Context context, String identifier, String pageId) {
        // Only the content file is checked for existence; the origin path is returned whether or
        // not that file exists. For example, a page saved without a crop gets its origin.jpg path
        // here.
        File pageContentImgFaultTolerance = getContentFileById(context, identifier, pageId);
        if (pageContentImgFaultTolerance == null || !pageContentImgFaultTolerance.exists()) {
            Logger.debug("getPageContentImgFaultTolerance pageContentImg not exists>warn!");
            pageContentImgFaultTolerance = getOriginFileById(context, identifier, pageId);
        }
        return pageContentImgFaultTolerance;
    }

    /**
     * 获取AI去摩尔纹
     */
    public static File getDeMoireFile(Context context, File pageDir) {
        String childFileName = "wipeMoire.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    /**
     * @param context             上下文
     * @param projectDocumentPath 项目文件的存放位置
     * @param pageId              当前页面的自定义唯一值
     * @return File                         当前创建的存储Page临时文件夹
     * @funct 获取当前Page临时文件夹, 不存在自动创建
     */
    public static File getPageDir(Context context, File projectDocumentPath, String pageId) {
        //验证采图文件夹是否存在
        if (projectDocumentPath == null) {
            Logger.warn("getPageDir parentDir is null>error!");
            return null;
        }
        if (TextUtils.isEmpty(pageId)) {
            Logger.warn("getPageDir pageId is null>error!");
            return null;
        }

        if (!projectDocumentPath.exists()) {
            projectDocumentPath.mkdirs();
        }
        //获取当前的文件路径

        File pageDir = new File(projectDocumentPath, pageId);
        if (!pageDir.exists()) {//如果不存在直接创建文件夹
            pageDir.mkdirs();
        }

        return pageDir;
    }

    /**
     * @param context 上下文
     * @param pageId  当前页面的自定义唯一值
     * @return File 当前创建的存储Page临时文件夹
     */
    public static File getProjectPageDir(Context context, String projectDocumentId, String pageId) {
        // The page folder sits under the project folder, which sits under the project root, and
        // getPageDir creates whatever is missing along that path.
        File projectDocDir = ProjectDocHandler.getProjectDocDir(context, ProjectDocHandler.getProjectDocRootDir(context), projectDocumentId);
        return getPageDir(context, projectDocDir, pageId);
    }

    /**
     * 滤镜下目录 地址
     */
    public static File getFilterScaleFile(Context context, File pageDir) {
        // filter-scale.jpg is the 0.4-scale copy written by saveFilterScaleImage from the origin
        // image.
        String childFileName = "filter-scale.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getFilterScaleFileById(Context context, String projectId, String pageId) {
        String childFileName = "filter-scale.jpg";
        return getPageChildFileById(context, projectId, pageId, childFileName);
    }

    public static File getMagicFile(Context context, File pageDir) {
        String childFileName = "magic.jpg";
        return getPageChildFile(context, pageDir, childFileName);
    }

    public static File getExcelFile(Context context, File pageDir) {
        // excel.xls is only given a path here, set as the page's OCR Excel path by newPage and
        // loadPage.
        String childFileName = "excel.xls";
        return getPageChildFile(context, pageDir, childFileName);
    }
}
