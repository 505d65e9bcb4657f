/*
 * Base Retrofit callback that turns a finished call into toasts and a few overridable hooks, then
 * drops the call from CallManager. A transport failure, an HTTP error or an empty body each ends
 * in onRequestFinished(null), after a toast unless silent is set or context is null. A non-empty
 * successful body goes to handleResponse, which does nothing here, so subclasses decide which hook
 * follows. Every path, including a cancelled call, ends with removeRequest.
 */
package app.net;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import app.file.ExceptionUtils;
import app.network.CallManager;

import logging.Logger;
import retrofit2.Response;
import ui.dialog.Toaster;

public class BaseCallback<T> implements Callback<T> {

    protected Context context;
    protected boolean showErrorToast;
    protected boolean silent;

    /**
     * Stays false unless set through the four-argument constructor; only subclasses read it.
     */
    protected boolean handleSessionExpired = false;

    /**
     * @param context        上下文
     * @param showErrorToast 请求成功时是否提示服务端返回的消息
     * @param silent         为 true 时不弹出任何提示
     */
    public BaseCallback(Context context, boolean showErrorToast, boolean silent) {
        this.context = context;
        this.showErrorToast = showErrorToast;
        this.silent = silent;
    }

    public BaseCallback(Context context, boolean showErrorToast, boolean silent, boolean handleSessionExpired) {
        this.context = context;
        this.showErrorToast = showErrorToast;
        this.silent = silent;
        this.handleSessionExpired = handleSessionExpired;
    }

    private void removeRequest(Call<?> call) {
        CallManager.getInstance().removeCall(call);

    }

    /**
     * Package-private, so only classes in app.net can override it, as ResultCallback does.
     */
    void handleResponse(T data, Response<T> response) {

    }

    public void onSessionExpired() {

    }

    public void onSuccess(T data) {

    }

    public void onRequestFinished(T data) {

    }

    /**
     * 请求失败
     *
     */
    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        Logger.debug("error:" + ExceptionUtils.getStackTraceString(throwable));
        if (!silent) {
            if (context != null) {
                Toaster.showLong(context.getString(com.ellevik.scannerhd.core.R.string.network_appear_error));
            }
        }
        // The failure path passes null, the same value onResponse passes for HTTP errors and empty
        // bodies.
        onRequestFinished(null);

        // remove call
        removeRequest(call);
    }

    /**
     * 处理请求结果
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // A cancelled call gets no toast and no hook, but it is still removed below.
        if (!call.isCanceled()) {
            // Counts as success only for a 2xx status that also has no error body.
            if (response.isSuccessful() && response.errorBody() == null) {
                T data = response.body();
                if (data != null) {
                    handleResponse(data, response);
                } else {
                    if (!silent) {
                        if (context != null) {
                            Toaster.showText(context.getString(com.ellevik.scannerhd.core.R.string.callback_data_error));
                        }
                    }
                    onRequestFinished(null);
                }
            } else {
                Logger.debug("error code:" + response.code());
                Logger.debug("error message:" + response.message());

                //默认提示仅需要网络异常
                if (!silent) {
                    if (context != null) {
                        Toaster.showText(context.getString(com.ellevik.scannerhd.core.R.string.network_appear_error));
                    }
                }
                onRequestFinished(null);
            }
        }

        // remove call
        removeRequest(call);
    }

}
