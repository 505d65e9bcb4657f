package app.projects.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import app.pagination.PageModel;
import mvp.View2;
import share.CloudShareView;

/**
 * The project list screen as BaseProjectsPresenter drives it: list results, folder and document
 * changes, loading and error states.
 */
public interface IProjectsView<P> extends View2<P> {

    Activity getActivity();

    Context getContext();

    ViewGroup getHelpContainer();

    ViewGroup getMultiSelectContainer();

    View getMultiSelectView();

    CloudShareView getShareContainer();

    boolean isListEmpty();

    void showLoading(String message);

    void updateLoading(String message);

    void hideLoading();

    void onDocListLoaded(PageModel<BaseScannerPojo, String> model, boolean isFirstPage);

    void onDocListEmpty();

    void onDocListError();

    void showFileList(List<BaseScannerPojo> list, boolean notify);

    void showStorageSize(long count);

    void onDetailLoaded(ProjectDocDetail detail, int type);

    void onDetailError();

    void onDocDeleted(PageModel<BaseScannerPojo, String> model, String identifier);

    void onBatchDeleted(PageModel<BaseScannerPojo, String> model);

    void onFolderLoaded(PageModel<BaseScannerPojo, String> model, String dirId);

    void onFolderLoadError(String message);

    void onFolderCreated(PageModel<BaseScannerPojo, String> model);

    void onCreateFolderError(String message);

    void onFolderRenamed(String dirId, String title, PageModel<BaseScannerPojo, String> model);

    void showRenameError(String message);

    void onExportSuccess(String message, String parentId);

    void showExportProgress(String message);

    void onMergeSuccess(PageModel<BaseScannerPojo, String> model, String parentId);

    void onMergeFailed(String message);

    void onMergePagesOverLimit();

    void onDownloadProgress(int step, int progress);

    void showDownloadError(String message);

    Activity getHostActivity();

    boolean isPageResumed();
}
