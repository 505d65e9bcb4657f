/*
 * Abstract fragment base that shows a page bitmap in a DoodleView for drawing strokes and placing
 * signature images. Subclasses supply the bitmap, the page directory and editability, and receive
 * the ready and save callbacks. The expected order is: setDoodleParams, then initContent,
 * initBitmap and initDoodleView. The view's onReady callback applies the params and then calls
 * onDoodleReady. After that, initDrawInfos restores stored strokes and signatures, and
 * addSignDrawingObj places new ones. doodleView and editDoodleView hold one view, and
 * touchGestureListener owns item selection. The inner view subclass forwards view events to
 * overridable hooks.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.PenStroke;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.BitmapUtils;
import app.file.CollectionUtils;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;
import bolts.Continuation;

import doodlekit.DefaultTouchDetector;
import doodlekit.DoodleListener;
import doodlekit.SignBitmapItem;
import doodlekit.TouchGestureListener;

import doodlecore.DoodleColor;
import drawing.DoodleItem;
import doodlecore.DoodlePenType;
import doodlecore.DoodleSelectListener;
import doodlecore.DoodleShapeType;
import doodlecore.DoodleSource;

import ui.dialog.Toaster;

public abstract class BaseDoodleViewFragment<T> extends BaseFragment<T> {
    protected DoodleView doodleView;
    protected DoodleParams doodleParams;
    protected FrameLayout doodleContainer;
    private TouchGestureListener touchGestureListener;
    protected Bitmap bitmap = null;
    /**
     * Default stroke size for each pen type, filled in the onReady callback from the view's unit
     * size and current size.
     */
    private Map<DoodlePenType, Float> penSizes = new HashMap<>();
    /**
     * Delete and scale handle icons given to each sign item; they are filled lazily by
     * loadDoodleIcons and stay null until then.
     */
    private Bitmap deleteIconBitmap;
    private Bitmap scalePotBitmap;
    /**
     * Refers to the same view as doodleView once initDoodleView has run.
     */
    protected DoodleView editDoodleView;

    protected abstract Bitmap loadBitmap();

    protected abstract PageConfig getPageConfig();

    protected abstract boolean isDoodleEditable();

    /**
     * 绘图View准备就绪
     */
    protected abstract void onDoodleReady();

    /**
     * 保存绘图数据
     *
     * @param doodleItems 绘图数据
     * @param doodleBit   绘图后的缩略图
     */
    protected abstract void saveDoodle(List<DoodleItem> doodleItems, final Bitmap doodleBit);

    protected abstract File getPageDir();

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // setDoodleParams must be called before this; without params the host activity is
        // finished.
        if (doodleParams == null) {
            Logger.error("mDoodleParams is null!");
            getActivity().finish();
        }
    }

    protected void initBitmap() {
        // A null bitmap from the subclass finishes the host activity, and initDoodleView then
        // returns early because bitmap stays null.
        bitmap = loadBitmap();
        if (null == bitmap) {
            Logger.error("bitmap is null!");
            getActivity().finish();
        }
    }

    /**
     * 初始化doodle
     */
    protected void initDoodleView() {
        if (bitmap == null) {
            Logger.error("initDoodleView:mBitmap is null>error!");
            return;
        }
        editDoodleView = new FragmentDoodleView(getActivity(), bitmap, new DoodleListener() {
            @Override
            public void onSave(DoodleSource what, Bitmap mark, Runnable runnable) {
                // Hands every item in the view and the rendered mark bitmap to the subclass's
                // saveDoodle.
                saveDoodle(editDoodleView.getAllItem(), mark);
            }

            @Override
            public void onReady(DoodleSource who) {
                // Size resolution: a positive paintUnitSize times the unit size wins, e.g. 6 × unit 2.5 =
                // 15. Otherwise paintPixelSize is used if positive, else the view's current size is kept.
                float unitSize = 0;
                if (doodleParams.paintUnitSize > 0) {
                    unitSize = doodleParams.paintUnitSize * doodleView.getUnitSize();
                }
                //如果参数都为空，就是当前的值
                if (unitSize <= 0) {
                    unitSize = doodleParams.paintPixelSize > 0 ? doodleParams.paintPixelSize : doodleView.getSize();
                }
                doodleView.setSize(unitSize);
                doodleView.setPen(DoodlePen.BRUSH);
                doodleView.setShape(DoodleShape.HAND_WRITE);
                doodleView.setZoomerScale(doodleParams.zoomerScale);
                // Edit mode is the inverse of isDoodleEditable, while item selection and item
                // drawing follow it directly; these three flags are also set at the end of
                // initDoodleView.
                editDoodleView.setEditMode(!isDoodleEditable());
                editDoodleView.setmIsCanSelectItem(isDoodleEditable());
                editDoodleView.setmIsNeedDrawItems(isDoodleEditable());
                editDoodleView.setmMaxPaintCount(doodleParams.maxPaintCount);
                // touchGestureListener is created only after the view is constructed, further down
                // in initDoodleView.
                touchGestureListener.setSingleSelect(doodleParams.singleSelect);

                // Pen sizes are multiples of the unit size; with unit 2.5, mosaic and copy get 50,
                // text 45 and bitmap 200, while brush and eraser take the size just set above.
                penSizes.put(DoodlePen.BRUSH, doodleView.getSize());
                penSizes.put(DoodlePen.MOSAIC, doodleView.getUnitSize() * 20);
                penSizes.put(DoodlePen.COPY, doodleView.getUnitSize() * 20);
                penSizes.put(DoodlePen.ERASER, doodleView.getSize());
                penSizes.put(DoodlePen.TEXT, doodleView.getUnitSize() * 18);
                penSizes.put(DoodlePen.BITMAP, doodleView.getUnitSize() * 80);
                // The subclass hook runs last, after size, pen, shape, zoom and the edit flags are
                // in place.
                onDoodleReady();
            }
        }, null);

        doodleView = editDoodleView;

        // Gestures on the view pass through this listener, which also holds the current selection
        // changed by the select calls in this class.
        touchGestureListener = new TouchGestureListener(editDoodleView, null);
        DefaultTouchDetector touchDetector = new DefaultTouchDetector(getActivity().getApplicationContext(), touchGestureListener);
        editDoodleView.setDefaultTouchDetector(touchDetector);

        doodleView.setIsDrawableOutside(doodleParams.isDrawableOutside);
        doodleContainer.addView(editDoodleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        doodleView.setDoodleMinScale(doodleParams.minScale);
        doodleView.setDoodleMaxScale(doodleParams.maxScale);
        editDoodleView.setEditMode(!isDoodleEditable());
        editDoodleView.setmIsCanSelectItem(isDoodleEditable());
        editDoodleView.setmIsNeedDrawItems(isDoodleEditable());
    }

    /**
     * 初始化已有的绘图信息
     *
     * @param displayRotateDegree 图片显示旋转角度
     * @param drawingObjList      待增加的绘图对象列表
     */
    protected void initDrawInfos(int displayRotateDegree, List<BaseDrawingObj> drawingObjList, File pageDir) {
        // Rotation is applied before the list check, so it holds even when there are no items. A
        // null or empty list calls redraw() and stops there.
        doodleView.setDoodleRotation(displayRotateDegree);
        if (!CollectionUtils.isNotEmpty(drawingObjList)) {
            Logger.error("initDrawInfos: drawingObjList is null>error!");
            editDoodleView.redraw();
            return;
        }
        // Each pen object becomes a brush stroke built from its stored points, colour and width; a
        // null stroke is skipped.
        List<DoodleItem> doodleItems = new ArrayList<>();
        SignBitmapItem doodleItem = null;
        for (BaseDrawingObj drawingObj : drawingObjList) {
            if (drawingObj instanceof PenDrawingObj) {
                PenDrawingObj penDrawingObj = (PenDrawingObj) drawingObj;
                PenStroke doodlePenItem = PenStroke.brushStroke(editDoodleView, penDrawingObj.convertPointsStringToList(), penDrawingObj.convertColorStringToInt(), penDrawingObj.getWidth());
                if (doodlePenItem == null) {
                    Logger.error("initDrawInfo: doodleItem return null>error!");
                    continue;
                }
                doodleItems.add(doodlePenItem);
            } else if (drawingObj instanceof SignDrawingObj) {
                SignDrawingObj signDrawingObj = (SignDrawingObj) drawingObj;
                // A sign object needs pageDir, a file name and an image that decodes from that
                // file; if any of these is missing, the object is skipped.
                if (pageDir == null) {
                    Logger.error("initDrawInfos: pageDir is null>error!");
                    continue;
                }
                if (TextUtils.isEmpty(signDrawingObj.getSignFileName())) {
                    Logger.error("initDrawInfos: SignFileName is null>error!");
                    continue;
                }
                String filePath = new File(pageDir, signDrawingObj.getSignFileName()).getAbsolutePath();
                Bitmap doodleBitmap = BitmapUtils.loadBitmap(filePath, 2);
                if (doodleBitmap == null) {
                    Logger.error("initDrawInfos:bitmap is null>error!");
                    continue;
                }
                // Restored signs are placed at rotation 0 and take their editability from
                // isDoodleEditable.
                doodleItem = createSignBitmapItem(signDrawingObj, doodleBitmap, 0);
                if (doodleItem == null) {
                    Logger.error("initDrawInfo: doodleBitmap return null>error!");
                    continue;
                }
                doodleItem.setEditable(isDoodleEditable());
                doodleItems.add(doodleItem);
            }
        }
        editDoodleView.addItems(doodleItems);
        // doodleItem ends up as the last sign created in the loop, so only that sign is selected,
        // and only when editing is allowed.
        if (doodleItem != null && isDoodleEditable()) {
            touchGestureListener.select(doodleItem);
        }
    }

    /**
     * Builds a sign item at the object's stored size and position, or at a default size centred in
     * the doodle bound when none are stored.
     */
    private SignBitmapItem createSignBitmapItem(SignDrawingObj signDrawingObj, Bitmap doodleBitmap, int degree) {
        float width;
        RectF doodleBound = doodleView.getDoodleBound();
        float scale = doodleView.getAllScale();
        float priWidth = SignDrawingObj.DEFAULT_SIZE_W / scale;

        PointF stringSize = signDrawingObj.getSizeFromString();
        float height;
        if (stringSize != null) {
            width = stringSize.x;
            height = stringSize.y;
        } else {
            // Example with no stored size: if priWidth is 300 and the image is 200×100, width
            // becomes 200 (raised to DEFAULT_MINI_SIZE_W if smaller). Height is then 100/200 × 200
            // = 100, and dividing by a scale of 2 gives 50. A width wider than the view is cut to
            // the view width minus 10.
            if (doodleBitmap.getWidth() < priWidth) {
                priWidth = doodleBitmap.getWidth();
                if (priWidth < SignDrawingObj.DEFAULT_MINI_SIZE_W) {
                    priWidth = SignDrawingObj.DEFAULT_MINI_SIZE_W;
                }
            }
            if (priWidth > doodleView.getWidth()) {
                priWidth = doodleView.getWidth() - 10;
            }
            width = priWidth;
            height = (float) (1.0 * doodleBitmap.getHeight() / doodleBitmap.getWidth() * width);
            height = height / scale;
        }

        PointF centerPoint;
        PointF leftTopPoint = signDrawingObj.getLeftTopPosString();
        // A stored left-top gives the centre by adding half the size, so left-top (40, 60) with
        // size 200×50 gives (140, 85). Without it, the centre is the middle of the doodle bound in
        // scaled units, shifted by the view's centre translation.
        if (leftTopPoint != null) {
            centerPoint = new PointF(leftTopPoint.x + width / 2, leftTopPoint.y + height / 2);
        } else {
            centerPoint = new PointF(doodleBound.left + doodleBound.width() / scale / 2 - doodleView.getCentreTranX(), doodleBound.top + doodleBound.height() / scale / 2 - doodleView.getCentreTranY());//初始添加到正中间
        }
        SignBitmapItem signItem = new SignBitmapItem(doodleView, doodleBitmap, width, centerPoint.x, centerPoint.y, degree);
        signItem.setPadding(signDrawingObj.getPadding());
        signItem.setSignFileName(signDrawingObj.getSignFileName());
        // The icons come from loadDoodleIcons and are still null if that has not finished.
        signItem.setIcons(deleteIconBitmap, scalePotBitmap);
        return signItem;
    }

    /**
     * 增加签名
     *
     * @param signDrawingObj 签名绘制对象
     */
    protected void addSignDrawingObj(SignDrawingObj signDrawingObj, Bitmap bitmap) {
        if (signDrawingObj == null || bitmap == null) {
            Logger.error("addSignDrawingObj: signDrawingObj or bitmap is null>error!");
            return;
        }
        // A new sign gets the negated current rotation, for example -90 when the view is rotated
        // 90.
        SignBitmapItem doodleItem = createSignBitmapItem(signDrawingObj, bitmap, -doodleView.getDoodleRotation());
        doodleView.addItem(doodleItem);
        PointF doodleBitmapPos = doodleItem.getCenter();
        // After addItem, the item's centre is read back and set again; this step is skipped when
        // the centre is null.
        if (doodleBitmapPos != null) {
            doodleItem.setCenter(doodleBitmapPos.x, doodleBitmapPos.y);
        }
        // Selects the new sign, turns edit mode on and switches to the bitmap pen.
        touchGestureListener.select(doodleItem);
        editDoodleView.setEditMode(true);// 绘画模式---
        doodleView.setPen(DoodlePen.BITMAP);
    }

    /**
     * View subclass that passes add, delete, clear and single-tap events to the fragment's hooks,
     * and clears the selection before an undo.
     */
    private class FragmentDoodleView extends DoodleView {
        public FragmentDoodleView(Context context, Bitmap bitmap, DoodleListener listener,
                                  DoodleSelectListener doodleSelectListener) {
            super(context, bitmap, listener, doodleSelectListener);
        }

        @Override
        public boolean undo() {
            touchGestureListener.select(null);
            return super.undo();
        }

        @Override
        public void addItem(DoodleItem item) {
            super.addItem(item);
            onItemAdded();
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            onDoodleTouch(event, doodleView);
            return super.onSingleTap(event);
        }

        @Override
        public void onItemDeleted() {
            super.onItemDeleted();
            onDoodleRevoked();
        }

        @Override
        public void clearItems() {
            super.clearItems();
            onDoodleCleared();
        }

        @Override
        public void setShape(DoodleShapeType shape) {
            super.setShape(shape);
        }

        @Override
        public void setColor(DoodleColor color) {
            super.setColor(color);
        }

        @Override
        public void setPen(DoodlePenType pen) {
            getPen();
            super.setPen(pen);
        }

        @Override
        public void setSize(float paintSize) {
            super.setSize(paintSize);
            // After the size is stored, the listener receives getSize(), the value as the view now
            // holds it.
            if (touchGestureListener.getPenSizeListener() != null)
                touchGestureListener.getPenSizeListener().onPenSizeChanged(getSize());
        }

        @Override
        public void setEditMode(boolean isEditMode) {
            super.setEditMode(isEditMode);
        }

        @Override
        public void onStrokeLimitReached(int maxCount) {
            Logger.error("paintCountOverMaxCallBack:maxCount=" + maxCount);
            // Called with the limit set from maxPaintCount; it logs the count and shows a toast.
            Toaster.showText(BaseDoodleViewFragment.this.getResources().getString(R.string.ocr_doodle_count_over_max));
        }
    }

    /**
     * Empty hooks for subclasses to override, called from FragmentDoodleView on add, delete, clear
     * and single tap.
     */
    protected void onItemAdded() {
    }

    protected void onDoodleRevoked() {
    }

    protected void onDoodleCleared() {
    }

    protected void onDoodleTouch(MotionEvent event, View doodleView) {
    }

    /**
     * set the DoodleParams.
     * @param doodleParams DoodleParams
     */
    public void setDoodleParams(DoodleParams doodleParams) {
        this.doodleParams = doodleParams;
    }

    /**
     * Decodes any missing icon on the background executor, then on the UI thread runs the runnable
     * and after it showLoading. When both icons already exist, the runnable runs at once on the
     * caller's thread and showLoading is not called.
     */
    protected void loadDoodleIcons(final Runnable runnable) {
        boolean shouldLoadIcons = deleteIconBitmap == null || scalePotBitmap == null;
        if (shouldLoadIcons) {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    Resources resources = getActivity().getResources();
                    // Each icon is checked again, so one that is already loaded is kept.
                    if (deleteIconBitmap == null) {
                        deleteIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_delete_sign);
                    }
                    if (scalePotBitmap == null) {
                        scalePotBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_scale_sign_pot);
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    showLoading();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    protected void checkSignItemsVip() {
        // If there is any sign item, a silent VIP refresh starts and the method returns at the
        // first sign found; with no sign items, w() is called directly.
        List<DoodleItem> doodleItems = editDoodleView.getAllItem();
        int size = doodleItems.size();
        for (int i = 0; i < size; i++) {
            DoodleItem doodleItem = doodleItems.get(i);
            if (doodleItem instanceof SignBitmapItem) {
                VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                    @Override
                    public void onVipLoaded(UserVipInfo userVipInfo) {
                        // A VIP user gets w(); a non-VIP user, or a failed VIP load, opens the
                        // purchase screen.
                        if (userVipInfo.isUserVip())
                            editDoodleView.w();
                        else
                            VipManager.openBuyVelreRix(getActivity(), 11,
                                    "sign", "detail_sign", true);
                    }

                    @Override
                    public void onVipLoadFailed() {
                        VipManager.openBuyVelreRix(getContext(), 11,
                                "sign", "detail_sign", true);
                    }
                });
                vipManager.refreshVipSilently();
                return;
            }
        }

        editDoodleView.w();
    }

    /**
     * 显示或者隐藏签名框
     *
     * @param isSelected 是否选中签名
     */
    protected void selectSignBitmap(boolean isSelected) {
        if (touchGestureListener == null) {
            Logger.error("setIsSelectDoodleBitmap: mTouchGestureListener is null>error!");
            return;
        }
        if (doodleView == null) {
            Logger.error("setIsSelectDoodleBitmap:mDoodle is null>error!");
            return;
        }
        if (isSelected) {
            List<DoodleItem> items = doodleView.getAllItem();
            // Walks backward so the most recently added sign is selected, stopping at the first
            // match.
            for (int i = items.size() - 1; i >= 0; i--) {
                DoodleItem doodleItem = items.get(i);
                if (doodleItem instanceof SignBitmapItem) {
                    touchGestureListener.select((SignBitmapItem) doodleItem);
                    break;
                }
            }
        } else {
            touchGestureListener.select(null);
        }
        // The view is refreshed after both selecting and deselecting.
        doodleView.refresh();
    }

    protected void updateBitmap(Bitmap newBitmap) {
        if (newBitmap == null) {
            Logger.error("updateBitmap->bitmap is null>error!");
            return;
        }
        // Swaps in the new bitmap and resets rotation to 0; a null bitmap leaves everything
        // unchanged.
        bitmap = newBitmap;
        editDoodleView.setBitmap(newBitmap);
        doodleView.setDoodleRotation(0);
    }
}
