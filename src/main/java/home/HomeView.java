/*
 * Declares the actions the home screen's controller performs: login, capacity and disk handling,
 * activity banners, and cleanup through release.
 */
package home;

import android.content.Context;

import app.projects.presenter.BaseView;

public interface HomeView extends BaseView<HomePresenter> {
    void openLogin(Context context);

    void showCapacity(int code);

    void refreshDiskInfo();

    void release();

    void openDiskSettings();

    void resetActivityBanner();

    void unregisterActivity();

    void openActivityEntry();
}
