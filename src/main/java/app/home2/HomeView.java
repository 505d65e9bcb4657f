/*
 * Declares the presenter side of the home screen, typed to MainView through Presenter so each half
 * refers to the other by interface. Its methods are the commands the view issues. These cover
 * drafts, scanning and album import, and opening, renaming, moving, deleting and sharing documents
 * and folders. They also cover item menus, dialogs, refresh state, network errors and taps on a
 * home activity entry. No call order is expressed here; it rests with the implementing class and
 * its view.
 */
package app.home2;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import java.util.List;

import mvp.Presenter;

public interface HomeView extends Presenter<MainView> {

    void showProgress();

    void showRenameDialog();

    void importFromAlbum();

    void cancelLoadingDialog();

    void loadDraft();

    void deleteFiles(List<String> ids);

    void startScan(Context context);

    void refreshVipEntrance();

    void navigateBack();

    void moveDocuments(FragmentActivity activity, String projectId, List<ScannerDocumentPojo> appFiles);

    void openPendingActivity();

    void showShareDialog(FragmentActivity activity, String displayName, String docName);

    boolean isChineseLanguage();

    /**
     * Loads the project and opens it, or previews it when its detail is a preview.
     */
    void openProject(Context context, String projectId, boolean isPreview);

    void showItemMenu(BaseScannerPojo item);

    void updateDocument(int position, ScannerDocumentPojo item, String name);

    void renameDir(ScannerDirPojo item, String title);

    void openVelreRix(Activity activity);

    /**
     * The link arrives as a string and is shared inside the link-share text.
     */
    void shareLink(Context context, String link);

    void clearDraft();

    void onActivityClick(SystemConfig.HomeActivityV2 firstActivity);

    void dismissDialog();

    void setRefreshing(boolean b);

    void showNetworkError();
}
