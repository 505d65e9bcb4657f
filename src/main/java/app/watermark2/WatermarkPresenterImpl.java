/*
 * Drives the watermark screen: start imports a PDF (from fileUri or a fixed remove_watermark.pdf
 * file) or reuses pending page files, loadPages shows the pages and runs a RemoveWatermarkTask
 * over them, and onFinishClick copies each page's temp result over its origin, content and result
 * files before saving or closing. The DocumentSession field is the shared source of pages, title
 * and count, and its cache is reset on finish and on detach. File work runs on the Bolts
 * background executor; view updates run on the UI executor or behind isViewAttached checks.
 */
package app.watermark2;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import advancefilter.FilterListener;
import advancefilter.RemoveWatermarkTask;
import analytics.storage.Analytics;
import app.docs.callback.NameDetailCallback;
import app.document.DocumentSession;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.FileUtils3;
import app.image3.PageUtils;
import app.pagination.PageModel;
import app.pdf.select.PdfImporter;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class WatermarkPresenterImpl extends BasePresenter<WatermarkView>
        implements WatermarkPresenter {

    /**
     * When true, start imports remove_watermark.pdf and onFinishClick skips the file copying and
     * the save, only resetting the cache and closing the view.
     */
    private boolean finishOnly;
    private Uri fileUri;
    private DocumentSession pageModel = new DocumentSession();

    /**
     * Shared by both import paths in start; on success pages are loaded only if the repository
     * reports pending page files.
     */
    private PdfImporter.ImportCallback progressListener = new PdfImporter.ImportCallback() {
        @Override
        public void onProgress(int total, int current) {
        }

        @Override
        public void onFailure() {
            view.showLoading();
        }

        @Override
        public void onSuccess(final ProjectDocDetail projectDocDetail) {
            if (ProjectRepository.getInstance().hasPendingPageFiles()) {
                loadPages();
            }
        }

        @Override
        public void onPageLimitExceeded() {
            ToastUtils.showShort(view.getHostActivity().getString(R.string.str_pdf_max_page_tip));
        }
    };

    private PdfImporter pdfConverter = new PdfImporter();

    public WatermarkPresenterImpl(WatermarkView view, boolean finishOnly, Uri fileUri) {
        super(view);
        this.fileUri = fileUri;
        this.finishOnly = finishOnly;
    }

    @Override
    public void onFinishClick() {
        // The saving text is shown through showErrorMessage; start clears it with an empty string.
        view.showErrorMessage(view.getHostActivity().getString(R.string.saving));

        Analytics.trackEvent("scannerHD_" + "psc_Removewatermark" + "_FinishIcon_click", null);
        // The copy loop runs on Task.BACKGROUND_EXECUTOR; an exception thrown here makes the
        // continuation see a faulted task.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (finishOnly) {
                    return null;
                }
                boolean useRemoveWatermark = false;
                final List<Page> pageList = pageModel.getPageList();
                if (CollectionUtils.isNotEmpty(pageList)) {
                    for (int i = 0; i < pageList.size(); i++) {
                        final Page page = pageList.get(i);
                        final String tempPath = page.getRemoveWatermarkTempPath();
                        if (FileUtils.isFileExists(tempPath)) {
                            boolean originCopied;
                            // All three copies run, but only a successful origin copy sets the
                            // flag, recomputes the filter scale from the new origin and deletes
                            // the temp file; if it fails the temp file stays. Example: three pages
                            // where only page 2 has a temp file that copies fine leave the flag
                            // true.
                            originCopied = FileUtils.copy(tempPath, page.getOriginFilePath());
                            FileUtils.copy(tempPath, page.getContentFilePath());
                            FileUtils.copy(tempPath, page.getResultFilePath());
                            if (originCopied) {
                                useRemoveWatermark = true;
                                PageUtils.saveFilterScaleFromOrigin(BaseApplication.getInstance(), pageModel.getDocument(), page, page.getPageConfig());
                                FileUtils.delete(tempPath);
                            }
                        }
                    }

                }
                // Written even when the list is empty or nothing was copied, in which case it is
                // false.
                pageModel.getDocDetail().setUseRemoveWatermark(useRemoveWatermark);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                // A fault reports failure with a toast and neither saves nor closes the view.
                if (task.isFaulted()) {
                    view.showLoading();
                    ToastUtils.showShort(R.string.share_album_fail);
                    return null;
                }

                if (finishOnly) {
                    pageModel.resetCache();
                    view.finishView();
                    return null;
                } else {
                    // onNameResult shows the failure toast; only onDetailResult resets the session
                    // and opens ProjectEditActivity.
                    ProjectRepository.getInstance().savePreEditProject(10021,
                            view.getHostActivity(), false, false, new NameDetailCallback() {

                                @Override
                                public void onNameResult(String newName) {
                                    ToastUtils.showShort(R.string.share_album_fail);
                                }

                                @Override
                                public void onDetailResult(ProjectDocDetail projectDetail,
                                                           PageModel<BaseScannerPojo, String> pageModel) {
                                    // The pageModel parameter shadows the field, so the session is
                                    // reached through WatermarkPresenterImpl.this; the reset runs
                                    // even if the view has already detached.
                                    WatermarkPresenterImpl.this.pageModel.resetCache();
                                    if (isViewAttached()) {
                                        ProjectEditActivity.startFromFolder(view.getHostActivity(),
                                                47, "0");
                                        view.finishView();
                                    }
                                }
                            });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void loadPages() {
        final List<Page> pageList = pageModel.getPageList();
        view.setFileTitle(pageModel.getDocTitle());
        // When the page list is empty the view is closed instead of showing anything.
        if (CollectionUtils.isNotEmpty(pageList)) {
            // Index and progress start at page 0 of the full count before the removal task reports
            // progress.
            view.updatePageIndex(0, pageModel.getPageCount());
            view.showPages(pageList);
            view.notifyPageChanged(0, pageModel.getPageCount());
            observePages();
        } else {
            if (isViewAttached()) {
                view.finishView();
            }
        }
    }

    @Override
    public int getPageCount() {
        return pageModel.getPageCount();
    }

    public void observePages() {
        // A new task is created on every call, and its listener reads this local, so the selection
        // result reflects only this run.
        final RemoveWatermarkTask removeWatermarkTask = new RemoveWatermarkTask();
        removeWatermarkTask.setListener(new FilterListener() {
            @Override
            public void onProcessingStart() {

            }

            @Override
            public void onProgressUpdate(final int curPage, final int allPages, final int vipFilterPageCount, final boolean enable) {
                if (isViewAttached()) {
                    // When curPage equals allPages, for example 5 of 5, processing counts as
                    // complete and isNoWatermark picks all-selected or not-all-selected; any
                    // earlier update only moves the page indicator.
                    if (curPage == allPages) {
                        view.notifyPageChanged(curPage, allPages);
                        view.showSelectionComplete();
                        if (removeWatermarkTask.isNoWatermark()) {
                            view.showAllSelected();
                        } else {
                            view.showNotAllSelected();
                        }
                    } else {
                        view.notifyPageChanged(curPage, allPages);
                    }
                }
            }

            @Override
            public void onPageFiltered(final Page page, final int progress) {
                if (isViewAttached()) {
                    view.showPage(page);
                }
            }

            @Override
            public void onPageFailed(final Page page, final int progress) {
            }

            @Override
            public void onVipRequired() {

            }
        });
        removeWatermarkTask.processPages(pageModel.getPageList());
    }

    @Override
    public void exportFile(FragmentActivity fragment, String docName) {
        // Only renames the session's document to docName through ProjectRepository, passing the
        // activity along.
        ProjectRepository.getInstance().renameDocument(fragment, pageModel.getDocDetail(), docName);
    }

    @Override
    public void detachView() {
        super.detachView();
        // The cache is reset after the base detach, so it is cleared however the screen is left,
        // not only on finish.
        pageModel.resetCache();
    }

    @Override
    public String getFileTitle() {
        return pageModel.getDocTitle();
    }

    @Override
    public void start() {
        super.start();
        view.showErrorMessage("");
        // Outside finishOnly mode fileUri is imported with 200 passed through as given, otherwise
        // pending page files are loaded directly, otherwise nothing happens; in finishOnly mode
        // the fixed remove_watermark.pdf file is imported instead.
        if (!finishOnly) {
            if (fileUri != null) {
                pdfConverter.importUriPdf(fileUri, 200, progressListener);
            } else if (ProjectRepository.getInstance().hasPendingPageFiles()) {
                loadPages();
            }
        } else {
            File file = FileUtils3.getFile(view.getHostActivity(), "remove_watermark.pdf");
            pdfConverter.importPdfs(Collections.singletonList(file), progressListener);
        }
    }
}
