/*
 * Runs autofocus at the screen center and keeps flags that tell callers whether focus is in
 * progress, done or pending, reconciled with events from the shared ShakeDetector. A request sets
 * focusing, pauses the detector and asks CameraManager to focus. The result arrives through
 * autoFocusListener and is posted 10 ms later to a Handler. onFocusFinished then gives it to any
 * one-shot callback, clears focusing, resumes the detector and sets focusDone. onShake clears
 * focusPending. onStillAfterShake clears focusDone, or during a focus sets needFocusContinue so
 * that the result is not counted as done.
 */
package app.scan.capture;

import android.os.Handler;
import android.util.Log;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.ScreenUtils;

import camera.CameraManager;

import camera.zoom.CameraStateListener;

import scanner.capture.ShakeDetector;

/** Manages camera focus requests and their coordination with sensor events. */
public class FocusController {

  private CameraManager.FocusCallback focusCallback;

  private boolean debugEnabled = false;
  private int focusAttempts = 0;
  private Handler handler;
  private volatile boolean focusing = false;
  private Object focusingLock = new Object();
  private volatile boolean needFocusContinue = false;
  private volatile boolean focusPending = false;
  private int centerX = 0;
  private int centerY = 0;
  private volatile boolean focusDone = false;
  private Object focusDoneLock = new Object();
  /**
   * cancel only clears focusing and posts no result, so neither onFocusFinished nor the stored
   * callback runs for that request.
   */
  private CameraStateListener autoFocusListener =
      new CameraStateListener() {
        @Override
        public void onStateChanged(final boolean isSuccess) {
          if (FocusController.this.debugEnabled) {
            Log.d("test", "focusFinished:focus isSuccess=" + isSuccess);
          }
          FocusController.this
              .getHandler()
              .postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      FocusController.this.onFocusFinished(isSuccess);
                    }
                  },
                  10L);
        }

        @Override
        public void cancel() {
          FocusController.this.setFocusing(false);
        }
      };

  public FocusController() {
    // Focus always targets the screen center from ScreenUtils; for example, a width of 1080 gives
    // centerX 540.
    centerX = ScreenUtils.getScreenWidth(BaseApplication.getInstance()) / 2;
    centerY = ScreenUtils.getScreenHeight(BaseApplication.getInstance()) / 2;
    registerSensorListener();
  }

  /**
   * The callback is dropped after one call, so a request's callback gets at most one result even
   * if another focus result follows.
   */
  private void invokeCallback(boolean isSuccess) {
    if (focusCallback != null) {
      focusCallback.onFocusResult(isSuccess);
    }
    focusCallback = null;
  }

  /**
   * The callback sees the camera's own result. focusDone, however, is forced to false when
   * onStillAfterShake fired during this focus, and needFocusContinue is consumed. A failed focus
   * also clears focusPending.
   */
  private void onFocusFinished(final boolean isSuccess) {
    invokeCallback(isSuccess);
    resetFocusState();
    if (needFocusContinue) {
      if (debugEnabled) {
        Log.d("test", "focusFinished:need focus continue!");
      }
      needFocusContinue = false;
      setFocusDone(false);
    } else {
      setFocusDone(isSuccess);
    }
    if (!isSuccess) {
      setFocusPending(false);
    }
  }

  /**
   * The Handler is created lazily on the thread that first delivers a focus result. new Handler()
   * binds to that thread's Looper, so that thread must have one.
   */
  private Handler getHandler() {
    if (handler == null) {
      handler = new Handler();
    }
    return handler;
  }

  private void registerSensorListener() {
    ShakeDetector.getInstance()
        .setShakeListener(
            new ShakeDetector.ShakeListener() {
              @Override
              public void onStillAfterShake() {
                if (FocusController.this.isFocusing()) {
                  if (FocusController.this.debugEnabled) {
                    Log.d("test", "SensorControler:focusFinished:focusing need focus continue!");
                  }
                  FocusController.this.needFocusContinue = true;
                } else {
                  FocusController.this.setFocusDone(false);
                }
              }

              @Override
              public void onShake() {
                FocusController.this.setFocusPending(false);
              }
            });
  }

  private void resetFocusState() {
    setFocusing(false);
    ShakeDetector.getInstance().resume();
  }

  /**
   * A request made while focusing is ignored, so overlapping focusCenter calls start at most one
   * focus. If CameraManager refuses the request, the flag and the detector are restored at once.
   */
  public void focusCenter() {
    if (isFocusing()) {
      if (debugEnabled) {
        Log.d("test", "checkScanResultWhenFocus:focusCenter:isFocusing !!!");
      }
      return;
    }
    if (debugEnabled) {
      Log.d("test", "checkScanResultWhenFocus:focusCenter:entry !!!");
    }
    setFocusing(true);
    ShakeDetector.getInstance().pause();
    if (!CameraManager.getInstance()
        .requestAutoFocus(false, centerX, centerY, autoFocusListener)) {
      if (debugEnabled) {
        Log.d("test", "focusCenter:focusInArea>error!!!!");
      }
      resetFocusState();
    }
  }

  /**
   * Unlike focusCenter, this does not check isFocusing, so it replaces any stored callback and
   * starts a request anyway. A refused request reports false to the callback right away.
   */
  public void focusCenterForCapture(boolean forceFocus, CameraManager.FocusCallback callback) {
    if (debugEnabled) {
      Log.d("test", "focusCenterWhenHandTakePic:enter!");
    }
    focusCallback = callback;
    setFocusing(true);
    ShakeDetector.getInstance().pause();
    if (!CameraManager.getInstance()
        .requestAutoFocus(forceFocus, centerX, centerY, autoFocusListener)) {
      if (debugEnabled) {
        Log.d("test", "focusCenter:focusInArea>error!!!!");
      }
      resetFocusState();
      invokeCallback(false);
    }
  }

  /**
   * focusing and focusDone are volatile and are also read and written under their own lock
   * objects. focusPending is only volatile and becomes true only through setFocusPending.
   */
  public boolean isFocusing() {
    synchronized (focusingLock) {
      return focusing;
    }
  }

  public boolean isFocusDone() {
    synchronized (focusDoneLock) {
      return focusDone;
    }
  }

  public boolean isFocusPending() {
    return focusPending;
  }

  public void setFocusing(boolean focusing) {
    synchronized (focusingLock) {
      this.focusing = focusing;
    }
  }

  public void setFocusDone(boolean focusDone) {
    synchronized (focusDoneLock) {
      this.focusDone = focusDone;
    }
  }

  public void setFocusPending(boolean pending) {
    this.focusPending = pending;
  }
}
