/*
 * Extends BaseCallback by reading the status and message of a BaseEntity body and picking the hook
 * from the status. Status 0, and any code listed through setStatusCodes, goes to onSuccess. Status
 * 1 and all other codes go to onRequestFinished, and -1 goes to onSessionExpired when that
 * handling is on. A body that is not a BaseEntity reaches no hook at all.
 */
package app.net;

import android.content.Context;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import app.file.CollectionUtils;

import java.util.List;

import logging.Logger;
import retrofit2.Response;
import ui.dialog.Toaster;

public class ResultCallback<T> extends BaseCallback<T> {

    /**
     * Extra statuses handled like 0. Null or empty means there are none.
     */
    private List<Integer> statusCodes;

    public void setStatusCodes(List<Integer> statusCodes) {
        this.statusCodes = statusCodes;
    }

    public ResultCallback(Context context, boolean showErrorToast, boolean silent) {
        super(context, showErrorToast, silent);
    }

    public ResultCallback(Context context, boolean showErrorToast, boolean silent, boolean handleSessionExpired) {
        super(context, showErrorToast, silent, handleSessionExpired);
    }

    @Override
    void handleResponse(T t, Response<T> response) {
        super.handleResponse(t, response);
        if (t instanceof BaseEntity) {
            final BaseEntity entity = (BaseEntity) t;
            final int code = entity.getStatus();
            final String message = entity.getMsg();
            // Checked before the switch and returns at once, so with handling on, -1 reaches
            // neither onSuccess nor onRequestFinished. With handling off, or with no context, -1
            // falls into the default branch.
            if (handleSessionExpired
                    && code == -1
                    && context != null) {
                onSessionExpired();
                return;
            }

            switch (code) {
                case 0:
                    // On success the server message is shown only when showErrorToast is set. The
                    // branches below show it whenever silent is false.
                    if (!silent && showErrorToast) {
                        if (context != null) {
                            Toaster.show(context, message);
                        }
                    }
                    onSuccess(t);
                    break;
                case 1:
                    if (!silent) {
                        if (context != null) {
                            Toaster.show(context, message);
                        }
                    }
                    onRequestFinished(t);
                    break;
                default:
                    // With statusCodes [2], a status 2 is handled like 0 and ends in onSuccess. A
                    // status 3 is logged, toasted and ends in onRequestFinished.
                    if (CollectionUtils.isNotEmpty(statusCodes)) {
                        if (statusCodes.contains(code)) {
                            if (!silent && showErrorToast) {
                                if (context != null) {
                                    Toaster.show(context, message);
                                }
                            }
                            onSuccess(t);
                            return;
                        }
                    }

                    Logger.debug("undefined status=" + code);

                    if (!silent) {
                        if (context != null) {
                            Toaster.show(context, message);
                        }
                    }
                    onRequestFinished(t);
                    break;
            }
        }
    }
}
