/*
 * Shows one scanned page inside a zoomable PhotoView and places delete, compare and AI-filter
 * buttons over the displayed picture. A page is shown either from a file on disk (loadPageImage)
 * or as a bitmap built on a background task and set on the UI thread (loadBitmapAsync,
 * loadOriginalBitmapAsync). Holding the compare button swaps in a second image until the finger
 * lifts or leaves, and then the normal image is restored. Each overlay's position comes from
 * ivContent.getDisplayRect(), so it is recomputed after an image loads and on layout. A looping
 * two-ball animation runs while a page file is still being created or a bitmap is being built.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zoom.ScaleChangeListener;

import com.blankj.utilcode.util.FileUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.RoundCornerImageView;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;



import sysconfig.SystemConfigManager;

import app.file.ImageLoader;
import app.file.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import logging.Logger;

import app.image3.PageUtils;
import app.export.ProjectRepository;
import ui.ProjectEditCache;

/**
 * Clicks on the picture are sent to the listener stored by setOnClickListener, not to a listener
 * on this layout itself.
 */
public class PhotoPreview extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "PhotoPreview";
    private PhotoView ivContent;
    private View ivCompare;
    private View ivDelete;
    private View ivAiFilter;
    private View.OnClickListener clickListener;
    /**
     * Rotation passed to the image loader on the next loadImage; getImagePath overwrites it as a
     * side effect, so the last path lookup before a load decides the rotation.
     */
    private int compareRotation =0;
    /**
     * Compare button visibility also needs both image files to exist and no visible loading view.
     */
    private boolean showCompare = false;
    /**
     * Delete button is hidden by default and is only shown after setSupportDelete(true) followed
     * by a layout or a load.
     */
    private boolean supportDelete = false; //删除按钮是否显示，默认隐藏
    private View loadingView;
    private View rightBall;
    private View leftBall;
    private ValueAnimator progressAnimator;
    private ValueAnimator.AnimatorUpdateListener ballAnimListener = null;
    /**
     * Page last passed to loadPageImage or to an async load. Every overlay and compare method does
     * nothing or hides its button while this is null.
     */
    private Page currentPage;
    /**
     * Image type used for normal display. Types 0 and 4 (only 0 in loadOriginalBitmapAsync) are
     * built as bitmaps, and any other type is read from a file.
     */
    private int pageImgType;
    /**
     * Image type shown while the compare button is held. Type 2 is built as a cropped bitmap and
     * other types are loaded from a path.
     */
    private int compareType;
    private boolean supportAiFilter = false;
    private PreviewCallback callbacks;
    private boolean colorFilterEnabled;
    private boolean aiFilterAvailable;
    /**
     * Incremented on every compare release, so a compare bitmap that finishes after the finger
     * lifted is dropped instead of covering the restored image.
     */
    private int compareGeneration;
    /**
     * Set only when detaching had to cancel a running animator, so onAttachedToWindow knows to
     * restart it.
     */
    private boolean progressPausedOnDetach;

    public PhotoPreview(Context context) {
        this(context, null);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //inflate layout
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
        // Both feature flags are read once here. Config changes made after inflation do not affect
        // this view.
        colorFilterEnabled = SystemConfigManager.isVendorFeatureOne();
        aiFilterAvailable = SystemConfigManager.isLegacyFeatureEnabled();
        ivContent = findViewById(R.id.iv_content_vpp);
        ivContent.setOnClickListener(this);
        ivCompare = findViewById(R.id.iv_compare);
        ivDelete = findViewById(R.id.iv_delete);
        ivAiFilter = findViewById(R.id.img_btn_ai_filter);

        ivContent.setOnScaleChangeListener(new ScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor) {
            }
        });
        initChildViews();
        // Returning true consumes the whole gesture, so the button keeps receiving MOVE and UP
        // after DOWN.
        ivCompare.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onCompareTouchDown(ivCompare);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onCompareTouchMove(event, ivCompare);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onCompareTouchUp(ivCompare);
                        break;
                }
                return true;
            }
        });
    }

    private void initChildViews() {
        loadingView = findViewById(R.id.loading);
        leftBall = findViewById(com.ellevik.scannerhd.core.R.id.iv_left_ball);
        rightBall = findViewById(com.ellevik.scannerhd.core.R.id.iv_right_ball);
        ballAnimListener = new BallAnimationUpdater(leftBall, rightBall);
        // Ball margins run 10dip to 33dip and back to 10dip over 600 ms, reversing forever until
        // setProgressBarVisible(GONE) or detaching from the window cancels them.
        progressAnimator = ValueAnimator
                .ofInt(getResources().getDimensionPixelOffset(com.ellevik.scannerhd.core.R.dimen.dimen_10_dip),
                        getResources().getDimensionPixelOffset(com.ellevik.scannerhd.core.R.dimen.dimen_33_dip),
                        getResources().getDimensionPixelOffset(com.ellevik.scannerhd.core.R.dimen.dimen_10_dip));
        progressAnimator.setDuration(600);
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * 临时展示对比图
     *
     */
    private void showComparePreview() {
        // Nothing is shown while no page has been loaded, so a press before loading only notifies
        // the callback.
        if (currentPage == null) {
            return;
        }
        if (compareType == 2) {
            loadBitmapFromPage(currentPage);
        } else {
            // getImagePath sets compareRotation here before loadImage reads it, so the compare
            // image gets the rotation of compareType.
            loadImage(getImagePath(currentPage, compareType, true));
        }
    }

    /**
     * 选中图片缩放到指定宽度
     *
     * @param width   指定宽度
     */
    public void resizeToWidth(Page page, int width) {
        // Only the image bounds are decoded (inJustDecodeBounds), so the file is read for its size
        // without allocating pixels.
        String imgPath = getDisplayFilePath(page, this.pageImgType);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // BitmapFactory reports a width of -1 when the file is missing or cannot be decoded. In
        // that case the layout is left as it was, which also avoids dividing by zero below.
        if (imgWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams ivPhotoPreviewParams = ivContent.getLayoutParams();
        ivPhotoPreviewParams.width = width;
        //高度按比例拉伸
        ivPhotoPreviewParams.height = imgHeight * width / imgWidth;
        ivContent.setLayoutParams(ivPhotoPreviewParams);
    }

    public void updateCompareButtonPosition() {
        //判断 普通模式图片是否为空
        boolean compareExists = FileUtils.isFileExists(getImagePath(currentPage, compareType, true));
        //判断 原图模式原图图片是否为空
        boolean originExists = FileUtils.isFileExists(getImagePath(currentPage, pageImgType, true));
        boolean hide = ivCompare == null
                || currentPage == null
                || !compareExists
                || !originExists
                || (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                || !showCompare;
        ivCompare.setVisibility(hide ? GONE : VISIBLE);
        if (!hide) {
            // Posted so the button's own width is measured before it is pinned to the top-right
            // corner of the picture as displayed, not of the view.
            ivCompare.post(new Runnable() {
                @Override
                public void run() {
                    final RectF rect = ivContent.getDisplayRect();
                    // getDisplayRect can be null when no drawable is set. The button then stays
                    // wherever it was.
                    if (rect == null ) {
                        return;
                    }
                    int x = (int) (rect.right - ivCompare.getWidth());
                    int y = (int) rect.top;
                    ivCompare.setX(x);
                    ivCompare.setY(y);
                }
            });
        }
    }

    public interface PreviewCallback {
        void onCompareStart();
    }

    public void loadImage(String imagePath) {
        // Loads with no completion callback, so overlays are not repositioned after this load.
        loadImageWithCallback(imagePath, null);
    }

    public void loadImageWithCallback(String imagePath, Runnable callback) {
        // A null or empty path is ignored and the current image stays on screen.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Logger.debug(TAG, "path: " + imagePath);
        // The screen size bounds the decoded size. The current drawable is passed along, so the
        // previous picture can stay visible while the new one loads.
        ImageLoader.loadPicNoCacheCallback(ivContent, imagePath, ScreenUtils.getScreenWidth(BaseApplication.getInstance()), ScreenUtils.getScreenHeight(BaseApplication.getInstance())
                , compareRotation, ivContent.getDrawable(), callback);
    }

    public void setBaseRotate(int baseRotate) {
        if (ivContent != null) {
            ivContent.setBaseRotation(baseRotate);
        }
    }

    public void setShowCompare(boolean showCompare,int type) {
        // Stores both values before the check, because updateCompareButtonPosition reads
        // compareType and showCompare.
        this.showCompare = showCompare;
        this.compareType = type;
        updateCompareButtonPosition();
    }

    public void setContentEnabled(boolean enabled) {
        if (ivContent != null) {
            ivContent.setEnabled(enabled);
        }
    }

    /**
     * 删除动画
     *
     * @param dismissListener 动画结束回调
     */
    public void playDismissAnimation(DismissListener dismissListener) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha_dismiss);
        // dismissListener may be null. The animation still plays, and nothing is called at its
        // end.
        ivContent.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug("viewGone onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug("viewGone onAnimationEnd");
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 删除事件
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 设置图片圆角
     *
     * @param cornerRadius
     */
    public void setCorners(int cornerRadius) {
        // The cast assumes the inflated content view is a RoundCornerImageView.
        RoundCornerImageView roundCornerImageView = (RoundCornerImageView) ivContent;
        if (roundCornerImageView != null) {
            roundCornerImageView.setCornerRadius(cornerRadius);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (ivContent != null && bitmap != null) {
            ivContent.setImageBitmap(bitmap);
        }
    }

    /**
     * 主要针对裁剪的图片，裁剪的图片可能会有空白，与图片边界空出一圈
     *
     * @param setMargin 是否包含间边距
     */
    public void setContentMargin(boolean setMargin) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) ivContent.getLayoutParams();
        int margin = 0;
        if (setMargin) {
            // Half of the 96dip dimension, applied equally on all four sides. Without the flag the
            // margins are reset to 0.
            margin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_96_dip) / 2;
        }
        params.setMargins(margin, margin, margin, margin);
        ivContent.setLayoutParams(params);
        // The content area changed, so the delete and AI-filter buttons are repositioned against
        // the new display rect.
        updateDeletePosition();
        updateAiFilterPosition();
    }

    /**
     * 获取原图的宽高
     */
    public int[] getOriginBitmapWh() {
        if (currentPage != null) {
            String imagePath = getDisplayFilePath(currentPage, pageImgType);
            // Returns {0, 0} when no page is loaded or no display file exists. An undecodable file
            // yields BitmapFactory's -1 values instead.
            if (FileUtils.isFileExists(imagePath)) {
                int[] result = new int[2];
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                result[0] = options.outWidth;
                result[1] = options.outHeight;
                return result;
            }
        }
        return new int[]{0, 0};
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_content_vpp && clickListener != null) {
            // The listener receives the content view, not this layout, as the clicked view.
            clickListener.onClick(ivContent);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Overridden so the listener fires only for taps on the picture, through onClick above.
        this.clickListener = onClickListener;
    }

    /**
     * 设置图片显示类型
     * @param displayType
     */
    public void setPageImgType(int displayType) {
        // Only stored. It takes effect on the next load or overlay update.
        pageImgType = displayType;
    }

    /**
     * 设置按钮显示/隐藏
     *
     * @param supportDelete
     */
    public void setSupportDelete(boolean supportDelete) {
        // Only stored. updateDeletePosition applies it on the next layout, margin change or load.
        this.supportDelete = supportDelete;
    }

    public void setSupportAiFilter(boolean supportAiFilter) {
        this.supportAiFilter = supportAiFilter;
    }

    public void setDeleteClickListener(OnClickListener onClickListener) {
        if (ivDelete != null) {
            ivDelete.setOnClickListener(onClickListener);
        }
    }

    public void setAiFilterClickListener(OnClickListener onClickListener) {
        if(ivAiFilter != null){
            ivAiFilter.setOnClickListener(onClickListener);
        }
    }

    private void updateAiFilterPosition(){
        PageConfig pageConfig = currentPage == null ? null : currentPage.getPageConfig();
        // Hidden when the page already uses the AI filter or an advance filter, or when this view,
        // the color filter feature or the AI filter feature is off.
        boolean hide = ivAiFilter == null
            || currentPage == null
            || (pageConfig != null && ColorFilterTypeEnum.AI_FILTER.getColorType().equals(pageConfig.getFilter()))
            || (pageConfig != null && pageConfig.getAdvanceFilterType() != 0)
            || !supportAiFilter
            || !colorFilterEnabled
            || !aiFilterAvailable;
        if (ivAiFilter != null) {
            ivAiFilter.setVisibility(hide ? GONE : VISIBLE);
        }
        if (!hide && ivAiFilter != null) {
            // Posted so the button's height is known. It is pinned to the bottom-left corner of
            // the displayed picture.
            ivAiFilter.post(new Runnable() {
                @Override
                public void run() {
                    final RectF rect = ivContent.getDisplayRect();
                    if (rect == null) {
                        return;
                    }
                    int x = (int) rect.left;
                    int y = (int) rect.bottom - ivAiFilter.getHeight();
                    ivAiFilter.setX(x);
                    ivAiFilter.setY(y);
                }
            });
        }
    }

    private void updateDeletePosition() {
        if (ivDelete == null) {
            return;
        }
        // Visibility follows supportDelete alone. It does not depend on a page or image being
        // loaded.
        ivDelete.setVisibility(supportDelete ? VISIBLE : GONE);
        // 设置删除按钮位置
        if (supportDelete) {
            ivDelete.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable may run after changes, so ivContent is checked again.
                    if (ivContent == null) {
                        return;
                    }
                    final RectF rect = ivContent.getDisplayRect();
                    if (rect == null) {
                        return;
                    }
                    // Top-right corner of the displayed picture, the same corner the compare
                    // button uses.
                    int x = (int) rect.right - ivDelete.getWidth();
                    int y = (int) rect.top;
                    ivDelete.setX(x);
                    ivDelete.setY(y);
                }
            });
        }


    }

    public void onCompareTouchUp(View view) {
        // Restores the normal image and hands the gesture back to the parent so it can scroll or
        // page again.
        recoverCompare();
        view.getParent().requestDisallowInterceptTouchEvent(false);
    }

    public void onCompareTouchMove(MotionEvent event, View view) {
        boolean disallow;
        // Leaving the button to the left or below ends the comparison early. Moves to the right or
        // above keep the compare image and keep the parent from intercepting.
        if (event.getX() < 0 || event.getY() > view.getHeight()) {
            recoverCompare();

            disallow = false;
        } else {
            disallow = true;
        }
        view.getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    public void onCompareTouchDown(View view) {
        // The callback is notified even when no page is loaded and nothing is shown.
        showComparePreview();
        if (callbacks != null) {
            callbacks.onCompareStart();
        }
        // Stops the parent from stealing the gesture, so holding the button is not turned into a
        // scroll.
        view.getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void recoverCompare() {
        Logger.debug(TAG, "recoveryCompareBitmap: ");
        // Incremented before the null check, so a pending compare bitmap is discarded even when no
        // page is set.
        compareGeneration++;
        if (currentPage == null) {
            return;
        }
        if (pageImgType == 4) {
            // Type 4 is rebuilt as a bitmap with edit handler 0 and without the loading indicator,
            // because it has no single display file to reload.
            loadBitmapAsync(currentPage,0,false);
        } else {
            loadImage(getDisplayFilePath(currentPage, pageImgType));
        }
    }

    public void setOnScaleChangeListener(ScaleChangeListener onScaleChangeListener) {
    }

    public void loadPageImage(Page page) {
        if (page == null) {
            // currentPage is left unchanged, so overlays and compare still refer to the previous
            // page.
            ivContent.setImageResource(R.drawable.icon_error);
            return;
        }
        this.currentPage = page;
        // While the page file is still being written, the picture is hidden and the ball animation
        // runs instead.
        if (ProjectRepository.getInstance().isPageFileCreating(page.getPageId())) {
            ivContent.setVisibility(GONE);
            setProgressBarVisible(VISIBLE);
        } else {
            setProgressBarVisible(GONE);
            ivContent.setVisibility(VISIBLE);
            String imagePath = getDisplayFilePath(page, pageImgType);
            if (!FileUtils.isFileExists(imagePath)) {
                // With the error icon no overlay update is made, so buttons keep their previous
                // state.
                ivContent.setImageResource(R.drawable.icon_error);
            } else {
                loadImageWithCallback(imagePath, new Runnable() {
                    @Override
                    public void run() {
                        // Posted after the load completes, so getDisplayRect reflects the new
                        // image before the buttons are placed.
                        ivContent.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCompareButtonPosition();
                                updateDeletePosition();
                                updateAiFilterPosition();
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * 设置view宽度撑满，高度自适应(图片未旋转时，图片宽高与示例图宽高一致)
     */
    public void setImageViewWidthMatch() {
        // With adjustViewBounds and FIT_CENTER the view height follows the image's aspect ratio.
        ivContent.setAdjustViewBounds(true);
        ivContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private String getDisplayFilePath(Page page, int pageImgType) {
        if (page == null) {
            return null;
        }
        // Falls back to the fault-tolerant result path when the typed path is missing. The
        // fallback can itself be a path that does not exist.
        String thumbPath = page.getResultFilePathFaultTolerance();
        String resultPath = getImagePath(page, pageImgType, false);
        if (FileUtils.isFileExists(resultPath)) {
            return resultPath;
        }
        return thumbPath;
    }

    /**
     * 获取图片路径
     *
     * @param page       页面
     * @param type       图片类型
     * @param comparePic 是否是对比图
     * @return 返回图片路径
     */
    private String getImagePath(Page page, int type, boolean comparePic) {
        if (page == null) {
            return null;
        }
        String imagePath = null;
        PageConfig pageConfig = page.getPageConfig();
        int rotateToAngle = pageConfig != null ? pageConfig.getRotateToAngle() : 0;

        // Types 0, 1 and 4 reset the rotation to 0, and types 2 and 3 use the page's
        // rotateToAngle. Any other type returns null and leaves compareRotation unchanged.
        switch (type) {
            case 0:
                imagePath = page.getResultFilePathFaultTolerance();
                compareRotation = 0;
                break;
            case 4:
                imagePath = page.getResultFilePathFaultTolerance();
                compareRotation = 0;
                break;
            case 1:
                imagePath = page.getTranslationImagePath();
                compareRotation = 0;
                break;
            case 2:
                // For comparison, the content file is preferred and the origin file is used when
                // it is missing. Normal display lets the page choose through
                // judgeAndGetContentImgPath.
                if (comparePic) {
                    imagePath = page.getContentFilePath();
                    if (!FileUtils.isFileExists(imagePath)) {
                        Logger.debug(TAG, " compare origin:" + imagePath);
                        imagePath = page.getOriginFilePath();
                    } else {
                        Logger.debug(TAG, " compare content:" + imagePath);
                    }
                } else {
                    imagePath = page.judgeAndGetContentImgPath();
                }
                compareRotation = rotateToAngle;
                break;
            case 3:
                imagePath = page.getRemoveWatermarkTempPath();
                compareRotation = rotateToAngle;
            default:
                break;
        }
        return imagePath;
    }

    /**
     * 加载bitmap
     *
     * @param page
     */
    public void loadBitmapAsync(Page page, int type, boolean isMainPreview) {
        /**
         * 已生成了滤镜类大图 走去生成照片大小
         */
        if (pageImgType != 0 && pageImgType != 4) {
            loadPageImage(page);
        } else {
            // A null page or a page without config does nothing, and currentPage is left as it
            // was.
            if (page != null && page.getPageConfig() != null) {
                this.currentPage = page;
                // Only the main preview hides the picture and shows loading. Other callers keep
                // the old picture until the new bitmap arrives.
                if (isMainPreview) {
                    ivContent.setVisibility(GONE);
                    setProgressBarVisible(VISIBLE);
                }
                Task.call(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // Runs on the background executor. Without doc detail the result is null
                        // and the else branch below runs.
                        ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(type).getDocDetail();
                        return projectDocDetail != null
                                ? PageUtils.buildPreviewBitmap(page, projectDocDetail, true, true, true) : null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
                    @Override
                    public Object then(Task<Bitmap> task) {
                        if (task.getResult() != null) {
                            // Runs on the UI thread executor, so views can be touched here.
                            ivContent.setImageBitmap(task.getResult());
                            ivContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCompareButtonPosition();
                                    updateDeletePosition();
                                    updateAiFilterPosition();
                                }
                            });
                            if (isMainPreview) {
                                ivContent.setVisibility(VISIBLE);
                                setProgressBarVisible(GONE);
                            }
                        } else {
                            Logger.error("executeColorFilter:bitmap is null? ");
                            if (isMainPreview) {
                                ivContent.setVisibility(VISIBLE);
                                setProgressBarVisible(GONE);
                            }
                        }
                        // Applied whether or not a bitmap arrived.
                        ivContent.setBaseRotation(0);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

    }

    public void loadOriginalBitmapAsync(Page page, int type) {
        /**
         * 已生成了滤镜类大图 走去生成照片大小
         */
        if (pageImgType != 0) {
            loadPageImage(page);
        } else {
            if (page == null) {
                return;
            }
            this.currentPage = page;
            // INVISIBLE keeps the picture's layout space while loading, and the loading view
            // always shows here.
            ivContent.setVisibility(INVISIBLE);
            setProgressBarVisible(View.VISIBLE);
            Task.call(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    ProjectDocDetail projectDocDetail = ProjectEditCache.getEditHandler(type).getDocDetail();
                    // Renders through renderPreviewBitmap with its own flags instead of
                    // buildPreviewBitmap.
                    return projectDocDetail != null
                            ? PageUtils.renderPreviewBitmap(page, projectDocDetail, false, true, false
                            , null) : null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    if (task.getResult() != null) {
                        ivContent.setImageBitmap(task.getResult());
                        ivContent.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCompareButtonPosition();
                                updateDeletePosition();
                                updateAiFilterPosition();
                            }
                        });
                        ivContent.setVisibility(VISIBLE);
                        setProgressBarVisible(GONE);
                    } else {
                        Logger.error("executeColorFilter:bitmap is null? ");
                        // On failure the old picture and loading state are still cleared, so the
                        // view does not stay on loading.
                        ivContent.setVisibility(VISIBLE);
                        setProgressBarVisible(GONE);
                    }
                    ivContent.setBaseRotation(0);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    public void loadBitmapFromPage(Page page) {
        // Captures the generation at start. If recoverCompare runs before the bitmap arrives, the
        // numbers differ and the result is discarded. For example, a start at 5 with a release
        // making it 6 drops the bitmap.
        final int generation = compareGeneration;
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // Built on the background executor. No loading indicator is shown for this compare
                // load.
                return PageUtils.loadCroppedOriginBitmap(page);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                if (generation != compareGeneration) {
                    return null;
                }
                if (task.getResult() != null) {
                    ivContent.setImageBitmap(task.getResult());
                } else {
                    Logger.error("executeColorFilter:bitmap is null? ");
                }
                ivContent.setBaseRotation(0);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void setProgressBarVisible(int visibility) {
        // Only VISIBLE starts and only GONE stops the animator. INVISIBLE hides the view and
        // leaves the animator as it is.
        loadingView.setVisibility(visibility);
        if (VISIBLE == visibility && !progressAnimator.isStarted()) {
            // The listener is added only when starting and removed when cancelling, so it is never
            // attached twice.
            progressAnimator.addUpdateListener(ballAnimListener);
            progressAnimator.start();
        } else if (GONE == visibility && progressAnimator.isStarted()) {
            progressAnimator.removeUpdateListener(ballAnimListener);
            progressAnimator.cancel();
        }
    }

    public PhotoView getIvContent() {
        return ivContent;
    }

    public void setCallbacks(PreviewCallback callbacks) {
        this.callbacks = callbacks;
    }

    public void refreshOverlays() {
        // Repositions all three buttons with the current flags and display rect, for example after
        // a zoom or a flag change.
        updateDeletePosition();
        updateCompareButtonPosition();
        updateAiFilterPosition();
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        if(ivContent != null){
            ivContent.setScaleType(scaleType);
        }
    }

    public void setSupportZoom(boolean supportZoom){
        if(ivContent != null){
            ivContent.setZoomable(supportZoom);
        }
    }

    public void hideOverlays() {
        // Hides delete and compare only. The AI filter button keeps its visibility until the next
        // update.
        if (ivDelete != null) {
            ivDelete.setVisibility(GONE);
        }
        if (ivCompare != null) {
            ivCompare.setVisibility(GONE);
        }
    }

    public void setOnDrawCallback(PhotoView.OnDrawCallback onDrawCallback) {
        ivContent.setOnDrawCallback(onDrawCallback);
    }

    /**
     * Static with weak references, so a running animator does not keep the ball views alive.
     */
    public static class BallAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        WeakReference<View> rightBallRef = null;
        WeakReference<View> leftBallRef = null;

        public BallAnimationUpdater(View leftBall, View rightBall) {
            leftBallRef = new WeakReference<>(leftBall);
            rightBallRef = new WeakReference<>(rightBall);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            // Stops updating once either ball has been collected.
            if (rightBallRef.get() == null || leftBallRef.get() == null) {
                return;
            }
            MarginLayoutParams rightLayoutParams = (MarginLayoutParams) rightBallRef.get().getLayoutParams();
            // The right ball's right margin and the left ball's left margin get the same value, so
            // the two move mirror-wise.
            rightLayoutParams.rightMargin = value;
            rightBallRef.get().setLayoutParams(rightLayoutParams);
            MarginLayoutParams leftLayoutParams = (MarginLayoutParams) leftBallRef.get().getLayoutParams();
            leftLayoutParams.leftMargin = value;
            leftBallRef.get().setLayoutParams(leftLayoutParams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when detaching had stopped a running animation and the loading view is
        // still visible. setProgressBarVisible then re-adds the listener, because the animator was
        // cancelled.
        if (progressPausedOnDetach) {
            progressPausedOnDetach = false;
            if (loadingView.getVisibility() == VISIBLE) {
                setProgressBarVisible(VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator so it does not keep running for a detached view, and
        // records that it should resume.
        if (progressAnimator.isStarted()) {
            progressAnimator.removeUpdateListener(ballAnimListener);
            progressAnimator.cancel();
            progressPausedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The compare button is left out here. It is positioned by setShowCompare, refreshOverlays
        // and image loads.
        updateDeletePosition();
        updateAiFilterPosition();
    }

}
