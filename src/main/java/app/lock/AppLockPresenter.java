/*
 * Presenter contract for the app lock view, adding a fingerprint availability check.
 */
package app.lock;

import mvp.Presenter;

public interface AppLockPresenter extends Presenter<AppLockView> {

    void startCheck();
}
