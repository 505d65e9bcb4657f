/*
 * Runs the camera capture screen: it builds the page_capture views, turns taps on the top-bar
 * switches, mode tabs, zoom controls, mode picker and bottom buttons into calls on a CaptureView
 * presenter, and implements the DocumentEditView callbacks the presenter uses to drive the screen
 * back. Setup runs initContent, then initViews, startCaptureFlow and bindClickListeners; later
 * setSelectedCount posts addSurfaceView, whose surfaceCreated opens the CameraManager singleton
 * and streams preview frames to the presenter while previewCallbackEnabled is true. A shot goes
 * setOcrEnabled, takePictureInternal, then dealTakePictureData. showCropPreview starts the
 * CaptureTransitionAnimator fade, whose end starts the drop animation through listeners registered
 * here. EventBus subscribers at the end map crop, page-mode and close events onto presenter calls.
 */
package com.ellevik.scannerhd.scanner.vp.capture;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import analytics.AnalyticsManager;
import camera.CameraManager;
import camera.zoom.FrameListener;
import camera.zoom.PinchZoomListener;
import camera.zoom.ZoomListener;
import app.scan.capture.CaptureModeManager;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.doodleview.LocalScrollPickerView;
import com.ellevik.scannerhd.doodleview.LocalStringScrollPicker;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.capture.CapturePageViewStatus;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.AutoCaptureTipView;
import com.ellevik.scannerhd.scanner.view.BatchCropSettingDialog;
import com.ellevik.scannerhd.scanner.view.CaptureGridView;
import com.ellevik.scannerhd.scanner.view.CaptureHdItemView;
import com.ellevik.scannerhd.scanner.view.CaptureMenuDialog;
import com.ellevik.scannerhd.scanner.view.CaptureTopBarSwitchButton;
import com.ellevik.scannerhd.scanner.view.ChildClickableRelativeLayout;
import com.ellevik.scannerhd.scanner.view.DrawBorderView;
import com.ellevik.scannerhd.scanner.view.EventTransferRelativeLayout;
import com.ellevik.scannerhd.scanner.view.FocusBorderView;
import com.ellevik.scannerhd.scanner.view.LangSelectorTab;
import com.ellevik.scannerhd.scanner.view.MultiAddImgContainer;
import com.ellevik.scannerhd.scanner.view.TakePictureView;
import com.ellevik.scannerhd.scanner.vp.capture.camera.widget.CaptureAnimationMask;
import com.ellevik.scannerhd.scanner.vp.capture.camera.widget.CustomSurfaceView;
import com.ellevik.scannerhd.scanner.vp.capture.camera.widget.DropImageView;
import com.ellevik.scannerhd.scanner.vp.capture.camera.widget.OnlyDragSeekBar;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.ActivityEntranceView;
import com.ellevik.scannerhd.scanner.vp.setting.scannsetting.ScanSettingActivity;
import account.AppConfigPrefs;
import app.capture2.CaptureView;
import app.capture2.DocumentEditView;
import cropevent.ContinueAddEvent;
import cropevent.CropContinueEvent;
import ui.dialog.CommonDialog;
import scanner.capture.CaptureTransitionAnimator;
import scanner.capture.ShakeDetector;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.EmptyEvent;
import app.wrapper.PageModeBox;
import app.wrapper.PreCropSuccessEvent;
import app.wrapper.ProjectDocWithIndex;
import logging.Logger;
import app.state.IntValue;
import app.state.RefreshEvent;
import mvp.Presenter;
import app.settings2.AppSettings;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.ScreenUtils;
import app.file.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;
import org.greenrobot.eventbus.Subscribe;

public class CaptureFragment extends BaseFragment<CaptureView>
        implements DocumentEditView,
        CaptureNoticeController.CaptureNoticeListener,
        QrcodeModeController.QrcodeResultListener,
        ActivityEntranceView.ActivityEntranceListener {
    private final int initialMode = 1;
    /**
     * Becomes true at the end of the first onResume and stays true, which lets later resumes reset
     * focus and hide the guide.
     */
    private boolean resumedOnce = false;
    /**
     * Set only through attachPresenter. Many methods below call it without a null check, so it
     * must be attached before initContent runs.
     */
    private CaptureView capturePresenter;
    /**
     * Read once in initContent from isFirstTimeEnterCaptureActivity. isEditing returns it, and
     * showCropDialog acts only while it is false.
     */
    private boolean userGuideNeeded = true;
    /**
     * Read once in initContent from isHadClickedAutoCapture. isSelectionMode returns it, and it
     * also gates showCropDialog.
     */
    private boolean autoCaptureClicked = false;
    private View captureRootView;
    /**
     * Holds the BatchCropSettingDialog built in initViews. isAdShowing reports true only while it
     * is attached to a parent and visible.
     */
    private View dialogView = null;
    private View langSwitchLayout;
    /**
     * Its ViewTreeObserver carries layoutListener between surfaceCreated and surfaceDestroyed;
     * updateToolbar also sets its height and position rules.
     */
    private FrameLayout surfaceRootLayout;
    /**
     * Each addSurfaceView call adds a new full-size CustomSurfaceView to this container.
     */
    private FrameLayout surfaceContainer;
    private CustomSurfaceView surfaceView;
    /**
     * Null until initZoomViews inflates the zoom stub. It starts hidden, appears on a zoom change
     * when the presenter is filterable, and ZoomHideHandler hides it again.
     */
    private EventTransferRelativeLayout zoomLayout;
    private RelativeLayout backLayout;
    private ImageView closePageIv;
    private AppCompatTextView tipText;
    // Top bar
    private CaptureTopBarSwitchButton autoManualSwitch;
    private ImageView scanSettingBtn;
    private CaptureTopBarSwitchButton flashSwitch;
    private CaptureTopBarSwitchButton hdSwitch;

    private CaptureHdItemView hdBestItem;
    private CaptureHdItemView hdHighItem;
    private CaptureHdItemView hdMidItem;
    private CaptureHdItemView hdLowItem;
    private View hdLayout;

    private CaptureTopBarSwitchButton voiceSwitch;

    // Bottom area
    private LinearLayout bottomLayout;
    /**
     * Its measured height and width give the surface size passed to adjustmentSurfaceViewLayout,
     * and its child-clickable flag is what setZoomEnabled switches.
     */
    private ChildClickableRelativeLayout btnPanel;
    private LinearLayout bottomNoOperateLayout;
    private LangSelectorTab langSelectorTab;
    private CommonTabLayout tabLayout; // single/batch mode tabs

    private RelativeLayout topLayout;

    // Capture actions area
    private RelativeLayout picSetContainer;
    /**
     * Shown, coloured and hidden by the fade and drop listeners registered in
     * registerAnimationCallbacks.
     */
    private CaptureAnimationMask captureMask;
    /**
     * Visible only from onDropStart until onDropEnd or onDropCancel; showCropPreview loads its
     * bitmap and corner points beforehand.
     */
    private DropImageView dropImageView;
    private DrawBorderView drawBorderView;
    private FocusBorderView focusBorderView;
    /**
     * Shows short status text for the flash and auto-scan switches; hideFlashTipTask hides it
     * again.
     */
    private TextView flashTipView;
    private TakePictureView takePictureView;
    private RelativeLayout albumLayout, pdfLayout, menuLayout;
    /**
     * Shows the latest picture and page count. Its window position is the start point of the drop
     * animation.
     */
    private MultiAddImgContainer pictureSetContainer;

    private CaptureGridView gridView;

    /**
     * Null until inflateTipView inflates its stub, so every use outside showSaveResult checks for
     * null.
     */
    private AutoCaptureTipView autoCaptureTipView;
    private CaptureNoticeController noticeController;
    /**
     * Package-visible so code in the same package can reach the QR controller. It is created once
     * in initViews.
     */
    QrcodeModeController qrcodeController;
    // Zoom controls
    private OnlyDragSeekBar zoomSeekBar;
    private ImageView zoomOutIv, zoomInIv;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ZoomListener zoomListener;
    /**
     * Set from the presenter in initZoomViews. The seek bar works in hundredths of this value.
     */
    private double maxZoom;
    /**
     * Created at the end of initZoomViews. Until then the zoom callbacks skip resetZoomHideTimer,
     * which would fail on null.
     */
    private ZoomHideHandler zoomHideHandler;
    private CaptureMenuDialog captureMenuPopup;
    private CommonDialog notSaveDialog;
    private ActivityEntranceView activityEntranceView;
    /**
     * Gate for onFrame: preview frames reach the presenter only while this is true.
     * setCameraPreviewEnabled sets it, and onPictureTaken clears it.
     */
    private boolean previewCallbackEnabled = false;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. Progress changes made by
     * animateZoomProgress therefore are not sent back to the presenter as new zoom values.
     */
    private boolean zoomSeekTouching = false;

    /**
     * At most one zoom animation runs; animateZoomProgress cancels the previous one before
     * starting another.
     */
    ValueAnimator zoomAnimator;

    /**
     * ViewStub fields. After its first inflate a stub leaves the hierarchy, so a later
     * findViewById for its id returns null and the views kept from the first inflation stay in
     * use.
     */
    private ViewStub tipViewStub;
    private ViewStub zoomViewStub;
    private ViewStub focusBorderStub;
    /**
     * Added when the surface is created and removed when it is destroyed. Every layout pass
     * re-checks the button panel size through updateSurfaceSize.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateSurfaceSize();
        }
    };
    /**
     * Last button-panel height sent to the presenter. It starts at 0, so a panel that still
     * measures 0 sends nothing.
     */
    private int lastSurfaceHeight = 0;
    /**
     * Hides the flash tip. showFlashTip removes it before each re-post, so only one hide stays
     * pending.
     */
    private Runnable hideFlashTipTask = new Runnable() {
        @Override
        public void run() {
            flashTipView.setVisibility(View.GONE);
        }
    };
    /**
     * Horizontal capture-mode picker filled by updatePages; a selection goes to setFlashMode.
     */
    private LocalStringScrollPicker modePicker;


    /**
     * A null button is skipped, so callers may pass switches that are absent from the layout.
     */
    private void setButtonEnabled(CaptureTopBarSwitchButton button, boolean status) {
        if (button == null) return;
        button.setEnable(status);
    }

    /**
     * Sends the layout only when the panel height changes. The surface size is built as (height,
     * width) to match the preview resolution's larger-side-first order; for example, a panel 1080
     * wide and 1440 high gives (1440, 1080). A change in width alone is not sent on.
     */
    private void updateSurfaceSize() {
        int surfaceViewHeight = btnPanel.getHeight();
        if (lastSurfaceHeight == surfaceViewHeight) {
            return;
        }
        lastSurfaceHeight = surfaceViewHeight;
        Point point = CameraManager.getInstance().getPreviewResolution();
        Point surfaceSize = new Point(lastSurfaceHeight, btnPanel.getWidth());
        if (capturePresenter != null) {
            capturePresenter.adjustmentSurfaceViewLayout(point, surfaceSize);
        }
    }

    /**
     * showSaveResult calls this every time. Only the first call finds the stub and inflates it;
     * later calls keep the tip view found then. If the stub is absent on the first call,
     * autoCaptureTipView stays null.
     */
    private void inflateTipView() {
        tipViewStub = captureRootView.findViewById(R.id.id_view_stub_capture_tip_layout);
        if (tipViewStub != null) {
            View rootView = tipViewStub.inflate();
            autoCaptureTipView = rootView.findViewById(R.id.auto_capture_tip);
        }
    }

    /**
     * The animator is a singleton that keeps these listeners until onDestroy clears them. The
     * chain runs: startFadeSequence from showCropPreview fires the fade callbacks, onFadeEnd calls
     * updateDropAnimation, and startDropAnimation then fires the drop callbacks.
     */
    private void registerAnimationCallbacks() {
        CaptureTransitionAnimator.getInstance().setFadeListener(new CaptureTransitionAnimator.FadeListener() {
            @Override
            public void onFadeEnd() {
                updateDropAnimation();
            }

            @Override
            public void onFadeCancel() {
                if (captureMask != null) {
                    captureMask.setVisible(false);
                }
            }

            @Override
            public void onFadeStart() {
                if (captureMask != null) {
                    captureMask.setVisible(true);
                }
            }

            @Override
            public void onFadeColor(int color) {
                if (captureMask != null) {
                    captureMask.setColor(color);
                }
            }
        });
        CaptureTransitionAnimator.getInstance().setDropListener(new CaptureTransitionAnimator.DropListener() {
            @Override
            public void onDropEnd() {
                if (captureMask != null) {
                    captureMask.setVisible(false);
                }
                if (dropImageView != null) {
                    dropImageView.setVisibility(View.GONE);
                    // Turns zoom clicks back on, restarts the preview and resets the scan result,
                    // but leaves auto-capture alone. Auto-capture is re-checked 1500 ms later by
                    // the posted runnable.
                    applyCaptureState(1, 1, 0, 1);

                    dropImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAutoCapture(true);
                        }
                    }, 1500);
                }
                if (capturePresenter != null) {
                    capturePresenter.resetFocusState();
                }
            }

            @Override
            public void onDropCancel() {
                if (captureMask != null) {
                    captureMask.setVisible(false);
                }
                if (dropImageView != null) {
                    dropImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDropStart() {
                if (captureMask != null) {
                    captureMask.setVisible(true);
                }
                if (dropImageView != null) {
                    dropImageView.setVisibility(View.VISIBLE);
                }
                // Shows the picture-set thumbnail and hides the mode tabs while the picture drops
                // into it.
                setDeleteEnabled(true);
                if (pictureSetContainer != null) {
                    pictureSetContainer.updateView();
                }
            }

            @Override
            public void onDropColor(int color) {
                if (captureMask != null) {
                    captureMask.setColor(color);
                }
            }
        });
    }

    /**
     * Created only once; later calls keep the existing controller.
     */
    private void initNoticeController(View rootView) {
        if (noticeController == null) {
            noticeController = new CaptureNoticeController(rootView, getActivity(), this);
        }
    }

    /**
     * Types 1 to 4 run from the best item to the low item; setPageTotal and selectHdItem match on
     * these numbers. A tap on an item that shows the VIP mark goes to showResult("hd", "hd") and
     * the item is not selected.
     */
    private void initHdItems() {
        View.OnClickListener hdItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CaptureHdItemView) {
                    CaptureHdItemView itemView = (CaptureHdItemView) v;
                    if (itemView.isShowVip()) {
                        capturePresenter.showResult("hd", "hd");
                        return;
                    }
                    selectHdItem(itemView);
                }
            }
        };
        hdBestItem.setHdType(1);
        hdBestItem.setOnClickListener(hdItemClickListener);
        hdHighItem.setHdType(2);
        hdHighItem.setOnClickListener(hdItemClickListener);
        hdMidItem.setHdType(3);
        hdMidItem.setOnClickListener(hdItemClickListener);
        hdLowItem.setHdType(4);
        hdLowItem.setOnClickListener(hdItemClickListener);
    }

    /**
     * Asks the presenter to push its current state to the views; initViews calls it only after the
     * views and both controllers exist.
     */
    private void startPresenter() {
        capturePresenter.updateUi();
    }

    /**
     * Runs after initViews in initContent; the isAdded guard matches the one in initViews, so no
     * listener is bound to fields that were never found.
     */
    private void bindClickListeners() {
        if (!isAdded()) return;
        scanSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                ScanSettingActivity.launch(getActivity());
            }
        });
        voiceSwitch.setSwitchButtonOnClickListener(new CaptureTopBarSwitchButton.SwitchClickListener() {
            @Override
            public void onSwitchClick(View view, boolean isChecked) {
                Logger.debug(logTag, "mSwitchVoiceOnOff onClick isChecked=" + isChecked);
                // Taps within 300 ms of the last click are dropped. A checked switch sends voice
                // mode 0 and an unchecked one sends 1.
                if (ClickUtils.isClickWithin(300)) {
                    Logger.debug("isFastClickDefault");
                    return;
                }
                int voiceMode = isChecked ? 0 : 1;
                if (capturePresenter != null) {
                    capturePresenter.setScanVoice(voiceMode);
                }
            }
        });
        autoManualSwitch.setSwitchButtonOnClickListener(new CaptureTopBarSwitchButton.SwitchClickListener() {
            @Override
            public void onSwitchClick(View view, boolean isChecked) {
                Logger.debug("mSwitchAutoManualCaptureButton onClick isChecked=" + isChecked);
                // takePhoto and isHadClickedAutoCapture run before the debounce check, so they run
                // on every tap. The result of isHadClickedAutoCapture is not used here.
                capturePresenter.takePhoto();
                AppConfigPrefs.isHadClickedAutoCapture();
                if (ClickUtils.isClickWithin(300)) {
                    Logger.debug("isFastClickDefault");
                    return;
                }
                // A checked value gives autoMode 0: analytics type "1", the auto-scan-off tip and
                // crop mode 1. An unchecked value gives type "0", the auto-scan tip and crop mode
                // 0.
                int autoMode = isChecked ? 0 : 1;
                Map<String, String> param = new HashMap<>(4);
                param.put("type", autoMode == 0 ? "1" : "0");
                AnalyticsManager.getInstance().logEvent("cAutoMatic", param);
                showFlashTip(autoMode == 0 ? getResources().getString(R.string.scanner_auto_scan_off) : getResources().getString(R.string.scanner_auto_scan));
                if (capturePresenter != null) {
                    // The presenter gets 1 for a checked switch and 0 for an unchecked one; the
                    // true argument differs from the false passed by the zoom callbacks.
                    capturePresenter.switchAutoManualCapture(isChecked ? 1 : 0, true);
                }
            }
        });
        flashSwitch.setSwitchButtonOnClickListener(new CaptureTopBarSwitchButton.SwitchClickListener() {
            @Override
            public void onSwitchClick(View view, boolean isChecked) {
                Logger.debug("mSwitchFlashOnOffButton onClick isChecked=" + isChecked);
                if (ClickUtils.isClickWithin(300)) {
                    Logger.debug("isFastClickDefault");
                    return;
                }

                // The event is logged only after the 300 ms debounce has passed.
                AnalyticsManager.getInstance().logEvent("cFlash", null);

                // Checked maps to 0, the flash-off tip and switchFlash(..., 0). Unchecked maps to 1
                // and the flash-on tip.
                int flashMode = isChecked ? 0 : 1;
                showFlashTip(flashMode == 0 ? getResources().getString(R.string.flash_off) : getResources().getString(R.string.flash_on));
                if (capturePresenter != null) {
                    capturePresenter.switchFlash(getActivity(), flashMode);
                }
            }
        });
        hdSwitch.setSwitchButtonOnClickListener(new CaptureTopBarSwitchButton.SwitchClickListener() {
            @Override
            public void onSwitchClick(View view, boolean isChecked) {
                // The switch reports the state before the tap, so inverting it gives the state to
                // show. The HD quality panel opens or closes to match.
                boolean checked = !isChecked;
                hdSwitch.setChecked(checked);
                setHdLayoutVisible(checked);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("mClosePageImageView onClick");
                clickFinishPage();
            }
        });
        takePictureView.setTakePictureViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture tap: the quality panel is closed first, then setOcrEnabled(false) runs
                // the shot flow with its own 300 ms debounce.
                clearSelection();
                setOcrEnabled(false);
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album tap has no debounce of its own here.
                capturePresenter.clickAlbumButton();
            }
        });
        pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 200 ms of the last click are dropped.
                if (ClickUtils.isClickWithin(200))return;
                capturePresenter.toggleCrop();
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200))return;
                // The menu dialog is built on the first tap and reused after that. Its item index
                // is passed to setProgress on the presenter.
                if (captureMenuPopup == null) {
                    captureMenuPopup = new CaptureMenuDialog(getActivity());
                    captureMenuPopup.setOnMenuItemSelectedListener(new CaptureMenuDialog.OnMenuItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            capturePresenter.setProgress(index);
                        }
                    });
                }
                // The dialog is shown over the root view together with the surface view and the
                // presenter's current preview bitmap.
                captureMenuPopup.show(captureRootView, surfaceView, capturePresenter.getPreviewBitmap());
            }
        });
        pictureSetContainer.setOnContainerClickListener(new MultiAddImgContainer.ContainerClickListener() {
            @Override
            public void onClick(View view) {
                // clickPictureSet has its own 300 ms debounce, but switchCamera runs on the next
                // line whether or not that check passed.
                clickPictureSet();
                capturePresenter.switchCamera();
            }
        });
    }

    /**
     * Created once, the same way as the notice controller.
     */
    private void initQrcodeController(View rootView) {
        if (qrcodeController == null) {
            qrcodeController = new QrcodeModeController(rootView, getActivity(), this);
        }
    }

    /**
     * Posted so the button panel has been measured before its size is read. Taking w as the value
     * of ScreenUtils.getScreenWidth(), the preview point is (w*4/3, w), larger side first. For example, w = 1080 gives
     * (1440, 1080).
     */
    private void notifyPreviewSize() {
        btnPanel.post(new Runnable() {
            @Override
            public void run() {
                int width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
                // The product is taken in float and truncated; w = 1081 gives 1441.33, which
                // becomes 1441.
                int height = (int) (com.blankj.utilcode.util.ScreenUtils.getScreenWidth() * 4 / 3f);
                Point point = new Point(height, width);
                Point surfaceSize = new Point(btnPanel.getHeight(), btnPanel.getWidth());
                if (capturePresenter != null) {
                    capturePresenter.adjustmentSurfaceViewLayout(point, surfaceSize);
                }
            }
        });
    }

    /**
     * Builds every view reference the rest of the fragment reads, so it must run before
     * startCaptureFlow and bindClickListeners. It returns early when the fragment is not added,
     * and then every field stays null.
     */
    private void initViews(View rootView) {
        if (!isAdded()) return;
        addContentLayout(R.layout.page_capture);
        tipText = (AppCompatTextView) findChildView(R.id.tv_tip_capture);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        // Text-only tabs: both entries return icon 0. Position 0 is single mode and position 1 is
        // batch, the same order takePictureInternal reads through getCurrentTab.
        ArrayList<CustomTabEntity> tabEntityArrayList = new ArrayList<>();
        CustomTabEntity singleTabEntity = new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public String getTabTitle() {
                return getResources().getString(R.string.str_single);
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        };
        CustomTabEntity batchTabEntity = new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public String getTabTitle() {
                return getResources().getString(R.string.str_batch);
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }
        };
        tabEntityArrayList.add(singleTabEntity);
        tabEntityArrayList.add(batchTabEntity);
        tabLayout.setTabData(tabEntityArrayList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabSelect(int position) {
                // Position 0 maps to single mode; any other position maps to batch.
                switchBatchMode(position == 0);
            }
        });
        langSwitchLayout = rootView.findViewById(R.id.fl_switch_lang);
        langSelectorTab = rootView.findViewById(R.id.lang_sel_tab);
        langSelectorTab.setFromType(4);
        gridView = rootView.findViewById(R.id.capture_grid_view);
        bottomNoOperateLayout = rootView.findViewById(R.id.layout_bottom_without_operate_bar);
        surfaceRootLayout = rootView.findViewById(R.id.surface_root_layout);
        surfaceContainer = rootView.findViewById(R.id.surface_view_container);
        drawBorderView = rootView.findViewById(R.id.draw_border_view);
        captureMask = rootView.findViewById(R.id.view_mask);
        dropImageView = rootView.findViewById(R.id.iv_drop);
        flashTipView = rootView.findViewById(R.id.flash_tip);

        btnPanel = rootView.findViewById(R.id.layout_btn_panel);
        autoManualSwitch = rootView.findViewById(R.id.btn_switch_auto_manual_capture);
        scanSettingBtn = rootView.findViewById(R.id.btn_scan_setting);
        flashSwitch = rootView.findViewById(R.id.btn_switch_flash_on_off);
        hdSwitch = rootView.findViewById(R.id.btn_hd);
        hdBestItem = rootView.findViewById(R.id.hd_best);
        hdHighItem = rootView.findViewById(R.id.hd_high);
        hdMidItem = rootView.findViewById(R.id.hd_mid);
        hdLowItem = rootView.findViewById(R.id.hd_low);
        hdLayout = rootView.findViewById(R.id.rl_hd_layout);
        voiceSwitch = rootView.findViewById(R.id.btn_switch_voice_mode);
        // The voice switch starts enabled; setToolbarState does not change it later.
        setButtonEnabled(voiceSwitch, true);
        closePageIv = rootView.findViewById(R.id.iv_close_page);
        backLayout = rootView.findViewById(R.id.rl_back);

        takePictureView = rootView.findViewById(R.id.btn_take_picture);
        picSetContainer = rootView.findViewById(R.id.layout_pic_set_container);
        albumLayout = rootView.findViewById(R.id.rl_album);
        pdfLayout = rootView.findViewById(R.id.rl_pdf);
        menuLayout = rootView.findViewById(R.id.rl_menu);
        pictureSetContainer = rootView.findViewById(R.id.iv_picture_set);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        topLayout = rootView.findViewById(R.id.top_layout);

        modePicker = rootView.findViewById(R.id.id_capture_mode_picker);
        // Orange and white are passed as the picker's two text colours; setDisallowTouchColor
        // gives the colour used while touch is blocked.
        modePicker.setColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.white));
        modePicker.setCenterHighlight(true);
        modePicker.setDisallowTouchColor(getResources().getColor(R.color.scroll_disallow_text_color));

        // The dialog is anchored to the scan-setting button; only isAdShowing reads it later.
        dialogView = new BatchCropSettingDialog(getActivity(), scanSettingBtn);
        // Posted, so the panel size is read after the first layout pass.
        notifyPreviewSize();

        initNoticeController(rootView);
        initQrcodeController(rootView);
        // The presenter is asked for its state only after both controllers exist, and before the
        // HD items get their types on the next step.
        startPresenter();

        initHdItems();

    }

    /**
     * Runs in a runnable posted from surfaceCreated, so it runs again after each new surface. Only
     * the first run inflates the stub; later runs reuse the kept views and bind their listeners
     * again.
     */
    private void initZoomViews() {
        zoomViewStub = captureRootView.findViewById(R.id.id_view_stub_zoom_layout);
        if (zoomViewStub != null) {
            View rootView = zoomViewStub.inflate();
            zoomLayout = rootView.findViewById(R.id.zoom_layout);
            zoomOutIv = rootView.findViewById(R.id.zoom_out_iv);
            zoomInIv = rootView.findViewById(R.id.zoom_in_iv);
            zoomSeekBar = rootView.findViewById(R.id.zoom_seekbar);
        }
        zoomLayout.setVisibility(View.GONE);
        zoomLayout.setEventTransfer(false);
        // While auto mode is on, the presenter is switched to manual (1) during the zoom change
        // and back to auto (0) after it. The seek bar is moved to newZoom * 100, so zoom 2 becomes
        // progress 200.
        zoomListener = new ZoomListener() {
            @Override
            public void onZoomChanged(int oldZoom, int newZoom) {
                if (capturePresenter == null) {
                    return;
                }
                if (autoManualSwitch.isChecked()) {
                    capturePresenter.switchAutoManualCapture(1, false);
                }
                if (zoomLayout.getVisibility() == View.GONE && capturePresenter.isFilterable()) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }
                animateZoomProgress(newZoom * 100);
                if (zoomHideHandler != null) {
                    resetZoomHideTimer();
                }
                if (autoManualSwitch.isChecked()) {
                    capturePresenter.switchAutoManualCapture(0, false);
                }
            }
        };

        // Each button hands zoomListener to the presenter, so the resulting change comes back
        // through onZoomChanged, which moves the seek bar and restarts the hide timer.
        zoomOutIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePresenter.zoomIn(zoomListener);
            }
        });
        zoomInIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePresenter.zoomOut(zoomListener);
            }
        });
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes that did not come from a finger drag; see zoomSeekTouching.
                if (!zoomSeekTouching) {
                    return;
                }
                if (autoManualSwitch.isChecked() && capturePresenter != null) {
                    capturePresenter.switchAutoManualCapture(1, false);
                }
                // Progress goes to the presenter unscaled, in the same hundredths used by setMax
                // below.
                capturePresenter.setZoom(progress);
                if (zoomHideHandler != null) {
                    resetZoomHideTimer();
                }
                if (autoManualSwitch.isChecked() && capturePresenter != null) {
                    capturePresenter.switchAutoManualCapture(0, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug("mZoom_seekBar onStartTrackingTouch");
                zoomSeekTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Logger.debug("mZoom_seekBar onStopTrackingTouch");
                zoomSeekTouching = false;
            }
        });
        // Taps on the bar do not count as clicks; only drags move it.
        zoomSeekBar.setClickable(false);
        if (getContext() != null) {
            // Pinch gestures go through PinchZoomListener into the same zoomListener. A single tap
            // closes the quality panel and is passed to the presenter's onTouch. Without a context
            // the detectors stay null, and the surface touch callbacks then return false.
            scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener(zoomListener));
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    clearSelection();
                    if (capturePresenter != null) {
                        capturePresenter.onTouch(e);
                    }
                    return super.onSingleTapUp(e);
                }
            });
        }
        // For example, a max zoom of 4.0 gives a seek bar maximum of 400.
        maxZoom = capturePresenter.getMaxZoom();
        zoomSeekBar.setMax((int) (maxZoom * 100));
        zoomHideHandler = new ZoomHideHandler();
    }

    public static CaptureFragment newInstance() {
        return new CaptureFragment();
    }

    /**
     * Deselects all four items, saves the chosen type with AppSettings, switches the camera
     * preview size to that type, and then marks the tapped item.
     */
    private void selectHdItem(CaptureHdItemView selectedHdItem) {

        CaptureHdItemView[] items = {
                hdHighItem,
                hdBestItem,
                hdMidItem,
                hdLowItem
        };

        for (CaptureHdItemView view : items) {
            view.setSelected(false);
        }

        int hdType = selectedHdItem.getHdType();
        AppSettings.setScanQualityType(hdType);
        CameraManager.getInstance().setPreviewSize(hdType);
        selectedHdItem.setSelected(true);
    }

    /**
     * Tab 0 is single mode: analytics type "1" and presenter single/batch mode 0. Any other tab
     * means batch: type "0" and single/batch mode 1.
     */
    private void switchBatchMode(boolean isSingleMode) {
        Map<String, String> param = new HashMap<>(8);
        param.put("type", isSingleMode ? "1" : "0");
        AnalyticsManager.getInstance().logEvent(
                "cBatchMode",
                param
        );
        if (capturePresenter != null) {
            capturePresenter.switchSingleBatchMode(isSingleMode ? 0 : 1);
        }
    }

    /**
     * Paired with removeLayoutListener in surfaceDestroyed, so the listener is attached only while
     * a surface exists.
     */
    private void addLayoutListener() {
        surfaceRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    // Each action: 0 leaves the state unchanged, 1 enables it, any other value disables it.
    private void applyCaptureState(int zoomAction, int cameraAction, int autoCaptureAction, int uiAction) {
        if (zoomAction != 0)
            setZoomEnabled(zoomAction == 1);
        if (cameraAction != 0)
            setCameraPreviewEnabled(cameraAction == 1);
        // The tip is hidden on both enable and disable. For example, setOcrEnabled passes (2, 0,
        // 2, 1): zoom clicks off, preview untouched, auto-capture off, scan result reset.
        if (autoCaptureAction != 0) {
            setAutoCapture(autoCaptureAction == 1);
            if (autoCaptureTipView != null) {
                autoCaptureTipView.hide();
            }
        }
        if (uiAction != 0) {
            dispatchStart(uiAction == 1);
        }
    }

    /**
     * Only a true value acts: it resets the presenter's scan result. False does nothing.
     */
    private void dispatchStart(boolean isShowLoading) {
        if (isShowLoading) {
            if (capturePresenter != null) {
                capturePresenter.resetScanResult();
            }
        }
    }

    /**
     * Null-safe because clearSelection can run before the views are found.
     */
    private void setHdLayoutVisible(boolean visible) {
        if (hdLayout != null) {
            hdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The target is clamped to maxZoom * 100, and values under (int)(maxZoom / 10) * 10 become 0.
     * With maxZoom 4.0 a request of 500 becomes 400 and the lower limit is 0. With maxZoom 30 the
     * lower limit is 30, so 20 snaps to 0. The bar moves from its current progress to the target
     * over 200 ms.
     */
    private void animateZoomProgress(final int progress) {
        if (zoomSeekBar == null) {
            return;
        }
        int newValue = progress;
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        if (newValue > maxZoom * 100) {
            newValue = (int) (100 * maxZoom);
        }
        if (newValue < (int) (maxZoom / 10) * 10) {
            newValue = 0;
        }
        zoomAnimator = ValueAnimator.ofInt(zoomSeekBar.getProgress(), newValue);
        zoomAnimator.setDuration(200);
        zoomAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        Logger.debug("onAnimationUpdate value = " + value);
                        zoomSeekBar.setProgress(value);
                    }
                });
        zoomAnimator.start();
    }

    /**
     * Zoom enabling works through the button panel's child clickability rather than the zoom views
     * themselves.
     */
    private void setZoomEnabled(boolean isEnabled) {
        btnPanel.setChildClickable(isEnabled);
    }

    /**
     * The focus border is inflated only on a show request while its stub is still present. A hide
     * before any show finds no view, logs an error and returns.
     */
    private void showFocusBorder(boolean isVisible, float x, float y) {
        if (isVisible) {
            focusBorderStub = captureRootView.findViewById(R.id.id_view_stub_capture_focus_border_view);
            if (focusBorderStub != null) {
                View rootView = focusBorderStub.inflate();
                focusBorderView = rootView.findViewById(R.id.capture_focus_border_view);
            }
        }
        if (focusBorderView == null) {
            Logger.error("showClickFocusAreaWithXy:mFocusBorderView is null>error!");
            return;
        }
        if (isVisible) {
            focusBorderView.show(x, y);
        } else {
            focusBorderView.hide();
        }
    }

    /**
     * Pending hides are removed first, so each new tip gets the full 2000 ms on screen.
     */
    private void showFlashTip(String tipText) {
        if (flashTipView != null) {
            flashTipView.removeCallbacks(hideFlashTipTask);
            flashTipView.setText(tipText);
            flashTipView.setVisibility(View.VISIBLE);
            flashTipView.postDelayed(hideFlashTipTask, 2000);
        } else {
            Logger.error(logTag, " show flash tip. error flashTipView null");
        }
    }

    /**
     * Disabling stops the presenter's tips and hides the tip view. Enabling only asks the
     * presenter to decide whether auto-capture should start.
     */
    private void setAutoCapture(boolean isAutoCapture) {
        if (capturePresenter == null) {
            Logger.warn("startStopAutoCapture mCapturePresenter is null>error!");
            return;
        }
        if (!isAutoCapture) {
            capturePresenter.stopTips();
            if (autoCaptureTipView != null) {
                autoCaptureTipView.hide();
            }
        } else {
            capturePresenter.checkStartOrStopAutoCapture();
        }
    }

    /**
     * Preview frame forwarding follows the camera state: starting the preview also opens the
     * onFrame gate, and stopping closes it.
     */
    private void setCameraPreviewEnabled(boolean isCameraEnabled) {
        previewCallbackEnabled = isCameraEnabled;
        if (isCameraEnabled) {
            CameraManager.getInstance().startPreview();
        } else {
            CameraManager.getInstance().stopPreview();
        }
    }

    /**
     * Callers pass the presenter's checkRingerMode result as the second argument and its
     * getCaptureMode as the third. switchFlags holds 1 or 0 for, in order, the batch tab, the auto
     * switch and the flash switch.
     */
    private void takePictureInternal(final boolean isAutoCapture, boolean isFlashOn, final int orientation) {
        CameraManager.getInstance().takePicture(isFlashOn, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Frame forwarding stops and the detected border is cleared until something
                // re-enables the preview, for example applyCaptureState with cameraAction 1.
                previewCallbackEnabled = false;
                if (drawBorderView != null) {
                    drawBorderView.setPoints(null);
                }
                if (capturePresenter != null) {
                    Point point = CameraManager.getInstance().getTakePictureResolution();
                    // A null resolution from the camera manager is sent as 0 by 0, and the preview
                    // size falls back the same way.
                    int width = 0, height = 0;
                    if (point != null) {
                        width = point.x;
                        height = point.y;
                    }
                    Point previewPoint = CameraManager.getInstance().getPreviewResolution();
                    int[] switchFlags = new int[3];
                    switchFlags[0] = tabLayout.getCurrentTab() == 1 ? 1 : 0;
                    switchFlags[1] = autoManualSwitch.isChecked() ? 1 : 0;
                    switchFlags[2] = flashSwitch.isChecked() ? 1 : 0;
                    capturePresenter.dealTakePictureData(isAutoCapture, getActivity(), data,
                            previewPoint != null ? previewPoint.x : 0,
                            previewPoint != null ? previewPoint.y : 0,
                            width,
                            height,
                            orientation,
                            switchFlags);
                }
            }
        });
    }

    /**
     * Removing a listener from an observer that is no longer alive throws, so any exception here
     * is printed and ignored.
     */
    private void removeLayoutListener() {
        try {
            surfaceRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and returns on a null button. The icons, text size, colours, icon size and background
     * flag are applied in one step.
     */
    private void styleSwitchButton(CaptureTopBarSwitchButton switchButton,
                                   int normalImageRes, int checkedImageRes, int disableImageRes,
                                   float textSize, float iconSize,
                                   int normalColor, int disableColor, boolean displayBackground) {
        if (switchButton == null) {
            Logger.error("adjustmentSwitchButton switchButton is null>error!");
            return;
        }
        switchButton.setLeftIconNormalResId(normalImageRes);
        switchButton.setLeftIconCheckedResId(checkedImageRes);
        switchButton.setLeftIconDisableResId(disableImageRes);
        switchButton.setTextSize(textSize);
        switchButton.setTextNormalColor(normalColor);
        switchButton.setTextDisableColor(disableColor);
        switchButton.setIconImageViewSize(iconSize);
        switchButton.setBackgroundEnabled(displayBackground);
    }

    /**
     * Also hides the picture-set thumbnail and shows the mode tabs again through
     * setDeleteEnabled(false).
     */
    private void setAlbumPdfClickable(boolean clickable) {
        albumLayout.setClickable(clickable);
        pdfLayout.setClickable(clickable);
        setDeleteEnabled(false);
    }

    private void setTipShown(boolean isShow) {
        if (autoCaptureTipView != null) {
            autoCaptureTipView.setIsShowTip(isShow);
        }
    }

    private void setBorderEnabled(boolean enable) {
        if (drawBorderView != null) {
            drawBorderView.setDrawBorderEnabled(enable);
        }
    }

    /**
     * Called once focusing has finished. The flag is only logged, and the shot is always taken as
     * a manual capture (false).
     */
    @Override
    public void setCropEnabled(boolean isSuccess) {
        Logger.debug("focusBeforeTakePicFinished:focusFinished isSuccess=" + isSuccess);
        takePictureInternal(false,
                capturePresenter.checkRingerMode(getActivity()),
                capturePresenter.getCaptureMode());
    }

    /**
     * Empties the auto-capture countdown ring on the capture button.
     */
    @Override
    public void showAd() {
        Logger.debug("cancelAutoCaptureCount");
        if (takePictureView != null) {
            takePictureView.setProgress(0f);
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        takePictureView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshView() {
        if (qrcodeController != null) {
            qrcodeController.startScan();
        }
    }

    /**
     * The auto/manual switch is returned as the view for this callback.
     */
    @Override
    public View getAdView() {
        return autoManualSwitch;
    }

    /**
     * bindActivity is posted so it runs after the current main-thread message. Panel children stay
     * unclickable until a later applyCaptureState enables zoom, such as the delayed step in
     * surfaceChanged.
     */
    protected void startCaptureFlow() {
        if (capturePresenter != null) {
            capturePresenter.start();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    capturePresenter.bindActivity(getActivity());
                }
            });
        }
        registerAnimationCallbacks();
        btnPanel.setChildClickable(false);
    }

    @Override
    public void hideAd() {
        // Opens CommonOcrActivity with the fixed arguments 0, 4 and 0.
        CommonOcrActivity.start(getActivity(),0, 4, 0);
    }

    @Override
    public void showLoading4() {
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setBackEnabled(boolean isVisible) {
        if (isVisible) {
            // The tip hides itself 2000 ms after being shown. Each call posts another hide, so
            // after repeated calls the earliest pending hide clears it.
            tipText.setVisibility(View.VISIBLE);
            tipText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipText.setVisibility(View.GONE);
                }
            }, 2000);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    @Override
    protected Presenter getPresenter() {
        return capturePresenter;
    }

    /**
     * An empty or null tip is ignored. The rest runs on the UI thread through the bolts UI
     * executor, so background threads may call this.
     */
    @Override
    public void showSaveResult(final String textContent) {
        Logger.debug("showAutoCaptureTip tip=" + textContent);
        if (TextUtils.isEmpty(textContent)) {
            Logger.debug("showAutoCaptureTip tip is null>error!");
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                inflateTipView();
                autoCaptureTipView.setTip(textContent);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected String createPageTag() {
        return "capture";
    }

    /**
     * The host is cast to CaptureActivity, and the scale-out flag is set before the finishing
     * check, so it is stored even when the activity is already finishing.
     */
    @Override
    public void setShareEnabled( boolean playScaleOut) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ((CaptureActivity) activity).setAnimateOnFinish(playScaleOut);
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    @Override
    public void setProgressRatio(float rate) {
        Logger.debug("autoCaptureCountDownProgress rate=" + rate);
        if (takePictureView != null) {
            takePictureView.setProgress(rate);
        }
    }

    /**
     * Returns the first-entry flag read in initContent.
     */
    @Override
    public boolean isEditing() {
        return userGuideNeeded;
    }

    /**
     * The notice controller exists once initViews has run; before that this call would fail.
     */
    @Override
    public Rect getCropRect() {
        return noticeController.getIdCardRect();
    }

    @Override
    public void setProcessingVisible( boolean visible) {
        if (gridView != null) {
            gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: index 0, capture mode 3 and a remaining count that is not zero show the border and
     * tip. Mode 4, or any index other than 0, goes to the hide branch. onSurfaceReady and
     * refreshDocument call this.
     */
    @Override
    public void setPageIndex(int index) {
        // The border and tip are shown only for index 0, a capture mode other than 1, 2, 4 or 7,
        // and isFlashOn false. Every other case takes the hide path of setShowBorder.
        if (index == 0 &&
                capturePresenter.getCaptureMode() != 1
                && capturePresenter.getCaptureMode() != 2
                && capturePresenter.getCaptureMode() != 7
                && capturePresenter.getCaptureMode() != 4
                && !capturePresenter.isRemainingCountZero()) {
            setShowBorder(true);
        } else {
            setShowBorder(false);
        }
    }

    /**
     * Three layouts are possible: both bars shown (preview below the top bar, bars black), bottom
     * layout hidden (preview from the top, both bars transparent, full screen), and top hidden
     * (preview from the top, bottom black, top transparent). In every case the bottom layout sits
     * below the preview, and the three switch buttons are styled again at the end.
     */
    @Override
    public void updateToolbar(boolean isShowBottomLayout, boolean isShowTopLayout,
                              boolean isShowOperateBar, int surfaceViewHeight, int topBarHeight) {
        Logger.debug("adjustmentLayout isShowBottomLayout=" + isShowBottomLayout + "," +
                "isShowTopLayout=" + isShowTopLayout + "," +
                "isShowOperateBar=" + isShowOperateBar + "," +
                "surfaceViewHeight=" + surfaceViewHeight + "," +
                "topBarHeight=" + topBarHeight
        );
        if (!isAdded()) return;
        if (isShowBottomLayout && isShowTopLayout) {
            // Normal: show top bar + bottom layout + custom surface height
            RelativeLayout.LayoutParams surfaceParam =
                    (RelativeLayout.LayoutParams)
                            surfaceRootLayout.getLayoutParams();
            surfaceParam.addRule(
                    RelativeLayout.BELOW,
                    R.id.top_layout
            );
            surfaceParam.height = surfaceViewHeight;
            surfaceRootLayout.setLayoutParams(surfaceParam);

            RelativeLayout.LayoutParams bottomParam =
                    (RelativeLayout.LayoutParams)
                            bottomLayout.getLayoutParams();
            bottomParam.addRule(
                    RelativeLayout.BELOW,
                    R.id.surface_root_layout
            );
            bottomLayout.setLayoutParams(bottomParam);

            ViewGroup.LayoutParams params = null;
            View targetView = null;

            // A topBarHeight of -1 or less leaves the top bar alone and sets the quality panel to
            // 247 dip instead.
            if (topBarHeight > -1) {
                RelativeLayout.LayoutParams p =
                        (RelativeLayout.LayoutParams)
                                topLayout.getLayoutParams();
                p.height = topBarHeight;
                params = p;
                targetView = topLayout;
            } else {
                params = hdLayout.getLayoutParams();
                params.height =
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.dimen_247_dip
                                );
                targetView = hdLayout;
            }

            targetView.setLayoutParams(params);

            bottomLayout.setBackgroundColor(
                    getResources().getColor(R.color.black)
            );

            topLayout.setBackgroundColor(
                    getResources().getColor(R.color.black)
            );
        } else if (!isShowBottomLayout) {
            // Camera preview is not placed below the top bar; bars are transparent
            RelativeLayout.LayoutParams surfaceParam =
                    (RelativeLayout.LayoutParams)
                            surfaceRootLayout.getLayoutParams();
            // Anchor 0 removes the BELOW rule, so the preview starts at the top of the parent,
            // under the transparent bars.
            surfaceParam.addRule(
                    RelativeLayout.BELOW,
                    0
            );

            surfaceParam.height = surfaceViewHeight;
            surfaceRootLayout.setLayoutParams(surfaceParam);

            ViewGroup.LayoutParams hdParams = hdLayout.getLayoutParams();

            hdParams.height =
                    getResources()
                            .getDimensionPixelSize(
                                    R.dimen.dimen_247_dip
                            );

            hdLayout.setLayoutParams(hdParams);

            // A host that is not a BaseActivity, or a missing activity, throws here; the exception
            // is printed and the layout changes go on.
            try {
                ((BaseActivity) getActivity()).applyStatusBar(true);
                ((BaseActivity) getActivity()).setFullScreen();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            RelativeLayout.LayoutParams bottomParam =
                    (RelativeLayout.LayoutParams)
                            bottomLayout.getLayoutParams();
            bottomParam.addRule(
                    RelativeLayout.BELOW,
                    R.id.surface_root_layout
            );

            bottomLayout.setLayoutParams(bottomParam);

            bottomLayout.setBackgroundColor(
                    getResources().getColor(
                            R.color.transparent
                    )
            );

            topLayout.setBackgroundColor(
                    getResources().getColor(
                            R.color.transparent
                    )
            );

            RelativeLayout.LayoutParams topParams =
                    (RelativeLayout.LayoutParams)
                            topLayout.getLayoutParams();

            topParams.height = topBarHeight;

            // titleOverlay is set true in initContent, so the top bar is pushed below the status
            // bar whenever an activity is attached.
            if (titleOverlay) {
                if (getActivity() != null) {
                    topParams.topMargin =
                            StatusBarUtils.getStatusBarHeight(getActivity());
                }
            }

            topLayout.setLayoutParams(topParams);
        } else {
            RelativeLayout.LayoutParams surfaceParam =
                    (RelativeLayout.LayoutParams)
                            surfaceRootLayout.getLayoutParams();

            // As in the branch above, the preview is not anchored below the top bar.
            surfaceParam.addRule(
                    RelativeLayout.BELOW,
                    0
            );

            surfaceParam.height = surfaceViewHeight;
            surfaceRootLayout.setLayoutParams(surfaceParam);

            RelativeLayout.LayoutParams bottomParam =
                    (RelativeLayout.LayoutParams)
                            bottomLayout.getLayoutParams();

            bottomParam.addRule(
                    RelativeLayout.BELOW,
                    R.id.surface_root_layout
            );

            bottomLayout.setLayoutParams(bottomParam);

            bottomLayout.setBackgroundColor(
                    getResources().getColor(R.color.black)
            );

            RelativeLayout.LayoutParams topParams =
                    (RelativeLayout.LayoutParams)
                            topLayout.getLayoutParams();

            topParams.height = topBarHeight;
            if (titleOverlay) {
                if (getActivity() != null) {
                    topParams.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());
                }
            }
            topLayout.setLayoutParams(topParams);

            topLayout.setBackgroundColor(
                    getResources().getColor(R.color.transparent));
        }

        styleSwitchButton(autoManualSwitch,
                R.drawable.ic_auto_selected_gray, R.drawable.ic_auto_white_disable_bg,
                R.drawable.ic_auto_selected_gray,
                getResources().getDimension(R.dimen.dimen_32_dip),
                getResources().getDimension(R.dimen.dimen_40_dip),
                R.color.gray_4, R.color.gray_2, false);
        styleSwitchButton(flashSwitch,
                R.drawable.ic_flash_selected_gray, R.drawable.ic_flash_white_disable_bg,
                R.drawable.ic_flash_selected_gray,
                getResources().getDimension(R.dimen.dimen_32_dip),
                getResources().getDimension(R.dimen.dimen_40_dip),
                R.color.gray_4, R.color.gray_2, false);
        styleSwitchButton(hdSwitch,
                R.drawable.ic_hd, R.drawable.ic_hd,
                R.drawable.ic_hd,
                getResources().getDimension(R.dimen.dimen_32_dip),
                getResources().getDimension(R.dimen.dimen_40_dip),
                R.color.gray_4, R.color.gray_2, false);
    }

    @Override
    public void onCopyResult(String content) {
        capturePresenter.copyText(content);
    }

    /**
     * Closes the quality panel and unchecks the HD switch; both may still be null when this runs
     * early.
     */
    @Override
    public void clearSelection() {
        if (hdLayout != null)
            hdLayout.setVisibility(View.GONE);
        if (hdSwitch != null)
            hdSwitch.setChecked(false);
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be chosen: drop clears the
     * draft and yes loads it.
     */
    @Override
    public void showRetake() {
        final Activity activity = getActivity();
        if (activity == null) return;
        CommonDialog dialog = new CommonDialog(activity).build();
        dialog.setTitle(getResources().getString(R.string.unsave_draft_detected));
        dialog.setMessage(getResources().getString(R.string.unsave_draft_msg));
        dialog.setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePresenter.clearDraft();
            }
        });
        dialog.setCancelable(false);
        dialog.setPositiveButtonWhite(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePresenter.loadDraft();
            }
        });
        dialog.show();
    }

    @Override
    public void onWipeWritingClick() {
        capturePresenter.releaseCamera();
    }

    /**
     * The camera is opened before the preview display is set on it. Frames are forwarded only
     * while previewCallbackEnabled is true, with the surface size larger side first: a 1080 by
     * 1920 view sends 1920, 1080. orientation is the value given to addSurfaceView and goes on to
     * setPageIndex.
     */
    public void onSurfaceReady(SurfaceHolder holder, final int orientation) {
        CameraManager.getInstance().openCamera();
        capturePresenter.showGuide();
        // The voice switch is checked when checkRingerMode returns false.
        voiceSwitch.setChecked(!capturePresenter.checkRingerMode(getActivity()));
        // Sends the current panel size before the preview starts.
        updateSurfaceSize();
        CameraManager.getInstance().setPreviewDisplay(holder);
        CameraManager.getInstance().requestPreviewFrames(new FrameListener() {
            @Override
            public void onFrame(byte[] data, int width, int height) {
                if (!previewCallbackEnabled) return;
                if (capturePresenter == null) return;
                int w = surfaceView.getWidth();
                int h = surfaceView.getHeight();
                if (w < h) {
                    capturePresenter.onPreviewFrame(data, width, height, h, w);
                } else {
                    capturePresenter.onPreviewFrame(data, width, height, w, h);
                }
            }
        }, 200);
        setPageIndex(orientation);
    }

    /**
     * Taps within 300 ms are dropped. With no pages left a toast shows the remaining maximum and
     * tips stop. Otherwise zoom clicks and auto-capture are turned off and the scan result is
     * reset before the shot.
     */
    @Override
    public void setOcrEnabled( boolean focusFinished) {
        Logger.debug("doTakePhoto:enter!");
        if (ClickUtils.isClickWithin(300)) {
            Logger.debug("mTakePictureButton onClick isFastClickDefault");
            return;
        }
        boolean requestCameraPermission = false;
        int orientation = 0;
        if (capturePresenter != null) {
            if (capturePresenter.isRemainingCountZero()) {
                showToast2(String.format(getString(R.string.ocr_multi_page_max_count), capturePresenter.getMaxCountLeft() + ""));
                if (capturePresenter != null) {
                    capturePresenter.stopTips();
                }
                return;
            }
            requestCameraPermission = capturePresenter.checkRingerMode(getActivity());
            orientation = capturePresenter.getCaptureMode();
        }
        applyCaptureState(2, 0, 2, 1);

        // Without a pending focus, the focus border goes to the screen centre lifted by 200 px (a
        // 1080 by 2340 screen gives 540, 970) and the preview is restarted; the border shows only
        // in auto-capture. With a pending focus, the picture is taken and focusFinished is passed
        // as the auto-capture flag.
        if (!capturePresenter.isFocusPending()) {
            int middleX = (ScreenUtils.getScreenWidth(BaseApplication.getInstance())) / 2;
            int middleY = (ScreenUtils.getScreenHeight(BaseApplication.getInstance())) / 2;
            middleY -= 200;
            showFocusBorder(capturePresenter.isAutoCapture(), middleX, middleY);
            capturePresenter.startPreview();
        } else {
            takePictureInternal(focusFinished, requestCameraPermission, orientation);
        }
    }

    /**
     * The preferences and captureRootView are set before the views are built. Click listeners are bound
     * last because they use views found in initViews.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        userGuideNeeded = AppConfigPrefs.isFirstTimeEnterCaptureActivity();
        autoCaptureClicked = AppConfigPrefs.isHadClickedAutoCapture();
        // titleOverlay is set before the views are built; updateToolbar reads it to add the
        // status-bar top margin.
        titleOverlay = true;
        setTitleBarVisibility(View.GONE);
        captureRootView = view;
        initViews(view);
        startCaptureFlow();
        bindClickListeners();
    }


    /**
     * The activity is opened with source 4, the presenter's entry type, the given colour, the
     * project id, the capture mode and the outside-entry flag. The page is then closed without the
     * scale-out animation.
     */
    @Override
    public void setStatusColor( int colorRes) {
        Logger.debug("gotoPreHandlerPage");
        if (capturePresenter == null) {
            return;
        }
        int previewWidth = capturePresenter.getEntryType();
        String previewPath = capturePresenter.getProjectId();
        ProjectPreHandlerActivity.startWithOptions(
                getActivity(),
                4,
                previewWidth,
                colorRes,
                previewPath,
                capturePresenter.getCaptureMode(),
                capturePresenter.isOutsideEntry());
        setShareEnabled(false);
    }

    /**
     * Adds the surface 50 ms later on the decor view. getActivity() must not be null at call time,
     * or this line fails before posting; the count becomes the orientation argument.
     */
    @Override
    public void setSelectedCount(final int count) {
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("addSurfaceView:startTime=" + System.currentTimeMillis());
                addSurfaceView(count, false);
                Logger.debug("addSurfaceView:startTime=" + System.currentTimeMillis());
            }
        }, 50);
    }

    /**
     * A null status is logged and ignored; otherwise the tab and the auto switch are set from it.
     */
    @Override
    public void setPageStatus(CapturePageViewStatus wholePageViewStatus) {
        if (wholePageViewStatus == null) {
            Logger.error("setWholePageViewStatus status is null>error!");
            return;
        }
        setMaxCount(wholePageViewStatus.getSingleBatchMode());
        setIndicator(wholePageViewStatus.getAutoManualCapture());
    }

    @Override
    public void onEntranceClick() {
        capturePresenter.openActivityEntrance();
    }

    /**
     * Drops any pending hide and posts a new one, so the zoom layout hides 5000 ms after the
     * latest zoom action. zoomHideHandler must already exist.
     */
    public void resetZoomHideTimer() {
        zoomHideHandler.removeMessages(1);
        Message msg = zoomHideHandler.obtainMessage(1);
        zoomHideHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates it, here the main thread in initZoomViews. Only message 1 hides the zoom layout, and
     * only while it is visible.
     */
    private class ZoomHideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && zoomLayout.getVisibility() == View.VISIBLE) {
                zoomLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMenuVisible(boolean visible) {
        noticeController.setIdCardNoticeVisible(visible);
    }

    @Override
    public void attachPresenter(CaptureView presenter) {
        capturePresenter = presenter;
    }

    /**
     * Selects the item whose type matches; a value outside 1 to 4 leaves all four unselected.
     */
    @Override
    public void setPageTotal( int definition) {
        hdBestItem.setSelected(hdBestItem.getHdType() == definition);
        hdHighItem.setSelected(hdHighItem.getHdType() == definition);
        hdMidItem.setSelected(hdMidItem.getHdType() == definition);
        hdLowItem.setSelected(hdLowItem.getHdType() == definition);
    }

    @Override
    public void onCloseResult() {
        capturePresenter.finishCapture();
    }

    /**
     * Reports the fragment's resumed state.
     */
    @Override
    public boolean isLoading() {
        return isResumed();
    }

    /**
     * The picture set and the mode tabs are never shown together. When the set is shown while the
     * presenter is recognizing, checkUserGuideView runs 500 ms later.
     */
    @Override
    public void setDeleteEnabled( final boolean displayBigView) {
        if (!isAdded()) return;
        pictureSetContainer.setVisibility(
                displayBigView ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(
                displayBigView ? View.GONE : View.VISIBLE);
        if (displayBigView && capturePresenter.isRecognizing())
            pictureSetContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (capturePresenter != null) capturePresenter.checkUserGuideView();
                }
            }, 500);
    }

    @Override
    public ViewGroup getContainer() {
        return btnPanel;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The dialog is built on the first call only, so its title comes from the type given then. The
     * edit-again button runs no action of its own here; drop calls exitCapture.
     */
    @Override
    public void setProgress(int type) {
        Logger.debug("showNotSaveDataDialog");
        if (notSaveDialog == null) {
            notSaveDialog = new CommonDialog(getActivity()).build()
                    .setTitle(getString(type))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            capturePresenter.exitCapture();
                        }
                    });
        }
        notSaveDialog.show();
    }

    /**
     * Runs checkUserGuideView only when isFirstTimeEnterCaptureActivity and isHadClickedAutoCapture were both
     * false, as read in initContent.
     */
    @Override
    public void showCropDialog() {
        if (!isAdded()) return;
        if (!userGuideNeeded && !autoCaptureClicked) {
            capturePresenter.checkUserGuideView();
            Logger.debug(logTag, "userGuideTest: checkShowAuto");
        }
    }

    /**
     * Shows or hides the PDF button; the null check lets this run before the views are found.
     */
    @Override
    public void setRotateEnabled( boolean isVisible) {
        if (pdfLayout != null) {
            pdfLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posted so the thumbnail's window position is read after layout. That position is where
     * dropImageView starts, and albumLayout is passed to the animator with it.
     */
    public void updateDropAnimation() {
        if (captureMask != null) {
            captureMask.post(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    pictureSetContainer.getLocationInWindow(loc);
                    int startX = loc[0];
                    int startY = loc[1];
                    CaptureTransitionAnimator.getInstance().startDropAnimation(dropImageView,
                            startX, startY, albumLayout
                    );
                }
            });
        }
    }

    @Override
    public void showToast(String toast) {
        showToast2(toast);
    }

    /**
     * Calls showLoading.
     */
    @Override
    public void showEmpty() {
        Logger.debug("hideProgressDialog");
        showLoading();
    }

    @Override
    public void showMessage(int imgRes, String text) {
        if (qrcodeController != null) {
            qrcodeController.showResult(imgRes, text);
        }
    }

    @Override
    public void finishView() {
        if (qrcodeController != null) {
            qrcodeController.stopScan();
        }
    }

    /**
     * Called from onResume; does nothing until a presenter is attached.
     */
    void notifyPresenterResume() {
        if (capturePresenter != null) {
            capturePresenter.loadActivityInfo();
        }
    }

    /**
     * An empty path keeps the previous thumbnail, but the page count is updated on every call.
     */
    @Override
    public void showLabel(String picture, int number) {
        if (!TextUtils.isEmpty(picture)) {
            pictureSetContainer.setRecentPicturePath(picture);
        }
        pictureSetContainer.setPageCount(number);
    }

    /**
     * Stores the index in the static CaptureModeManager.lastIndex. Only 1 selects the batch tab;
     * any other value, such as 2, selects single.
     */
    @Override
    public void setMaxCount(int defaultCheckedIndex) {
        CaptureModeManager.lastIndex = defaultCheckedIndex;
        tabLayout.setCurrentTab(defaultCheckedIndex == 1 ? 1 : 0);
    }

    @Override
    public void setExportEnabled( boolean isShow) {
        if (noticeController != null) {
            noticeController.showBackPageNotice(isShow);
        }
    }

    /**
     * Mode 0 checks the auto switch; any other mode unchecks it.
     */
    @Override
    public void setIndicator( int capturePageMode) {
        autoManualSwitch.setChecked(capturePageMode == 0);
    }

    /**
     * Turns everything back on: zoom clicks, preview, auto-capture and scan-result reset.
     */
    @Override
    public void showSaving() {
        applyCaptureState(1, 1, 1, 1);
    }

    @Override
    public boolean isSelectionMode() {
        return autoCaptureClicked;
    }

    /**
     * The focus size is read from the dimension given as maxTextSize and the second size from
     * focusTextSize, in the order setTextSize takes them. A list with one item blocks touch. The
     * picker is horizontal and does not wrap, and a selection goes to setFlashMode with its
     * position.
     */
    @Override
    public void updatePages( List<String> filterItems,  int selectedPosition,
                            int visibleItemCount,  int initPosition,
                            int focusTextSize, int maxTextSize) {
        if (!isAdded()) {
            return;
        }
        modePicker.setTextSize(
                (int) getResources().getDimension(maxTextSize),
                (int) getResources().getDimension(focusTextSize)
        );
        modePicker.setVisibility(View.VISIBLE);
        modePicker.setIsCirculation(false);
        modePicker.setHorizontal(true);
        modePicker.setVisibleItemCount(visibleItemCount);
        modePicker.setData(filterItems);
        modePicker.setSelectedPosition(selectedPosition);
        modePicker.setCenterPosition(initPosition);
        if (CollectionUtils.size(filterItems) == 1) {
            modePicker.setDisallowTouch(true);
        }
        modePicker.setOnSelectedListener(new LocalScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(LocalScrollPickerView view, int position) {
                Log.d(logTag, "onSelected:i=" + position);
                capturePresenter.setFlashMode(position);
            }
        });
    }

    /**
     * A null event is logged and ignored; otherwise the focus border shows at the touch point only
     * in auto-capture and is hidden otherwise.
     */
    @Override
    public void handleTouch(boolean isAutoCapture, MotionEvent event) {
        if (event == null) {
            Logger.error("showClickFocusArea:motionEvent is null>error!");
            return;
        }
        showFocusBorder(isAutoCapture, event.getX(), event.getY());
    }

    @Override
    public View getToolbar() {
        return pictureSetContainer;
    }

    @Override
    public void onShareResult(String content) {
        capturePresenter.showText(content);
    }

    @Override
    public void hideToolbar() {
        if (qrcodeController != null) {
            qrcodeController.stopScanAndHide();
        }
    }

    @Override
    public void setScrollPosition( int pagePosition) {
        if (modePicker != null)
            modePicker.setSelectedPosition(pagePosition);
    }

    /**
     * 1 checks the voice switch, and only 0 tells the presenter setRingerMode(true). For example,
     * 2 unchecks the switch and passes false.
     */
    @Override
    public void setFilterIndex(int imageType) {
        voiceSwitch.setChecked(imageType == 1);
        capturePresenter.setRingerMode(
                imageType == 0
        );
    }

    @Override
    public void showGrid() {
        if (qrcodeController != null) {
            qrcodeController.hideResult();
        }
    }

    @Override
    public void setGridVisible( boolean showNotice) {
        if (noticeController != null) {
            noticeController.showFrontPageNotice(
                    showNotice);
        }
    }

    /**
     * Only state 1 checks the flash switch.
     */
    @Override
    public void setRotationAngle(int flashState) {
        flashSwitch.setChecked(flashState == 1);
    }

    @Override
    public void onCloseClick() {
        capturePresenter.onDestroy();
    }

    /**
     * In capture mode 4 only the focus state is reset; every other mode also reports the current
     * index with "cam".
     */
    @Override
    public void showDocument(ProjectDocDetail imgInfo) {
        Logger.debug("dealSelectPictureFromAlbumSuccess:" + capturePresenter.getCaptureMode());
        capturePresenter.resetFocusState();
        if (capturePresenter.getCaptureMode() != 4) {
            capturePresenter.showStatus(capturePresenter.getCurrentIndex(), "cam");
        }
    }

    /**
     * True only while the batch-crop dialog view is attached and visible.
     */
    @Override
    public boolean isAdShowing() {
        return dialogView != null && dialogView.getParent() != null && dialogView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setLockEnabled(boolean showMenu) {
        if (menuLayout != null)
            menuLayout.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        capturePresenter.showDialog();
    }

    /**
     * Besides enabling the capture button, this hides the picture set and shows the mode tabs
     * through setAlbumPdfClickable.
     */
    @Override
    public void setButtonsEnabled(boolean takePictureEnabled, boolean albumPdfClickable) {
        if (takePictureView != null) {
            takePictureView.setViewEnable(takePictureEnabled);
        }
        setAlbumPdfClickable(albumPdfClickable);
    }

    /**
     * In batch mode a used-up count calls setPageIndex with 1 when the auto switch is unchecked,
     * which hides the border. In single mode zoom clicks, preview and auto-capture are switched
     * off and focus is reset. onBackPressed runs on the presenter in both cases.
     */
    @Override
    public void refreshDocument(ProjectDocDetail imgInfo) {
        Logger.debug("dealTakePictureDataSuccessInCommonMode");
        if (capturePresenter == null) {
            Logger.error("dealTakePictureDataSuccessInCommonMode mCapturePresenter is null>error!");
            return;
        } else if (capturePresenter != null) {
            if (capturePresenter.getSingleBatchMode() == 1) {
                if (capturePresenter.isRemainingCountZero() && autoManualSwitch != null) {
                    setPageIndex(autoManualSwitch.isChecked() ? 0 : 1);
                }
            } else {
                applyCaptureState(2, 2, 2, 1);
                capturePresenter.resetFocusState();
            }
        }
        capturePresenter.onBackPressed();
    }

    @Override
    public void setSwipeEnabled( boolean showWipeTip) {
        noticeController.setWipeTipVisible(
                showWipeTip);
    }

    /**
     * After a failed shot the capture state is restored, any running transition is cancelled and
     * the mask is hidden.
     */
    @Override
    public void showTitle(String errMsg) {
        Logger.debug("dealTakePictureDataFailed errorMsg=" + errMsg);
        applyCaptureState(1, 1, 1, 1);
        CaptureTransitionAnimator.getInstance().cancelAnimatorSet();
        if (captureMask != null) {
            captureMask.setVisible(false);
        }
    }

    /**
     * Returns when the mask or drop view is missing. Otherwise it loads the corner points and
     * bitmaps on the UI thread and then starts the fade; the listeners from
     * registerAnimationCallbacks carry the sequence on to the drop.
     */
    @Override
    public void showCropPreview(final Bitmap originBitmap, final Bitmap pictureSetBitmap, final Point[] points) {
        if (captureMask == null || dropImageView == null) {
            return;
        }
        captureMask.post(new Runnable() {
            @Override
            public void run() {
                if (captureMask != null) {
                    captureMask.setPointArray(points);
                }
                if (dropImageView != null) {
                    dropImageView.setOriginBitmap(originBitmap);
                    dropImageView.setPointArray(points);
                }
                if (pictureSetContainer != null) {
                    pictureSetContainer.setPictureSet(pictureSetBitmap, pictureSetContainer.getPageCount());
                }
                CaptureTransitionAnimator.getInstance().startFadeSequence();
            }
        });
    }

    /**
     * true allows picker touch and restores the menu; false blocks the picker and dims the menu to
     * 40 percent alpha.
     */
    @Override
    public void setLoadingVisible(boolean visible) {
        if (modePicker != null)
            modePicker.setDisallowTouch(!visible);
        if(menuLayout != null) {
            menuLayout.setEnabled(visible);
            menuLayout.setAlpha(visible ? 1 : 0.4f);
        }
    }

    @Override
    public void startAd() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPageNumber(int iconResId) {
        closePageIv.setImageResource(iconResId);
    }

    /**
     * Builds a new surface on every call and adds it to the container. Pinch events go to the
     * scale detector and secondary touches to the gesture detector; both stay null until
     * initZoomViews has run.
     */
    public void addSurfaceView(final int orientation, boolean isSurfaceViewShouldCreated) {
        if (getActivity() == null || !isAdded()) {
            Logger.debug("addSurfaceView:getActivity is null!");
            return;
        }
        surfaceView = new CustomSurfaceView(getActivity());
        surfaceView.setOnSurfaceViewCallBack(new CustomSurfaceView.SurfaceEventCallback() {
            @Override
            public boolean onSurfaceTouch(MotionEvent event) {
                boolean res = false;
                if (scaleDetector != null) {
                    res = scaleDetector.onTouchEvent(event);
                }
                return res;
            }

            @Override
            public boolean onSurfaceSecondaryTouch(MotionEvent event) {
                if (gestureDetector != null) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.debug("surfaceChanged");
                // Preview and scan reset start at once. Zoom clicks and auto-capture are enabled
                // 100 ms later by the posted runnable.
                applyCaptureState(0, 1, 0, 1);
                capturePresenter.hideTips();
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyCaptureState(1, 0, 1, 0);
                    }
                }, 100);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.debug("surfaceCreated");
                // The camera is set up first. Zoom views are built in a later main-thread message,
                // and only after that does the presenter's showProgress run.
                onSurfaceReady(holder, orientation);
                getActivity().getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        initZoomViews();
                        capturePresenter.showProgress();
                    }
                });
                addLayoutListener();
            }

            @TargetApi(16)
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.debug("surfaceDestroyed");
                // Everything is switched off before the camera is released, so frame forwarding
                // stops first.
                applyCaptureState(2, 2, 2, 1);
                CameraManager.getInstance().release();
                removeLayoutListener();
            }
        });
        surfaceContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceContainer.addView(surfaceView, lp);
    }

    /**
     * Posted so the border is drawn on the UI thread; a null drawBorderView skips it.
     */
    @Override
    public void setCorners(final Point[] corners) {
        if (drawBorderView != null) {
            drawBorderView.post(new Runnable() {
                @Override
                public void run() {
                    drawBorderView.setPoints(corners);
                }
            });
        }
    }

    /**
     * The VIP mark on the best item is the inverse of the flag, so false makes a tap on that item
     * go to showResult.
     */
    @Override
    public void setFlashEnabled( boolean flashEnabled) {
        hdBestItem.setVipShow(!flashEnabled);
    }

    /**
     * Taps within 300 ms are dropped; closing is left to the presenter's resume.
     */
    public void clickFinishPage() {
        Logger.debug("clickFinishPageButton");
        if (ClickUtils.isClickWithin(300)) {
            Logger.debug("clickFinishPageButton onClick isFastClickDefault");
            return;
        }
        capturePresenter.resume();
    }

    /**
     * Each label is "x * y"; for example Point(4000, 3000) gives "4000 * 3000". Four points label
     * all items, three hide the best item and label the rest, and any other size uses only the
     * first point, so the list must hold at least one entry.
     */
    @Override
    public void setPoints(List<Point> points) {
        if (CollectionUtils.size(points) == 4) {
            hdBestItem.setVisibility(View.VISIBLE);
            hdBestItem.setDefinition(points.get(0).x + " * " + points.get(0).y);
            hdHighItem.setDefinition(points.get(1).x + " * " + points.get(1).y);
            hdMidItem.setDefinition(points.get(2).x + " * " + points.get(2).y);
            hdLowItem.setDefinition(points.get(3).x + " * " + points.get(3).y);
        } else if (CollectionUtils.size(points) == 3) {
            hdBestItem.setVisibility(View.GONE);
            hdHighItem.setDefinition(points.get(0).x + " * " + points.get(0).y);
            hdMidItem.setDefinition(points.get(1).x + " * " + points.get(1).y);
            hdLowItem.setDefinition(points.get(2).x + " * " + points.get(2).y);
        } else {
            hdLowItem.setDefinition(points.get(0).x + " * " + points.get(0).y);
        }
    }

    public void clickPictureSet() {
        Logger.debug("clickPictureSetButton");
        if (ClickUtils.isClickWithin(300)) {
            Logger.debug("clickPictureSetButton onClick isFastClickDefault");
            return;
        }
        capturePresenter.clickPictureSetButton();
    }

    /**
     * The first three flags enable the tabs, the auto switch, and together the flash switch and
     * settings button. hideOp swaps the auto switch for the language switch.
     */
    @Override
    public void setToolbarState(boolean visible, boolean enable,
                                boolean display,
                                boolean hideOp) {
        tabLayout.setEnabled(visible);
        setButtonEnabled(autoManualSwitch, enable);
        setButtonEnabled(flashSwitch, display);
        if (scanSettingBtn != null)
            scanSettingBtn.setEnabled(display);
        if (hideOp) {
            langSwitchLayout.setVisibility(View.VISIBLE);
            autoManualSwitch.setVisibility(View.GONE);
        } else {
            langSwitchLayout.setVisibility(View.GONE);
            autoManualSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding always clears the tip. Border drawing is switched off only when isRecognitionMode is true
     * or isAutoCrop is false; otherwise it stays on.
     */
    @Override
    public void setShowBorder(boolean shouldShow) {
        if (shouldShow) {
            setBorderEnabled(true);
            setTipShown(true);
        } else {
            if (capturePresenter.isRecognitionMode() || !capturePresenter.isAutoCrop()) {
                setBorderEnabled(false);
            }
            setTipShown(false);
        }
    }

    /**
     * Back is always consumed and goes through clickFinishPage, debounce included.
     */
    @Override
    public boolean onBackPressed() {
        clickFinishPage();
        return true;
    }

    /**
     * The presenter runs showPreview, showCaptureDone and then checkUserGuideView, in that order.
     */
    @Override
    public void onCaptureClick() {
        Logger.warn("clickNoticeViewStartCapture:entry!!");
        capturePresenter.showPreview();
        capturePresenter.showCaptureDone();
        capturePresenter.checkUserGuideView();
    }

    @Override
    public void onOpenResult(String resultContent) {
        capturePresenter.showError(resultContent);
    }

    /**
     * The entrance view is built only on the first show; hide requests before that do nothing.
     */
    @Override
    public void showPreviewBitmap(boolean show, boolean launching, Bitmap preview) {
        if (show && activityEntranceView == null) {
            activityEntranceView = new ActivityEntranceView(captureRootView, getActivity(), this);
        }
        if (activityEntranceView != null) {
            activityEntranceView.showEntrance(show, launching, preview);
        }
    }

    /**
     * Empties the countdown ring the same way showAd does.
     */
    @Override
    public void dismissAd() {
        Logger.debug("startAutoCaptureCountDown");
        if (takePictureView != null) {
            takePictureView.setProgress(0);
        }
    }

    @Override
    public void setScanEnabled( boolean visible) {
        noticeController.setScreenTipVisible(
                visible);
    }

    /**
     * Sends the event's integer to the presenter as a rotation when a presenter is attached.
     */
    @Subscribe
    public void onEventMainThread(final IntValue event) {
        if (capturePresenter != null) {
            capturePresenter.setRotation(event.getValue());
        }
    }

    /**
     * Receives EmptyEvent and takes no action.
     */
    @Subscribe
    public void onEventMainThread(EmptyEvent emptyEvent) {

    }

    /**
     * Closes the page without the scale-out animation.
     */
    @Subscribe
    public void onEventMainThread(CloseCapturePageEvent event) {
        Logger.debug("onEventMainThread EBCloseCapturePage");
        setShareEnabled(false);
    }

    /**
     * Acts only in capture mode 1. A box not in mode one calls onBackPressed; with getPreEditPageCount 2 and
     * isIdCardShown false, the dialog is dismissed instead. showPage runs in every case.
     */
    @Subscribe
    public void onEventMainThread(PageModeBox event) {
        if (capturePresenter.getCaptureMode() == 1) {
            Logger.debug(logTag, "preEditPageCount:." + capturePresenter.getPreEditPageCount() + " merged:" + capturePresenter.isIdCardShown());
            if (!event.isModeOne()) {
                capturePresenter.onBackPressed();
            } else if (capturePresenter.getPreEditPageCount() == 2 && !capturePresenter.isIdCardShown()) {
                capturePresenter.dismissDialog();
            }
        }
        capturePresenter.showPage(event.getPage());
    }

    /**
     * Capture mode 4 with single/batch mode 0 opens OCR. Capture mode 1 with getPreEditPageCount 2 and no ID card shown
     * dismisses the dialog. Everything else reports the status with "cam".
     */
    @Subscribe
    public void onEventMainThread(PreCropSuccessEvent preCropSuccessEvent) {
        Logger.debug(logTag, " EbPreCropSuccess and jump to pic deal ");
        if (capturePresenter == null)
            return;
        if (capturePresenter.getCaptureMode() == 4 && capturePresenter.getSingleBatchMode() == 0) {
            hideAd();
        } else if (capturePresenter.getCaptureMode() == 1 && capturePresenter.getPreEditPageCount() == 2 && !capturePresenter.isIdCardShown()) {
            capturePresenter.dismissDialog();
        } else {
            capturePresenter.showStatus(capturePresenter.getCurrentIndex(), "cam");
        }

    }

    /**
     * Stops the preview and hides the guide for this event, without reading it.
     */
    @Subscribe
    public void onEventMainThread(ProjectDocWithIndex event) {
        capturePresenter.stopPreview();
        capturePresenter.hideGuide();
    }

    /**
     * Outside capture mode 1 this switches to batch: switchBatchMode(false) sets single/batch mode 1
     * and logs type "0". In capture mode 1, results are cleared instead.
     */
    @Subscribe
    public void onEventMainThread(ContinueAddEvent event) {
        Logger.debug(logTag, " CaptureFragment: receive click continue add in crop page.");
        if (capturePresenter == null)
            return;
        if (capturePresenter.getCaptureMode() != 1) {
            switchBatchMode(false);
        } else {
            capturePresenter.clearResults();
        }
    }

    /**
     * Only capture mode 1 reacts, by clearing results; other modes ignore the event.
     */
    @Subscribe
    public void onEventMainThread(CropContinueEvent event) {
        if (capturePresenter == null)
            return;
        if (capturePresenter.getCaptureMode() == 1) {
            capturePresenter.clearResults();
        }
    }


    /**
     * Clearing the singleton animator's listeners stops it from calling back into this fragment
     * after it is gone. The presenter's tips, ring-mode receiver and pending work are shut down,
     * and clearFirstTimeCaptureActivity runs on every destroy.
     */
    @Override
    public void onDestroy() {
        CaptureTransitionAnimator.getInstance().setFadeListener(null);
        CaptureTransitionAnimator.getInstance().setDropListener(null);
        if (capturePresenter != null) {
            capturePresenter.stopTips();
            capturePresenter.unregisterRingModeReceiver();
            capturePresenter.cancel2();
        }
        AppConfigPrefs.clearFirstTimeCaptureActivity();
        super.onDestroy();
    }

    /**
     * When the flash switch is checked, this makes the same switchFlash(..., 0) call as a tap on a
     * checked flash switch.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The shake detector runs only while resumed; onResume starts it again.
        ShakeDetector.getInstance().stop();
        if (capturePresenter != null && flashSwitch != null) {
            if (flashSwitch.isChecked()) {
                capturePresenter.switchFlash(getActivity(), 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard is cleared before each restart.
        ShakeDetector.getInstance().clearGuard();
        ShakeDetector.getInstance().start();
        notifyPresenterResume();
        // resumedOnce is still false on the first resume, so resetFocusState and hideGuide run only on
        // later resumes. The flag is set at the end of this method.
        if (capturePresenter != null && resumedOnce) {
            capturePresenter.resetFocusState();
            capturePresenter.hideGuide();
        }
        if (capturePresenter != null) {
            capturePresenter.onCaptureDone();
        }
        resumedOnce = true;
    }

    /**
     * Calls takePhoto on the presenter, the same call a tap on the auto/manual switch makes; the
     * presenter must be attached.
     */
    @Override
    public void onStop() {
        super.onStop();
        capturePresenter.takePhoto();
    }

}
