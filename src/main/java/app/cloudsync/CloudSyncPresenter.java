/*
 * Presenter contract for cloud sync, adding an upload action to the base presenter.
 */
package app.cloudsync;

import mvp.Presenter;

public interface CloudSyncPresenter extends Presenter<CloudSyncView> {

    void uploadData();
}
