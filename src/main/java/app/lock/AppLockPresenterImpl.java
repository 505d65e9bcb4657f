package app.lock;

import android.text.TextUtils;

import fingerprint.FingerprintManager;
import app.file.ExceptionUtils;
import app.settings2.AppSettings;
import loader.RetryLoader;
import logging.Logger;
import mvp.BasePresenter;

public class AppLockPresenterImpl extends BasePresenter<AppLockView> implements AppLockPresenter {

    private FingerprintManager lockChecker;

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
        // The checker is built and run only once. Later calls only re-report its stored result.
        if (lockChecker == null) {
            // The view must be attached on the first call, because the host activity is read
            // without a check.
            lockChecker = new FingerprintManager(view.getHostActivity());
            lockChecker.setEnabled(true);
            lockChecker.setErrorCallback(new RetryLoader.ErrorCallback() {
                @Override
                public void onError(Throwable e) {
                    // Check errors are only logged and do not reach the view.
                    Logger.error(ExceptionUtils.getStackTraceString(e));
                }
            });
            lockChecker.check();
        }
        if (isViewAttached()) {
            view.setCheckResult(lockChecker.getCheckResult());
        }
    }
}
