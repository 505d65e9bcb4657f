/*
 * Shows a bitmap with four draggable corner points, sends button taps and drag ends to a
 * CropPresenter, and applies the presenter's callbacks, such as the border, the visibility of
 * controls and rotation. initContent runs a fixed order of steps: status bar, view lookup, click
 * listeners, then presenter start. Views and listeners therefore exist before the presenter pushes
 * any content. Before each crop action, if the current corners cannot form a crop, the whole image
 * is selected instead. Rotation animates the view's rotation and scale together, so that a
 * quarter-turned image still fits the view.
 */
package com.ellevik.scannerhd.scanner.vp.crop;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvimex.localsmartcropper.CropImageViewIndependentMagnifier;
import com.ixvimex.localsmartcropper.LocalCropImageView;
import com.ixvimex.localsmartcropper.MagnifierView2;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import app.crop.CropPresenter;
import app.crop.CropView;

import cropevent.ContinueAddEvent;

import app.file.ClickUtils;
import app.file.StatusBarUtils;

import app.settings2.AppSettings;

import app.wrapper.PageModeBox;

import logging.Logger;

import mvp.Presenter;

import ui.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CropFragment extends BaseFragment<CropPresenter> implements CropView {
  private LinearLayout reCaptureLayout;
  private LinearLayout continueCaptureLayout;
  private LinearLayout detectLayout;
  private LinearLayout rotateLayout;
  private TextView detectText;
  private ImageView detectIcon;
  private View continueCaptureButton;
  private View nextButton;
  CropImageViewIndependentMagnifier cropImageView;
  private MagnifierView2 magnifierView;
  /**
   * Assigned through attachPresenter. Most handlers call it without a null check, so it must be
   * attached before initContent runs startPresenter.
   */
  CropPresenter presenter;

  /**
   * Divides the fit factor of the image in the view by the fit factor with the view's width and
   * height swapped, which gives the view scale needed after a 90-degree turn. For example, with a
   * 1000x2000 view and a 1000x2000 image: 1 / max(0.5, 2) = 0.5, so the turned view is shrunk by
   * half.
   */
  private float getScaleRatio(int w, int h, int imgW, int imgH) {
    float scaleX = getViewScale(w, h, imgW, imgH);
    float scaleY = getViewScale(h, w, imgW, imgH);
    return scaleX / scaleY;
  }

  /**
   * Returns the larger of the image-to-view ratios for width and height, meaning image pixels per
   * view pixel when the image is fitted. If any dimension is zero or negative, it logs the values
   * and returns 1.
   */
  private float getViewScale(int viewW, int viewH, int imgW, int imgH) {
    float rescale = 1;
    if (viewW <= 0 || viewH <= 0 || imgW <= 0 || imgH <= 0) {
      Logger.error("getViewScale viewW=" + viewW + ",viewH=" + viewH + ",bmpW=" + imgW + ",bmpH=" + imgH);
    } else {
      float scaleX = 1.0f * imgW / viewW;
      float scaleY = 1.0f * imgH / viewH;
      rescale = Math.max(scaleX, scaleY);
    }
    return rescale;
  }

  private void initStatusBar() {
    setTitleBarBackground(R.color.black);
    applyDarkTitleBar();
  }

  public static CropFragment newInstance() {
    return new CropFragment();
  }

  /**
   * Sets both the Android view rotation and the crop view's own rotation value, so that drawing
   * and touch handling stay in step.
   */
  private void setCropImageViewRotate(LocalCropImageView localCropImageView, float rotate) {
    if (localCropImageView == null) {
      Logger.error("setCropImageViewScale localCropImageView is null>error!");
      return;
    }
    localCropImageView.setRotation(rotate);
    localCropImageView.setImageViewRotate(rotate);
  }

  private void setCropImageViewScale(LocalCropImageView localCropImageView, float scale) {

    if (localCropImageView == null) {
      Logger.error("setCropImageViewScale localCropImageView is null>error!");
      return;
    }
    // Divides the corner radius by the scale, so the points still appear at 7dp on screen. At a
    // scale of 0.5, the radius is 14dp, and after scaling it shows as 7dp.
    localCropImageView.setPointRadiusDp(7 / scale, true);
    localCropImageView.setScaleX(scale);
    localCropImageView.setScaleY(scale);
    localCropImageView.setImageViewScale(scale);
  }

  private void startRotateScaleAnimation(final LocalCropImageView localCropImageView, final float toRotateAngle, long duration) {
    Logger.error("startRotateScaleAnimation toRotateAngle=" + toRotateAngle);
    if (localCropImageView == null) {
      Logger.error("startRotateScaleAnimation localCropImageView is null>error!");
      return;
    }
    // The animation starts from the current rotation and scale, so repeated taps continue from
    // wherever the previous turn stopped. Angles are not normalised, so going from 270 to 360
    // still animates forward.
    float fromRotateAngle = localCropImageView.getRotation();
    float fromScaleX = localCropImageView.getScaleX();
    float fromScaleY = localCropImageView.getScaleY();
    float toScaleXY = getScaleRatio(localCropImageView.getWidth(), localCropImageView.getHeight(), localCropImageView.getBitmap().getWidth(), localCropImageView.getBitmap().getHeight());
    // Multiples of 180 (0, 180, 360, -180) keep the original orientation and restore a scale of 1.
    // Any other angle, such as 90, uses the ratio from getScaleRatio.
    if (toRotateAngle % 180 == 0) {
      toScaleXY = 1;
    }
    // 没有动画
    if (duration == 0) {
      setCropImageViewScale(localCropImageView, toScaleXY);
      setCropImageViewRotate(localCropImageView, toRotateAngle);
    } else {
      ValueAnimator animatorScale = ValueAnimator.ofFloat(fromScaleX, toScaleXY);
      animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (float) animation.getAnimatedValue();
          setCropImageViewScale(localCropImageView, value);
        }
      });

      ValueAnimator animatorRotate = ValueAnimator.ofFloat(fromRotateAngle, toRotateAngle);
      animatorRotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (float) animation.getAnimatedValue();
          setCropImageViewRotate(localCropImageView, value);
        }
      });
      // Scale and rotation run with the same duration, so they finish together.
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animatorScale, animatorRotate);
      animatorSet.setDuration(duration);
      animatorSet.start();
    }
  }

  @Override
  public void onMultiPageSaved() {
    navigateNext();
  }

  @Override
  public void finishCrop() {
    // The "drop" button calls saveAllPages. The "edit again" button runs no code of its own.
    new CommonDialog(getHostActivity()).build()
        .setTitle(getResources().getString(R.string.str_edit_click_back_alert_tip))
        .setPositiveButtonWhite(getResources().getString(R.string.edit_again), new View.OnClickListener() {
          @Override
          public void onClick(View v) {

          }
        })
        .setNegativeButton(getResources().getString(R.string.drop), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            presenter.saveAllPages();
          }
        }).show();
  }

  @Override
  protected Presenter getPresenter() {
    return presenter;
  }

  @Override
  public void setAdjustEnabled(boolean enabled) {
    // Every setter that checks for a null view can be called before initViews without failing.
    if (nextButton == null) {
      return;
    }
    nextButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  protected void startPresenter() {
    presenter.start();
  }

  /**
   * Must run after initViews, because it dereferences the view fields directly.
   */
  protected void bindClickListeners() {
    reCaptureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
          Logger.debugWithTag(logTag, "mLlReCapture click too fast: ");
          return;
        }
        // The recapture control saves all pages rather than cropping the current one.
        presenter.saveAllPages();
      }
    });
    continueCaptureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
          Logger.warn(logTag, " click too fast continue add: ");
          return;
        }

        // If the dragged corners cannot make a valid crop, the full image is selected, so that
        // getCropPoints always returns a usable quad.
        if (!cropImageView.canRightCrop()) {
          Logger.warn("onClick:can not right crop and setFullImgCrop!");
          cropImageView.setFullImgCrop();
        }
        // ContinueAddEvent is posted before cropAndSync, so subscribers see it before the crop is
        // handed to the presenter.
        EventBus.getDefault().post(new ContinueAddEvent());
        presenter.cropAndSync(cropImageView.getCropPoints());
      }
    });
    detectLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.onDetectClick();
      }
    });
    rotateLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rotate control passes the crop view itself to onCropViewReady.
        presenter.onCropViewReady(cropImageView);
      }
    });
    continueCaptureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
          Logger.warn(logTag, " click too fast continue add: ");
          return;
        }
        if (!cropImageView.canRightCrop()) {
          Logger.warn("onClick:can not right crop and setFullImgCrop!");
          cropImageView.setFullImgCrop();
        }
        // onCropDone is called before cropAndSync, so the presenter learns that cropping is
        // finished before it receives the points.
        presenter.onCropDone();
        presenter.cropAndSync(cropImageView.getCropPoints());
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
          Logger.warn(logTag, " click too fast continue add: ");
          return;
        }
        if (!cropImageView.canRightCrop()) {
          Logger.warn("onClick:can not right crop and setFullImgCrop!");
          cropImageView.setFullImgCrop();
        }
        // The next button uses cropAndSave, while both continue actions use cropAndSync.
        presenter.cropAndSave(cropImageView.getCropPoints());
      }
    });
    cropImageView.setmOnDragFinishedListener(new LocalCropImageView.OnDragFinishedListener() {
      @Override
      public void onDragFinished(Point[] points) {
        // A local copy is read and null-checked. This is the only handler that allows for no
        // presenter being attached.
        CropPresenter rPresenter = presenter;
        if (rPresenter != null) {
          rPresenter.onBorderDragEnd(points);
        }
      }
    });
  }

  protected void initViews(View view) {
    addContentLayout(R.layout.page_ocr_cropper);
    cropImageView = (CropImageViewIndependentMagnifier) view.findViewById(R.id.iv_crop);
    magnifierView = (MagnifierView2) view.findViewById(R.id.magnifier_view);
    // Padding the magnifier by the status bar height keeps its content below the status bar.
    magnifierView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
    cropImageView.setMagnifierView2(magnifierView);
    cropImageView.setCanDrag(true);
    cropImageView.setIfDrawPointFill(true, false);
    cropImageView.setIfShowFillLine(true);
    // A base radius of 7dp, which setCropImageViewScale divides by the current scale.
    cropImageView.setPointRadiusDp(7, true);
    reCaptureLayout = view.findViewById(R.id.ll_re_capture);
    continueCaptureLayout = view.findViewById(R.id.ll_continue_capture);
    detectLayout = view.findViewById(R.id.id_ll_crop_detect);
    rotateLayout = view.findViewById(R.id.ll_rotate);
    detectText = view.findViewById(R.id.tv_detect);
    detectIcon = view.findViewById(R.id.iv_detect);
    detectIcon.setActivated(true);
    continueCaptureButton = view.findViewById(R.id.tv_continue_capture);
    nextButton = view.findViewById(R.id.iv_next);
    // The detect control's first look follows the auto-crop setting, and showCropImage later
    // replaces it with the presenter's value.
    setBorderValid(AppSettings.isAutoCrop());
  }

  @Override
  public void setConfirmVisible(boolean visible) {
    if (reCaptureLayout == null) {
      return;
    }
    reCaptureLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void attachPresenter(CropPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void initContent(View view, Bundle savedInstanceState) {
    // These flags and the colour are assigned before applyStatusBarPadding and initStatusBar,
    // which come after them in this method.
    titleOverlay = true;
    fitStatusBar = true;
    lastValue = getResources().getColor(R.color.black);
    applyStatusBarPadding();
    initStatusBar();
    initViews(view);
    bindClickListeners();
    startPresenter();
  }


  @Override
  public void onMultiPageSaveFailed() {
    Logger.errorWithTag(logTag, ": delete current page fail ");
  }

  @Override
  public void setManualMode(boolean manualMode) {
    if (continueCaptureButton == null) {
      return;
    }
    continueCaptureButton.setVisibility(manualMode ? View.VISIBLE : View.GONE);
  }

  @Override
  public Activity getHostActivity() {
    return getActivity();
  }

  @Override
  public void showTip(String msg) {
    showToast2(msg);
  }

  @Override
  public void showBorder(Point[] points, boolean valid) {
      // An invalid border selects the full image instead of the given points.
      if (valid) {
          cropImageView.setCropPoints(points);
      } else {
          cropImageView.setFullImgCrop();
      }
  }

  @Override
  public void navigateNext() {
    // getActivity is null once the fragment is detached, so the finish call is skipped in that
    // case. presenter.onResume runs either way.
    if (getHostActivity() != null) {
      getHostActivity().finish();
    }
    presenter.onResume();
  }

  @Override
  public void showCropImage(Bitmap bitmap, Point[] bound, boolean detectBorderValid) {
    if (bitmap == null) {
      Logger.error("initCropView:bitmap is null>error!!");
      return;
    }
    cropImageView.setImageBitmap(bitmap);
    // Only a bound of exactly four points replaces the corners, and auto-scan is turned off first.
    // A null or differently sized bound leaves the crop view's own points in place.
    if (bound != null && bound.length == 4) {
      cropImageView.setAutoScanEnable(false);
      cropImageView.setCropPoints(bound);
    }
    // Whether the points came from the bound or from the view, an unusable quad falls back to the
    // full image.
    if (cropImageView.canRightCrop()) {
      Logger.debug("initCropView:canRightCrop!");
    } else {
      Logger.error("initCropView:can not RightCrop!");
      cropImageView.setFullImgCrop();
    }
    setBorderValid(detectBorderValid);
  }

  @Override
  public void setDetectVisible(boolean visible) {
    if (visible) {
      setLeftVisibility(View.VISIBLE);
      setLeftIcon(R.drawable.ic_title_bar_back_light);
    } else {
      setLeftVisibility(View.GONE);
    }
  }

  @Override
  public void setEditVisible(boolean visible) {
    if (continueCaptureLayout == null) {
      return;
    }
    continueCaptureLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Passes the page from each PageModeBox received on EventBus to the presenter.
   */
  @Subscribe
  public void onEventMainThread(PageModeBox loadedPageBox) {
    presenter.onPageLoaded(loadedPageBox.getPage());
  }


  @Override
  public void setBorderValid(boolean valid) {
    if (valid) {
      detectIcon.setImageResource(R.drawable.ic_detect_auto_selected);
      detectText.setTextColor(getResources().getColor(R.color.colorPrimary));
    } else {
      detectIcon.setImageResource(R.drawable.ic_detect_auto_light);
      detectText.setTextColor(getResources().getColor(R.color.white));
    }
  }

  @Override
  public void setRotation(int angle) {
    if (cropImageView == null) {
      return;
    }
    // Every rotation request animates over 200 ms. A duration of 0 would jump straight to the
    // target angle instead.
    startRotateScaleAnimation(cropImageView, angle, 200);
  }

  @Override
  protected void onLeftClick() {
    finishCrop();
  }

  @Override
  public boolean onBackPressed() {
    presenter.onBack();
    return true;
  }

  @Override
  public void onResume() {
    // Each time the fragment resumes, the presenter is asked to track that the crop page was
    // shown.
    super.onResume();
    presenter.trackCropPageShown();
  }
}
