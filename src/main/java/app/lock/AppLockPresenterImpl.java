/*
 * When started, pushes app lock state to the view: whether a lock password is saved, whether the
 * fingerprint check reports availability, and whether fingerprint unlock is turned on in
 * AppSettings. Each view update is skipped when no view is attached.
 */
package app.lock;

import android.text.TextUtils;

import fingerprint.FingerprintHelper;
import fingerprintcore.FingerprintCore;
import app.file.ExceptionUtils;
import app.settings2.AppSettings;
import logging.Logger;
import mvp.BasePresenter;

public class AppLockPresenterImpl extends BasePresenter<AppLockView> implements AppLockPresenter {

    /**
     * Created lazily on the first startCheck and reused afterwards, so init runs once per
     * presenter.
     */
    private FingerprintHelper lockChecker;

    public AppLockPresenterImpl(AppLockView view) {
        super(view);
    }

    @Override
    public void start() {
        super.start();
        refreshPasswordState();
        startCheck();
        refreshLockEnabled();
    }

    private void refreshPasswordState() {
        String password = AppSettings.getAppLockPassword();
        if (isViewAttached()) {
            view.setHasPassword(!TextUtils.isEmpty(password));
        }
    }



    private void refreshLockEnabled() {
        if (isViewAttached()) {
            view.setLockEnabled(AppSettings.isUseFingerprint());
        }
    }

    @Override
    public void startCheck() {
        if (lockChecker == null) {
            lockChecker = new FingerprintHelper(view.getHostActivity());
            lockChecker.setEnabled(true);
            lockChecker.setErrorCallback(new FingerprintCore.ErrorCallback() {
                @Override
                public void onError(Throwable e) {
                    // Fingerprint errors are only logged and never reach the view.
                    Logger.error(ExceptionUtils.getStackTraceString(e));
                }
            });
            lockChecker.init();
        }
        if (isViewAttached()) {
            // The availability result is sent again on every call, even when the helper already
            // exists.
            view.setCheckResult(lockChecker.isAvailable());
        }
    }
}
