/*
 * Declares the display calls the home screen implements: disk usage, switch and loading states,
 * cloud unavailability, and the top, bottom and file-list activity entries.
 */
package home;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.core.user.bean.ActivityCollection;

import app.projects.presenter.IProjectsView;

public interface HomePresenter extends IProjectsView<HomeView> {
    void showDiskUsage(String diskUsed, String diskSpace);

    void showDiskLoading();

    void showDiskSwitch(int diskSwitch);

    void showIndexTopActivity(boolean show, boolean showBadge);

    void showFileListActivity(ActivityCollection.ActivityItem activityItem);

    void showCloudUnavailable();

    void showIndexBottomActivity(boolean show, boolean showBadge, Bitmap bitmap);
}
