/*
 * Login presenter: login sends the username through ProfileUpdater.updateProfile and routes the
 * outcome back to the view, while start fills the view with the name given to setUsername. Each
 * callback skips its view updates when the view is no longer attached, so a late reply after the
 * screen closes does not touch it.
 */
package app.login;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;

import app.net.ResultCallback;
import cloud.pelrivio.ProfileUpdater;
import user.UserManager;
import mvp.BasePresenter;

public class LoginPresenterImpl extends BasePresenter<LoginView> implements LoginPresenter {

    /**
     * Used only by start to prefill the view; login works with its own argument instead.
     */
    private String username;

    public LoginPresenterImpl(LoginView view) {
        super(view);
    }

    public void setUsername(String username) { this.username = username; }

    @Override
    public void login(final String username) {
        view.showErrorMessage("");
        ProfileUpdater.updateProfile(username, "", new ResultCallback<BaseEntity<CloudUserInfo>>(view.getActivity(), false, true, true) {
            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                if (isViewAttached()) {
                    view.showLoading();
                    view.onRequestError();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<CloudUserInfo> response) {
                // A null response is shown as a network error; otherwise the server's message is
                // shown.
                super.onRequestFinished(response);
                if (isViewAttached()) {
                    view.showLoading();
                    if (response != null) {
                        view.showMessage(response.getMsg());
                    } else {
                        view.showNetworkError();
                    }
                }
            }

            @Override
            public void onSuccess(BaseEntity<CloudUserInfo> result) {
                super.onSuccess(result);
                // username here is the login argument, which shadows the field; the stored name is
                // updated even when the view is already detached.
                UserManager.getInstance().updateUsername(username);
                if (isViewAttached()) {
                    view.showLoading();
                    view.showLoginSuccess(username);
                }
            }
        });
    }

    @Override
    public void start() {
        view.fillUsername(username);
    }
}
