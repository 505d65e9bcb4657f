/*
 * Declares the logout action of a presenter bound to a LogoutView.
 */
package ui.logout;

import mvp.Presenter;

public interface LogoutPresenter extends Presenter<LogoutView> {

    /**
     * logout.
     */
    void logout();
}
