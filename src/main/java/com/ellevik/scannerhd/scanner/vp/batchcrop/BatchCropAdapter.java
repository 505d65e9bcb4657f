/*
 * A RecyclerView adapter for a crop editor that shows one page per item. On bind, each holder
 * loads its page bitmap asynchronously through BitmapCache, applies the crop corners and rotation
 * stored in MultiCropManager, and falls back to a full-image crop when the view cannot use the
 * stored corners. A CornerListener receives the item position when a load completes and when a
 * corner drag finishes. Outside callers rotate items or push detected corners by position, and
 * that only reaches holders that are currently laid out. The adapter owns its page list, which
 * setPages refills in place.
 */
package com.ellevik.scannerhd.scanner.vp.batchcrop;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvimex.localsmartcropper.CropImageViewIndependentMagnifier;
import com.ixvimex.localsmartcropper.LocalCropImageView;
import com.ixvimex.localsmartcropper.MagnifierView2;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;

import app.file.CollectionUtils;
import app.export.ProjectRepository;
import app.settings2.AppSettings;
import image.BitmapCache;
import image.MultiCropManager;
import logging.Logger;
import scan.listener.CornerListener;
import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BatchCropAdapter extends RecyclerView.Adapter<BaseItemViewHolder<Page>> {

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<Page> pages = new ArrayList<>();

    /**
     * Overwritten by every onCreateViewHolder call, so with recycling it holds the last inflated
     * holder, not the one at any particular position.
     */
    private CropViewHolder currentViewHolder;
    private CornerListener cropListener;

    // 自动裁剪开关
    private boolean autoCropEnabled;

    public BatchCropAdapter(Context context,
                            RecyclerView recyclerView,
                            LinearLayoutManager layoutManager) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        // Read once at construction, so a later change to the setting does not reach an existing
        // adapter.
        this.autoCropEnabled = AppSettings.isAutoCrop();

    }

    // ViewHolder 实现
    class CropViewHolder extends BaseItemViewHolder<Page> {
        /**
         * These are looked up once per inflated item view; the magnifier is wired into the crop
         * view in the constructor, so drags show it.
         */
        public CropImageViewIndependentMagnifier cropImageView;
        public MagnifierView2 magnifierView; // 添加放大镜
        public ProgressBar progressBar;

        /**
         * Configures the crop view only once per inflation; bind never resets these options, so
         * recycled holders keep them.
         */
        public CropViewHolder(@NonNull View itemView) {
            super(itemView);
            cropImageView = itemView.findViewById(R.id.iv_crop);
            magnifierView = itemView.findViewById(R.id.magnifier_view);
            cropImageView.setMagnifierView2(magnifierView);
            cropImageView.setCanDrag(true, false);
            cropImageView.setIfDrawPointFill(true, false);
            cropImageView.setPointRadiusDp(7, true);
            cropImageView.setIfShowFillLine(true);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        /**
         * A new drag listener replaces the old one on every bind, so a recycled holder reports the
         * position it was last bound to, not an earlier one.
         */
        @Override
        public void bind(final Page item, final List<Page> pages, final int position) {
            loadImage(this, cropImageView, item, position);

            // 设置拖动监听器
            cropImageView.setmOnDragFinishedListener(new LocalCropImageView.OnDragFinishedListener() {
                @Override
                public void onDragFinished(Point[] points) {
                    if (cropListener != null) {
                        cropListener.onCornersDetected(position, points);
                    }
                }
            });
        }
    }

    private void setCropImageBitmap(CropViewHolder viewHolder, Bitmap bitmap) {
        if (viewHolder == null) {
            Logger.error("setCropImageViewImageBitmap viewHolder is null>error!");
            return;
        }
        LocalCropImageView cropImageView = viewHolder.cropImageView;
        if (cropImageView != null) {
            cropImageView.setImageBitmap(bitmap);
        } else {
            Logger.error("setCropImageViewImageResource viewHolder.mCropImageView is null>error!");
        }
    }

    private void setCropImageResource(CropViewHolder viewHolder, int resId) {
        if (viewHolder == null) {
            Logger.error("setCropImageViewImageResource viewHolder is null>error!");
            return;
        }
        ImageView cropImageView = viewHolder.cropImageView;
        if (cropImageView != null) {
            cropImageView.setImageResource(resId);
        } else {
            Logger.error("setCropImageViewImageResource viewHolder.mCropImageView is null>error!");
        }
    }

    /**
     * Gives the same angle to the View rotation property and to the crop view's own rotation
     * setter, keeping the two in step.
     */
    private void applyRotation(CropImageViewIndependentMagnifier localCropImageView, float rotateAngle) {
        if (localCropImageView == null) {
            Logger.error("setCropImageViewScale localCropImageView is null>error!");
            return;
        }
        localCropImageView.setRotation(rotateAngle);
        localCropImageView.setImageViewRotate(rotateAngle);
    }

    /**
     * The handle radius is divided by the scale so handles keep their 7dp look after view scaling;
     * for example, scale 0.5 gives a 14dp radius that is drawn at 7dp.
     */
    private void applyScale(CropImageViewIndependentMagnifier localCropImageView, float scale) {
        if (localCropImageView == null) {
            Logger.error("setCropImageViewScale localCropImageView is null>error!");
            return;
        }
        localCropImageView.setPointRadiusDp(7.f / scale, true);
        localCropImageView.setScaleX(scale);
        localCropImageView.setScaleY(scale);
        localCropImageView.setImageViewScale(scale);
    }

    private void setCropImageVisibility(CropViewHolder viewHolder, int visible) {
        if (viewHolder == null) {
            Logger.error("setCropImageViewVisibility viewHolder is null>error!");
            return;
        }
        View view = viewHolder.cropImageView;
        if (view != null) {
            view.setVisibility(visible);
        } else {
            Logger.error("setCropImageViewVisibility viewHolder.mCropImageView is null>error!");
        }
    }

    private void setProgressBarVisibility(CropViewHolder viewHolder, int visible) {
        if (viewHolder == null) {
            Logger.error("setProgressBarVisible viewHolder is null>error!");
            return;
        }
        View progressBar = viewHolder.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(visible);
        } else {
            Logger.error("setProgressBarVisible viewHolder.mProgressBar is null>error!");
        }
    }

    private void startRotateScaleAnimation(final CropImageViewIndependentMagnifier localCropImageView, final float toRotateAngle, long duration) {
        Logger.error("startRotateScaleAnimation toRotateAngle=" + toRotateAngle);
        if (localCropImageView == null) {
            Logger.error("startRotateScaleAnimation localCropImageView is null>error!");
            return;
        }

        // Animation starts from the view's current rotation and scale, so a call made
        // mid-animation continues from wherever the view is.
        final float fromRotateAngle = localCropImageView.getRotation();
        final float fromScale = localCropImageView.getScaleX();
        // 缩放系数x，y都一样
        final float fromToScale = localCropImageView.getScaleY();

        float viewWidth = localCropImageView.getWidth();
        // getBitmap() is dereferenced directly, so this must only run after a bitmap has been set,
        // as loadImage ensures by calling it last.
        float bitmapWidth = localCropImageView.getBitmap().getWidth();
        float viewHeight = localCropImageView.getHeight();
        float bitmapHeight = localCropImageView.getBitmap().getHeight();

        float toScale = computeFitScale((int) viewWidth, (int) viewHeight, (int) bitmapWidth, (int) bitmapHeight);
        // At 0 or 180 degrees the image needs no shrinking, so scale returns to 1. Java's % keeps
        // the sign, so -180 % 180 is -0.0, which also equals 0.0. At 90 or 270 degrees the fit
        // scale from computeFitScale is used.
        if (toRotateAngle % 180.0f == 0.0f) {
            toScale = 1.0f;
        }
        // A zero duration applies the final scale and angle at once; this is how checkRotateData
        // restores stored rotation without animating.
        if (duration == 0) {
            applyScale(localCropImageView, toScale);
            applyRotation(localCropImageView, toRotateAngle);
        } else {
            ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(fromScale, toScale);
            scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newScaleFactor = (float) animation.getAnimatedValue();
                    applyScale(localCropImageView, newScaleFactor);
                }
            });

            ValueAnimator rotateAnimator = ValueAnimator.ofFloat(fromRotateAngle, toRotateAngle);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float newAngle = (float) animation.getAnimatedValue();
                    applyRotation(localCropImageView, newAngle);
                }
            });

            // Both animators share one duration and run together, so rotation and shrink finish at
            // the same moment.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, rotateAnimator);
            animatorSet.setDuration(duration); // 动画时长
            animatorSet.start();
        }
    }

    /**
     * Returns null when the current corners are usable, meaning the caller keeps its own points.
     * Otherwise it resets the view to a full-image crop, stores those corners in MultiCropManager
     * for this position and page, and returns them.
     */
    private Point[] adjustCropArea(CropViewHolder viewHolder, int position, Page item) {
        if (viewHolder == null) {
            Logger.error("adjustmentCropArea viewHolder is null>error!");
            return null;
        }
        LocalCropImageView localCropImageView = viewHolder.cropImageView;
        if (localCropImageView == null) {
            Logger.error("adjustmentCropArea viewHolder.mCropImageView is null>error!");
            return null;
        }
        boolean canRightCrop = localCropImageView.canRightCrop();
        if (canRightCrop) {
            Logger.debug("adjustmentCropArea:canRightCrop!");
        } else {
            Logger.error("adjustmentCropArea:can not RightCrop!");
            localCropImageView.setFullImgCrop();
            Point[] corners = localCropImageView.getCropPoints();
            MultiCropManager.getInstance().setCropArea(position, item, corners);
            return corners;
        }
        return null;
    }

    /**
     * Ratio of the fit scale for the view as laid out to the fit scale with the view's sides
     * swapped, which is the shrink needed for a 90-degree turn. Example: a 1000x2000 view with a
     * 1000x2000 bitmap gives max(1,1)=1 divided by max(1000/2000, 2000/1000)=2, so 0.5.
     */
    private float computeFitScale(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        return getViewScale(viewWidth, viewHeight, bitmapWidth, bitmapHeight)
                / getViewScale(viewHeight, viewWidth, bitmapWidth, bitmapHeight);
    }

    /**
     * 检查旋转数据与视图一致性
     */
    private void checkRotateData(CropViewHolder viewHolder, int position, Page item) {
        if (viewHolder == null) {
            Logger.error("checkRotateDataAndView viewHolder is null>error!");
            return;
        }
        if (viewHolder.cropImageView == null) {
            Logger.error("checkRotateDataAndView viewHolder.mCropImageView is null>error!");
            return;
        }
        // The view's own rotation is only logged; the stored rotation is always applied with
        // duration 0, replacing whatever angle the view had.
        int rotate = MultiCropManager.getInstance().getRotate(position, item);
        int viewRotate = (int) viewHolder.cropImageView.getRotation();
        Logger.debug("checkRotateDataAndView rotate=" + rotate + ",viewRotate=" + viewRotate);
        startRotateScaleAnimation(viewHolder.cropImageView, rotate, 0);
    }

    /**
     * 绘制裁剪区域
     */
    private Point[] drawCropArea(CropViewHolder viewHolder, int position, Page item) {
        if (viewHolder == null) {
            Logger.error("drawCropArea viewHolder is null>error!");
            return null;
        }
        if (viewHolder.cropImageView == null) {
            Logger.error("drawCropArea viewHolder.mCropImageView is null>error!");
            return null;
        }

        // 获取裁剪区域
        Point[] corners = MultiCropManager.getInstance().getCropArea(position, item);

        PageConfig pageConfig = item.getPageConfig();
        // The minimum corner distance scales with the page's filter scale: no config gives 250, so
        // 249; a filter scale of 2 gives 500, so 499. The int cast truncates fractional results.
        float scale = pageConfig != null ? pageConfig.getFilterScale() : 1;
        int imgScale = (int) (250 * scale);

        viewHolder.cropImageView.setMinDistanceInPoint(imgScale - 1);
        viewHolder.cropImageView.setCropPoints(corners);

        return corners;
    }

    /**
     * Returns the larger of the bitmap-to-view ratios per axis, which is the factor needed to fit
     * the bitmap inside the view. For example, a 2000x1000 bitmap in a 1000x1000 view gives 2. If
     * any size is zero or negative, for example a view not yet laid out, it returns 1.
     */
    private float getViewScale(int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        float scale = 1;
        if (viewWidth > 0 && viewHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0) {
            float scaleX = (float) bitmapWidth * 1.0f / viewWidth;
            float scaleY = (float) bitmapHeight * 1.0f / viewHeight;
            scale = Math.max(scaleX, scaleY);
        } else {
            Logger.error("getViewScale viewW=" + viewWidth
                    + ",viewH=" + viewHeight
                    + ",bmpW=" + bitmapWidth
                    + ",bmpH=" + bitmapHeight);
            scale = 1;
        }
        return scale;
    }

    /**
     * localCropImageView is expected to be viewHolder.cropImageView; it is used directly for
     * tagging and rotation without a null check.
     */
    private void loadImage(final CropViewHolder viewHolder, final CropImageViewIndependentMagnifier localCropImageView,
                           final Page item, final int position) {
        if (viewHolder == null) {
            Logger.error("loadImage viewHolder is null>error!");
            return;
        }
        // The progress bar's visibility is left unchanged on this path; only the image is replaced
        // by the error icon.
        if (item == null) {
            Logger.error("loadImage page is null>error!");
            setCropImageResource(viewHolder, R.drawable.icon_error);
            return;
        }
        // 检查文件是否正在创建
        boolean isCreating = ProjectRepository.getInstance().isPageFileCreating(item.getPageId());
        // Before loading, the spinner is shown and the image hidden. If the page file is still
        // being created, no load is started and the spinner stays visible until a later bind.
        setProgressBarVisibility(viewHolder, View.VISIBLE);
        setCropImageVisibility(viewHolder, View.INVISIBLE);
        // The page id tag lets the asynchronous callback detect that this view has since been
        // rebound to another page.
        localCropImageView.setTag(item.getPageId());

        // 加载图片
        if (!isCreating) {
            String tag = item.getPageId();
            localCropImageView.setTag(tag);
            BitmapCache.getInstance().getBitmap(item, new BitmapCache.BitmapCallback() {

                @Override
                public void onBitmapLoaded(Page page, Bitmap bitmap) {
                    if (page == null) {
                        Logger.error("getBitmap page is null>error!");
                        return;
                    }
                    // Results for a view whose tag no longer matches the loaded page are dropped,
                    // so a late load cannot overwrite a recycled item.
                    Object object = localCropImageView.getTag();
                    if (object == null || !(object instanceof String)) {
                        Logger.error("getBitmap object is null>error!");
                        return;
                    }
                    String tag = (String) object;
                    if (!tag.equals(page.getPageId())) {
                        Logger.error("getBitmap tag=" + tag + "pageId=" + page.getPageId());
                        return;
                    }

                    // A null or recycled bitmap shows the error icon and ends loading without
                    // touching crop state or notifying the listener.
                    if (bitmap == null || bitmap.isRecycled()) {
                        Logger.error("getBitmap bitmap is null>error!");
                        setCropImageResource(viewHolder, R.drawable.icon_error);
                        setCropImageVisibility(viewHolder, View.VISIBLE);
                        setProgressBarVisibility(viewHolder, View.GONE);
                        return;
                    }

                    // 设置图片到裁剪视图
                    setCropImageBitmap(viewHolder, bitmap);

                    // Order matters: the bitmap must be set before corners are drawn, and the
                    // stored corners are drawn before adjustCropArea checks them. Its full-image
                    // corners win only when it returns non-null.
                    Point[] points = drawCropArea(viewHolder, position, page);
                    Point[] cropPoints = adjustCropArea(viewHolder, position, page);
                    if (cropPoints == null) {
                        cropPoints = points;
                    }
                    MultiCropManager.getInstance().setFullCropFromBitmap(position, page, bitmap, cropPoints);

                    // Called only after a successful load and after crop state has been written to
                    // MultiCropManager, so listeners can read the stored corners for this
                    // position.
                    if(cropListener != null) {
                        cropListener.onStatusChanged(position);
                    }

                    // 检查角度
                    checkRotateData(viewHolder, position, page);

                    // 隐藏加载进度
                    setCropImageVisibility(viewHolder, View.VISIBLE);
                    // The image is revealed only after corners and rotation are applied, so the
                    // user never sees the unrotated bitmap.
                    setProgressBarVisibility(viewHolder, View.GONE);
                }
            });
        }
    }

    @NonNull
    @Override
    public BaseItemViewHolder<Page> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent for layout params but not attached; RecyclerView
        // attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_batch_crop_page, parent, false);
        currentViewHolder = new CropViewHolder(view);
        return currentViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder<Page> holder, int position) {
        Page page = pages.get(position);
        // The cast holds because onCreateViewHolder only ever creates CropViewHolder instances.
        CropViewHolder cropHolder = (CropViewHolder) holder;
        cropHolder.bind(page, pages, position);
    }

    @Override
    public int getItemCount() {
        // pages is only assigned at declaration and is refilled in place, so the null branch is
        // not reached in this class.
        return pages == null ? 0 : pages.size();
    }

    public void setCropListener(CornerListener cropListener) {
        // The field is read when each event fires, so a listener set after binding still receives
        // later load and drag events.
        this.cropListener = cropListener;
    }

    /**
     * 处理手动旋转（由外部调用）
     */
    public void rotateCropImage(CropViewHolder viewHolder, float toRotateAngle, long duration) {
        // The null holder case ends the call with only a log line.
        if (viewHolder == null) {
            Logger.error("setProgressBarVisible viewHolder is null>error!");
            return;
        }
        CropImageViewIndependentMagnifier localCropImageView = viewHolder.cropImageView;
        if (localCropImageView != null) {
            // toRotateAngle is an absolute angle, not a delta; the animation runs from the view's
            // current rotation to it.
            startRotateScaleAnimation(localCropImageView, toRotateAngle, duration);
        } else {
            Logger.error("setCropImageViewImageResource viewHolder.mCropImageView is null>error!");
        }
    }

    /**
     * 设置页面列表
     */
    public void setPages(List<Page> pages) {
        // The caller's list is copied into the adapter's own list; null or empty input leaves the
        // adapter empty. Only the list changes here and no views are refreshed.
        this.pages.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            this.pages.addAll(pages);
        }
    }

    /**
     * 设置检测到的裁剪区域（由外部调用）
     */
    public void detectImage(int position, Point[] resultCropPoints, boolean isFullImgCrop) {
        Logger.debug("detectImage position=" + position + ",isFullImgCrop=" + isFullImgCrop);
        // 设置裁剪区域
        CropViewHolder viewHolder = getViewHolderByPosition(position);
        if (viewHolder == null) {
            Logger.error("detectImage viewHolder is null>error!");
            return;
        }
        LocalCropImageView localCropImageView = viewHolder.cropImageView;
        // A full-image crop ignores resultCropPoints. Only the view changes here; unlike
        // adjustCropArea, nothing is written to MultiCropManager.
        if (isFullImgCrop) {
            localCropImageView.setFullImgCrop();
        } else {
            localCropImageView.setCropPoints(resultCropPoints);
        }
    }

    // 其他公共方法
    public Page getPageAt(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        if (position >= 0 && position < pages.size()) {
            return pages.get(position);
        }
        return null;
    }

    public int getPositionByPage(Page page) {
        if (page == null) {
            Logger.error("getPositionByPage page is null>error!");
            return -1; // 返回无效索引
        }

        String pageId = page.getPageId();
        // Pages without an id cannot be matched, so they report -1 like a missing page.
        if (TextUtils.isEmpty(pageId)) {
            Logger.error("getPositionByPage pageId is null>error!");
            return -1;
        }

        int position = -1;
        // 遍历查找
        for (int i = 0; i < pages.size(); i++) {
            if ((pageId.equals(pages.get(i).getPageId()))) {
                position = i;
                break;
            }
        }
        return position;
    }

    public CropViewHolder getViewHolderByPosition(int position) {
        if (layoutManager == null) {
            Logger.error("getViewHolderByPosition mLinearLayoutManager is null>error!");
            return null;
        }

        if (recyclerView == null) {
            Logger.error("getViewHolderByPosition mRecyclerView is null>error!");
            return null;
        }

        // RecyclerView returns null when no holder is bound at that adapter position. The cast is
        // valid because this adapter only creates CropViewHolder instances.
        RecyclerView.ViewHolder viewHolder
                = recyclerView.findViewHolderForAdapterPosition(position);
        return (CropViewHolder) viewHolder;
    }
}
