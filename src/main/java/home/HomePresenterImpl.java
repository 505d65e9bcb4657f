/*
 * Drives the home screen. It turns activity data from ActivityInfoManager into show and hide calls
 * for the top, bottom and file-list activity slots, opens capacity or sync dialogs according to a
 * result code, and reports disk usage and the cloud switch state. Most view calls are guarded by
 * isViewAttached. The bottom slot is updated only after its image load finishes. release registers
 * activityListener through addCallback before calling loadCacheAndNet, and unregisterActivity
 * removes it.
 */
package home;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.view.CloudCapacityStatusDialog;
import com.ellevik.scannerhd.scanner.view.CloudSyncDialog;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import account.UserConfigPrefs;
import activity.ActivityInfoManager;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.file.ImageLoader;
import app.projects.presenter.BaseProjectsPresenter;
import app.settings2.AppSettings;
import logging.Logger;
import user.UserManager;

public class HomePresenterImpl extends BaseProjectsPresenter<HomePresenter> implements HomeView {
    private static final String TAG = "c";
    /**
     * onActivityLoaded refreshes all three slots. onNoActivity clears only the top and bottom slots, leaving
     * the file list activity as last shown.
     */
    private ActivityInfoManager.ActivityInfoCallback activityListener = new ActivityInfoManager.ActivityInfoCallback() {
        @Override
        public void onActivityLoaded(ActivityCollection collection) {
            ActivityCollection.ActivityItem indexTopActivity = collection.getIndexTopActivity();
            ActivityCollection.ActivityItem indexBottomActivity = collection.getIndexBottomActivity();
            ActivityCollection.ActivityItem fileListActivity = collection.getFileListActivity();
            HomePresenterImpl.this.updateIndexTopActivity(indexTopActivity);
            HomePresenterImpl.this.updateIndexBottomActivity(indexBottomActivity);
            HomePresenterImpl.this.updateFileListActivity(fileListActivity);
        }

        @Override
        public void onNoActivity() {
            HomePresenterImpl.this.updateIndexTopActivity(null);
            HomePresenterImpl.this.updateIndexBottomActivity(null);
        }
    };

    /**
     * Turns on the inherited fileListAdEnabled flag for this screen.
     */
    public HomePresenterImpl(HomePresenter view) {
        super(view);
        this.fileListAdEnabled = true;
    }

    /**
     * Passes the item on only when it exists and is not closed; otherwise the view receives null.
     */
    private void updateFileListActivity(ActivityCollection.ActivityItem item) {
        boolean isShowFileListActivity = item != null ? !item.isClosed() : false;
        if (isViewAttached()) {
            ActivityCollection.ActivityItem activityItem;
            if (isShowFileListActivity) {
                activityItem = item;
            } else {
                activityItem = null;
            }
            this.view.showFileListActivity(activityItem);
        }
    }

    /**
     * Visibility comes from isClosed, the red badge from a positive getTaskCanReceive, and the
     * image from getImgUrl. With no URL the slot is shown at once with a null bitmap; otherwise it
     * is shown after ImageLoader answers. Example: an open item with getTaskCanReceive 2 and an
     * empty URL ends up hidden but with the badge set, because a null bitmap hides the slot.
     */
    private void updateIndexBottomActivity(ActivityCollection.ActivityItem bottomActivityItem) {
        boolean isShow;
        boolean hasTask = false;
        String imgUrl = null;
        if (bottomActivityItem != null) {
            isShow = !bottomActivityItem.isClosed();
            if (bottomActivityItem.getTaskCanReceive() > 0) {
                hasTask = true;
            }
            imgUrl = bottomActivityItem.getImgUrl();
        } else {
            isShow = false;
        }
        // Final copies let the load callback use these values.
        final boolean isShowBottomActivity = isShow;
        final boolean showRedBadge = hasTask;
        final String bottomImgUrl = imgUrl;
        if (TextUtils.isEmpty(bottomImgUrl)) {
            showBottomActivityImage(isShowBottomActivity, showRedBadge, null);
        } else {
            ImageLoader.loadBitmap(bottomImgUrl, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    HomePresenterImpl.this.showBottomActivityImage(isShowBottomActivity, showRedBadge, bitmap);
                }

                @Override
                public void onFailed() {
                    HomePresenterImpl.this.showBottomActivityImage(isShowBottomActivity, showRedBadge, null);
                }
            });
        }
    }

    /**
     * Forces the slot hidden whenever the bitmap is null, so a skipped or failed load never shows
     * the bottom entry; the badge flag passes through unchanged.
     */
    private void showBottomActivityImage(boolean isShowIndexBottomActivity, boolean showRedBadge, Bitmap bitmap) {
        boolean isShow;
        if (bitmap != null) {
            isShow = isShowIndexBottomActivity;
        } else {
            Logger.warn("loadIndexBottomActivity bitmap is null>warn! isShowIndexBottomActivity is false");
            isShow = false;
        }
        if (isViewAttached()) {
            this.view.showIndexBottomActivity(isShow, showRedBadge, bitmap);
        }
    }

    /**
     * Shows the top slot whenever an item exists, even a closed one. The badge is on when the item
     * has receivable tasks or the VIP red-badge setting is set, while a null item hides the slot
     * with the badge off.
     */
    private void updateIndexTopActivity(ActivityCollection.ActivityItem topActivityItem) {
        boolean isShowIndexTopActivity = true;
        boolean showVipBadge = false;
        if (topActivityItem != null) {
            if (topActivityItem.getTaskCanReceive() > 0 || AppSettings.isShowBarVipRedBadge()) {
                showVipBadge = true;
            }
        } else {
            isShowIndexTopActivity = false;
        }
        if (isViewAttached()) {
            this.view.showIndexTopActivity(isShowIndexTopActivity, showVipBadge);
        }
    }

    @Override
    public void openLogin(Context context) {
        AppSettings.setShowBarVipRedBadge(false);
        ActivityInfoManager.openActivity(this.view.getContext(), 1);
    }

    @Override
    public void showCapacity(int code) {
        if (isViewAttached()) {
            if (code > 0) {
                final CloudCapacityStatusDialog dialog = new CloudCapacityStatusDialog(this.view.getContext()).setSource(35);
                // Without cached disk info no capacity dialog is shown.
                DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
                if (diskInfo == null) {
                    Logger.error(TAG, " local disk info null return");
                    return;
                } else {
                    // Both callbacks show the dialog, and a failed VIP load treats the user as
                    // non-VIP.
                    new VipManager(new VipManager.VipStateListener() {
                        @Override
                        public void onVipLoaded(UserVipInfo vipInfo) {
                            dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), vipInfo.isUserVip());
                            dialog.show();
                        }

                        @Override
                        public void onVipLoadFailed() {
                            dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), false);
                            dialog.show();
                        }
                    }).refreshVipSilently();
                    return;
                }
            } else if (code == 0) {
                new CloudSyncDialog(this.view.getContext()).setMode(0).show();
                return;
            } else if (code == -1) {
                this.view.showCloudUnavailable();
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void refreshDiskInfo() {
        if (isViewAttached()) {
            if (UserManager.getInstance().isLoggedIn()) {
                DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
                if (diskInfo != null) {
                    this.view.showDiskUsage(diskInfo.getDisk_used(), diskInfo.getDisk_space());
                }
                this.view.showDiskSwitch(UserConfigPrefs.getCloudSyncStatus(1));
                return;
            }
            this.view.showDiskSwitch(-1);
        }
    }

    public void unregisterActivityListener() {
        ActivityInfoManager.addCallback(this.activityListener);
    }

    @Override
    public void release() {
        // The listener is added before loading starts, so results from loadCacheAndNet can reach
        // it.
        unregisterActivityListener();
        ActivityInfoManager.loadCacheAndNet();
    }

    @Override
    public void openDiskSettings() {
        // A null diskInfo on success updates nothing. onNotLogin sets the switch to -1, and onFail
        // shows the loading state.
        CloudProjectDownloadPresenter.refreshDiskInfo(this.view.getContext(), new CloudProjectDownloadPresenter.DiskInfoCallback() {
            @Override
            public void onSuccess(DiskInfo diskInfo) {
                if (HomePresenterImpl.this.isViewAttached() && diskInfo != null) {
                    HomePresenterImpl.this.view.showDiskSwitch(diskInfo.getDisk_switch());
                    HomePresenterImpl.this.view.showDiskUsage(diskInfo.getDisk_used(), diskInfo.getDisk_space());
                }
            }

            @Override
            public void onNotLogin() {
                if (HomePresenterImpl.this.isViewAttached()) {
                    HomePresenterImpl.this.view.showDiskSwitch(-1);
                }
            }

            @Override
            public void onFail() {
                if (HomePresenterImpl.this.isViewAttached()) {
                    HomePresenterImpl.this.view.showDiskLoading();
                }
            }
        });
    }

    @Override
    public void resetActivityBanner() {
        this.view.showIndexBottomActivity(false, false, null);
        ActivityInfoManager.setActivityClosed(true, 2);
    }

    @Override
    public void unregisterActivity() {
        ActivityInfoManager.removeCallback(this.activityListener);
    }

    @Override
    public void openActivityEntry() {
        ActivityInfoManager.openActivity(this.view.getContext(), 2);
    }
}
