package app.projects.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.Presenter;

/**
 * What a project list screen asks of its presenter (BaseProjectsPresenter and the presenters
 * built on it).
 */
public interface BaseView<V extends IProjectsView> extends Presenter<V> {

    void loadProjects(Context context, boolean isFirstPage, int sortType);

    void loadProjectsByName(Context context, boolean isFirstPage, int sortType);

    void loadMoreDocList(Context context, int sortType);

    void loadDocDetail(Context context, String identifier, int type, boolean isCloudFile);

    void loadDocumentCount();

    void renameDocument(int position, ScannerDocumentPojo item, String title);

    void renameFolder(ScannerDirPojo dir, String title);

    void createNewFolder(String parentDirId);

    void loadFolderContent(ScannerDirPojo pojo, String newParentId);

    void promptDeleteDoc(Context context, String tempIdentifier, String filename);

    void batchDeleteScannerDoc(Context context, List<BaseScannerPojo> pojoList);

    void moveDocuments(Context context, String moveProjectsParentFolderId, List<ScannerDocumentPojo> pojoList);

    void gotoMoveToFolderPage(Context context, String parentId, String parentDirName);

    void startDocumentExport(String exportToFolderId, String exportFileName, List<ScannerDocumentPojo> checkDocs);

    void showMergeMultiDialog(Context context, List<ScannerDocumentPojo> checkDocs);

    void shareDocuments(List<String> identifiers);

    void shareFolder(String parentDirId);

    void shareLink(Context context, String linkUrl);

    void dismissShareDialog();

    void updateDocDetail(ProjectDocDetail docDetail);

    void clearCurrentDocDetail();

    void uploadDocsToCloud(List<String> tempIdentifiers);

    void showDownloadDialog();

    void stopDownload();

    boolean isDownloadRunning();

    List<BaseScannerPojo> addNativeAdToList(List<BaseScannerPojo> list);

    void updateAdData();

    void updateAdWhenVipChanged();

    boolean isHelpDocSelected(List<BaseScannerPojo> pojoList);

    boolean hasParentFolder();

    String getParentId();

    void showHelpGuide(View anchorView);

    void hideHelpGuide();

    void playHelpGuide();

    void resumeHelpGuide();

    void onActivityResumed(Activity activity);

    void onPause();
}
