/*
 * Drives a camera capture screen as the presenter behind DocumentEditView. It switches capture
 * modes and sub-modes and lays out the view for each one. It turns preview frames into QR decodes
 * or into document corner detection that feeds auto capture. It turns shutter data or album picks
 * into project pages on background Bolts tasks, and applies their results on the UI thread. Nearly
 * every method branches on the mode and sub-mode held by captureModeState. pageViewStatus, loaded
 * asynchronously from start(), holds the auto/manual and single/batch choices; until it arrives,
 * getSingleBatchMode returns 0 and the switch methods return early.
 */
package app.capture2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.weblogin.WebLoginActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.capture.CapturePageViewStatus;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.qrcode.decode.result.QrcodeLoginInfo;
import com.ellevik.scannerhd.scanner.vp.capture.camera.manager.RingModeReceiver;
import com.ellevik.scannerhd.scanner.vp.crop.CropActivity;
import com.ellevik.scannerhd.scanner.vp.doodle.idcardprehandle.IdCardPreviewActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.ExcelPicActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;
import com.ellevik.scannerhd.selectpiclib.PicSelector;
import com.ellevik.scannerhd.selectpiclib.SelectedPicture;

import app.file.AppDirs;
import app.file.BitmapUtils;
import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.CompatStorageUtil;
import utils.ErrorDialogs;
import app.file.ExceptionUtils;
import app.file.FileNames;
import app.file.ImageLoader;
import app.file.PermissionUtils;
import app.file.ShareUtils;

import user.UserManager;
import activity.ActivityInfoManager;
import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.manager.ActivityStack;
import scanner.capture.AutoCaptureHelper;
import scanner.capture.CameraPermissionHelper;
import camera.CameraManager;
import camera.zoom.CameraStateListener;
import camera.zoom.ZoomListener;
import app.scan.capture.CaptureModeManager;
import app.scan.capture.FocusController;
import app.scan.ScanHandler;
import app.scanner2.DocumentScanner;
import app.draft.DraftRepository;
import ui.ProjectEditCache;
import app.pageedit.PageStateContract;
import executor.ExecutorManager;
import advancefilter.AdvanceFilterManager;
import config.flags.AppFlags;
import app.guide.HelpMessage;
import app.guide.HelpMessageBuilder;
import app.guide.HelpMessageManager;
import app.export.picture.IdCardRepository;
import app.gson.GsonUtils;
import app.loading.ScanLoadingHelper;
import logging.Logger;
import mvp.BasePresenter;
import app.image3.PageUtils;
import account.UserConfigPrefs;
import app.export.ProjectRepository;
import qrcode.login.QrcodeParseCallback;
import app.settings2.AppSettings;
import bolts.Task;
import bolts.Continuation;
import ui.dialog.Toaster;
import analytics.storage.Analytics;
import capture.CapturePageViewCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves both as the screen's presenter and as the QrcodeParseCallback that ScanHandler reports
 * to, because initRecognizer hands this object to the recognizer; decode outcomes come back
 * through onCodeParsed, onLoginInfoParsed and onParseFinished.
 */
public class CapturePresenter extends BasePresenter<DocumentEditView>
    implements CaptureView, QrcodeParseCallback {
  private static final String TAG = "CapturePresenter";

  /**
   * Holds the mode and sub-mode that most branches here read. For the QR mode, restartPreview sets
   * sub-mode 3, which lets onPreviewFrame decode, and pauseCameraPreview sets 4, which stops
   * decoding while a result is on screen.
   */
  private CaptureModeManager captureModeState;
  /**
   * Created lazily by initRecognizer on the first QR frame or the first QR album import, then
   * reused for every later decode.
   */
  private ScanHandler recognizer;
  /**
   * Assigned only in updateUi, so it stays null before that call and every use checks it for null
   * first.
   */
  private HelpMessageManager guideView;
  /**
   * Keeps the done, focusing and pending focus flags; checkFocusedScanResult and onTouch read and
   * write them, and resumeFocus and ensureFocusStarted recreate the controller if it is null.
   */
  private FocusController focusController;
  /**
   * Set by dismissDialog so that onBackPressed, which checks it, does not open the ID card preview
   * a second time in the same session.
   */
  private boolean idCardShown = false;
  /**
   * Null until loadCaptureStatus finishes on the UI thread; from then on it is never null, because
   * a missing cached status is replaced with a new default instance.
   */
  private CapturePageViewStatus pageViewStatus = null;
  /**
   * Sticky flag: it becomes true once a shot or an import happens while auto capture is disabled,
   * and nothing in this presenter sets it back to false.
   */
  private boolean needsAutoSwitch = false;
  /**
   * Becomes true after the first shutter capture or a shown album import; until then showStatus
   * shifts the index it receives down by one.
   */
  private boolean hasCaptured = false;
  // ids of pages taken in excel capture, removed again when leaving
  private List<String> pageIds = new CopyOnWriteArrayList<>();
  /**
   * Provides the identifier and title that dealTakePictureData stores with the draft after each
   * page.
   */
  private CurrentDocHelper captureParams = null;
  /**
   * Constructor option with two meaningful values here: 0 makes bindActivity skip the camera
   * permission request, and 1 forces batch mode, at load time through applyDefaultBatchMode and on
   * every read in getSingleBatchMode; with 1, switchSingleBatchMode also does not persist a
   * choice.
   */
  private int defaultSetting = -1;

  /**
   * Pages the pre-edit project already had when start() ran. getPageIndex subtracts their number
   * to count only pages captured since then, and getCurrentIndex returns that number.
   */
  private final List<Page> pages = new ArrayList<>();
  private RingModeReceiver ringModeReceiver;

  /**
   * Latest non-QR preview frame, decoded and rotated by 90 degrees. Each such frame replaces it;
   * processPreviewRotateBitmap and getPreviewBitmap read it.
   */
  private Bitmap previewRotateBitmap;

  /**
   * Image size of the last non-QR frame. processPreviewRotateBitmap passes these to the stretch
   * call height first, to match the rotated preview.
   */
  private int frameWidth;
  private int frameHeight;

  /**
   * Reusable four-corner buffer that the detectors fill in rotated-preview coordinates; it is
   * allocated with four Points on first use and then overwritten on every frame.
   */
  private Point[] rawPoints;
  /**
   * The same corners scaled to image coordinates by transformPoints; null when the scaling rejects
   * its input.
   */
  private Point[] transformedPoints;

  /**
   * Tri-state: null means unknown and is re-read lazily in checkRingerMode. The ringer broadcast
   * resets it to null, and setRingerMode sets it directly.
   */
  private Boolean ringerMode = null;

  /**
   * Kept when a login QR code is scanned while signed out, so that setRotation(3) can continue to
   * the web login later.
   */
  private QrcodeLoginInfo qrcodeLoginInfo;

  /**
   * When true, getRemainingCount subtracts only the pre-edit pages. The flag is also forwarded to
   * drafts and to the screens opened from here.
   */
  private boolean outsideEntry = false;

  /**
   * Where the screen was opened from. It selects cache clearing in clearCachedProject, the lock
   * option in start, and the back and exit paths. Value 3 is the excel entry, whose captured pages
   * are tracked in pageIds.
   */
  private int entryType;

  private String projectId;

  /**
   * Stamped at the start of onPreviewFrame, before the null check, so it records every frame
   * delivery, even one with no data.
   */
  long lastFrameTime;

  /**
   * Listener of the latest touch-focus request. onTouch cancels the previous one before replacing
   * it, so a late result from an older touch no longer updates the view.
   */
  CameraStateListener touchFocusCallback;

  /**
   * startAutoCapture installs these callbacks on the shared AutoCaptureHelper, and detachView
   * removes them. Each callback checks isViewAttached before it touches the view.
   */
  private AutoCaptureHelper.CaptureCallback autoCaptureCallback =
      new AutoCaptureHelper.CaptureCallback() {
        @Override
        public void onCountDownStarted() {
          if (isViewAttached()) {
            view.dismissAd();
          }
        }

        @Override
        public void onCountDownComplete() {
          if (isViewAttached()) {
            // Auto capture is stopped before the shot; checkStartOrStopAutoCapture restarts it later when the
            // conditions still hold.
            stopTips();
            view.setOcrEnabled(true);
          }
        }

        @Override
        public void onHintChanged(String tip) {
          if (isViewAttached()) {
            view.showSaveResult(tip);
          }
        }

        @Override
        public void onCountDownProgress(float progress) {
          if (isViewAttached()) {
            view.setProgressRatio(progress);
          }
        }

        @Override
        public void onCountDownStopped() {
          if (isViewAttached()) {
            view.showAd();
          }
        }
      };

  /**
   * Registered in the constructor and removed in cancel2. A loaded collection shows its
   * bottom-of-index item; a null collection or onNoActivity passes null, which hides the entrance.
   */
  private ActivityInfoManager.ActivityInfoCallback activityCallback =
      new ActivityInfoManager.ActivityInfoCallback() {
        @Override
        public void onActivityLoaded(ActivityCollection collection) {
          ActivityCollection.ActivityItem item =
              collection != null ? collection.getIndexBottomActivity() : null;
          showActivityEntrance(item);
        }

        @Override
        public void onNoActivity() {
          showActivityEntrance(null);
        }
      };

  /**
   * Builds the mode manager from captureModeFlag and registers the activity callback at once, so
   * cancel2 has to run later to remove it. The view-dependent setup waits for start().
   */
  public CapturePresenter(DocumentEditView view, int entryType, String projectId,
      int captureModeFlag, int defaultSetting, boolean outsideEntry) {
    super(view);
    this.entryType = entryType;
    this.projectId = projectId;
    this.defaultSetting = defaultSetting;
    this.captureModeState = new CaptureModeManager(captureModeFlag);
    this.focusController = new FocusController();
    this.outsideEntry = outsideEntry;
    this.captureParams = new CurrentDocHelper();
    registerCaptureCallback();
  }

  /**
   * Runs only from loadCaptureStatus after the status exists, because switchSingleBatchMode
   * returns early while pageViewStatus is null.
   */
  private void applyDefaultBatchMode() {
    if (defaultSetting == 1) {
      switchSingleBatchMode(1);
    }
  }

  /**
   * Copies the pages the pre-edit project already has into pages. It appends, so each call adds
   * the current list again. With no project detail, pages stays unchanged.
   */
  private void loadPagesFromProject() {
    ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
    if (projectDocDetail == null) {
      return;
    }
    List<Page> pageList = projectDocDetail.getPageList();
    pages.addAll(pageList);
  }

  /**
   * Needs an attached view for the host activity; after the first call the same recognizer is
   * kept.
   */
  private void initRecognizer() {
    if (recognizer == null) {
      recognizer = new ScanHandler(view.getHostActivity(), this);
    }
  }

  /**
   * Auto capture needs the loaded status to hold 0 for the auto/manual choice and a mode that
   * supports cropping. It is false while the status has not loaded yet.
   */
  private boolean isAutoCaptureEnabled() {
    return pageViewStatus != null
        && pageViewStatus.getAutoManualCapture() == 0
        && captureModeState.isCropSupported();
  }

  /**
   * True for mode 1 always, for modes 0, 5, 6, 7 and 4 only when getSingleBatchMode() is 1. Before the
   * status loads getSingleBatchMode() is 0, so only mode 1 qualifies.
   */
  private boolean isInAutoCaptureMode() {
    int modeEntryType = captureModeState.getMode();
    return (((modeEntryType == 0)
        || (modeEntryType == 5)
        || (modeEntryType == 6)
        || (modeEntryType == 7)) && getSingleBatchMode() == 1)
        || (modeEntryType == 1)
        || (modeEntryType == 4 && getSingleBatchMode() == 1);
  }

  /**
   * Translate mode is checked first and always returns false, so a mode that is also single-photo
   * gets no perspective correction. Single-photo mode always returns true. Other modes use
   * correction when auto capture or the auto-crop setting is on.
   */
  private boolean isPerspectiveEnabled() {
    boolean isSupportedScan = CaptureModeManager.isSinglePhotoMode(getCaptureMode());
    boolean isSupportedTranslate = CaptureModeManager.isTranslateMode(getCaptureMode());
    if (isSupportedTranslate) {
      return false;
    }
    if (isSupportedScan) {
      return true;
    }

    boolean isAutoMode = isAutoCaptureEnabled();
    boolean isCropMode = isAutoCrop();
    return isAutoMode || isCropMode;
  }

  /**
   * Mode 1 is the ID card mode throughout this presenter: it reports capIDScan, and openCropPage
   * and onBackPressed branch on it.
   */
  private boolean isNotIdCardMode() {
    return captureModeState.getMode() != 1;
  }

  /**
   * A missing activity or an empty image URL updates the entrance without a bitmap, which hides
   * it. Otherwise the image loads asynchronously, and both the loaded and the failed path go
   * through updateActivityEntrance.
   */
  private void showActivityEntrance(ActivityCollection.ActivityItem activityInfo) {
    String url = activityInfo != null ? activityInfo.getImgUrl() : null;
    if (TextUtils.isEmpty(url)) {
      updateActivityEntrance(activityInfo, null);
    } else {
      ImageLoader.loadBitmap(url, new ImageLoader.BitmapCallback() {
        @Override
        public void onBitmap(Bitmap bitmap) {
          updateActivityEntrance(activityInfo, bitmap);
        }

        @Override
        public void onFailed() {
          updateActivityEntrance(activityInfo, null);
        }
      });
    }
  }

  /**
   * Only modes 1 and 3 report. Mode 3 reports only when source is "cam", which album imports pass;
   * shutter captures pass "cap" and so are not reported in mode 3.
   */
  private void reportCaptureEvent(String source, int count) {
    if (captureModeState.getMode() == 1) {
      Map<String, Object> extra = new HashMap<>(4);
      extra.put("from", source);
      extra.put("num", count);
      Analytics.trackEvent("capIDScan", extra);
    } else if (captureModeState.getMode() == 3 && "cam".equals(source)) {
      AnalysisManager.eventAction("capExScan");
    }
  }

  private void reportQrScanResult(int result) {
    // Code 1 is reported as "link"; 0 and every other code are reported as "txt".
    String resultStr = "txt";
    if (result == 0) {
      resultStr = "txt";
    } else if (result == 1) {
      resultStr = "link";
    }
    Map<String, Object> extra = new HashMap<>(4);
    extra.put("result", resultStr);
    Analytics.trackEvent("capQRRec", extra);
  }

  /**
   * The entrance appears only for an activity that is not closed and has a loaded bitmap. The task
   * flag comes from the activity even when the bitmap is missing; for example, an open activity
   * with taskCanReceive 2 and no bitmap gives showPreviewBitmap(false, true, null).
   */
  private void updateActivityEntrance(
      ActivityCollection.ActivityItem activityInfo,
      Bitmap bitmap) {
    boolean showEntrance = activityInfo != null;
    boolean canReceiveTask = false;
    if (showEntrance) {
      canReceiveTask = activityInfo.getTaskCanReceive() > 0;
      if (activityInfo.isClosed()) {
        showEntrance = false;
      }
    }

    boolean showListEntrance = false;
    if (bitmap == null) {
      Logger.warn("showEntrance bitmap is null>warn! isShowListEntrance is false");
    } else {
      showListEntrance = showEntrance;
    }

    if (isViewAttached()) {
      view.showPreviewBitmap(showListEntrance, canReceiveTask, bitmap);
    }
  }

  /**
   * Sub-mode 7 is the guide state, where swiping stays enabled. Sub-mode 8 is the finished state,
   * which also re-enables the hint bubbles. The controls are then refreshed for the sub-mode that
   * was just set.
   */
  private void switchCaptureState(boolean needGuide) {
    view.setSwipeEnabled(needGuide);
    if (needGuide) {
      this.captureModeState.setSubMode(7);
    } else {
      captureModeState.setSubMode(8);
      if (guideView != null) {
        guideView.enable();
      }
    }
    updateCaptureControlsAfterFinish();
  }

  private void openPictureSettings() {
    view.hideAd();
  }

  /**
   * Sub-mode 3 is the condition onPreviewFrame checks before passing QR frames to the recognizer,
   * so this call resumes decoding.
   */
  public void restartPreview() {
    view.refreshView();
    captureModeState.setSubMode(3);
  }

  /**
   * Leaving sub-mode 3 stops onPreviewFrame from decoding further QR frames while a result, dialog
   * or login screen is shown.
   */
  private void pauseCameraPreview() {
    view.finishView();
    captureModeState.setSubMode(4);
  }

  // Maps the crop area from preview to photo coordinates, with a margin of 100 px above and below
  private Rect computeCropRect(int photoWidth, int previewWidth, Rect cropRect) {
    Rect rect = new Rect();
    // Example: photoWidth 3000 and previewWidth 1080 give a ratio of about 2.78, so a crop from
    // 200 to 1000 maps to a top of 555 - 100 = 455 and a bottom of 2778 + 100 = 2878. Left and
    // right always span the full photo width.
    double ratio = (double) photoWidth / previewWidth;
    rect.left = 0;
    rect.right = photoWidth;
    // floor on the top and ceil on the bottom widen the band before the margin is added. Nothing
    // here limits the result to the photo, so a crop starting within about 36 preview px of the
    // top gives a negative top in the example above.
    rect.top = (int) Math.floor(cropRect.top * ratio) - 100;
    rect.bottom = (int) Math.ceil(cropRect.bottom * ratio) + 100;
    return rect;
  }

  /**
   * Returns null, which makes onPreviewFrame clear the drawn corners, for an empty array, an array
   * without exactly four points, any zero dimension, or any null point.
   */
  private Point[] transformPoints(
      Point[] originalPoints,
      int previewWidth,
      int previewHeight,
      int imageWidth,
      int imageHeight) {
    if (!CollectionUtils.isNotEmpty(originalPoints)) {
      Logger.warn("transformPoints originalPoints is null>error!");
      return null;
    }
    if (originalPoints.length != 4) {
      Logger.warn("transformPoints originalPoints.length not 4>warn!");
      return null;
    }

    if (previewWidth == 0
        || previewHeight == 0
        || imageWidth == 0
        || imageHeight == 0) {
      Logger.warn(
          "transformPoints fromWidth or fromHeight or toWidth or toHeight is 0>warn!");
      return null;
    }

    Point[] result = new Point[4];
    // The preview bitmap was rotated 90 degrees, so its width is previewHeight; x therefore scales
    // by imageHeight / previewHeight and y by imageWidth / previewWidth. Example: preview 1280x720
    // and image 1920x1080 give 1.5 on both axes, so corner (100, 200) becomes (150, 300).
    float scaleX = imageHeight * 1.0f / previewHeight;
    float scaleY = imageWidth * 1.0f / previewWidth;
    for (int i = 0; i < 4; i++) {
      Point origin = originalPoints[i];
      if (origin == null) {
        return null;
      }

      // The int cast truncates toward zero, so 150.9 becomes 150.
      result[i] = new Point((int) (origin.x * scaleX), (int) (origin.y * scaleY));
    }
    return result;
  }

  /**
   * dealSelectedAlbumPictures calls this once on each of its paths: an empty selection, a QR
   * import, a failed import and a completed import.
   */
  private void finishAlbumCallback(PicSelector.OnFinishCallback callback) {
    if (callback != null) {
      callback.onFinish();
    }
  }

  /**
   * Lays out every control for newMode. Modes 0 and 5 to 7 break to the shared tail below, which
   * sets the page icon, grid and ad and enables save and rotate. Modes 1 to 4 set everything
   * themselves and return. An unknown mode only logs.
   */
  private void applyCaptureMode(int newMode) {
    Logger.debug("changeModeFunction changedMode=" + newMode);
    if (!isViewAttached()) {
      return;
    }

    // Runs before the mode check, so even an unknown mode clears the current selection.
    view.clearSelection();
    switch (newMode) {
      case 0:
        view.setBackEnabled(true);
        view.setScanEnabled(false);
        view.setProcessingVisible(false);
        view.setSwipeEnabled(false);
        view.setToolbarState(true, true, true, false);
        view.setButtonsEnabled(true, true);
        view.setMenuVisible(false);
        // checkStartOrStopAutoCapture here can start auto capture; see checkStartOrStopAutoCapture.
        checkStartOrStopAutoCapture();
        view.setShowBorder(true);
        break;
      case 1:
        view.setBackEnabled(false);
        view.setProcessingVisible(false);
        view.setScanEnabled(false);
        view.setSwipeEnabled(false);
        // Sub-mode 1 is the ID capture state. In it, exitCapture ignores the call, and
        // handleBatchCaptureResult may move on to sub-mode 2 after a shutter capture.
        captureModeState.setSubMode(1);
        view.setToolbarState(false, false, true, false);
        view.setButtonsEnabled(true, true);
        view.setMenuVisible(true);
        checkStartOrStopAutoCapture();
        view.setShowBorder(false);
        view.setPageNumber(R.drawable.ic_close);
        view.setLoadingVisible(true);
        view.hideToolbar();
        view.showGrid();
        showPreview();
        view.showLoading4();
        view.setSaveEnabled(true);
        view.setRotateEnabled(false);
        resumeFocus();
        return;
      case 2:
        view.setBackEnabled(false);
        view.setProcessingVisible(false);
        view.setScanEnabled(false);
        view.setSwipeEnabled(false);
        // Mode 2 is the QR mode, and restartPreview puts it into sub-mode 3 so that onPreviewFrame
        // starts decoding frames.
        restartPreview();
        view.setToolbarState(false, false, true, false);
        view.setButtonsEnabled(false, true);
        checkStartOrStopAutoCapture();
        view.setShowBorder(false);
        view.showSaving();
        view.setMenuVisible(false);
        view.showLoading4();
        view.setSaveEnabled(false);
        view.setRotateEnabled(false);
        resumeFocus();
        return;
      case 3:
        view.setBackEnabled(false);
        view.setProcessingVisible(false);
        view.setScanEnabled(false);
        view.setSwipeEnabled(false);
        view.setToolbarState(false, true, true, false);
        view.setButtonsEnabled(true, true);
        view.setMenuVisible(false);
        checkStartOrStopAutoCapture();
        view.setShowBorder(true);
        view.setPageNumber(R.drawable.ic_close);
        view.hideToolbar();
        view.showGrid();
        view.showLoading4();
        view.setSaveEnabled(true);
        view.setRotateEnabled(true);
        return;
      case 4:
        view.setBackEnabled(false);
        view.setProcessingVisible(true);
        view.setScanEnabled(false);
        view.setSwipeEnabled(false);
        view.setToolbarState(true, true, true, false);
        view.setButtonsEnabled(true, true);
        view.setMenuVisible(false);
        checkStartOrStopAutoCapture();
        view.setShowBorder(false);
        view.setPageNumber(R.drawable.ic_close);
        view.hideToolbar();
        view.showGrid();
        view.showLoading4();
        view.setSaveEnabled(true);
        view.setRotateEnabled(false);
        return;
      case 5:
        view.setBackEnabled(false);
        view.setProcessingVisible(false);
        view.setSwipeEnabled(false);
        // Temporary sub-mode 0 stays in place until checkCaptureScreenTipsAsync has read the tip
        // flag and chosen 5 or 6.
        captureModeState.setSubMode(0);
        view.setMenuVisible(false);
        checkCaptureScreenTipsAsync();
        view.setShowBorder(true);
        break;
      case 6:
        view.setBackEnabled(false);
        view.setProcessingVisible(false);
        view.setScanEnabled(false);
        // checkUserGuideAndSwitch below reads the wipe-writing flag synchronously and then either
        // keeps sub-mode 7 or moves to 8.
        captureModeState.setSubMode(7);
        view.setMenuVisible(false);
        checkUserGuideAndSwitch();
        view.setShowBorder(true);
        break;
      case 7:
        view.setBackEnabled(false);
        view.setProcessingVisible(true);
        view.setScanEnabled(false);
        view.setSwipeEnabled(false);
        view.setToolbarState(true, true, true, true);
        view.setButtonsEnabled(true, true);
        view.setMenuVisible(false);
        checkStartOrStopAutoCapture();
        view.setShowBorder(false);
        break;
      default:
        Logger.debug("onCaptureModeChange:mode error!");
        return;
    }

    // Shared tail for modes 0, 5, 6 and 7.
    view.setPageNumber(R.drawable.ic_close);
    view.hideToolbar();
    view.showGrid();
    view.startAd();
    view.setSaveEnabled(true);
    view.setRotateEnabled(true);
  }

  /**
   * Hints are disabled while the flag is read off the UI thread. If the screen tip was never
   * clicked, the sub-mode becomes 5 with scanning enabled and hints stay off; otherwise it becomes
   * 6 and hints return. In both cases the controls are then refreshed.
   */
  private void checkCaptureScreenTipsAsync() {
    Logger.tagDebug(TAG, "userGuideTest: checkCaptureScreenTips");
    if (guideView != null) {
      guideView.disable();
    }
    Task.call(new Callable<Boolean>() {
          @Override
          public Boolean call() {
            return AppFlags.isClickedCaptureScreenTip();
          }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWith(new Continuation<Boolean, Object>() {
          @Override
          public Object then(Task<Boolean> task) {
            // A failed read re-enables hints but leaves the sub-mode at 0, and the controls are
            // not refreshed.
            if (task.isFaulted()) {
              if (guideView != null) {
                guideView.enable();
              }
              Logger.tagError(TAG, ": checkCaptureScreenTips error : " + task.getError());
            } else {
              boolean isFirstLaunch = !task.getResult();
              view.setScanEnabled(isFirstLaunch);
              if (isFirstLaunch) {
                captureModeState.setSubMode(5);
              } else {
                captureModeState.setSubMode(6);
                if (guideView != null) {
                  guideView.enable();
                }
              }
              updateCaptureControls();
            }
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Unlike the mode 5 variant, this reads its flag on the calling thread and switches immediately.
   */
  private void checkUserGuideAndSwitch() {
    Logger.tagDebug(TAG, "userGuideTest: checkCaptureScreenTips");
    if (guideView != null) {
      guideView.disable();
    }
    boolean isGuide = !AppFlags.isClickedWipeWritingTip();
    switchCaptureState(isGuide);
  }

  // A successful scan result only counts once the camera has focused
  private int checkFocusedScanResult(int result) {
    // Every frame that arrives while focus is not done also requests a centre focus, whatever its
    // code. Example: a success code before focus completes is turned into the hold-still code, so
    // the helper does not receive a success for that frame.
    boolean isFocusDone = focusController.isFocusDone();
    if (!isFocusDone) {
      Log.e("test", "checkScanResultWhenFocus:not focus and trigger focus!");
      focusController.focusCenter();
    } else {
      Log.e("test", "checkScanResultWhenFocus:focus success!");
    }
    if (AutoCaptureHelper.isSuccessCode(result)) {
      if (isFocusDone) {
        return result;
      }

      Log.e("test", "checkScanResultWhenFocus:but not focus");
      return AutoCaptureHelper.getHoldStillCode();
    }
    return result;
  }

  /**
   * Entry types 0, 1, 6, 10 and 13 start with every edit cache cleared; other entry types keep the
   * project they were opened with.
   */
  private void clearCachedProject() {
    if (entryType == 1
        || entryType == 13
        || entryType == 6
        || entryType == 10
        || entryType == 0) {
      ProjectEditCache.clearAll();
    }
  }

  /**
   * clickAlbumButton stops auto capture just before this call, and this restarts it before the
   * picker opens. An exception from either step is only printed and is not shown to the user.
   */
  private void startAlbumFlow() {
    try {
      startAutoCapture();
      openAlbumPicker();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * When the last preview bitmap is usable, a background task stretches it to the picture size. If
   * auto capture is on, it detects corners again, using the fallback detector in mode 5, and crops
   * the bitmap to them. The view then gets the stretched bitmap, the result bitmap and the
   * corners.
   */
  private void processPreviewRotateBitmap() {
    if (previewRotateBitmap != null && !previewRotateBitmap.isRecycled()) {
      Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                  Bitmap bitmap =
                      BitmapUtils.scaleBitmapStretch(
                          previewRotateBitmap, frameHeight, frameWidth);
                  Bitmap resultBitmap = bitmap;
                  Point[] points = null;
                  // With auto capture off, points stays null and resultBitmap stays the uncropped
                  // stretched bitmap.
                  if (isAutoCaptureEnabled()) {
                    points = new Point[4];
                    int result;
                    if (captureModeState.getMode() == 5) {
                      result = DocumentScanner.detectCornersFallback(
                          resultBitmap,
                          points
                      );
                    } else {
                      result = DocumentScanner.detectCorners(resultBitmap, points);
                    }
                    // 0 is the success code from these detectors. Any other result drops the
                    // corners and keeps the uncropped bitmap.
                    if (result == 0) {
                      resultBitmap = DocumentScanner.cropBitmap(resultBitmap, points);
                    } else {
                      Logger.warn("dealTakePictureAnimOnBatchMode result=" + result + ">warn!");
                      points = null;
                    }
                  }

                  if (view != null) {
                    view.showCropPreview(bitmap, resultBitmap, points);
                  }
                  return null;
                }
              }, Task.BACKGROUND_EXECUTOR);
    } else {
      Logger.debug("mPreviewRotateBitmap is null or isRecycled");
    }
  }

  /**
   * Returns true when the mode takes over the new page, so the caller must not show it as a
   * document. Mode 1 always returns true, and mode 3 returns true after opening the excel screen.
   * Every other mode returns false.
   */
  private boolean handleBatchCaptureResult(boolean isAlbumFlow) {
    int modeType = captureModeState.getMode();
    if (modeType == 1) {
      int subMode = captureModeState.getSubMode();
      if (subMode == 1) {
        if (isAlbumFlow) {
          return true;
        }

        // A camera capture in sub-mode 1 with go-to-crop off moves to sub-mode 2 and enables
        // export. Album imports, and captures with go-to-crop on, keep sub-mode 1.
        boolean gotoCrop = AppSettings.isDefaultGotoCropAfterCapture();
        if (!gotoCrop) {
          captureModeState.setSubMode(2);
          view.setExportEnabled(true);
        }
      }
      return true;
    }

    if (modeType == 3) {
      openExcelPicker();
      return true;
    }

    return false;
  }

  /**
   * Controls are enabled only in sub-mode 6, the acknowledged state of mode 5; any other sub-mode,
   * including 5 while the tip is shown, disables them.
   */
  private void updateCaptureControls() {
    if (captureModeState.getSubMode() == 6) {
      view.setToolbarState(true, true, true, false);
      view.setButtonsEnabled(true, true);
    } else {
      view.setToolbarState(false, false, false, false);
      view.setButtonsEnabled(false, false);
    }
    // Entry type 3 skips forcing the loading view visible here, which matches stopPreview and
    // restoreCaptureMode.
    if (entryType != 3) {
      view.setLoadingVisible(true);
    }
    checkStartOrStopAutoCapture();
  }

  /**
   * Same steps as updateCaptureControls, but for mode 6, where sub-mode 8 is the enabled state.
   */
  private void updateCaptureControlsAfterFinish() {
    if (captureModeState.getSubMode() == 8) {
      view.setToolbarState(true, true, true, false);
      view.setButtonsEnabled(true, true);
    } else {
      view.setToolbarState(false, false, false, false);
      view.setButtonsEnabled(false, false);
    }
    if (entryType != 3) {
      view.setLoadingVisible(true);
    }
    checkStartOrStopAutoCapture();
  }

  /**
   * Always requests a centre focus, even when focus is already done. ensureFocusStarted requests
   * one only while focus is not done.
   */
  private void resumeFocus() {
    if (focusController == null) {
      focusController = new FocusController();
    }
    focusController.focusCenter();
  }

  /**
   * Called for each preview frame, so it has to be cheap when focus is already done: it then does
   * nothing.
   */
  private void ensureFocusStarted() {
    if (focusController == null) {
      focusController = new FocusController();
    }

    if (!focusController.isFocusDone()) {
      focusController.focusCenter();
    }
  }

  /**
   * Hands the project over to the excel picture screen with this entry type and project id, then
   * calls setShareEnabled(false), as openTranslationResult and dismissDialog do after their
   * launches.
   */
  private void openExcelPicker() {
    ExcelPicActivity.startExcelPic(
        view.getHostActivity(),
        entryType,
        projectId);
    view.setShareEnabled(false);
  }

  /**
   * The picker is limited by getRemainingCount and getAlbumCountLimit, and the selected pictures
   * go to dealSelectedAlbumPictures.
   */
  private void openAlbumPicker() {
    AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("album"));
    Analytics.trackEvent("scannerHD_psc_importIMG", null);

    PicSelector.getInstance().startSelect(view.getHostActivity(),
        new PicSelector.OnSelectedListener() {
          @Override
          public void onSelected(Activity activity, List<SelectedPicture> pictures,
              PicSelector.OnFinishCallback callback) {
            AnalysisManager.eventActionWithMap("capAlbum", AnalyticsParams.getNumParams(
                CollectionUtils.isNotEmpty(pictures) ? pictures.size() : 0));
            if (pictures != null && pictures.size() > 0) {
              Map<String, Object> labels = new HashMap<>();
              labels.put("value", pictures.size());
              Analytics.trackEvent("scannerHD_psc_importIMG_footer_submit", labels);
            }
            dealSelectedAlbumPictures(activity, pictures, callback);
          }
        },
        getRemainingCount(), getAlbumCountLimit());
    String importTip = captureModeState.getModeHint(view.getHostActivity());
    if (TextUtils.isEmpty(importTip)) {
      return;
    }

    // The mode hint, if the mode has one, is toasted on the UI thread 200 ms after the picker is
    // started.
    Task.delay(200).continueWith(new Continuation<Void, Object>() {
      @Override
      public Object then(Task<Void> task) {
        Toaster.showLong(importTip);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Does nothing without a host activity; otherwise it opens the translation result screen with
   * this entry type, project id and outsideEntry.
   */
  private void openTranslationResult() {
    Activity activity = view.getHostActivity();
    if (activity != null) {
      TranslationResultActivity.launch(activity,
          4,
          0,
          entryType,
          getProjectId(),
          outsideEntry, true);
      view.setShareEnabled(false);
    }
  }

  /**
   * Mode 1 only re-enters its capture state through showPreview; other modes go through
   * applyCaptureMode and get their full control layout.
   */
  private void restoreCaptureMode() {
    int mode = captureModeState.getMode();
    if (mode == 1) {
      showPreview();
      view.showLoading4();
    } else {
      applyCaptureMode(mode);
    }

    // The excel entry hides the loading view after the mode has been applied.
    if (entryType == 3) {
      view.setLoadingVisible(false);
    }
  }

  /**
   * Titles come from the mode manager for this entry type. The view also receives the current mode
   * index, so the bar opens on the active mode.
   */
  private void setupBottomBar() {
    List<String> titleList = Arrays.asList(captureModeState.getModeTitles(
        view.getHostActivity(),
        entryType));
    int titleTextSize = R.dimen.font_13sp;
    int proTextSize = R.dimen.font_smaller;
    // With the education option off, both text sizes shrink: the title from font_13sp to font_11sp
    // and the pro label from font_smaller to font_10sp.
    if (!captureModeState.isEduEnabled()) {
      titleTextSize = R.dimen.font_11sp;
      proTextSize = R.dimen.font_10sp;
    }
    view.updatePages(titleList,
        captureModeState.getModeIndex(),
        5,
        2,
        titleTextSize,
        proTextSize);
  }

  /**
   * Opens a text share whose title is the OCR export string.
   */
  @Override
  public void showText(String text) {
    ShareUtils.shareText(view.getHostActivity(),
        view.getHostActivity().getResources().getString(R.string.ocr_edit_export), text);
  }

  @Override
  public void bindActivity(Activity activity) {
    Logger.tagDebug(TAG, "mDefaultSetting." + (defaultSetting));
    // With defaultSetting 0 no permission is requested here, so neither callback below runs.
    if (defaultSetting == 0) {
      return;
    }

    CameraPermissionHelper.request(activity,
        new CameraPermissionHelper.PermissionCallback() {
          @Override
          public void onGranted() {
            if (isViewAttached()) {
              try {
                // Before the status has loaded, 0 is passed. The try block keeps a failing view
                // update from also stopping the crop dialog call below it.
                int i =
                    pageViewStatus == null
                        ? 0
                        : pageViewStatus.getAutoManualCapture();
                view.setSelectedCount(i);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            if (isViewAttached()) {
              view.showCropDialog();
            }
          }

          @Override
          public void onDenied(boolean firstTimeRequested) {
            Logger.debug("onDenied");
            if (isViewAttached()) {
              // A denial that is not the first request, with fewer than two activities on the
              // stack, also opens the main screen before setShareEnabled(true).
              if (!firstTimeRequested && ActivityStack.getInstance().size() < 2) {
                MainActivity.start(view.getHostActivity());
              }

              view.setShareEnabled(true);
            }
          }
        },
        true
    );
  }

  /**
   * Handles the shutter's picture bytes. On the take-picture executor it creates one page, adds it
   * to the project, writes the image with its crop region and saves the draft. On the UI thread it
   * then reports errors, lets the mode take the page, or refreshes the document.
   */
  @Override
  public void dealTakePictureData(
      boolean needsCrop,
      Context context,
      byte[] data,
      int previewWidth,
      int previewHeight,
      int imageWidth,
      int imageHeight,
      int captureMode,
      int[] size) {
    // The mode changed between the shot and its delivery, so the data belongs to the old mode and
    // is dropped.
    if (captureMode != captureModeState.getMode()) {
      Logger.debug("dealTakePictureData:captureMode not same!!!");
      this.view.showSaving();
      return;
    }

    // Both flags are set before the background work starts, so a later failure still leaves them
    // set.
    needsAutoSwitch = needsAutoSwitch || !isAutoCaptureEnabled();
    hasCaptured = true;
    // The count includes the page about to be added, so the first shot of a session reports 1.
    reportCaptureEvent("cap", getPreEditPageCount() + 1);
    Task.call(new Callable<ProjectDocDetail>() {
          @Override
          public ProjectDocDetail call() throws Exception {
            Page newPage = PageUtils.newPage(context,
                null,
                captureModeState.getModeKey(),
                captureModeState.getColorFilterName());
            List<Page> pages = new ArrayList<>();
            pages.add(newPage);
            ProjectDocDetail projectDocDetail =
                ProjectRepository.getInstance()
                    .createProjectWithMode(context, projectId, pages,
                        captureModeState.getMode());
            // The rotated photo's width equals imageHeight, and it is matched against the screen
            // width the on-screen crop rectangle was drawn in.
            Rect ROI = computeCropRect(imageHeight, ScreenUtils.getScreenWidth(),
                view.getCropRect());
            ProjectRepository.getInstance()
                .createPageWithBytes(context, imageWidth,
                    imageHeight, newPage,
                    data, isPerspectiveEnabled(), needsCrop,
                    captureModeState.getModeKey(),
                    captureModeState.isResetCropNeeded(),
                    size, ROI);
            // Only the excel entry records its page ids; resume later removes exactly these pages.
            if (entryType == 3) {
              pageIds.add(newPage.getPageId());
            }
            // The draft is saved after every page, so an interrupted session can be reloaded
            // through loadDraft().
            DraftRepository.getInstance()
                .saveDraftProjectId(captureParams.getCurrentIdentifier(),
                    outsideEntry, projectId, captureParams.getCurrentTitle());
            return projectDocDetail;
          }
        }, ExecutorManager.getTakePictureExecutor())
        .continueWith(new Continuation<ProjectDocDetail, Void>() {
          @Override
          public Void then(Task<ProjectDocDetail> task) {
            // A failed or cancelled save shows the stack trace through showTitle. The auto-capture
            // preview step below still runs.
            if (task.isFaulted() || task.isCancelled()) {
              if (isViewAttached()) {
                view.showTitle(
                    ExceptionUtils.getStackTraceString(task.getError()));
              }
            } else {
              ProjectDocDetail page = task.getResult();
              if (page == null) {
                if (isViewAttached()) {
                  view.showTitle(
                      "page is null>error!");
                }
              } else {
                view.setLoadingVisible(false);
                // Modes that return false here, for example mode 0, show the updated project
                // detail.
                if (!handleBatchCaptureResult(false)) {
                  view.refreshDocument(page);
                }
              }
            }

            // The crop preview in auto-capture modes runs whatever the outcome of the save.
            if (isInAutoCaptureMode()) {
              processPreviewRotateBitmap();
            }
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Needs an attached view for the host activity; otherwise the draft stays.
   */
  @Override
  public void clearDraft() {
    if (isViewAttached()) {
      DraftRepository.getInstance().clearDraft(view.getHostActivity());
    }
  }

  /**
   * Starts auto capture only while it is enabled and the page limit is not reached, and stops it
   * otherwise. Mode, sub-mode and auto/manual changes call this to keep the helper in line with
   * the current state.
   */
  @Override
  public void checkStartOrStopAutoCapture() {
    if (isAutoCaptureEnabled() && !isRemainingCountZero()) {
      Logger.debug("checkStartOrStopAutoCapture isOverMaxCountLimit>warn!");
      startAutoCapture();
    } else {
      stopTips();
    }
  }

  /**
   * Clears both the helper's last result code and the scanner's state, so the next frame starts a
   * fresh detection.
   */
  @Override
  public void resetScanResult() {
    AutoCaptureHelper.getInstance().resetScanResultCode();
    DocumentScanner.resetScanResult(BaseApplication.getInstance().getAssets());
  }

  @Override
  public void zoomIn(ZoomListener zoomListener) {
    CameraManager.getInstance().zoomIn(zoomListener);
  }

  /**
   * The loading view is visible only when no pre-edit page exists yet and the entry is not the
   * excel one; for example, 0 pages and entry type 1 give true.
   */
  @Override
  public void stopPreview() {
    boolean isExcelTaken = entryType == 3;
    boolean isPictureTaken = getPreEditPageCount() > 0;
    view.setLoadingVisible(!isPictureTaken && !isExcelTaken);
  }

  /**
   * QR decoding gave no result. Decoding pauses and a dialog is shown on the UI thread; both the
   * OK button and cancelling it resume decoding through restartPreview.
   */
  @Override
  public void onParseFinished() {
    pauseCameraPreview();
    Task.call(() -> {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(view.getHostActivity());
      builder.setMessage(R.string.qr_code_result_null);
      builder.setCancelable(true);
      builder.setPositiveButton(
          R.string.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              restartPreview();
            }
          });

      builder.setOnCancelListener(
          new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              restartPreview();
            }
          });
      builder.create().show();
      return null;
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Called for each preview frame. In mode 2, frames reach the QR recognizer only while sub-mode 3
   * is active. Every other mode turns the frame into previewRotateBitmap and, with auto capture or
   * auto crop on, detects corners and draws them. With auto capture on, the focus-checked result
   * also goes to the auto capture helper.
   */
  @Override
  public void onPreviewFrame(byte[] data, int previewWidth, int previewHeight,
      int imageWidth, int imageHeight) {
    lastFrameTime = System.currentTimeMillis();
    if (data == null) {
      Logger.error("processFrame data is null>error!");
      return;
    }
    // In QR mode, frames outside sub-mode 3 are skipped entirely and no bitmap is built.
    if (captureModeState.getMode() == 2) {
      if (captureModeState.getSubMode() == 3) {
        initRecognizer();
        recognizer.decodeFrame(data, previewWidth, previewHeight);
        ensureFocusStarted();
      }
    } else {
      frameWidth = imageWidth;
      frameHeight = imageHeight;
      // NV21 preview frame
      YuvImage originImage =
          new YuvImage(data, 17, previewWidth, previewHeight, null);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // JPEG quality 10 of 100 keeps this per-frame encode small. The decoded bitmap only serves
      // corner detection and the preview paths.
      originImage.compressToJpeg(
          new Rect(0, 0, previewWidth, previewHeight), 10,
          outputStream);
      byte[] jpegData = outputStream.toByteArray();
      Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
      // The unrotated bitmap is recycled right after rotation, so only the rotated copy is kept.
      previewRotateBitmap = BitmapUtils.rotate(90, bitmap, Bitmap.Config.ARGB_8888);
      BitmapUtils.recycle(bitmap);
      // Without auto capture, this frame keeps focus going; with auto capture on,
      // checkFocusedScanResult requests focus instead.
      if (!isAutoCaptureEnabled()) {
        ensureFocusStarted();
      }

      if (isAutoCaptureEnabled() || isAutoCrop()) {
        // Allocated once and reused on every later frame.
        if (rawPoints == null) {
          rawPoints = new Point[4];
          rawPoints[0] = new Point();
          rawPoints[1] = new Point();
          rawPoints[2] = new Point();
          rawPoints[3] = new Point();
        }

        int preview;
        // Mode 5 uses the legacy detector; every other mode uses the mode-aware one. Both fill
        // rawPoints in place.
        if (captureModeState.getMode() == 5) {
          preview = DocumentScanner.detectCornersLegacy(previewRotateBitmap, rawPoints,
              true);
        } else {
          preview = DocumentScanner.detectCornersWithMode(previewRotateBitmap, rawPoints,
              true);
        }

        // transformPoints can return null, for example for a zero dimension; the view then
        // receives null corners even when detection succeeded.
        transformedPoints = transformPoints(rawPoints, previewWidth, previewHeight, imageWidth,
            imageHeight);
        if (isViewAttached()) {
          DocumentEditView attachedView = view;
          // A negative result means no usable quadrilateral, so the drawn corners are cleared.
          if (preview >= 0) {
            attachedView.setCorners(transformedPoints);
          } else {
            attachedView.setCorners(null);
          }
        }

        // Only auto capture feeds the helper; auto crop alone just draws the corners.
        if (isAutoCaptureEnabled()) {
          int scanResult = checkFocusedScanResult(preview);
          AutoCaptureHelper.getInstance().setScanResultCode(scanResult);
        }
      }
    }
  }

  /**
   * Requests a capture focus, passing whether the mode is not the ID card mode. The focus result
   * enables or disables cropping in the view.
   */
  @Override
  public void startPreview() {
    if (focusController != null) {
      focusController.focusCenterForCapture(isNotIdCardMode(), new CameraManager.FocusCallback() {
        @Override
        public void onFocusResult(boolean isFocused) {
          if (isViewAttached()) {
            view.setCropEnabled(isFocused);
          }
        }
      });
    }
  }

  /**
   * Creates the receiver even without an attached view, but registers it only when a view is
   * attached.
   */
  public void registerRingModeReceiver() {
    Logger.debug("registerRingModeReceiver");
    ringModeReceiver = new RingModeReceiver();
    ringModeReceiver.setListener(new RingModeReceiver.RingModeListener() {
      @Override
      public void onRingerModeChanged(int mode) {
        Logger.debug("onRingModeChanged ringMode=" + mode);
        // Clearing the cache makes checkRingerMode read the beep setting again on its next call.
        ringerMode = null;
      }
    });
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.media.RINGER_MODE_CHANGED");
    if (isViewAttached()) {
      // On API 33 and later the overload with flags is used, with RECEIVER_NOT_EXPORTED.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        view.getHostActivity().registerReceiver(ringModeReceiver, filter,
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        view.getHostActivity().registerReceiver(ringModeReceiver, filter);
      }
    }
  }

  /**
   * Hides only the hint built with guide ids 4 and 2, the auto-capture hint from updateUi.
   */
  @Override
  public void takePhoto() {
    if (guideView != null) {
      guideView.hideByGuide(4, 2);
    }
  }

  /**
   * Marks focus as neither done nor in progress, so the next frame or capture requests focus
   * again.
   */
  @Override
  public void resetFocusState() {
    if (focusController != null) {
      focusController.setFocusDone(false);
      focusController.setFocusing(false);
    }
  }

  /**
   * Asks the mode manager which mode targetMode leads to. If it is the current mode nothing
   * happens. Otherwise the new mode is applied and reported with page source 22. Modes 1 to 4 send
   * their own selection event, and mode 1 also calls showSaving; other modes send only the generic
   * event.
   */
  @Override
  public void setFlashMode(int targetMode) {
    int oldMode = captureModeState.getMode();
    int newMode = captureModeState.nextMode(targetMode);
    if (newMode == oldMode) {
      Logger.debug("onCaptureModeChange: is same mode! mode =" + oldMode);
      return;
    }

    Logger.debug("onCaptureModeChange: changedMode =" + newMode);
    applyCaptureMode(newMode);
    Map<String, Object> labels = new HashMap<>();
    labels.put("source", ReportLabels.pageName(22));
    labels.put("mode", ReportLabels.scanType(newMode));
    Analytics.trackEvent("scannerHD_psc_camera", labels);

    if (newMode == 1) {
      AnalysisManager.eventAction("capIDSelect");
      view.showSaving();
      return;
    }

    String key;
    if (newMode == 2) {
      key = "capQRSelect";
    } else if (newMode == 3) {
      key = "capExcel";
    } else if (newMode == 4) {
      key = "capRecgSelect";
    } else {
      return;
    }

    AnalysisManager.eventAction(key);
  }

  /**
   * The crop decision is computed in the background. Crop opens when the setting is on in batch
   * mode (single/batch mode not 0), or always in modes 1 and 4.
   */
  @Override
  public void onBackPressed() {
    Task.call(
        new Callable<Boolean>() {
          @Override
          public Boolean call() {
            // getSingleBatchMode returns 0 for single mode, which also covers mode 4 and the
            // unloaded status.
            boolean computedCameraId = getSingleBatchMode() == 0;
            boolean isIdCardMode = captureModeState.getMode() == 1;
            boolean isExcelMode = captureModeState.getMode() == 4;
            // Example: go-to-crop on in batch mode gives true; go-to-crop off in mode 0 gives
            // false; modes 1 and 4 give true whatever the setting.
            return (AppSettings.isDefaultGotoCropAfterCapture()
                && !computedCameraId) || isIdCardMode || isExcelMode;
          }
        },
        Task.BACKGROUND_EXECUTOR)
        .continueWith(
            new Continuation<Boolean, Object>() {
              @Override
              public Object then(Task<Boolean> task) {
                if (task.isFaulted()) {
                  Log.d(TAG, " get default goto crop after capture error: ");
                } else {
                  Boolean isGotoCropAfterCapture = task.getResult();
                  if (isGotoCropAfterCapture) {
                    openCropPage();
                  } else {
                    // In ID card mode, exactly two pre-edit pages with the preview not yet opened
                    // start the ID card preview.
                    if (captureModeState.getMode() == 1 && getPreEditPageCount() == 2 && !idCardShown) {
                      dismissDialog();
                    }

                    // Single mode shows the status for the number of pages loaded at start, with
                    // source "cam".
                    if (getSingleBatchMode() == 0) {
                      showStatus(getCurrentIndex(), "cam");
                    }
                  }
                }

                return null;
              }
            },
            Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Installs the callback again on every start, because detachView removes it from the shared
   * helper.
   */
  public synchronized void startAutoCapture() {
    Logger.debug("startAutoCapture");
    AutoCaptureHelper.getInstance().setCallback(autoCaptureCallback);
    AutoCaptureHelper.getInstance().startAutoCapture();
  }

  @Override
  public void onLoginInfoParsed(QrcodeLoginInfo loginInfo) {
    pauseCameraPreview();
    // When signed in, the web login opens directly. Otherwise the info is kept for setRotation(3)
    // and the login screen opens.
    if (UserManager.getInstance().isLoggedIn()) {
      WebLoginActivity.start(view.getHostActivity(), loginInfo);
    } else {
      qrcodeLoginInfo = loginInfo;
      LoginMainActivity.start(view.getHostActivity(), 3, 4);
    }

    // Decoding resumes 1 s later and the flash is switched off on the UI thread, whatever the
    // login path was.
    Task.delay(1000)
        .continueWith(new Continuation<Void, Object>() {
          @Override
          public Object then(Task<Void> task) {
            restartPreview();
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {
        switchFlash(view.getHostActivity(), 0);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * True in every mode except the ID card mode, mode 1.
   */
  @Override
  public boolean isAutoCapture() {
    return isNotIdCardMode();
  }

  /**
   * Also true when the count is negative, for example when saved and pre-edit pages together
   * exceed the mode limit.
   */
  @Override
  public boolean isRemainingCountZero() {
    return getRemainingCount() <= 0;
  }

  @Override
  public void clickPictureSetButton() {
    // Fit-scale modes show the status for the pages loaded at start, with source "tap". Mode 4
    // calls openPictureSettings, and every other mode only logs.
    if (captureModeState.isFitScale()) {
      showStatus(getCurrentIndex(), "tap");
    } else if (captureModeState.getMode() == 4) {
      openPictureSettings();
    } else {
      Logger.debug("clickPictureSetButton:can't jump in this mode!");
    }
  }

  @Override
  public void releaseCamera() {
    showPreview();
  }

  @Override
  public void setZoom(int scaleInt) {
    CameraManager.getInstance().setZoom(scaleInt);
  }

  @Override
  public boolean checkRingerMode(Context context) {
    // Reads the beep setting only when the cache is empty, that is on the first call or after a
    // ringer broadcast; setRingerMode can fill it directly.
    if (ringerMode == null) {
      ringerMode = CameraManager.getInstance().isBeepEnabled();
    }

    Logger.tagDebug(TAG, "checkRingerMode." + ringerMode);
    return ringerMode;
  }

  /**
   * 1 turns the flash on and refocuses; any other value turns it off. The same int is forwarded to
   * setRotationAngle.
   */
  @Override
  public void switchFlash(Context context, int isVisible) {
    if (isVisible == 1) {
      CameraManager.getInstance().flashOn(context);
      resumeFocus();
    } else {
      CameraManager.getInstance().flashOff(context);
    }

    if (isViewAttached()) {
      view.setRotationAngle(isVisible);
    }
  }

  /**
   * The choice is persisted asynchronously and ignored before the status loads. checkStartOrStopAutoCapture then
   * starts or stops auto capture to match.
   */
  @Override
  public void switchAutoManualCapture(int type, boolean updateIndicator) {
    Logger.debug("switchAutoManualCapture type=" + type);
    if (pageViewStatus == null) {
      Logger.error("switchAutoManualCapture mCapturePageViewStatus is null>error!");
      return;
    }

    // The choice takes effect in memory at once, even though saveAsyn writes it in the background.
    pageViewStatus.setAutoManualCapture(type);
    pageViewStatus.saveAsyn();
    if (isViewAttached()) {
      // setIndicator is skipped when updateIndicator is false; setPageIndex is called either way.
      if (updateIndicator) {
        view.setIndicator(type);
      }

      view.setPageIndex(type);
    }
    checkStartOrStopAutoCapture();
  }

  /**
   * Ignores taps within 300 ms of the previous one. It refuses when no pages remain, and stops
   * auto capture before the album flow.
   */
  @Override
  public void clickAlbumButton() {
    Logger.debug("clickAlbumButton");
    if (ClickUtils.isClickWithin(300)) {
      Logger.debug("clickAlbumButton onClick isFastClickDefault");
      return;
    }
    // The toast shows getMaxCountLeft, which is the limit minus saved pages only. This can differ
    // from getRemainingCount, which also subtracts pre-edit pages.
    if (isRemainingCountZero()) {
      Toaster.showText(
          String.format(view.getHostActivity().getString(R.string.ocr_multi_page_max_count),
              "" + getMaxCountLeft()));
      return;
    }

    stopTips();
    // On Android 11 and later with all-files access, the picker opens without a permission
    // request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
      startAlbumFlow();
      return;
    }
    PermissionUtils.requestPermissions(view.getHostActivity(),
        PermissionUtils.getStoragePermissions(),
        new PermissionUtils.PermissionCallback() {
          @Override
          public void onGranted() {
            startAlbumFlow();
          }

          // Auto capture was stopped above, so a denial starts it again before the toast.
          @Override
          public void onDenied() {
            startAutoCapture();
            Toaster.showResource(
                R.string.no_file_read_permission);
          }

          @Override
          public void onAlreadyGranted() {
            startAlbumFlow();
          }
        });
  }

  /**
   * Parses the stored JSON list of points and gives it to the view. Gson returns null for a null
   * string, so the view then gets null.
   */
  @Override
  public void showGuide() {
    String support3To4String = AppSettings.getSupport4To3PointList();
    List<Point> points = GsonUtils.getOrdinaryGson()
            .fromJson(support3To4String, new TypeToken<List<Point>>(){}.getType());
    view.setPoints(points);
  }

  /**
   * Null before the first non-QR frame, and replaced by each later one.
   */
  @Override
  public Bitmap getPreviewBitmap() {
    return previewRotateBitmap;
  }

  /**
   * Result code 3 continues the login that onLoginInfoParsed deferred, using the stored info, and
   * resumes decoding after 1 s. Every other code is ignored.
   */
  @Override
  public void setRotation(int result) {
    if (result == 3) {
      WebLoginActivity.start(view.getHostActivity(), qrcodeLoginInfo);
      Task.delay(1000).continueWith(new Continuation<Void, Object>() {
        @Override
        public Object then(Task<Void> task) {
          restartPreview();
          return null;
        }
      }, Task.UI_THREAD_EXECUTOR);
    }
  }

  @Override
  public boolean isAutoCrop() {
    return AppSettings.isAutoCrop();
  }

  /**
   * Delete is enabled only when at least one page was captured since start; getPageIndex also
   * updates the page label on the way.
   */
  @Override
  public void hideGuide() {
    int pageIndex = getPageIndex();
    if (isViewAttached()) {
      view.setDeleteEnabled(pageIndex > 0);
    }
  }

  @Override
  public boolean isRecognitionMode() {
    return captureModeState.isRecognitionMode();
  }

  /**
   * Stores the chosen mode before applying it; setFlashMode leaves that step to the mode manager's
   * nextMode. It reports page source 23 plus a mode-selected event and scrolls the bar to the
   * mode's index. Choosing the current mode does nothing.
   */
  @Override
  public void setProgress(int mode) {
    int oldMode = captureModeState.getMode();
    if (mode == oldMode) {
      Logger.debug("onCaptureModeChange: is same mode! mode =" + oldMode);
      return;
    }
    captureModeState.setMode(mode);
    applyCaptureMode(mode);

    Map<String, Object> labels = new HashMap<>();
    labels.put("source", ReportLabels.pageName(23));
    labels.put("mode", ReportLabels.scanType(mode));
    Analytics.trackEvent("scannerHD_psc_camera", labels);

    HashMap<String, Object> mapParams = new HashMap<>();
    mapParams.put("mode", ReportLabels.scanType(mode));
    Analytics.trackEvent("scannerHD_psc_camera_cameraNavBox_modeSelected", mapParams);

    int handlerIndex = captureModeState.getModeIndex();
    view.setScrollPosition(handlerIndex);
    if (mode == 1) {
      view.showSaving();
    }
  }

  @Override
  public int getSingleBatchMode() {
    if (pageViewStatus == null) {
      Logger.error("getSingleBatchMode mCapturePageViewStatus is null>error!");
      return 0;
    }
    int captureMode = getCaptureMode();
    // Mode 4 is always single, so isInAutoCaptureMode and onBackPressed treat it as single mode.
    if (captureMode == 4) {
      return 0;
    }
    // defaultSetting 1 forces batch mode; any other setting returns the stored choice.
    return defaultSetting != 1
        ? pageViewStatus.getSingleBatchMode()
        : 1;
  }

  /**
   * Derives the preview height from the picture aspect ratio and picks one of three layouts. The
   * preview may overflow the bottom area, fit only without the top bar, or fit with the top bar,
   * in which case a bottom height is passed only when the operate bar also fits.
   */
  @Override
  public void adjustmentSurfaceViewLayout(Point pictureResolution, Point rootViewResolution) {
    if (pictureResolution == null) {
      Logger.error("adjustmentSurfaceViewLayout pictureResolution is null>error!");
      return;
    }
    if (rootViewResolution == null) {
      Logger.error("adjustmentSurfaceViewLayout rootViewResolution is null>error!");
      return;
    }
    // rootViewResolution.y acts as the width and .x as the height here. Example: root (2340, 1080)
    // and picture (4000, 3000) give 1080 * 4000 / 3000 = 1440.
    int calculateHeight = (int) (rootViewResolution.y * pictureResolution.x / (pictureResolution.y * 1.0f));

    int rootViewHeight = rootViewResolution.x;
    int minBottomLayoutHeight = (int) BaseApplication.getInstance().getResources()
        .getDimension(R.dimen.dimen_198_dip) + (int) BaseApplication.getInstance().getResources()
        .getDimension(R.dimen.dimen_68_dip);
    int operateBarHeight = (int) BaseApplication.getInstance().getResources()
        .getDimension(R.dimen.dimen_400_dip);
    int minBottomWithOperateBarLayoutHeight = (int) BaseApplication.getInstance().getResources()
        .getDimension(R.dimen.dimen_243_dip);
    int topLayoutHeight = (int) BaseApplication.getInstance().getResources()
        .getDimension(R.dimen.dimen_115_dip);
    Logger.debug("adjustmentSurfaceViewLayout calculateHeight=" + calculateHeight
        + ",rootViewHeight=" + rootViewHeight + ",minBottomLayoutHeight=" + minBottomLayoutHeight
        + ",minBottomWithOperateBarLayoutHeight=" + minBottomWithOperateBarLayoutHeight
        + ",topLayoutHeight=" + topLayoutHeight);

    int maxSurfaceHeight = rootViewHeight - minBottomLayoutHeight;
    // In the example, the dimensions come to 798 px for the bottom and 345 px for the top at a
    // density of 3, so the maximum is 2340 - 798 = 1542. 1440 fits under it but exceeds 1542 - 345
    // = 1197, so the middle branch is taken.
    if (calculateHeight > maxSurfaceHeight) {
      if (view != null) {
        view.updateToolbar(false, false, true, pictureResolution.x, -1);
      }
    } else if (calculateHeight > maxSurfaceHeight - topLayoutHeight) {
      // The preview fits only by dropping the top bar, and no bottom height is given.
      if (view != null) {
        view.updateToolbar(true, false, true, calculateHeight, -1);
      }
    } else {
      // The bottom height is given only when the operate bar fits below the preview and the top
      // bar; otherwise -1 is passed.
      int bottomHeight = rootViewHeight - topLayoutHeight - calculateHeight >= operateBarHeight
          ? rootViewHeight - calculateHeight - operateBarHeight
          : -1;
      if (view != null) {
        view.updateToolbar(true, true, true, calculateHeight, bottomHeight);
      }
    }
  }

  @Override
  public void loadDraft() {
    if (isViewAttached()) {
      long t = System.currentTimeMillis();
      // Loads on the calling thread; the elapsed time is logged after it returns.
      boolean result = DraftRepository.getInstance().loadDraft(
          view.getHostActivity());
      Logger.tagDebug(TAG, " load cost: " + (System.currentTimeMillis() - t));
      if (result) {
        ProjectPreHandlerActivity.startWithDeleteFlag(view.getHostActivity(),
            10,
            15, 0,
            "0", DraftRepository.getInstance().hasDraftProjectId());
      } else {
        view.showToast(
            view.getHostActivity().getString(R.string.load_fail));
      }
    }
  }

  /**
   * Shows the grid and puts the QR sub-mode back to 3 through restartPreview.
   */
  @Override
  public void finishCapture() {
    view.showGrid();
    restartPreview();
  }

  @Override
  public int getEntryType() {
    return entryType;
  }

  /**
   * Called from the constructor; cancel2 removes the same callback.
   */
  public void registerCaptureCallback() {
    ActivityInfoManager.addCallback(activityCallback);
  }

  @Override
  public boolean isFocusPending() {
    return focusController != null && focusController.isFocusPending();
  }

  @Override
  public int getCaptureMode() {
    return captureModeState.getMode();
  }

  /**
   * With defaultSetting 1 the choice is not stored, because getSingleBatchMode returns 1
   * regardless. The view still receives the requested mode.
   */
  @Override
  public void switchSingleBatchMode(int mode) {
    Logger.debug("switchSingleBatchMode mode=" + mode);
    if (pageViewStatus == null) {
      Logger.error("switchSingleBatchMode mCapturePageViewStatus is null>error!");
      return;
    }

    if (defaultSetting != 1) {
      pageViewStatus.setSingleBatchMode(mode);
      pageViewStatus.saveAsyn();
    }
    if (isViewAttached()) {
      view.setMaxCount(mode);
    }
  }

  @Override
  public void setRingerMode(boolean ringerMode) {
    Logger.tagDebug(TAG, "setRingerMode." + ringerMode);
    this.ringerMode = ringerMode;
  }

  @Override
  public void showStatus(int index, String fromType) {
    int realIndex = index;
    // Before the first capture the index drops by one; for example, 3 becomes 2.
    if (!hasCaptured) {
      realIndex = index - 1;
    }
    // Mode 7 ignores the index and opens the translation result instead.
    if (captureModeState.getMode() == 7) {
      openTranslationResult();
    } else {
      view.setStatusColor(realIndex);
    }
  }

  @Override
  public void switchCamera() {
    if (guideView != null) {
      guideView.hideByGuide(4, 1);
    }
  }

  @Override
  public String getProjectId() {
    return projectId;
  }

  @Override
  public void copyText(String title) {
    ClipboardUtils.copyText(view.getHostActivity(), title);
    Toaster.showResource(R.string.copy_already);
  }

  @Override
  public void showCaptureDone() {
    if (guideView != null) {
      guideView.enable();
    }
  }

  /**
   * Counts the pages added since start as the pre-edit total minus those loaded at start. For
   * example, 5 pages with 3 loaded at start gives 2. It also sends the last page's preview path
   * and that count to the view. A missing or empty project returns 0 without touching the view.
   */
  @Override
  public int getPageIndex() {
    Logger.tagDebug(TAG, "getPreEditPictureSet");
    ProjectDocDetail pageView = ProjectEditCache.getPreEditHandler().getDocDetail();
    if (pageView == null) {
      return 0;
    }
    List<Page> pageList = pageView.getPageList();
    if (!CollectionUtils.isNotEmpty(pageList)) {
      Logger.error("getPreEditPictureSet pageList is null>error!");
      return 0;
    }
    Page page = pageList.get(pageList.size() - 1);
    if (page == null) {
      return 0;
    }
    Logger.tagDebug(TAG, " page list count: " + pageList.size());
    String modelPath = page.getPreviewFilePath();
    int count = pageView.getPageCount() - (pages != null ? pages.size() : 0);
    Logger.tagDebug(TAG, " page count: " + count);
    if (isViewAttached()) {
      view.showLabel(modelPath, count);
    }
    return count;
  }

  @Override
  public void resume() {
    ProjectDocDetail pojo = ProjectEditCache.getDetailEditHandler().getDocDetail();
    // The count comes from the pre-edit project, but it is used only when the detail-edit project
    // has a page list; otherwise 0 is reported.
    AnalysisManager.eventActionWithMap("capCancel",
        (pojo != null
            && ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList() != null)
            ? AnalyticsParams.getNumParams(ProjectEditCache.getPreEditHandler().getDocDetail() == null
            ? 0
            : CollectionUtils.size(ProjectEditCache.getPreEditHandler()
                .getDocDetail()
                .getPageList()))
            : AnalyticsParams.getNumParams(0));
    // ID card mode in sub-mode 2 shows the back alert tip and goes no further.
    if (captureModeState.getMode() == 1 && captureModeState.getSubMode() == 2) {
      view.setProgress(R.string.str_edit_click_back_alert_tip);
      return;
    }
    // The excel entry never shows the alert; it removes its pages and calls
    // setShareEnabled(false).
    if (entryType == 3) {
      // pages taken here are removed again when excel capture is left
      PageStateContract stateContract = ProjectEditCache.getPreEditHandler();
      ProjectDocDetail projectDocDetail =
          stateContract != null ? stateContract.getDocDetail() : null;
      if (CollectionUtils.isNotEmpty(pageIds) && projectDocDetail != null) {
        for (int i = 0; i < pageIds.size(); i++) {
          try {
            ProjectRepository.getInstance().removePage(10017, view.getHostActivity(),
                projectDocDetail, pageIds.get(i), null);
          } catch (Exception exception) {
            // A removal failure is rethrown unchecked, so the loop stops at the first failing
            // page.
            throw new RuntimeException(exception);
          }
        }
      }
      view.setShareEnabled(false);
      return;
    }
    // Any pre-edit page shows the back alert tip. Without one, entry type 0 opens the main screen
    // and passes false, and other entries pass true.
    if (hasTakenPicturesCheck()) {
      view.setProgress(R.string.str_edit_click_back_alert_tip);
    } else {
      boolean enable = false;
      if (entryType == 0) {
        MainActivity.start(view.getHostActivity());
      } else {
        enable = true;
      }
      view.setShareEnabled(enable);
    }
  }

  /**
   * Only needs a receiver that exists and an attached view.
   */
  @Override
  public void unregisterRingModeReceiver() {
    Logger.debug("unregisterRingModeReceiver");
    if (ringModeReceiver != null && isViewAttached()) {
      view.getHostActivity().unregisterReceiver(ringModeReceiver);
    }
  }

  @Override
  public boolean isFilterable() {
    return captureModeState.isFilterable();
  }

  /**
   * Opens the PDF list with the remaining page count, the current mode and outsideEntry.
   */
  @Override
  public void toggleCrop() {
    PdfListActivity.launch(
        view.getHostActivity(),
        4,
        null,
        getRemainingCount(),
        captureModeState.getMode(),
        outsideEntry,
        0);
  }

  @Override
  public void zoomOut(ZoomListener zoomListener) {
    CameraManager.getInstance().zoomOut(zoomListener);
  }

  @Override
  public void dismissDialog() {
    new IdCardRepository();
    view.showTitle("");
    // The flag is set before the attach check, so it is set even when no preview can be launched.
    idCardShown = true;
    if (!isViewAttached()) {
      return;
    }

    IdCardPreviewActivity.start(
        view.getHostActivity(),
        0,
        4);
    view.setShareEnabled(false);
  }

  /**
   * Refreshes VIP state silently and enables the flash control only for VIP users; a failed load
   * changes nothing.
   */
  @Override
  public void showDialog() {
    VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
      @Override
      public void onVipLoadFailed() {
      }

      @Override
      public void onVipLoaded(UserVipInfo vipInfo) {
        if (isViewAttached()) {
          view.setFlashEnabled(vipInfo.isUserVip());
        }
      }
    });
    vipManager.refreshVipSilently();
  }

  @Override
  public void updateUi() {
    // Stores the shared hint manager, after which the other guideView calls stop being skipped.
    guideView = HelpMessageManager.getInstance();
    new HelpMessageBuilder(
        0,
        view.getToolbar(),
        view.getContainer(),
        4,
        1
    ).setHelpText(BaseApplication.getInstance().getResources()
        .getString(R.string.help_message_click_to_edit)).setCondition(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        if (!isViewAttached()) {
          return false;
        }
        // The edit hint requires mode 0, no ad on screen, the edit-help flag and view.isLoading();
        // it returns false once the view is detached.
        return captureModeState.getMode() == 0
            && !view.isAdShowing()
            && AppFlags.isEditHelpEnabled()
            && view.isLoading();
      }
    }).setOffset(BaseApplication.getInstance().getResources()
        .getDimensionPixelSize(R.dimen.dimen_65_dip)).getHelper();
    // The auto-capture hint uses the ad view as anchor and requires mode 0 with no ad, menu or
    // selection showing. takePhoto hides it by its ids 4 and 2.
    HelpMessage autoCapture =
        new HelpMessageBuilder(
            0,
            view
                .getAdView(),
            view
                .getContainer(),
            4,
            2)
            .setCondition(
                new Callable<Boolean>() {
                  @Override
                  public Boolean call() {
                    if (!isViewAttached()) {
                      return false;
                    }
                    boolean checkMode =
                        captureModeState.getMode() == 0;
                    boolean checkAlbumShown =
                        view.isAdShowing();
                    boolean checkMenuShown =
                        view.isEditing();
                    boolean checkFormMode =
                        view.isSelectionMode();
                    return checkMode
                        && !checkAlbumShown
                        && !checkFormMode
                        && !checkMenuShown;
                  }
                })
            .setHelpText(
                BaseApplication.getInstance()
                    .getResources()
                    .getString(R.string.help_message_auto_capture))
            .getHelper();
    guideView.register(autoCapture);
  }

  /**
   * An empty selection only finishes the picker. In mode 2 the first picture is decoded as a QR
   * code after 200 ms and the others are ignored. Every other mode imports all pictures as new
   * pages behind a loading dialog.
   */
  public void dealSelectedAlbumPictures(Activity activity, List<SelectedPicture> pictures,
      PicSelector.OnFinishCallback callback) {
    Logger.debug("dealSelectPictureFromAlbum");
    if (!CollectionUtils.isNotEmpty(pictures)) {
      Logger.debug(
          "dealSelectPictureFromAlbum picturePathList is null>error!");
      finishAlbumCallback(callback);
      return;
    }
    reportCaptureEvent("cam", CollectionUtils.size(pictures));
    if (captureModeState.getMode() == 2) {
      finishAlbumCallback(callback);
      view.showTitle("");
      Task
          .delay(200)
          .continueWith(
              new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) {
                  initRecognizer();
                  // Only the first picture's URI is decoded; the recognizer reports back through
                  // the parse callbacks.
                  recognizer.decodeImage(pictures.get(0).getUri());
                  return null;
                }
              },
              Task.BACKGROUND_EXECUTOR)
          .continueWith(
              new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                  view.showEmpty();
                  return null;
                }
              },
              Task.UI_THREAD_EXECUTOR);
    } else {
      ScanLoadingHelper.showLoading(activity, activity.getResources().getString(
          R.string.ocr_select_pic_dealing), false);
      Task.call(
          new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
              List<String> filePathList = new ArrayList<>();
              // Under scoped storage, each picture is copied into the app's import directory, and
              // its original path is used only when the copy returns an empty path.
              boolean isScopeStorage = CompatStorageUtil.isScopedStorageEnabled();
              File importDirectory = null;
              if (isScopeStorage) {
                importDirectory = AppDirs.getSelectAlbumDir(activity);
              }
              for (SelectedPicture selectedPicture : pictures) {
                if (isScopeStorage) {
                  // copy the picture into the app directory, falling back to its original path
                  String name = FileUtils.getFileNameNoExtension(selectedPicture.getPath());
                  String ext = FileUtils.getFileExtension(selectedPicture.getPath());
                  // A unique name keeps a picture from overwriting an earlier import with the same
                  // name.
                  String uniqueFileName = FileNames.getUniqueFileName(importDirectory, name, "." + ext);
                  String copyPath = CompatStorageUtil.copyUriToFile(activity, selectedPicture.getUri(), new File(importDirectory, uniqueFileName).getAbsolutePath());
                  if (!TextUtils.isEmpty(copyPath)) {
                    filePathList.add(copyPath);
                    continue;
                  }
                }
                filePathList.add(selectedPicture.getPath());
              }

              // All pages are created first so the project is made in one call. filePathList and
              // pageList then share indexes for attaching each image.
              List<Page> pageList = new ArrayList<>();
              int pageSize = filePathList.size();
              for (int i = 0; i < pageSize; i++) {
                Page newPage =
                    PageUtils.newPage(activity,
                        null,
                        captureModeState.getModeKey(),
                        captureModeState.getColorFilterName());
                pageList.add(newPage);
              }
              ProjectDocDetail projectDocDetail =
                  ProjectRepository.getInstance()
                      .createProjectWithMode(activity, projectId, pageList,
                          captureModeState.getMode());
              for (int j = 0; j < pageSize; j++) {
                ProjectRepository.getInstance()
                    .createPageWithOriginImage(activity, pageList.get(j),
                        filePathList.get(j),
                        isPerspectiveEnabled(),
                        captureModeState.getModeKey(),
                        true);
              }
              return projectDocDetail;
            }
          },
          Task.BACKGROUND_EXECUTOR)
          .continueWith(
              new Continuation<ProjectDocDetail, Void>() {
                @Override
                public Void then(Task<ProjectDocDetail> task) {
                  // Failure reports through showEmpty and still hides the loading dialog and
                  // finishes the picker.
                  if (task.isCancelled() || task.isFaulted()) {
                    Logger.error(
                        ExceptionUtils.getStackTraceString(task.getError()));
                    if (isViewAttached()) {
                      view.showEmpty();
                    }
                    ScanLoadingHelper.hideLoading();
                    finishAlbumCallback(callback);
                  } else {
                    ProjectDocDetail result = task.getResult();
                    if (result == null) {
                      if (isViewAttached()) {
                        view.showTitle(
                            "page is null>error!");
                      }
                    } else {
                      if (isViewAttached()) {
                        // Album imports pass true, so in ID card sub-mode 1 the sub-mode stays the
                        // same.
                        if (!handleBatchCaptureResult(true)) {
                          needsAutoSwitch = needsAutoSwitch || !isAutoCaptureEnabled();
                          hasCaptured = true;
                          view.showDocument(
                              task.getResult());
                        }
                      }
                    }
                    ScanLoadingHelper.hideLoading();
                    finishAlbumCallback(callback);
                  }
                  return null;
                }
              },
              Task.UI_THREAD_EXECUTOR);
    }
  }

  @Override
  public void loadActivityInfo() {
    ActivityInfoManager.loadCacheAndNet();
  }

  @Override
  public void showResult(String title, String pages) {
    VipManager.openBuyVelreRix(view.getHostActivity(), 4, title, pages, false);
  }

  /**
   * True for modes 0, 5, 6 and 7.
   */
  @Override
  public boolean isRecognizing() {
    return getCaptureMode() == 0 || getCaptureMode() == 7 || getCaptureMode() == 6 || getCaptureMode() == 5;
  }

  @Override
  public void showError(String message) {
    ErrorDialogs.show(view.getHostActivity(), message);
  }

  /**
   * Marks the current hint as already shown and re-enables hints, or only logs when updateUi has
   * not run.
   */
  @Override
  public void checkUserGuideView() {
    if (guideView != null) {
      guideView.disableOnShown();
      guideView.enable();
    } else {
      Logger.tagError(TAG, " checkUserGuideView: null error");
    }
  }

  /**
   * The number of pages loaded at start; captures made since then are not included.
   */
  @Override
  public int getCurrentIndex() {
    return pages == null ? 0 : pages.size();
  }

  /**
   * Pauses decoding, switches the flash off and shows the parsed result on the UI thread.
   */
  @Override
  public void onCodeParsed(int parseCode, String result) {
    pauseCameraPreview();
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {
        switchFlash(view.getHostActivity(), 0);
        view.showMessage(parseCode, result);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
    // Reported on the calling thread before the UI task runs.
    reportQrScanResult(parseCode);
  }

  /**
   * Hides the promotion entrance and tells ActivityInfoManager that the activity entrance is
   * closed.
   */
  @Override
  public void onDestroy() {
    view.showPreviewBitmap(false, false, null);
    ActivityInfoManager.setActivityClosed(true, 2);
  }

  /**
   * Stops the shared helper's auto capture; checkStartOrStopAutoCapture and the countdown callback
   * both come through here.
   */
  @Override
  public void stopTips() {
    AutoCaptureHelper.getInstance().stopAutoCapture();
  }

  /**
   * Removes the callback added in the constructor.
   */
  @Override
  public void cancel2() {
    ActivityInfoManager.removeCallback(activityCallback);
  }

  /**
   * Ignores pre-edit pages; see clickAlbumButton for where this and getRemainingCount diverge.
   */
  @Override
  public int getMaxCountLeft() {
    return captureModeState.getMaxPicCount() - getSavedPageCount();
  }

  @Override
  public void detachView() {
    super.detachView();
    // The callback is cleared after the base class detaches, so it no longer reaches this
    // presenter; startAutoCapture installs it again.
    AutoCaptureHelper.getInstance().setCallback(null);
  }

  public int getAlbumCountLimit() {
    return captureModeState.getMaxSelectCount();
  }

  @Override
  public void onTouch(MotionEvent event) {
    // Touch focus is skipped in excel mode.
    if (!captureModeState.isNotExcelMode()) {
      return;
    }

    // A newer touch cancels the older listener, which still updates the focus flags when it
    // completes but no longer updates the view.
    if (touchFocusCallback != null) {
      touchFocusCallback.cancel();
    }

    touchFocusCallback = new CameraStateListener() {
      boolean cancelled = false;

      @Override
      public void onStateChanged(boolean isSuccess) {
        if (!isCancelled()) {
          if (isViewAttached()) {
            view.handleTouch(false, null);
          }
        }

        // These flags are updated even for a cancelled listener, so the latest result to arrive
        // sets them.
        focusController.setFocusing(false);
        focusController.setFocusDone(isSuccess);
        // A successful touch focus also marks focus as pending, which isFocusPending reports.
        focusController.setFocusPending(isSuccess);
        // The field is cleared only if no newer touch has replaced this listener.
        if (touchFocusCallback == this) {
          touchFocusCallback = null;
        }
      }

      public boolean isCancelled() {
        return cancelled;
      }

      @Override
      public void cancel() {
        cancelled = true;
      }
    };
    // Focus is marked not done and in progress before the request, so frames seen until the result
    // arrives count as unfocused.
    focusController.setFocusDone(false);
    focusController.setFocusing(true);
    CameraManager.getInstance().requestAutoFocus(true,
        (int) event.getX(), (int) event.getY(), touchFocusCallback);
    // The event is passed only in normal mode; other modes get null.
    if (isViewAttached()) {
      view.handleTouch(captureModeState.isNormalMode(), event);
    }
  }

  @Override
  public void hideTips() {

  }

  /**
   * Pages of the detail-edit project, or 0 without one.
   */
  public int getSavedPageCount() {
    ScannerDocumentPojo originalDocument = ProjectEditCache.getDetailEditHandler().getDocDetail();
    return originalDocument == null ? 0 : originalDocument.getPageCount();
  }

  /**
   * Outside ID card mode, and when not opened from outside, saved and pre-edit pages both count
   * toward the limit. For example, a limit of 50 with 10 saved and 5 pre-edit pages gives 35.
   */
  public int getRemainingCount() {
    if (captureModeState.getMode() != 1 && !outsideEntry) {
      return captureModeState.getMaxPicCount() - getPreEditPageCount() - getSavedPageCount();
    }
    // ID card mode and outside entries subtract only the pre-edit pages, so 50 and 5 give 45.
    return captureModeState.getMaxPicCount() - getPreEditPageCount();
  }

  /**
   * Pages in the pre-edit project, or 0 when there is none.
   */
  @Override
  public int getPreEditPageCount() {
    ScannerDocumentPojo originalDocument = ProjectEditCache.getPreEditHandler().getDocDetail();
    if (originalDocument == null) {
      Logger.debug("getPreEditPageCount projectDocDetail is null>warn!");
      return 0;
    }
    return originalDocument.getPageCount();
  }

  @Override
  public boolean isOutsideEntry() {
    return outsideEntry;
  }

  /**
   * The cache is read off the UI thread, and the field is assigned in the UI continuation.
   */
  public void loadCaptureStatus() {
    Logger.debug("getWholePageViewStatus");
    Task.call(new Callable<CapturePageViewStatus>() {
      @Override
      public CapturePageViewStatus call() {
        CapturePageViewStatus pageViewStatus = CapturePageViewCache.getStatus();
        return pageViewStatus;
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<CapturePageViewStatus, Object>() {
      @Override
      public Object then(Task<CapturePageViewStatus> task) {
        // A failed read leaves the result null, so a default status is used here as well.
        pageViewStatus = task.getResult();
        if (pageViewStatus == null) {
          pageViewStatus = new CapturePageViewStatus();
        }
        if (isViewAttached()) {
          view.setPageStatus(pageViewStatus);
        }
        // The batch default is applied only now, because switchSingleBatchMode returns early
        // without a status.
        applyDefaultBatchMode();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void start() {
    // Clearing happens before the snapshot, so cleared entry types may snapshot an empty project.
    clearCachedProject();
    loadPagesFromProject();
    // The load is started but not awaited, so the steps below cannot rely on pageViewStatus.
    loadCaptureStatus();
    setupBottomBar();
    restoreCaptureMode();
    registerRingModeReceiver();
    // The draft hint appears only for entry type 0.
    if (DraftRepository.getInstance().hasDraftProjectId() && entryType == 0) {
      view.showRetake();
      Logger.tagDebug(TAG, " homepage presenter: yes");
    }
    // Entry types 2, 3 and 5 disable the lock option.
    boolean lockEnabled = !(entryType == 2
        || entryType == 3
        || entryType == 5);
    view.setLockEnabled(lockEnabled);
    onCaptureDone();
    showDialog();
  }

  /**
   * In ID card mode, sub-mode 1 ignores the call, and sub-mode 2 discards the pre-edit project and
   * returns to capture through showPreview. Otherwise the pre-edit project is discarded, and the
   * main screen opens unless the entry type is 2 or 5.
   */
  @Override
  public void exitCapture() {
    if (captureModeState.getMode() == 1) {
      int subMode = captureModeState.getSubMode();
      if (subMode == 1) {
        return;
      }
      // Goes back to ID capture instead of leaving, and calls hideGuide to update delete and the
      // page label.
      if (subMode == 2) {
        ProjectRepository.getInstance().clearPreEditProject(entryType, view.getHostActivity());
        captureModeState.setMode(1);
        showPreview();
        hideGuide();
        return;
      }
    }
    ProjectRepository.getInstance().clearPreEditProject(entryType, view.getHostActivity());
    if (entryType != 2 && entryType != 5) {
      MainActivity.start(view.getHostActivity());
    }
    view.setShareEnabled(false);
  }

  /**
   * Refreshes the view only in QR mode; other modes do nothing.
   */
  @Override
  public void showProgress() {
    if (captureModeState.getMode() == 2) {
      view.refreshView();
    }
  }

  /**
   * The first value is the single/batch mode, forced to 1 in ID card mode, followed by the mode
   * and the remaining page count.
   */
  public void openCropPage() {
    int cameraId = getSingleBatchMode();
    boolean isIdCardMode = captureModeState.getMode() == 1;
    if (isIdCardMode) {
      cameraId = 1;
    }
    CropActivity.startCropActivity(
        view.getHostActivity(),
        cameraId,
        getCaptureMode(),
        getRemainingCount());
  }

  /**
   * Persists the scan voice type and passes the same value to the view's filter index.
   */
  @Override
  public void setScanVoice(int type) {
    UserConfigPrefs.setScanVoiceCompat(type);
    view.setFilterIndex(type);
  }

  /**
   * Sends the stored scan quality type to the view.
   */
  @Override
  public void onCaptureDone() {
    view.setPageTotal(AppSettings.getScanQualityType());
  }

  @Override
  public void openActivityEntrance() {
    ActivityInfoManager.openActivity(view.getHostActivity(), 2);
  }

  @Override
  public double getMaxZoom() {
    return CameraManager.getInstance().getMaxZoom();
  }

  /**
   * Decides in the background whether to apply filter 5 to the page. It does so only for a
   * non-null page in mode 0 with the AI filter default on, and only in single mode or with
   * go-to-crop off.
   */
  @Override
  public void showPage(Page page) {
    Task.callInBackground(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        boolean isPreCapture = getCaptureMode() == 0;
        boolean isGotoCrop = AppSettings.isDefaultGotoCropAfterCapture();
        boolean isPageMissing = page == null;
        boolean isDefaultUseAiFilter = AppSettings.isDefaultUseAiFilter();
        boolean isSingleMode = getSingleBatchMode() == 0;
        return (!isPageMissing
          && isPreCapture
          && isDefaultUseAiFilter
          && (isSingleMode || !isGotoCrop));
      }
    }).continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(Task<Boolean> task) {
        // No executor is given, so this continuation runs on the thread that completed the
        // background task.
        if (task.isFaulted()) {
          Log.d(TAG, " get default goto crop after capture error: ");
        } else {
          Boolean showLivePortrait = task.getResult();
          if (showLivePortrait) {
            AdvanceFilterManager.getInstance().toggleFilter(page, 5);
          }
        }
        return null;
      }
    });
  }

  /**
   * True only when a pre-edit project exists with at least one page.
   */
  public boolean hasTakenPicturesCheck() {
    Logger.debug("ifTakenPictures");
    boolean isChanged = false;
    ScannerDocumentPojo originalDocument = ProjectEditCache.getPreEditHandler().getDocDetail();
    if (originalDocument == null) {
      Logger.debug("ifTakenPictures projectDocDetail is null>warn!");
      return isChanged;
    }

    if (originalDocument.getPageCount() > 0) {
      isChanged = true;
    }
    return isChanged;
  }

  /**
   * Moves each mode into its working sub-mode. Mode 1 enters sub-mode 1 with the back icon. Mode 5
   * records the screen tip as clicked and enters sub-mode 6. Mode 6 records the wipe-writing tip
   * and enters sub-mode 8. Other modes are left as they are.
   */
  @Override
  public void showPreview() {
    int modeType = captureModeState.getMode();
    if (modeType == 1) {
      AnalysisManager.eventAction("capIDMake");
      view.setPageNumber(R.drawable.ic_capture_back);
      // The auto-capture check does not depend on the sub-mode, so running it before setSubMode(1)
      // has the same effect.
      checkStartOrStopAutoCapture();
      captureModeState.setSubMode(1);
      view.setToolbarState(false, false, true, false);
      view.setButtonsEnabled(true, true);
      view.setLoadingVisible(true);
      view.setGridVisible(true);
    } else if (modeType == 5) {
      captureModeState.setSubMode(6);
      view.setScanEnabled(false);
      // The flag is written in the background, while the sub-mode and controls change at once.
      Task.call(new Callable<Object>() {
        @Override
        public Object call() {
          AppFlags.setClickedCaptureScreenTip();
          return null;
        }
      }, Task.BACKGROUND_EXECUTOR);
      updateCaptureControls();
    } else if (modeType == 6) {
      // Sub-mode 8 is the enabled state that updateCaptureControlsAfterFinish checks.
      captureModeState.setSubMode(8);
      view.setSwipeEnabled(false);
      Task.call(new Callable<Object>() {
        @Override
        public Object call() {
          AppFlags.setClickedWipeWritingTip();
          return null;
        }
      }, Task.BACKGROUND_EXECUTOR);
      updateCaptureControlsAfterFinish();
    }
  }

  @Override
  public boolean isIdCardShown() {
    return idCardShown;
  }

  /**
   * Applies only in ID card mode. One pre-edit page moves to sub-mode 2 and enables export, none
   * returns to sub-mode 1, and two or more change nothing.
   */
  @Override
  public void clearResults() {
    if (captureModeState.getMode() != 1) {
      return;
    }
    int index = getPreEditPageCount();
    if (index == 1) {
      captureModeState.setSubMode(2);
      view.setExportEnabled(true);
    } else if (index == 0) {
      captureModeState.setSubMode(1);
      view.setGridVisible(true);
    }
  }
}
