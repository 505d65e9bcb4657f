/*
 * Shows one picture scaled to fit the view, lets the user draw freehand strokes over it, and turns
 * those strokes into a black-and-white mask the size of the picture. Picture paths form a history
 * stack whose top is the picture shown. Finished strokes form a second stack. Undo moves strokes
 * first, then pictures, onto a shared redo stack, and redo pops them back. Glide loads the picture
 * asynchronously, and onDraw paints it with the current scale and translation. Touch events either
 * build a stroke or, when zoom is enabled, drive a two-finger pinch; because fitting needs a
 * laid-out view, onDraw runs initFitScale lazily while scale is still 0.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.ellevik.scannerhd.scanner.R;

import app.file.BitmapUtils;

import java.io.File;
import java.util.Stack;

import logging.Logger;

public class MagicView extends View {

    private static final String TAG = "MagicView";
    //记录初始界面指定offset
    private float initTx = 0, initTy = 0, initScale;
    private Bitmap picBitmap;
    private boolean showOriginal;
    // layer
    private RectF clipRect = new RectF();
    /**
     * Current factor from picture pixels to view pixels; it stays 0 until initFitScale runs, and
     * onDraw uses that 0 as its cue to fit.
     */
    private float scale;
    private float touchX;
    private float touchY;
    //两指缩放
    private boolean zooming;
    //对比图
    private Bitmap compareBitmap;
    private int picWidth;
    private int picHeight;

    /**
     * True from a one-finger down until its up, while currentPath holds the live stroke; onDraw
     * draws currentPath and the thumb only while this is set.
     */
    private boolean drawing;

    /**
     * Finger spacing when a pinch starts; updateZoom divides by it, and ACTION_UP resets it to 0.
     */
    private float startDistance;

    // 临时中点
    private PointF initZoomCenter = new PointF();
    // 实时中点
    private PointF currentZoomCenter = new PointF();

    /**
     * Pinch zoom runs only while this is true; otherwise every pointer-down restarts the stroke
     * being drawn.
     */
    private boolean zoomEnabled = false;
    /**
     * Translation captured when a pinch starts; updateZoom measures finger midpoints relative to
     * it and adds it back at the end.
     */
    private float zoomCenterX = 100f;
    private float zoomCenterY = 100f;

    /**
     * Scale at pinch start, which the pinch ratio multiplies.
     */
    private float zoomStartScale = 1.0F;

    /**
     * Offset in view pixels of the picture's top-left corner; onDraw and the pinch maths both
     * treat it in screen units, not scaled units.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    // 当前图片路径
    private String picPath;

    private Paint paint;

    /**
     * Finished strokes in drawing order; their paths hold raw touch coordinates in view space, not
     * picture space.
     */
    private Stack<Stroke> strokes;
    private RectF tmpRect;

    //当前笔画
    private Path currentPath;

    //撤销后可重做的记录
    private Stack<Object> undoObject = new Stack<>();

    /**
     * Picture paths whose top is the picture shown; undo never pops the bottom entry, so the first
     * picture always stays.
     */
    private Stack<String> picHistory = new Stack<>();

    private Drawable placeHolder;

    //当前笔的宽度,默认是5
    private float paintWidth;

    //当前笔的颜色,默认是黑色
    private int paintColor;

    //笔刷样式
    private Drawable thumbDrawable;

    private MagicListener listener;

    //图像绑定
    private CustomTarget<Bitmap> loadTarget;

    public MagicView(Context context) {
        super(context);
        initDefaults();
    }

    public MagicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(attrs);
    }

    public MagicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        readAttributes(attrs);
    }

    public boolean hasStrokes() {
        return strokes != null && !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undoObject.isEmpty();
    }

    /**
     * Mirrors the two branches of undo: there is a stroke to remove, or more than one picture so
     * that one can go while the first stays.
     */
    public boolean canUndo() {
        if (strokes != null && !strokes.isEmpty()) {
            return true;
        }

        return picHistory != null && picHistory.size() > 1;
    }

    /**
     * Drops the strokes and every redo entry, including undone picture paths, but leaves
     * picHistory and the shown picture as they are.
     */
    public void clearAll() {
        if (strokes != null) {
            strokes.clear();
        }
        if (undoObject != null) {
            undoObject.clear();
        }
        invalidate();
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }

    public boolean canUndoPic() {
        if (picHistory == null) {
            return false;
        }
        return picHistory.size() > 1;
    }

    /**
     * True with three or more entries, that is, at least two pictures on top of the first.
     */
    public boolean hasMultiplePicHistory() {
        if (picHistory == null) {
            return false;
        }
        return picHistory.size() > 2;
    }

    /**
     * Makes the given path the new top of history and reloads it; strokes drawn on the previous
     * picture are cleared along with stroke entries in the redo stack.
     */
    public void addPicture(String picPath) {
        if (picHistory != null) {
            picHistory.push(picPath);
            this.picPath = picPath;
        }
        if (strokes != null) {
            strokes.clear();
        }

        if (undoObject != null) {
            //只保留重做记录中的图片路径，按原顺序放回，丢弃笔画记录
            Stack<Object> temp = new Stack<>();
            while (!undoObject.isEmpty()) {
                Object pop = undoObject.pop();
                if (pop instanceof String) {
                    temp.push(pop);
                }
            }
            while (!temp.isEmpty()) {
                undoObject.push(temp.pop());
            }

        }
        loadPicBitmap();
    }

    /**
     * Pops the most recently undone item: a Stroke goes back onto strokes and the view redraws,
     * while a path goes back onto picHistory and is reloaded. Returns false when nothing is
     * pending.
     */
    public boolean redo() {
        if (!undoObject.isEmpty()) {
            Object pop = undoObject.pop();
            if (pop instanceof Stroke) {
                Stroke stroke = (Stroke) pop;
                strokes.push(stroke);
                invalidate();
                return true;
            } else if (pop instanceof String) {
                picHistory.push((String) pop);
                //取栈顶的图片路径
                picPath = picHistory.peek();
                loadPicBitmap();
                return true;
            }

        }
        return false;
    }

    /**
     * Returns false when there are no strokes and only the first picture is left; every item it
     * removes goes onto undoObject for redo.
     */
    public boolean undo() {
        //优先删除标注path 其次回溯图像
        if (!strokes.isEmpty()) {
            Stroke pop = strokes.pop();
            undoObject.push(pop);
            invalidate();
            return true;
        } else if (picHistory.size() > 1) {
            String pop = picHistory.pop();
            undoObject.push(pop);
            //取栈顶的图片路径
            picPath = picHistory.peek();
            loadPicBitmap();
            return true;
        }
        return false;
    }

    /**
     * Runs before readAttributes in the attribute constructors, so XML values override the colour
     * set here.
     */
    private void initDefaults() {

        placeHolder = null;

        paintWidth = 5f;
        paintColor = Color.BLACK;

        strokes = new Stack<Stroke>();

        currentPath = new Path();
        // Shared by onDraw for every stroke; its width is reset per stroke before each drawPath.
        paint = new Paint();
        //边缘抗锯齿
        paint.setAntiAlias(true);
        //描边
        paint.setStyle(Paint.Style.STROKE);
        //设置笔触的宽度。它的单位是像素px，默认值是0
        paint.setStrokeWidth(paintWidth);
        //当两条线条相交时设置它们连接处的样式。
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(paintColor);
        //笔触的圆角样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        zooming = false;
        drawing = false;

        tmpRect = new RectF();
    }

    //按视图尺寸算出图片居中适配的初始缩放和偏移
    private void initFitScale() {
        // Fits the picture inside the view keeping its aspect ratio: for a 1080x1920 view and a
        // 2160x2880 picture, xScale 0.5 is below yScale 0.667, so initScale is 0.5, initTx 0 and
        // initTy (1920-1440)/2 = 240.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the size is 0; returning here leaves scale at 0 so that onDraw tries
        // again.
        if (viewWidth <= 0 || viewHeight == 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the file header for width and height, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        picWidth = originalWidth;
        picHeight = originalHeight;

        float xScale = (float) viewWidth / picWidth;
        float yScale = (float) viewHeight / picHeight;
        // The smaller ratio wins so the whole picture fits, and the leftover space on the other
        // axis is split evenly to centre it.
        if (xScale > yScale) {
            initScale = yScale;
            initTx = (viewWidth - picWidth * yScale) / 2;
            initTy = 0;
        } else {
            initScale = xScale;
            initTx = 0;
            initTy = (viewHeight - picHeight * xScale) / 2;
        }

        // The picture's on-screen rectangle at fit scale; onDraw clips strokes to it.
        clipRect.set(initTx, initTy, initTx + picWidth * initScale, initTy + picHeight * initScale);

        // Resets any zoom to the fitted state.
        this.scale = initScale;
        this.translateX = initTx;
        this.translateY = initTy;
        Logger.debug(TAG, "initZoomScale: initScale:" + initScale + " initTx:" + initTx + " initTy:" + initTy);
    }

    /**
     * Loads the picture shown instead of the main one while showOriginal is true; until it arrives
     * onDraw keeps showing picBitmap.
     */
    private void loadCompareBitmap() {
        if (comparePath == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                // 跳过磁盘缓存和内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        File file = new File(comparePath);
        Glide.with(getContext())
                .asBitmap()
                .signature(new ObjectKey(file.lastModified()))
                .load(comparePath)
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        compareBitmap = resource;
                        invalidate();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        Logger.error(TAG, "onLoadCleared: ");
                    }

                });
    }

    private void loadPicBitmap() {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        if (picPath == null) {
            return;
        }
        // The file's modification time is the cache signature, so a file rewritten at the same
        // path is loaded again instead of being served from the disk or memory cache enabled
        // above.
        File file = new File(picPath);
        //只需要保持一个图像绑定的实例
        if (glideManager != null) {
            // Clearing the previous target cancels its load, so an older, slower request cannot
            // overwrite picBitmap after a newer one.
            glideManager.clear(loadTarget);
        } else {
            Logger.debug(TAG, " loadContentTaskNull: ");
        }
        glideManager = Glide.with(getContext());
        loadTarget = glideManager
                .asBitmap()
                .signature(new ObjectKey(file.lastModified()))
                .load(picPath)
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Logger.debug(TAG, " onResourceReady: ");
                        // The view only holds a reference; Glide keeps ownership of the bitmap.
                        picBitmap = resource;
                        invalidate();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        Logger.error(TAG, "onLoadCleared: ");
                        // Glide may reuse the bitmap after clearing it, so onDraw must stop
                        // drawing it and shows the placeholder instead.
                        picBitmap = null;
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Logger.debug(TAG, "onLoadFailed: ");
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * Reads XML settings into the shared paint; placeHolder and thumbDrawable stay null when their
     * attributes are absent.
     */
    private void readAttributes(AttributeSet xmlAttrs) {
        TypedArray a = getContext().obtainStyledAttributes(xmlAttrs, R.styleable.MagicView);
        placeHolder = a.getDrawable(R.styleable.MagicView_placeHolder);
        paintColor = a.getColor(R.styleable.MagicView_paintColor, Color.BLACK);

        thumbDrawable = a.getDrawable(R.styleable.MagicView_thumbDrawable);
        paint.setColor(paintColor);
        a.recycle();
    }

    public String getLatestMagicBmpPath() {
        return picPath;
    }

    /**
     * Builds a mask in picture pixels: white strokes on black at view size, scaled up by
     * 1/initScale, then centre-cropped to picWidth x picHeight. Returns null when no picture is
     * set or the view has no width yet.
     */
    public Bitmap getMaskBmp() {
        if (picPath == null) {
            Logger.error(TAG, "getMaskBmp: picBmp null error");
            return null;
        }
        long beginTime = System.currentTimeMillis();

        int measuredWidth = this.getWidth();
        int measuredHeight = this.getHeight();

        if (measuredWidth <= 0) {
            return null;
        }

        int maskBmpWidth = measuredWidth;
        int maskBmpHeight = measuredHeight;

        // RGB_565 is enough because the mask holds only black and white.
        Bitmap maskBmp = Bitmap.createBitmap(maskBmpWidth, maskBmpHeight, Bitmap.Config.RGB_565);
        Canvas maskCanvas = new Canvas(maskBmp);
        maskCanvas.drawColor(Color.BLACK);
        // Copies the shared paint so the round join, cap and anti-aliasing carry over without
        // changing the colour used on screen.
        Paint paintMark = new Paint(paint);
        paintMark.setColor(Color.WHITE);

        if (!strokes.isEmpty()) {
            for (Stroke stroke : strokes) {
                paintMark.setStrokeWidth(stroke.getStrokeWidth());
                maskCanvas.drawPath(stroke.getPath(), paintMark);
            }
        }
        // With initScale 0.5 on a 1080x1920 view the mask grows to 2160x3840; left is
        // (2160-2160)/2 = 0 and top (3840-2880)/2 = 480, which is the fitted initTy of 240 divided
        // by 0.5, so the crop lines up with the picture.
        Bitmap scaledBmp = BitmapUtils.scaleBitmap(maskBmp, 1 / initScale);
        float scaledBmpWidth = maskBmpWidth / initScale;
        float scaledBmpHeight = maskBmpHeight / initScale;
        // 中心裁剪
        float left = (scaledBmpWidth - picWidth) / 2;
        float top = (scaledBmpHeight - picHeight) / 2;
        // Truncated to whole pixels because createBitmap takes int offsets.
        int intLeft = (int) left;
        int intTop = (int) top;

        Bitmap croppedbmp = Bitmap.createBitmap(scaledBmp, intLeft, intTop, picWidth, picHeight);
        Logger.debug(TAG, " maskBmp width: " + croppedbmp.getWidth() + " maskBmp height:" + croppedbmp.getHeight()
                + " picWidth:" + picWidth + " picHeight:" + picHeight);
        long endTime = System.currentTimeMillis();
        Logger.debug(TAG, " getMaskBmpCost: " + (endTime - beginTime));

        return croppedbmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (picPath != null && picBitmap != null) {
            // The first draw after a picture arrives fits it to the laid-out view.
            if (scale == 0.0F) {
                initFitScale();
            }
            Logger.debug(TAG, "onDraw: tx:" + translateX + " ty:" + translateY);

            int saveLayerCount = canvas.saveLayer(null, null);
            //处理scale 和 translationX translationY
            canvas.scale(scale, scale);
            // Dividing by scale here gives a screen offset of exactly translateX: with scale 2 and
            // translateX -100 the canvas moves 2 * -50 = -100 pixels.
            canvas.translate(translateX / scale, translateY / scale);
            Bitmap showPicBmp = picBitmap;
            // The comparison picture replaces the main one only when requested and already loaded.
            if (showOriginal && compareBitmap != null) {
                showPicBmp = compareBitmap;
            }
            canvas.drawBitmap(showPicBmp, 0, 0, null);

            canvas.restoreToCount(saveLayerCount);
        } else {
            // Returning here also skips strokes while no picture is shown; without a placeholder
            // the strokes are still drawn.
            if (placeHolder != null) {
                placeHolder.setBounds(0, 0, getWidth(), getHeight());
                placeHolder.draw(canvas);
                return;
            }
        }

        // 显示对比图时不绘制笔画
        if (showOriginal) {
            return;
        }
        // Strokes get their own layer so the clip below applies only to them and is undone by
        // restoreToCount.
        int saveLayerCount = canvas.saveLayer(null, null);
        //裁剪区域外的笔画不绘制
        canvas.clipRect(clipRect);
        // Strokes are drawn without the picture's scale or translation, so they stay where the
        // finger drew them on screen.
        for (Stroke s : strokes) {
            paint.setStrokeWidth(s.getStrokeWidth());
            canvas.drawPath(s.getPath(), paint);
        }

        // draw currentPath
        if (drawing) {
            int layer = canvas.saveLayer(null, null);
            paint.setStrokeWidth(this.paintWidth);
            canvas.drawPath(currentPath, paint);
            canvas.restoreToCount(layer);
        }

        if (thumbDrawable != null && drawing) {
            // The thumb is a square as wide as the brush, centred on the first pointer.
            float offset = this.paintWidth / 2;
            thumbDrawable.setBounds((int) (this.touchX - offset), (int) (this.touchY - offset),
                    (int) (this.touchX + offset), (int) (this.touchY + offset));
            thumbDrawable.draw(canvas);
        }
        canvas.restoreToCount(saveLayerCount);
    }

    /**
     * Distance between the first two pointers; callers only use it when at least two pointers are
     * down.
     */
    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Keeps the picture point that was under the starting finger midpoint under the current
     * midpoint, since translateX ends up as currentMid - initZoomCenter.x * ratio. For example,
     * with start translateX 0 and a midpoint at 100, spreading the fingers to twice the distance
     * around the same midpoint doubles scale and sets translateX to 100 - 100 * 2 = -100.
     */
    private void updateZoom(MotionEvent event) {
        float newDistance = distance(event);
        //两指中点
        float posX = (event.getX(0) + event.getX(1)) / 2 - zoomCenterX;
        float posY = (event.getY(0) + event.getY(1)) / 2 - zoomCenterY;

        currentZoomCenter.set(posX, posY);

        //为了在缩放时保持位于放缩中心，需要再加一个位移
        float currentScale = newDistance / startDistance;
        float centerScaleOffsetX = 0;
        float centerScaleOffsetY = 0;
        //除数不能为0
        if (startDistance != 0) {
            scale = currentScale * zoomStartScale;
        }

        centerScaleOffsetX = posX - initZoomCenter.x * currentScale;
        centerScaleOffsetY = posY - initZoomCenter.y * currentScale;

        Logger.debug(TAG, "ScaleOffset currentScale: " + currentScale + " initZoomCenter:" + initZoomCenter
                + " currentZoomCenter:(" + posX + "," + posY + ") centerScaleOffsetX:"
                + centerScaleOffsetX + " centerScaleOffsetY:" + centerScaleOffsetY);

        // posX was measured from zoomCenterX, so adding it back turns the relative offset into an
        // absolute translation.
        translateX = zoomCenterX + centerScaleOffsetX;
        translateY = zoomCenterY + centerScaleOffsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getX and getY read the first pointer; onDraw also uses these values to place the thumb.
        touchX = event.getX();
        touchY = event.getY();
        int pointerCount;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                pointerCount = event.getPointerCount();

                // A second pointer with zoom enabled switches to pinch mode and discards the
                // stroke in progress.
                if (pointerCount == 2 && zoomEnabled == true) {

                    zooming = true;
                    drawing = false;

                    startDistance = distance(event);

                    // The midpoint is taken relative to the picture's corner, at the scale in
                    // effect when the pinch starts.
                    float midX = (event.getX(0) + event.getX(1)) / 2 - translateX;
                    float midY = (event.getY(0) + event.getY(1)) / 2 - translateY;

                    initZoomCenter.set(midX, midY);
                    currentZoomCenter.set(midX, midY);

                    currentPath.reset();

                    zoomCenterX = translateX;
                    zoomCenterY = translateY;

                    zoomStartScale = scale;
                } else {

                    // Any other down, including an extra finger while zoom is off, restarts
                    // currentPath at the first pointer.
                    currentPath.reset();
                    currentPath.moveTo(touchX, touchY);
                    drawing = true;
                    zooming = false;
                }
                Logger.debug(TAG, " action down: isDrawing:" + drawing + " :isZooming:" + zooming);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a pinch loses a finger, neither branch runs because drawing was cleared
                // when the pinch began.
                if (zooming && event.getPointerCount() >= 2) {

                    updateZoom(event);

                    Logger.debug(TAG, " calculated zoomScale:: " + scale);
                    Logger.debug(TAG, " translationX: " + translateX + " translationY:" + translateY);

                    invalidate();
                } else if (drawing) {
                    currentPath.lineTo(touchX, touchY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Zooming out past the fitted size snaps back to the fitted scale and offset.
                if (zooming) {
                    zooming = false;
                    if (scale < initScale) {
                        scale = initScale;
                        translateX = initTx;
                        translateY = initTy;
                        invalidate();
                    }
                    // Caps translateX so the picture's left edge cannot sit right of its fitted
                    // position.
                    if (translateX > initTx) {
                        translateX = initTx;
                    }
                } else if (drawing) {
                    currentPath.lineTo(touchX, touchY);
                    // The stroke keeps currentPath itself, so a fresh Path is created below;
                    // reusing it would let the next down's reset erase this stroke.
                    strokes.push(new Stroke(currentPath, paintWidth, scale));
                    if (listener != null) {
                        listener.onStrokeFinished();
                    }
                    currentPath = new Path();
                    drawing = false;
                    invalidate();
                }
                startDistance = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private String comparePath;

    /**
     * Reused by loadPicBitmap to clear the previous target before the next load starts.
     */
    private RequestManager glideManager;

    /**
     * Sets the shown picture and pushes it onto history; initFitScale does nothing before layout,
     * and in that case onDraw fits the picture later.
     */
    public void setBitmapContent(String picPath) {
        this.picPath = picPath;
        picHistory.push(picPath);
        initFitScale();
        loadPicBitmap();
    }

    public void setCompareBitmapPath(String bitmapPath) {
        comparePath = bitmapPath;
        loadCompareBitmap();
    }

    public void setMagicListener(MagicListener listener) {
        this.listener = listener;
    }

    /**
     * Affects the live stroke and later strokes; finished strokes keep the width stored in their
     * Stroke.
     */
    public void setPaintWidth(float paintWidth) {
        Logger.debug(TAG, "setPaintWidth: " + paintWidth);
        this.paintWidth = paintWidth;
        paint.setStrokeWidth(paintWidth);
        invalidate();
    }

    /**
     * Pairs a finished path with the width it was drawn at, so later width changes do not restyle
     * it.
     */
    class Stroke {
        private float strokeWidth;
        private Path path;

        //记录笔画时的缩放比例
        private float zoomScale;

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public Path getPath() {
            return path;
        }

        public Stroke(Path path, float strokeWidth, float zoomScale) {
            this.path = path;
            this.strokeWidth = strokeWidth;
            this.zoomScale = zoomScale;
        }
    }

    /**
     * Notified after each finished stroke is pushed, so hasStrokes and canUndo are already true
     * when it runs.
     */
    public interface MagicListener {
        void onStrokeFinished();
    }

}
