/*
 * Drives a QR login identified by a sessionId and scanToken. start fetches server time and reports
 * the scan with scanLogin; onCodeScanned fetches time again and confirms with uploadEncryptedData;
 * onCancel closes the view and sends cancelScanLogin. Both timestamped requests first go through
 * the shared ServerTimeSync. Any failure on the confirm path ends in handleLoginError, which shows
 * a toast, sends cancelScanLogin and closes the view if it is still attached.
 */
package app.qrlogin;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;

import java.util.HashMap;

import analytics.labels.AnalysisManager;
import api.ServerApi;
import app.net.ResultCallback;
import logging.Logger;
import mvp.BasePresenter;
import ui.dialog.Toaster;

/**
 * QR login
 */

public class QrLoginPresenterImpl extends BasePresenter<QrLoginView> implements QrLoginPresenter {

    private String sessionId;
    private String scanToken;

    private ServerTimeSync timeSync;

    public QrLoginPresenterImpl(QrLoginView view, String sessionId, String scanToken) {
        super(view);
        this.sessionId = sessionId;
        this.scanToken = scanToken;
        timeSync = new ServerTimeSync();
    }

    @Override
    public void start() {
        syncAndScan();
    }

    @Override
    public void onCodeScanned(String code) {
        view.showErrorMessage("");
        reportChoice(true);
        syncAndLogin();
    }

    @Override
    public void onCancel() {
        view.close();
        startScan();
        reportChoice(false);
    }

    private void reportChoice(boolean login) {
        String to = login ? "login" : "cancel";
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("to", to);
        AnalysisManager.eventActionWithMap("capQRLogin", params);
    }

    private void syncAndLogin() {
        timeSync.syncServerTime(new ServerTimeSync.TimeSyncCallback() {
            @Override
            public void onTimestamp(long timestamp) {
                confirmLogin(timestamp);
            }

            @Override
            public void onError() {
                // A failed time fetch passes an empty message, which handleLoginError turns into
                // the network error string.
                handleLoginError("");
            }
        });
    }

    private void confirmLogin(long timestamp) {
        ServerApi.uploadEncryptedData(sessionId, scanToken, timestamp, new ResultCallback<BaseEntity<Object>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                super.onSuccess(result);
                // The request may finish after the view is detached, so view calls are guarded.
                if (isViewAttached()) {
                    view.showLoading();
                    view.close();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<Object> result) {
                // This class treats onRequestFinished as the failure path, passing the server's
                // message, or an empty one for a null result, to handleLoginError.
                super.onRequestFinished(result);
                handleLoginError(result != null ? result.getMsg() : "");
            }
        });
    }

    private void handleLoginError(String message) {
        // An empty message falls back to the network error resource, so the toast always has text.
        Toaster.showText(TextUtils.isEmpty(message) ? BaseApplication.getInstance().getResources().getString(R.string.network_appear_error) : message);
        // startScan sends cancelScanLogin, so a failed login also cancels the pending scan login
        // for this session.
        startScan();
        if (isViewAttached()) {
            view.showLoading();
            view.close();
        }
    }

    private void syncAndScan() {
        timeSync.syncServerTime(new ServerTimeSync.TimeSyncCallback() {
            @Override
            public void onTimestamp(long timestamp) {
                confirmScan(timestamp);
            }

            // A failed time fetch here does nothing: scanLogin is not sent and the view stays as
            // it is.
            @Override
            public void onError() {

            }
        });
    }

    private void confirmScan(long timestamp) {
        // scanLogin only logs its outcome; the view is not changed whatever the result.
        ServerApi.scanLogin(sessionId, scanToken, timestamp, new ResultCallback<BaseEntity<Object>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                super.onSuccess(result);
                Logger.debug("startScanAction:onSuccess!");
            }

            @Override
            public void onRequestFinished(BaseEntity<Object> result) {
                super.onRequestFinished(result);
                Logger.debug("startScanAction:onFail!");
            }
        });
    }

    private void startScan() {
        // Sends cancelScanLogin with only the session id; both outcomes are just logged.
        ServerApi.cancelScanLogin(sessionId, new ResultCallback<BaseEntity<Object>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                super.onSuccess(result);
                Logger.debug("startScanAction:onSuccess!");
            }

            @Override
            public void onRequestFinished(BaseEntity<Object> result) {
                super.onRequestFinished(result);
                Logger.debug("startScanAction:onFail!");
            }
        });
    }

}
