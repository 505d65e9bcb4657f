/*
 * Base fragment that runs fingerprint unlock while it is visible. onResume starts or resumes
 * listening and onPause stops it. Subclasses learn the listening state through
 * onFingerprintStateChanged and results through the IdentifyCallback methods.
 */
package com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock;

import app.file.ExceptionUtils;
import fingerprint.FingerprintHelper;
import fingerprintcore.FingerprintCore;
import logging.Logger;
import app.settings2.AppSettings;

import com.ellevik.scannerhd.core.base.BaseFragment;

public abstract class FingerprintFragment<T> extends BaseFragment<T> implements FingerprintCore.IdentifyCallback {
  protected FingerprintHelper fingerprintHelper = null;
  /**
   * This field is only ever set to true here, so once listening has started, each later resume
   * takes the resume branch.
   */
  private boolean authenticating = false;
  
  private void startFingerprintListening() {
    if(AppSettings.isUseFingerprint()) {
      // While the sensor has not been available, each resume re-enters this branch, checks again
      // and reports false.
      if(!authenticating || null == fingerprintHelper) {
        if(null == fingerprintHelper) {
          // Created once, on the first resume with the setting on, and bound to the host activity.
          fingerprintHelper = new FingerprintHelper(getActivity());
          fingerprintHelper.setEnabled(true);
          fingerprintHelper.setErrorCallback(new FingerprintCore.ErrorCallback() {
            @Override
            public void onError(Throwable e) {
              Logger.error(ExceptionUtils.getStackTraceString(e));
            }
          });
          fingerprintHelper.init();
        }
        if(fingerprintHelper.isAvailable()){
          authenticating = true;
          fingerprintHelper.startListening(5, this);
        }
        onFingerprintStateChanged(authenticating);
      } else {
        fingerprintHelper.resume();
      }
    }
  }
  
  private void stopFingerprintListening() {
    // There is nothing to stop if the setting was off on every resume, because the helper is then
    // never created.
    if(null != fingerprintHelper) {
      fingerprintHelper.stop();
    }
  }
  
  public abstract void onFingerprintStateChanged(boolean authenticating);
  
  @Override
  public void onPause() {
    super.onPause();
    stopFingerprintListening();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    startFingerprintListening();
  }
}
