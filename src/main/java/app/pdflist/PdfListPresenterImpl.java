/*
 * Drives the PDF picker screen. start applies per-mode title and bar settings, then runs a
 * privacy-policy check, then a storage permission check that differs by Android version, and only
 * after both passes does it call importUri. importUri either imports the Uri given to the
 * constructor straight into a project (modes 0 and 2) or lists PDFs from storage on a background
 * Bolts task and hands the sorted list to the view on the UI thread. Results from the Uri import,
 * a chosen list or a single file to split arrive through PdfImporter callbacks, which open the
 * next screen picked by mode.
 */
package app.pdflist;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.addwatermark.AddWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListFragment;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage.SplitSelectPageActivity;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import app.file.CollectionUtils;
import app.file.PermissionUtils;
import app.pdf.select.PdfImporter;
import app.privacy.PrivacyPolicyPresenter;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;
import ui.ProjectEditCache;
import ui.dialog.CommonDialog;
import ui.dialog.Toaster;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * PDF文件列表页的Presenter：全部相关功能操作，MVP
 */
public class PdfListPresenterImpl extends BasePresenter<PdfListView> implements PdfListPresenter {

    private static final String TAG = "g";

    /**
     * Uri to import on the next importUri pass; the Uri import callback clears it on failure or on
     * the page-limit error, so the restarted start lists storage files instead.
     */
    private Uri fileUri;
    /**
     * Runs the privacy-policy check in start; it is built with a null argument and used only for
     * checkAndCallback.
     */
    private PrivacyPolicyPresenter splitter;
    private PdfImporter pdfImporter;
    /**
     * Shared callback for the Uri import path only; list imports and splits each build their own
     * callback with different failure handling.
     */
    private PdfImporter.ImportCallback importCallback;
    /**
     * Chooses the screen setup in start, whether importUri imports the Uri, and which page a
     * successful import opens: 2 removes a watermark, 3 adds one, 4 and 5 open OCR, and others
     * open the pre-handler page; only 1 enables splitFile.
     */
    private int mode;
    private String docName;
    /**
     * Holds the constructor's isMerge value and is only passed on to the pre-handler page.
     */
    private boolean ocrFlag;
    private boolean pageRangeEnabled;
    private int watermarkMode;
    /**
     * Passed to importUriPdf as its page count and returned by getPageCount.
     */
    private int pageCount;
    private int pageLimit;

    /**
     * Built lazily on the first Android 11+ check without all-files access, then reused on later
     * checks and dismissed by importUri.
     */
    private CommonDialog permissionDialog;

    public PdfListPresenterImpl(PdfListFragment fragment, Uri pdfUri, int pageCount, int pageLimit,
            boolean isMerge, int mode, String projectName, boolean isRange, int watermarkMode) {
        super(fragment);
        this.docName = projectName;
        this.watermarkMode = watermarkMode;
        this.pageRangeEnabled = isRange;
        this.mode = mode;
        splitter = new PrivacyPolicyPresenter(null);
        pdfImporter = new PdfImporter();
        this.pageCount = pageCount;
        this.pageLimit = pageLimit;
        this.fileUri = pdfUri;
        this.ocrFlag = isMerge;
        importCallback = new PdfImporter.ImportCallback() {

            @Override
            public void onProgress(int currentCount, int maxCount) {
                // Forwarded without an attachment check, unlike the other three callbacks.
                view.updateProgress(currentCount, maxCount);
            }

            @Override
            public void onSuccess(ProjectDocDetail project) {
                if (!isViewAttached()) {
                    return;
                }
                // Routes by mode: for example, mode 4 opens the OCR activity with 1 and mode 5
                // with 2, both finishing this page, while mode 0 falls through to the pre-handler
                // page.
                if (mode == 3) {
                    openWatermarkPage();
                } else if (mode == 2) {
                    openRemoveWatermarkPage();
                } else {
                    if (mode == 4) {
                        CommonOcrActivity.start(view.getHostActivity(), 1, 26, 0);
                        view.finishPage();
                    } else if (mode == 5) {
                        CommonOcrActivity.start(view.getHostActivity(), 2, 26, 0);
                        view.finishPage();
                    } else {
                        openPreHandlerPage();
                    }
                }
                view.showLoading();
            }

            @Override
            public void onPageLimitExceeded() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                view.showToast(view.getHostActivity().getString(R.string.str_pdf_max_page_tip));
                // Clearing the Uri before start makes the next importUri pass skip the Uri branch
                // and list storage PDFs, so the failing Uri is not imported again.
                PdfListPresenterImpl.this.fileUri = null;
                // Restarting repeats the privacy and permission checks before the list is shown.
                PdfListPresenterImpl.this.start();
                Logger.debug(TAG, ": importUriPdf2Project:onOverRemindCount");
            }

            @Override
            public void onFailure() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading();
                view.showToast(view.getHostActivity().getResources().getString(R.string.load_fail));
                // Same recovery as the page-limit case: drop the Uri and rerun start.
                PdfListPresenterImpl.this.fileUri = null;
                PdfListPresenterImpl.this.start();
            }
        };
    }

    /**
     * Takes one of three paths by SDK level: below Android 6 importUri runs at once, 6 through 10
     * request runtime storage permissions, and 11 and later need all-files access; every grant
     * path ends in importUri.
     */
    private void checkStoragePermission() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            // 6.0以下无需运行时权限
            importUri();
        } else if (sdkVersion < Build.VERSION_CODES.R) {
            // 6.0-10.0 普通储存权限
            PermissionUtils.requestPermissions(view.getHostActivity(), PermissionUtils.getStoragePermissions(),
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 授权成功
                            importUri();
                        }

                        @Override
                        public void onDenied() {
                            // 拒绝授权
                            onPermissionDenied();
                        }

                        @Override
                        public void onDeniedForever() {
                            // Here this is the anonymous callback, so a permanent denial is
                            // handled like a single denial, via onPermissionDenied.
                            this.onDenied();
                        }

                    });
        } else {
            // 11.0+
            if (Environment.isExternalStorageManager()) {
                // 授予所有存储权限
                importUri();
            } else {
                // 弹窗告知授予所有文件管理权限
                if (permissionDialog == null) {
                    // Cancel routes to onPermissionDenied, which finishes the page; confirm only
                    // opens the settings screen, so importUri runs only if a later
                    // checkStoragePermission call finds access granted.
                    permissionDialog = new CommonDialog(view.getHostActivity())
                            .build().setTitle(view.getHostActivity().getString(R.string.hint))
                            .setMessage(view.getHostActivity().getString(R.string.file_manage_permission_tip))
                            .setNegativeButton(view.getHostActivity().getResources().getString(R.string.cancel), this::onCancelPermission)
                            .setPositiveButtonWhite(view.getHostActivity().getResources().getString(R.string.confirm), this::onConfirmPermission);
                }
                permissionDialog.show();
            }
        }
    }

    /**
     * Lists PDFs directly in the storage root without descending into it, plus PDFs found
     * recursively under each PdfImporter import path, newest first.
     */
    private List<File> searchStoragePdfFiles() {
        // 获取sd卡根目录下及导入目录下（递归）的全部PDF文件
        File root = Environment.getExternalStorageDirectory();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(java.io.File pathname) {
                String fileName = pathname.getName();
                // The match is case-sensitive, so a name ending in .PDF is not listed.
                boolean check = fileName.endsWith(".pdf");
                if (check) {
                    Logger.debug(TAG, "pdfName:: " + pathname.getName() + " pdfPath:" + pathname.getAbsolutePath());
                }
                return check;
            }
        };
        List<File> pdfFiles = FileUtils.listFilesInDirWithFilter(root, filter, false);
        // Copied into a new list so the import-path results can be appended before sorting.
        final List<File> fileList = new ArrayList<>(pdfFiles);
        for (String path : pdfImporter.getImportPaths()) {
            fileList.addAll(FileUtils.listFilesInDirWithFilter(new File(path), filter, true));
        }
        Logger.debug(TAG, "pdf list size:: " + fileList.size());
        // 按照最后修改时间的先后倒序排序
        Collections.sort(fileList, (a, b) -> compareModifiedNewestFirst(a, b));
        return fileList;
    }

    /**
     * When isScanned is true it runs the recursive full-storage scan collectPdfFiles, and when
     * false it runs searchStoragePdfFiles; the scan runs on Bolts' background executor and its
     * result is handled on the UI thread.
     */
    private void loadPdfList(final boolean isScanned) {
        if (!isViewAttached()) {
            return;
        }
        view.showListLoading();
        Task.call(new Callable<List<File>>() {
            @Override
            public List<File> call() {
                return isScanned ? collectPdfFiles() : searchStoragePdfFiles();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<File>, Object>() {
            @Override
            public Object then(Task<List<File>> task) {
                // Hidden before the outcome check, so this also runs when the scan fails.
                view.hideLoading();
                List<File> pdfFiles = task.getResult();
                // A cancelled, faulted or null result ends here after logging; no count, empty
                // state or files are pushed to the view.
                if (task.isCancelled() || task.isFaulted() || pdfFiles == null) {
                    Logger.error(TAG, ": pdf task fail ");
                    return null;
                }
                int count = pdfFiles.size();
                view.showFileCount(isScanned, count);
                // An empty result sets the empty state and still passes the empty list to
                // showFiles.
                view.setEmptyState(count == 0);
                view.showFiles(pdfFiles);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Skipped entirely when the view is detached; otherwise it opens the watermark page with the
     * constructor's watermarkMode and closes this one.
     */
    private void openWatermarkPage() {
        if (isViewAttached()) {
            AddWatermarkActivity.start(view.getHostActivity(), watermarkMode, 0);
            view.finishPage();
        }
    }

    /**
     * Unlike the two watermark helpers, this one does not check attachment itself; both import
     * onSuccess callbacks check it before routing here.
     */
    private void openPreHandlerPage() {
        ProjectPreHandlerActivity.startWithOptions(view.getHostActivity(), -1, 26, 0, "0", 0, ocrFlag);
        view.finishPage();
    }

    private void openRemoveWatermarkPage() {
        if (isViewAttached()) {
            RemoveWatermarkActivity.launch(view.getHostActivity());
            view.finishPage();
        }
    }

    private void onCancelPermission(View ignoredView) {
        onPermissionDenied();
    }

    /**
     * Opens the system all-files access settings screen through its action string.
     */
    private void onConfirmPermission(View ignoredView) {
        // 跳转系统“所有文件访问权限”设置界面
        final Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
        view.getHostActivity().startActivity(intent);
    }


    /**
     * 修改日期降序排列（最新修改日期的排序在前）
     */
    private static int compareModifiedDesc(File o1, File o2) {
        long modifiedO1 = o1.lastModified();
        long modifiedO2 = o2.lastModified();
        // The arguments are swapped in Long.compare to give descending order; equal times return
        // 0.
        return Long.compare(modifiedO2, modifiedO1);
    }

    /**
     * 修改日期降序排列（最新修改日期的排序在前）
     */
    private static int compareModifiedNewestFirst(File o1, File o2) {
        long modifiedO1 = o1.lastModified();
        long modifiedO2 = o2.lastModified();
        // Same ordering as compareModifiedDesc; searchStoragePdfFiles uses this one, while
        // collectPdfFiles uses the other.
        return Long.compare(modifiedO2, modifiedO1);
    }

    /**
     * Imports the constructor's Uri into a project only when it is non-null and mode is 0 or 2; in
     * every other case it lists storage PDFs through searchStoragePdfFiles.
     */
    private void importUri() {
        boolean importUri2ProjectFlag = false;
        boolean importUri2OcrSplitterFlag = false;
        if (this.fileUri != null && this.mode == 0) {
            importUri2ProjectFlag = true;
        }
        if (this.fileUri != null && this.mode == 2) {
            importUri2OcrSplitterFlag = true;
        }
        if (this.fileUri != null && this.mode == 4) {
        }
        if (this.fileUri != null && this.mode == 5) {
        }
        // Dismissed on each grant path so the Android 11 prompt does not stay over the list or the
        // import progress.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        if (importUri2ProjectFlag || importUri2OcrSplitterFlag) {
            // Progress is shown before the import starts; importCallback's onProgress then feeds
            // updateProgress.
            view.showProgress(view.getHostActivity().getString(R.string.ocr_select_pic_dealing), false);
            Logger.debug(TAG, "import uri pdf: ");
            pdfImporter.importUriPdf(this.fileUri, this.pageCount, importCallback);
        } else {
            loadPdfList(false);
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 递归扫描sd卡下全部PDF文件
     * @return 文件列表
     */
    public List<File> collectPdfFiles() {
        // Recurses through the whole storage root and passes compareModifiedDesc to FileUtils for
        // newest-first order, unlike searchStoragePdfFiles, which reads only the root's top level.
        List<File> pdfFiles = FileUtils.listFilesInDirWithFilter(Environment.getExternalStorageDirectory(), new FileFilter() {
            @Override
            public boolean accept(java.io.File pathname) {
                String fileName = pathname.getName();
                boolean check = fileName.endsWith(".pdf");
                if (check) {
                    Logger.debug(TAG, "pdfName:: " + pathname.getName() + " pdfPath:" + pathname.getAbsolutePath());
                }
                return check;
            }
        }, true, (a, b) -> compareModifiedDesc(a, b));

        Logger.debug(TAG, "pdf list size:: " + pdfFiles.size());
        List<File> fileList = new ArrayList<>();
        // Copies into a fresh list, which stays empty when FileUtils returned an empty list.
        if (CollectionUtils.isNotEmpty(pdfFiles)) {
            fileList.addAll(pdfFiles);
        }
        return fileList;
    }

    @Override
    public void splitFile(File pdfFile) {
        // Does nothing unless mode is 1, the split mode in which start hides the bar and disables
        // import.
        if (mode == 1) {
            view.showProgress(view.getHostActivity().getString(R.string.ocr_select_pic_dealing), false);
            // Wraps the single file in a one-element list; unlike the Uri path, failures here only
            // show a toast and keep the list on screen.
            pdfImporter.importPdfs(Collections.singletonList(pdfFile), new PdfImporter.ImportCallback() {

                @Override
                public void onProgress(int currentCount, int maxCount) {
                    view.updateProgress(currentCount, maxCount);
                }

                @Override
                public void onPageLimitExceeded() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    view.showToast(view.getHostActivity().getString(R.string.str_pdf_max_page_tip));
                }

                @Override
                public void onFailure() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    view.showToast(view.getHostActivity().getResources().getString(R.string.load_fail));
                }

                @Override
                public void onSuccess(ProjectDocDetail project) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    // The imported project is stored in ProjectEditCache before the split page
                    // opens with docName.
                    ProjectEditCache.getDetailEditHandler().setDocDetail(project);
                    SplitSelectPageActivity.start(view.getHostActivity(), 26, docName);
                }
            });
        }
    }

    @Override
    public boolean isImportMode() {
        // True for every mode except 1, including modes 2 to 5.
        return mode != 1;
    }

    @Override
    public void scanPdfFiles() {
        loadPdfList(true);
    }

    @Override
    public void onPermissionDenied() {
        // 无读取权限
        Toaster.showResource(R.string.no_file_read_permission);
        // The toast shows even when the view is detached; setting the empty state and finishing
        // need an attached view.
        if (isViewAttached()) {
            view.setEmptyState(true);
            view.finishPage();
        }
    }

    @Override
    public void importPdfFiles(List<File> pdf) {
        if (pdfImporter != null) {
            view.showProgress(view.getHostActivity().getString(R.string.ocr_select_pic_dealing), false);
            // Each call builds its own callback; success routes by mode like importCallback but
            // calls showLoading before opening the next page, and failures do not restart start.
            pdfImporter.importPdfs(pdf, new PdfImporter.ImportCallback() {

                @Override
                public void onProgress(int currentCount, int maxCount) {
                    view.updateProgress(currentCount, maxCount);
                }

                @Override
                public void onPageLimitExceeded() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    view.showToast(view.getHostActivity().getString(R.string.str_pdf_max_page_tip));
                }

                @Override
                public void onFailure() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    view.showToast(view.getHostActivity().getResources().getString(R.string.load_fail));
                }

                @Override
                public void onSuccess(ProjectDocDetail project) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.showLoading();
                    if (mode == 3) {
                        openWatermarkPage();
                    } else if (mode == 2) {
                        openRemoveWatermarkPage();
                    } else if (mode == 4) {
                        CommonOcrActivity.start(view.getHostActivity(), 1, 26, 0);
                        view.finishPage();
                    } else if (mode == 5) {
                        CommonOcrActivity.start(view.getHostActivity(), 2, 26, 0);
                        view.finishPage();
                    } else {
                        openPreHandlerPage();
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        super.start();
        if (!isViewAttached()) {
            return;
        }

        // 根据不同的导入模式 -- 设置界面交互
        if (mode == 0) {
            view.setTitle(R.string.str_import_pdf);
            view.setBarVisibility(View.VISIBLE);
            view.setImportEnabled(true);
        } else if (mode == 1) {
            view.setTitle(R.string.scanner_split_file);
            view.setBarVisibility(View.GONE);
            view.setImportEnabled(false);
        }

        // Storage permission is checked only when the privacy result is true; a false result
        // finishes the page, and the cancel flag is not read.
        splitter.checkAndCallback(view.getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean result, boolean cancel) {
                if (result) {
                    // 检查储存权限
                    checkStoragePermission();
                } else {
                    view.finishPage();
                }
            }
        });
    }

}
