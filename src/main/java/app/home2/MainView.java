/*
 * Declares what the home screen view offers its presenter, typed to HomeView through View2 so the
 * two bind to each other. The presenter pushes results into it: document lists or an empty state,
 * titles and toolbar state, progress, disk info, banners and single activity entries, VIP and
 * loading state, previews, toasts and errors. Some methods hand resources back instead.
 * getHostActivity returns an Activity and getDialogHelper a CloudShareView for the presenter to
 * use.
 */
package app.home2;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import share.CloudShareView;

import java.util.List;

import app.pagination.PageModel;
import mvp.View2;

public interface MainView extends View2<HomeView> {

    void setToolbarState(boolean orderVisible, boolean multiSelected);

    void showCloudSync();

    void showTitle(String pathTitle);

    void showDocuments(List<ScannerDocumentPojo> documents);

    void showEmptyView();

    CloudShareView getDialogHelper();

    void updateProgress(int max, int current);

    void showDiskInfo(DiskInfo diskInfo);

    void onDocumentAdded(ProjectDocDetail docDetail);

    void onDocumentClick(ProjectDocDetail detail);

    void refreshDocuments();

    void showActivityItem(ActivityCollection.ActivityItem activityItem);

    void showToast(String message);

    Activity getHostActivity();

    void showNoNetwork();

    void hideLoading3();

    void showPreview(boolean showBg, boolean animBg, Bitmap src);

    void showErrorMessage2(String msg);

    void showBanners(List<SystemConfig.HomeActivityV2> banners);


    /**
     * Password checks and renameDocument both receive the page model of scanner items, keyed by
     * String, that the caller holds.
     */
    void checkPassword(PageModel<BaseScannerPojo, String> itemPageModel1, String password);

    void showBanner(SystemConfig.HomeActivityV2 activityV2);

    void setVipState(boolean vip);

    void setLoadingState(boolean show);

    void renameDocument(String title, String filePath, PageModel<BaseScannerPojo, String> mPageModel);
}
