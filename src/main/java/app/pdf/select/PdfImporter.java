/*
 * Turns PDFs into a new project whose pages are bitmaps rendered from the PDF pages, and reports
 * the result through ImportCallback. importPdfs takes local files, and importUriPdf takes a
 * content Uri with a page limit. Both work on the Bolts background executor and deliver success,
 * failure or limit exceeded on the UI thread. Each first creates one new Page per PDF page, builds
 * the project from them and registers them with putPagesToCreatingMap. Only after that does it
 * render every PDF page, in order, into its matching Page through renderPage. The class also holds
 * a fixed list of storage directories returned by getImportPaths.
 */
package app.pdf.select;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.pdf.PdfRenderer;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import app.export.ProjectRepository;
import app.file.CollectionUtils;
import app.file.PermissionUtils;
import app.image3.PageUtils;
import camera.CameraConfiguration;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PdfImporter {
    private static final String TAG = "b";

    /**
     * Fixed absolute paths under /storage/emulated/0 plus the public Documents and Downloads
     * folders; the two public entries are resolved once, when the class loads.
     */
    private static final String[] importPaths = {
            "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download/",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
            "/storage/emulated/0/Android/data/org.telegram.messenger",
            "/storage/emulated/0/Android/data/com.google.android.gm",
            "/storage/emulated/0/Android/data/com.whatsapp",
            "/storage/emulated/0/Android/data/com.dropbox.android",
            "/storage/emulated/0/Android/data/cn.wps.moffice_eng",
            "/storage/emulated/0/Android/data/com.microsoft.office.outlook",
            "/storage/emulated/0/Android/data/com.yahoo.mobile.client.android.mail",
            "/storage/emulated/0/Android/data/com.duckduckgo.mobile.android",
            "/storage/emulated/0/Android/data/com.intsig.camscanner",
            "/storage/emulated/0/Android/data/com.adobe.scan.android",
            "/storage/emulated/0/Android/data/com.thegrizzlylabs.geniusscan",
            "/storage/emulated/0/Android/data/com.microsoft.office.word",
            "/storage/emulated/0/Android/data/com.microsoft.office.officehubrow",
            "/storage/emulated/0/Android/data/com.cambyte.okenscan",
            "/storage/emulated/0/Android/data/com.bpmobile.iscanner.free",
            "/storage/emulated/0/Android/data/com.adobe.reader",
            "/storage/emulated/0/Android/data/com.tencent.mobileqq",
            "/storage/emulated/0/Android/data/com.ss.android.lark",
            "/storage/emulated/0/Android/data/com.alibaba.android.rimet",
            "/storage/emulated/0/Quark",
            "/storage/emulated/0/QuarkScan"
    };

    public String[] getImportPaths() {
        // Returns the shared array itself, so a caller writing into it changes it for every
        // caller.
        return importPaths;
    }

    /**
     * onProgress gets a 1-based page position and the overall page count; onPageLimitExceeded is
     * sent only by importUriPdf.
     */
    public interface ImportCallback {
        void onSuccess(ProjectDocDetail projectDocDetail);

        void onFailure();

        void onPageLimitExceeded();

        void onProgress(int cur, int total);
    }

    /**
     * Constant false, passed to createPageWithBitmap for every rendered page.
     */
    private boolean isBlackAndWhite() {
        return false;
    }

    /**
     * Called from the background task, so the callback is posted to the UI thread; a null callback
     * is skipped here.
     */
    private void reportProgress(final ImportCallback callback, final int cur, final int total) {
        if (callback != null) {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    callback.onProgress(cur, total);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void importPdfs(final List<File> pdfFiles, final ImportCallback callback) {
        // An empty list fails at once on the caller's thread, without starting a task.
        if (!CollectionUtils.isNotEmpty(pdfFiles)) {
            callback.onFailure();
            return;
        }
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                ProjectDocDetail projectDocDetail;
                List<Page> pages = new ArrayList<>();
                final int size = pdfFiles.size();
                int pageCount = 0;
                long time1 = System.currentTimeMillis();
                // First pass only totals the pages across all files, so every Page can exist
                // before the project is created.
                for (int i = 0; i < size; i++) {
                    File pdf = pdfFiles.get(i);
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer renderer = new PdfRenderer(pfd);
                    pageCount += renderer.getPageCount();
                    renderer.close();
                }
                long time2 = System.currentTimeMillis();
                Logger.debug(TAG, " pdf render cost: " + (time2 - time1) + "ms");
                // One new Page per PDF page, all made with the same arguments; their order in the
                // list is the render order below.
                for (int i = 0; i < pageCount; i++) {
                    Page page = PageUtils.newPage(BaseApplication.getInstance(), null, "default", ColorFilterTypeEnum.NONE.getColorType());
                    pages.add(page);
                }

                long time3 = System.currentTimeMillis();
                Logger.debug(TAG, " create page cost: " + (time3 - time2) + "ms");
                projectDocDetail = ProjectRepository.getInstance().createProject(BaseApplication.getInstance(), "0", pages);

                // index runs across all files, so files of 3 and 2 pages fill pages 0 to 2, then 3
                // and 4, with progress reported as 1 of 5 through 5 of 5.
                int[] index = new int[]{0};
                ProjectRepository.getInstance().putPagesToCreatingMap(pages);
                for (int i = 0; i < size; i++) {
                    File pdf = pdfFiles.get(i);
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer renderer = new PdfRenderer(pfd);
                    try {
                        final int pdfPageCount = renderer.getPageCount();
                        for (int j = 0; j < pdfPageCount; j++) {
                            // Progress is posted before rendering, so it names the page being
                            // worked on.
                            reportProgress(callback, index[0] + 1, pageCount);
                            Page page = pages.get(index[0]++);
                            renderPage(renderer, j, page);
                        }
                    } finally {
                        renderer.close();
                    }
                }
                Logger.debug(TAG, " processPdf cost: " + (System.currentTimeMillis() - time3) + "ms");
                return projectDocDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Object>() {
            @Override
            public Object then(Task<ProjectDocDetail> task) {
                // Any exception from either pass, such as an unreadable or encrypted file, ends
                // here as onFailure and an error log.
                if (task.isFaulted() || task.isCancelled()) {
                    callback.onFailure();
                    Logger.error(TAG, ": importPdf2Project fail:msg:" + task.getError().getMessage());
                    return null;
                }
                ProjectDocDetail projectDocDetail = task.getResult();
                if (projectDocDetail == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(projectDocDetail);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Imports one PDF from a content Uri and rejects a document with more pages than
     * pdfImportMaxPages before anything is created: with a limit of 100, a 150-page file gives
     * onPageLimitExceeded, while exactly 100 pages is imported.
     */
    public void importUriPdf(final Uri uri, final int pdfImportMaxPages, final ImportCallback callback) {
        if (uri == null) {
            callback.onFailure();
            return;
        }
        // Written by the background task and read by the continuation, which runs after it, to
        // tell a page-limit rejection from other null results.
        final int[] oriPrjCount = {0};
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                ProjectDocDetail projectDocDetail;
                ParcelFileDescriptor pfd = BaseApplication.getInstance().getContentResolver().openFileDescriptor(uri, "r");
                PdfRenderer renderer = new PdfRenderer(pfd);
                try {
                    oriPrjCount[0] = renderer.getPageCount();
                    if (oriPrjCount[0] > pdfImportMaxPages) {
                        // Returning null here, not throwing, is what leads the continuation to
                        // onPageLimitExceeded.
                        return null;
                    }
                    List<Page> pages = new ArrayList<>();
                    for (int i = 0; i < oriPrjCount[0]; i++) {
                        Page page = PageUtils.newPage(BaseApplication.getInstance(), null, "default", ColorFilterTypeEnum.NONE.getColorType());
                        pages.add(page);
                    }
                    projectDocDetail = ProjectRepository.getInstance().createProject(BaseApplication.getInstance(), "0", pages);
                    ProjectRepository.getInstance().putPagesToCreatingMap(pages);

                    int[] index = new int[]{0};
                    for (int i = 0; i < oriPrjCount[0]; i++) {
                        Page page = pages.get(index[0]++);
                        renderPage(renderer, i, page);

                    }
                    return projectDocDetail;
                } finally {
                    // The renderer is closed on every path, including the early page-limit return.
                    renderer.close();
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Object>() {
            @Override
            public Object then(Task<ProjectDocDetail> task) {
                if (task.isFaulted() || task.isCancelled()) {
                    callback.onFailure();
                    Logger.debug(TAG, "importUriPdf2Project: " + task.getError().getMessage());
                    return null;
                }
                ProjectDocDetail projectDocDetail = task.getResult();
                if (projectDocDetail == null) {
                    if (oriPrjCount[0] > pdfImportMaxPages) {
                        callback.onPageLimitExceeded();
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onSuccess(projectDocDetail);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Renders PDF page j to an ARGB bitmap on white and stores it into page via
     * createPageWithBitmap. Pages under 2000 on both sides are scaled so the longer side is 2000:
     * 612 by 792 becomes 1545 by 2000, 792 by 612 becomes 2000 by 1545, and a square page becomes
     * 2000 by 2000. Pages with either side of 2000 or more keep their own size.
     */
    private void renderPage(PdfRenderer renderer, int j, Page page) {
        PdfRenderer.Page pdfPage = renderer.openPage(j);
        Point bitmapSize = new Point();
        int width = pdfPage.getWidth();
        int height = pdfPage.getHeight();
        if (width < 2000 && height < 2000) {
            if (width > height) {
                bitmapSize.x = 2000;
                bitmapSize.y = (int) (2000.0f / width * height);
            } else {
                bitmapSize.y = 2000;
                bitmapSize.x = (int) (2000.0f / height * width);
            }
        } else {
            bitmapSize.x = width;
            bitmapSize.y = height;
        }
        // With camera access, scale the page to the camera's quality height
        if (PermissionUtils.hasPermissions(BaseApplication.getInstance(), new String[]{Manifest.permission.CAMERA})) {
            CameraConfiguration cameraConfiguration = new CameraConfiguration();
            // The camera is opened only to read its parameters and is released in finally even if
            // that read throws.
            Camera camera = Camera.open();
            try {
                cameraConfiguration.initFromCameraParameters(camera);
            } finally {
                camera.release();
            }
            bitmapSize.y = cameraConfiguration.getQualityPoint().x;
            bitmapSize.x = (int) (bitmapSize.y * 1.0f / height * width);
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888);
        // White fill first, so areas the page does not paint end up white in the stored image.
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page is closed before storing, so the renderer can open the next page.
        pdfPage.close();

        ProjectRepository.getInstance().createPageWithBitmap(BaseApplication.getInstance(), page, bitmap, isBlackAndWhite(), "default", true);
    }
}
