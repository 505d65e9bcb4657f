/*
 * Fetches the server's current time once per syncServerTime call and reports it through
 * TimeSyncCallback, so QR login requests can carry a server timestamp.
 */
package app.qrlogin;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.ServerTimeResult;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import api.ServerApi;
import app.net.ResultCallback;

public class ServerTimeSync {

    public interface TimeSyncCallback {
        void onTimestamp(long timestamp);

        void onError();
    }

    public void syncServerTime(final TimeSyncCallback callback) {

        ServerApi.fetchServerTime(new ResultCallback<BaseEntity<ServerTimeResult>>(BaseApplication.getInstance(), false, true) {
            @Override
            public void onSuccess(BaseEntity<ServerTimeResult> result) {
                super.onSuccess(result);
                if (callback != null) {
                    // A success without a payload counts as an error, so this branch gives the
                    // caller one of onTimestamp or onError.
                    if (result.getPayload() != null) {
                        callback.onTimestamp(result.getPayload().getTimestamp());
                    } else {
                        callback.onError();
                    }
                }
            }

            // This path is mapped straight to onError; a null callback is ignored on both paths.
            @Override
            public void onRequestFinished(BaseEntity<ServerTimeResult> result) {
                super.onRequestFinished(result);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
