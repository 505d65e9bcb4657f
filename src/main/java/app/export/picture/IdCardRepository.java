/*
 * Builds a two-sided ID card picture and saves an ID card page into a new project.
 * createIdCardPicture takes the two pages of the pre-edit document from ProjectEditCache and fits
 * each page image to the size from computeIdCardSize through getIdCardBitmap. It then masks each
 * card with a rounded drawable, stacks both cards on one white page and hands the page bitmap to
 * an ImageProcessor. saveIdCardToProject works on a background task: it attaches the watermark and
 * drawing objects to the page through saveDrawingInfoToPageConfig, creates the project and writes
 * the image. It then saves the pre-edit project on the UI thread and reports to the caller's
 * callback.
 */
package app.export.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import bolts.Task;
import bolts.Continuation;
import drawing.DoodleItem;
import doodlekit.SignBitmapItem;
import app.docs.callback.NameDetailCallback;
import app.export.ProjectRepository;
import app.file.BitmapUtils;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.image.ImageProcessor;
import app.image3.BitmapSaver;
import app.image3.ProjectDocHandler;
import app.pagination.PageModel;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.PenStroke;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import logging.Logger;
import ui.ProjectEditCache;
import util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class IdCardRepository {

    private static final String TAG = "IdCardRepository";

    /**
     * Loads the image at imgPath sized to idCardSize. A portrait image, one whose width is less
     * than its height, is sampled and stretched to the swapped size and then rotated by -90
     * degrees, so it is fitted as if it were landscape. For example, a 1000x1600 photo with
     * idCardSize 1010x637 is stretched to 637x1010 before it is rotated.
     */
    private Bitmap getIdCardBitmap(String imgPath, PointF idCardSize) {
        float rotateSizeW = idCardSize.x;
        float rotateSizeH = idCardSize.y;
        boolean needRotate = false;
        int[] imgSizes = BitmapUtils.getImageSize(imgPath);
        int imgSizeW = imgSizes[0];
        int imgSizeH = imgSizes[1];
        if (imgSizeW < imgSizeH) {
            needRotate = true;
            rotateSizeW = idCardSize.y;
            rotateSizeH = idCardSize.x;
        }
        // The sample size is computed against the target that has already been swapped, so it
        // matches the orientation the bitmap is stretched to.
        int compressRatio = BitmapUtils.getSampleSize(imgSizeW, imgSizeH,
                (int) rotateSizeW, (int) rotateSizeH);
        Bitmap bitmap = BitmapUtils.loadBitmap(imgPath, compressRatio);
        bitmap = BitmapUtils.scaleBitmapStretch(bitmap, rotateSizeW, rotateSizeH);
        if (needRotate) {
            bitmap = BitmapUtils.rotate(-90, bitmap);
        }
        Logger.debug("getIdCardBitMap:compressW=" + rotateSizeW + "  compressH=" + rotateSizeH
                + "  bitmap1Compress.w=" + bitmap.getWidth() + "  bitmap1Compress.h=" + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Scales the page width and the page height by two separate fixed ratios; the 2479x3508 page
     * gives about 1010.4 x 637.6 px.
     */
    public static PointF computeIdCardSize(int pageSizeW, int pageSizeH) {
        float idCardSizeW = pageSizeW * 273.2f * 1f / 670.3f;
        float idCardSizeH = pageSizeH * 172.3f * 1f / 948f;
        return new PointF(idCardSizeW, idCardSizeH);
    }

    /**
     * Decodes a drawable resource and stretches it to sizeW x sizeH, so createIdCardPicture gets a
     * mask exactly as large as the card bitmap it covers.
     */
    private Bitmap loadResourceBitmap(int resourcesId, Context context, int sizeW, int sizeH) {
        Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), resourcesId);
        return BitmapUtils.scaleBitmapStretch(tmpBitmap, sizeW, sizeH);
    }

    /**
     * Maps a height from the 948 unit reference to page pixels with integer math, truncating the
     * result; on a 3508 px page, 254 gives 939 and 524 gives 1939. The product pageSizeH *
     * srcHeight must fit in an int.
     */
    public static int scaleToPageHeight(int pageSizeH, int srcHeight) {
        return pageSizeH * srcHeight / 948;
    }

    /**
     * Replaces the page's drawing objects with ones built from the doodle items. Returns null only
     * for a null page; otherwise the page always ends up with a PageConfig, newly attached if
     * missing. A null or empty list clears any stored drawing objects, and items that are neither
     * PenStroke nor SignItem are dropped.
     */
    public static PageConfig saveDrawingInfoToPageConfig(List<DoodleItem> doodleItemList, Page pageInfo) {
        if (pageInfo == null) {
            Logger.error("saveDrawingInfoToPageConfigWithPage:pageInfo is null>error!");
            return null;
        }
        PageConfig pageConfig = pageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        // Set even when the config already existed, so the page is sure to hold the object that is
        // returned.
        pageInfo.setPageConfig(pageConfig);

        // Covers both a null list and an empty one; the stored objects are cleared rather than
        // left in place.
        if (!CollectionUtils.isNotEmpty(doodleItemList)) {
            Logger.error("saveDrawingInfoToPageConfigWithPage:doodleItemList is null>error!");
            pageConfig.setDrawingObj(null);
            return pageConfig;
        }

        List<BaseDrawingObj> drawingObjList = new ArrayList<>();
        for (DoodleItem doodleItem : doodleItemList) {
            if (doodleItem instanceof PenStroke) {
                PenStroke hWritePen = (PenStroke) doodleItem;
                PenDrawingObj penDrawingObj = new PenDrawingObj();
                penDrawingObj.setWidth(hWritePen.getSize());
                // A color of any other type is not copied, and the PenDrawingObj keeps whatever
                // color it starts with.
                if (hWritePen.getColor() instanceof DoodleColor) {
                    DoodleColor doodleColor = (DoodleColor) hWritePen.getColor();
                    penDrawingObj.convertColorIntToColorStr(doodleColor.getColor());
                }
                penDrawingObj.convertPointListToStr(hWritePen.getPoints());
                Logger.error("saveDrawingInfoToPageConfigWithPage:penDrawingObjPointString=" + penDrawingObj.getPoints());
                drawingObjList.add(penDrawingObj);
            } else if (doodleItem instanceof SignBitmapItem) {
                SignBitmapItem hWriteSign = (SignBitmapItem) doodleItem;
                // The size comes from the bounds rect, so bounds 10,20,110,70 give 100x50, while
                // the position comes separately from the left top point.
                Rect rect = hWriteSign.getBounds();
                int sizeW = rect.right - rect.left;
                int sizeH = rect.bottom - rect.top;
                PointF leftTopPos = hWriteSign.getLeftTopPosition();
                SignDrawingObj signDrawingObj = new SignDrawingObj();
                signDrawingObj.setSizeWithWH(sizeW, sizeH);
                signDrawingObj.setSignFileName(hWriteSign.getSignFileName());
                signDrawingObj.setPadding(hWriteSign.getPadding());
                signDrawingObj.setLeftTopPosWithLeftTop(leftTopPos.x, leftTopPos.y);
                drawingObjList.add(signDrawingObj);
            }
        }
        pageConfig.setDrawingObj(drawingObjList);
        return pageConfig;
    }

    /**
     * Requires the pre-edit document to hold exactly two pages. Without a document, or with any
     * other page count, it releases the processor and returns without starting a task. Page 0
     * becomes the upper card and page 1 the lower one.
     */
    public void createIdCardPicture(final Context context, final ImageProcessor processor) {
        final ProjectDocDetail projectDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (projectDetail == null) {
            Logger.error("createIdCardPicture:projectDocDetail is null>error!");
            if (processor != null) {
                processor.release();
            }
            return;
        }
        final List<Page> pages = projectDetail.getPageList();
        if (CollectionUtils.size(pages) != 2) {
            Logger.error("createIdCardPicture:pages count is not 2! size=" + CollectionUtils.size(pages));
            if (processor != null) {
                processor.release();
            }
            return;
        }
        Task.call(new Callable<Bitmap>() {
                         @Override
                         public Bitmap call() {
                             int pageSizeW, pageSizeH;
                             // The page size is picked once by available memory, and every later
                             // size and offset is derived from it, so both layouts keep the same
                             // proportions.
                             if (MemoryUtils.hasEnoughMemory()) {
                                 pageSizeW = 2479;
                                 pageSizeH = 3508;
                             } else {
                                 pageSizeW = 1487;
                                 pageSizeH = 2105;
                             }
                             // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, for a page of
                             // up to 2479x3508.
                             Bitmap bitmap = Bitmap.createBitmap(pageSizeW, pageSizeH,
                                     Bitmap.Config.ARGB_4444);
                             Canvas canvas = new Canvas(bitmap);
                             canvas.drawColor(Color.WHITE);
                             PointF idCardSize = computeIdCardSize(pageSizeW, pageSizeH);

                             Paint paint = new Paint();
                             // Each card is drawn in its own layer, so the DST_IN mask below trims
                             // only that card. Drawn straight onto the canvas, the mask would also
                             // turn the white page transparent wherever the mask is clear.
                             int saveCount = canvas.saveLayer(0, 0, pageSizeW, pageSizeH, paint, Canvas.ALL_SAVE_FLAG);

                             String imgPath1 = pages.get(0).judgeAndGetContentImgPath();
                             Bitmap bitmapCompress1 = getIdCardBitmap(imgPath1, idCardSize);
                             Logger.debug(TAG, "createIdCardPicture:bitmapCompress1.w=" + bitmapCompress1.getWidth() + " " + bitmapCompress1.getHeight() + " idCardSize=" + idCardSize.toString());
                             Bitmap roundBitmap1 = loadResourceBitmap(R.drawable.ic_id_card_round_bg, context,
                                     bitmapCompress1.getWidth(), bitmapCompress1.getHeight());
                             // The cards are centred horizontally; the top edge comes from
                             // scaleToPageHeight, so it follows the chosen page height.
                             canvas.drawBitmap(bitmapCompress1, (pageSizeW - bitmapCompress1.getWidth()) * 1f / 2,
                                     scaleToPageHeight(pageSizeH, 254), paint);
                             // DST_IN keeps the card pixels only where the rounded drawable is
                             // opaque, using the drawable's alpha as a mask of the same size and
                             // position.
                             paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                             canvas.drawBitmap(roundBitmap1, (pageSizeW - roundBitmap1.getWidth()) * 1f / 2,
                                     scaleToPageHeight(pageSizeH, 254), paint);
                             // Reset so that later draws with this paint are plain again.
                             paint.setXfermode(null);
                             // Recycled before the second card is decoded, so the bitmaps of the
                             // two cards are not held at the same time.
                             BitmapUtils.recycle(bitmapCompress1);
                             BitmapUtils.recycle(roundBitmap1);
                             // Compositing the layer onto the white page here finishes the first
                             // card.
                             canvas.restoreToCount(saveCount);

                             saveCount = canvas.saveLayer(0, 0, pageSizeW, pageSizeH, paint, Canvas.ALL_SAVE_FLAG);
                             // The second card repeats the same steps 524 reference units down
                             // instead of 254.
                             String imgPath2 = pages.get(1).judgeAndGetContentImgPath();
                             Bitmap bitmapCompress2 = getIdCardBitmap(imgPath2, idCardSize);
                             Bitmap roundBitmap2 = loadResourceBitmap(R.drawable.ic_id_card_round_bg, context,
                                     bitmapCompress2.getWidth(), bitmapCompress2.getHeight());
                             Logger.debug(TAG, "createIdCardPicture:bitmapCompress2.w=" + bitmapCompress2.getWidth() + " " + bitmapCompress2.getHeight());
                             canvas.drawBitmap(bitmapCompress2,
                                     (pageSizeW - bitmapCompress2.getWidth()) * 1f / 2,
                                     scaleToPageHeight(pageSizeH, 524), paint);
                             paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                             canvas.drawBitmap(roundBitmap2,
                                     (pageSizeW - bitmapCompress2.getWidth()) * 1f / 2,
                                     scaleToPageHeight(pageSizeH, 524), paint);
                             BitmapUtils.recycle(bitmapCompress2);
                             BitmapUtils.recycle(roundBitmap2);
                             canvas.restoreToCount(saveCount);

                             canvas.save();
                             Bitmap tmpScaleBmp = null;
                             // When no processor is given, the page is built and returned but not
                             // used further.
                             if (processor != null) {
                                 //缩放的比例一样就行了。
                                 double scale = pageSizeH * 1d / 948d;
                                 tmpScaleBmp = processor.scale(bitmap, scale);
                             }
                             if (processor != null) {
                                 processor.blend(bitmap, tmpScaleBmp);
                             }
                             return bitmap;
                         }
                     },
        Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                // Only failure or cancellation is handled here: the processor is released and the
                // error is logged. On success the returned page bitmap is not read.
                if (task.isCancelled() || task.isFaulted()) {
                    if (processor != null) {
                        processor.release();
                    }
                    Logger.error(TAG, ": " + task.getError());
                }
                return null;
            }
        });
    }

    /**
     * [保存证件照到工程]
     */
    public void saveIdCardToProject(final Context context, final int mode, final Page page, final String projectName,
                                    final Bitmap resultBitmap, final WaterMark waterMark,
                                    final List<DoodleItem> doodleItemList, final NameDetailCallback nameDetailCallback) {
        // Needs the pre-edit document from ProjectEditCache. Without it nothing is saved and only
        // an error is logged, yet the task still succeeds, so the continuation goes on to save the
        // pre-edit project.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<Page> pageList = new ArrayList<Page>();
                pageList.add(page);
                ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
                if(projectDocDetail != null){
                    // The document's page list is cleared and its creation time reset before the
                    // new single-page project is created from pageList.
                    projectDocDetail.setPageList(null);
                    projectDocDetail.setCreateTime(ProjectDocHandler.currentTimeSeconds());

                    // A null watermark leaves any watermark already on the page config unchanged.
                    if (waterMark != null){
                        // Attaches a new PageConfig when the page has none yet.
                        PageConfig pageConfig = page.getPageConfig();
                        if (pageConfig == null) {
                            pageConfig = new PageConfig();
                            page.setPageConfig(pageConfig);
                        }
                        pageConfig.setWaterMark(waterMark);
                    }

                    // A direct call to saveDrawingInfoToPageConfig with an empty list would clear
                    // the page's drawing objects; skipping the call here keeps them.
                    if(CollectionUtils.isNotEmpty(doodleItemList)) {
                        saveDrawingInfoToPageConfig(doodleItemList, page);
                    }

                    ProjectDocDetail projectDetailTag =  ProjectRepository.getInstance().createProjectWithMode(
                            context, projectName, pageList, 1);
                    // The project record and the page images are updated before the result bitmap
                    // is written as JPEG to the page's result path.
                    ProjectDocHandler.updatePageImages(context, projectDetailTag, page, null, resultBitmap, page.getPageConfig(), false);
                    BitmapSaver.saveBitmap(resultBitmap, page.getResultFilePath(), BitmapSaver.getJpegQuality());
                }else{
                    Logger.error(TAG, ": pre edit Project memory null when save idcard");
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // Errors reach the caller as a stack trace string through onNameResult, the same
                // method the project save below forwards to. onDetailResult is therefore reached
                // only from a successful save.
                if (task.isFaulted() || task.isCancelled()) {
                    Logger.error("saveIDCardToProject:task >error!");
                    if (nameDetailCallback != null) {
                        nameDetailCallback.onNameResult(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                    return null;
                }
                // Runs on the UI thread after the background work. Both results of the project
                // save are passed straight to nameDetailCallback when one is given.
                ProjectRepository.getInstance().savePreEditProject(mode, context, false, true, new NameDetailCallback() {
                    @Override
                    public void onNameResult(String pojoName) {
                        Logger.error("saveIDCardToProject:saveProjectDocFailed >error!" + pojoName);
                        if (nameDetailCallback != null) {
                            nameDetailCallback.onNameResult(pojoName);
                        }
                    }

                    @Override
                    public void onDetailResult(ProjectDocDetail pojo,
                                               PageModel<BaseScannerPojo, String> iPageModel) {
                        Logger.error("saveIDCardToProject:success!");
                        if (nameDetailCallback != null) {
                            nameDetailCallback.onDetailResult(pojo, iPageModel);
                        }
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
