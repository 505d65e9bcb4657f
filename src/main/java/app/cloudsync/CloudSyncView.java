/*
 * View side of cloud sync: it shows the sync state and a loading dialog, hands out its activity
 * for requests, and learns when syncing is done.
 */
package app.cloudsync;

import android.app.Activity;

import mvp.View2;

public interface CloudSyncView extends View2<CloudSyncPresenter> {

    /**
     * 显示同步状态
     */
    void showSyncState(boolean sync);

    /**
     * 显示加载框
     */
    void showLoadingDialog();

    /**
     * 返回Activity
     */
    Activity getActivity();

    Activity getHostActivity();

    /**
     * 同步完成
     */
    void onSyncDone();

}
