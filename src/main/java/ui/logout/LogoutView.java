package ui.logout;

import android.app.Activity;

import mvp.View2;

public interface LogoutView extends View2<LogoutPresenter> {

    /**
     * this method is called when the logout request succeeds.
     */
    void onLogoutSuccess();

    /**
     * this method is called when the onSessionExpired method called.
     */
    void resetLogoutState();

    /**
     * Used by the presenter for string lookup and as the request callback's context.
     */
    Activity getActivity8();

    /**
     * this method is called when logout response result is null.
     */
    void onLogoutNullResult();


    /**
     * this method is called when the onRequestFinished method called with a result.
     *
     * @param errorMsg error message.
     */
    void showLogoutError(String errorMsg);

}
