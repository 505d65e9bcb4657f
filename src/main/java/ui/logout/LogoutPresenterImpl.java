/*
 * Runs the logout request and routes its outcome to the view. logout posts an in-progress message
 * and sends the request through HttpClient2. Each callback first checks that the view is still
 * attached, calls view.showLoading, and then reports one outcome: session expiry, a finished
 * request with or without a result, or success.
 */
package ui.logout;

import app.net.ResultCallback;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import http.HttpClient2;

import mvp.BasePresenter;

public class LogoutPresenterImpl extends BasePresenter<LogoutView>
        implements LogoutPresenter {
    /**
     * LogoutPresenterImpl constructor with view.
     *
     * @param view {@link LogoutView}
     */
    public LogoutPresenterImpl(LogoutView view) {
        super(view);
    }

    @Override
    public void logout() {
        view.showErrorMessage(view.getActivity8().getString(R.string.logout_ing));
        HttpClient2.request(new ResultCallback<BaseEntity<Object>>(view.getActivity8(), false, true, true){
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (isViewAttached()) {
                    view.showLoading();
                    view.resetLogoutState();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<Object> result) {
                super.onRequestFinished(result);
                if (isViewAttached()) {
                    view.showLoading();
                    // A non-null result is reported by its message text, while a null one goes to
                    // its own view hook.
                    if (result != null) {
                        view.showLogoutError(result.getMsg());
                    } else {
                        view.onLogoutNullResult();
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<Object> result) {
                // The VIP session is cleared before the base callback runs and whether or not the
                // view is attached. Local VIP state is therefore reset even if the screen has
                // already closed.
                VipManager.clearVipSession();
                super.onSuccess(result);
                if (isViewAttached()) {
                    view.showLoading();
                    view.onLogoutSuccess();
                }
            }
        });
    }
}
