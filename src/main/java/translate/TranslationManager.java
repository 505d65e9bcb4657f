/*
 * Translates a batch of pages and counts the outcomes. translateAll and translateList keep only
 * the pages that pageManager.needsTranslation accepts, reset the counters, set totalPages and
 * start downloadAndUpload for each page. That call compresses the image on a background thread,
 * then chains FileTranslateCallback, which uploads it, and TranslateNetworkCallback, which saves
 * the result. Every outcome comes back through countSuccess or countFailure, which bump an atomic
 * counter and post progress to the listener on the UI thread. cancel() raises the cancelled flag,
 * zeroes the counters and aborts the recorded requests.
 */
package translate;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.scanner.imageapi.ImageProcessApi;
import document.PageManager;
import logging.Logger;
import app.export.ProjectRepository;
import ui.dialog.Toaster;
import app.file.FileUtils2;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Continuation;
import bolts.Task;

public class TranslationManager {

    private static final String TAG = "a";
    /**
     * Number of finished pages, whether they succeeded or failed. It is passed as the index to
     * onProgress, is incremented only in notifyProgress and is zeroed by reset().
     */
    private final AtomicInteger progressIndex = new AtomicInteger(0);
    private final AtomicInteger successCount = new AtomicInteger(0);
    private final AtomicInteger failCount = new AtomicInteger(0);
    private PageManager pageManager;
    /**
     * Size of the filtered batch. It is set after reset() by translateAll or translateList and is
     * sent as the total with every progress callback.
     */
    private int totalPages;
    private TranslationManager.ProgressListener listener;
    /**
     * Holds the request ids returned by ImageProcessApi.translatePicture. FileTranslateCallback
     * appends to this list directly, and cancel() hands it to cancelRequestsByIds, each holding
     * the list's lock.
     */
    ArrayList<Integer> uploadIds = new ArrayList<>();
    /**
     * Set to true by cancel() and back to false when a new batch starts. Network callbacks on
     * other threads read it to drop late replies, and notifyProgress reads it to hold back the
     * error toast.
     */
    boolean cancelled = false;

    public TranslationManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    private void clearUploadIds() {
        synchronized (uploadIds) {
            uploadIds.clear();
        }
    }

    /**
     * Returns a null or empty input unchanged. Otherwise it keeps, in order, only the pages that
     * needsTranslation accepts. For example, [a, b, c] where only b needs translation gives [b].
     */
    private List<Page> filterTranslatable(List<Page> allPages) {
        if (!CollectionUtils.isNotEmpty(allPages)) {
            return allPages;
        }
        List<Page> translatablePages = new ArrayList<>();
        for (int i = 0; i < allPages.size(); i++) {
            Page page = allPages.get(i);
            if (pageManager.needsTranslation(page)) {
                translatablePages.add(page);
            }
        }
        return translatablePages;
    }

    /**
     * The translate methods first call onProgress with index 0 on the caller's thread. After that,
     * each finished page triggers another call, which notifyProgress posts to the UI thread.
     */
    public interface ProgressListener {
        void onProgress(int index, int total);
        void onItemFailed(int total);
    }

    /**
     * Posts the work to the UI thread and increments progressIndex inside the posted task, so
     * indexes follow the order in which results are delivered. With three pages, the first page to
     * finish gives onProgress(1, 3).
     */
    private void notifyProgress(boolean success) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.onProgress(progressIndex.incrementAndGet(), totalPages);
                    // When success is true, the listener's onItemFailed receives totalPages. When
                    // it is false, the network error toast is shown unless the batch was
                    // cancelled.
                    if (success) {
                        listener.onItemFailed(totalPages);
                    } else if(!cancelled){
                        Toaster.showResource(R.string.network_appear_error);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns false for a null page or an empty base64 string, without touching any files.
     * Otherwise it writes the image and both text files. The text files are written even if the
     * image write fails, and the result is that image write's outcome unless a text write throws.
     */
    final boolean saveTranslation(Page page, String base64Image, String originText, String translateText) {
        if (page == null || TextUtils.isEmpty(base64Image)) {
            Logger.error(TAG, " startDownloadFile: page == null || file_utl null");
            return false;
        }
        String imagePath = page.getTranslationImagePath();
        boolean imageSaved = FileUtils2.writeBase64ToFile(base64Image, imagePath);
        String originPath = page.getTranslationOriginPath();
        // The text file is created if it does not exist yet, and only then is text written into
        // it.
        FileUtils.createOrExistsFile(originPath);
        String translationPath = page.getTranslationTxtPath();
        FileUtils.createOrExistsFile(translationPath);
        try {
            Logger.debug(TAG, "origin: " + originText);
            Logger.debug(TAG, "translation: " + translateText);
            FileUtil.writeTextToFile(originPath, originText);
            FileUtil.writeTextToFile(translationPath, translateText);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return imageSaved;
    }

    /**
     * Each failure counts once and, unless the batch was cancelled, shows the network error toast
     * once.
     */
    final void countFailure() {
        failCount.incrementAndGet();
        notifyProgress(false);
    }

    /**
     * Uses the result file when FileUtils.isFileExists accepts it, otherwise the original file. The page id prefix
     * keeps compressed copies in the cache dir apart, e.g. page "p7" with "scan.jpg" becomes
     * "p7_scan.jpg".
     */
    private void downloadAndUpload(Page page, String srcLang, String destLang) {
        if (page == null) {
            return;
        }
        File resultFile = new File(page.getResultFilePath());
        File file = FileUtils.isFileExists(resultFile) ? resultFile : new File(page.getOriginFilePath());
        // The continuation is handed the task whether compression succeeded or faulted. An
        // IOException from compressToDir therefore becomes a failure count in
        // FileTranslateCallback.
        Task.call(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return BitmapUtils.compressToDir(file, BaseApplication
                        .getInstance()
                        .getCacheDir(), page.getPageId()+ "_" + file.getName());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new FileTranslateCallback(this, srcLang, destLang, page));
    }

    final void countSuccess() {
        successCount.incrementAndGet();
        notifyProgress(true);
    }

    /**
     * Order matters. The flag is raised first so that replies still in flight are dropped. The
     * counters are zeroed next. Finally, every recorded request is cancelled and the id list is
     * emptied under the list's lock. clearUploadIds takes the same lock again, which Java monitors
     * allow because they are reentrant.
     */
    public void cancel() {
        cancelled = true;
        this.reset();
        synchronized (uploadIds) {
            ImageProcessApi.cancelRequestsByIds(uploadIds);
            clearUploadIds();
        }
    }



    /**
     * Only forgets the request ids. It neither cancels them nor sets cancelled, so replies that
     * arrive later are still counted.
     */
    public void release() {
        clearUploadIds();
    }

    public int getFailCount() {
        return failCount.get();
    }

    public int getSuccessCount() {
        return successCount.get();
    }

    /**
     * Each page's three translation paths go through FileUtils.delete before translateList runs. A null page
     * ends that loop early, and translateList still runs afterwards.
     */
    public void translatePages(List<Page> pages, String srcLang, String destLang) {
        if (!CollectionUtils.isNotEmpty(pages)) {
            return;
        }
        // The old translation files are deleted on a background thread. translateList then runs on
        // the UI thread whether or not the deletion task faulted.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                for (int i = 0; i < pages.size(); i++) {
                    Page page = pages.get(i);
                    if (page == null)
                        return null;
                    FileUtils.delete(page.getTranslationImagePath());
                    FileUtils.delete(page.getTranslationOriginPath());
                    FileUtils.delete(page.getTranslationTxtPath());
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                translateList(pages, srcLang, destLang);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Leaves cancelled and uploadIds untouched. Callers that need those changed set them
     * separately.
     */
    public void reset() {
        totalPages = 0;
        successCount.set(0);
        failCount.set(0);
        progressIndex.set(0);
    }

    public void setListener(TranslationManager.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false without starting anything in these cases: either language is null, both are
     * equal (for example "en" and "en"), the repository has no pending page files, there are no
     * pages, or no page needs translation. Returning true means one upload chain was started for
     * each filtered page.
     */
    public boolean translateAll(String srcLang, String destLang) {
        if (srcLang == null || destLang == null || srcLang.equals(destLang)) {
            return false;
        }

        if (!ProjectRepository.getInstance().hasPendingPageFiles()) {
            return false;
        }
        List<Page> textPages = pageManager.getPages();
        if (!CollectionUtils.isNotEmpty(textPages)) {
            return false;
        }

        List<Page> pages = filterTranslatable(textPages);
        if (!CollectionUtils.isNotEmpty(pages)) {
            return false;
        }
        this.reset();

        // Cleared after reset() so that an earlier cancel does not cause this batch's replies to
        // be dropped.
        cancelled = false;

        totalPages = pages.size();
        if (listener != null) {
            listener.onProgress(0, totalPages);
        }

        for (int i = 0; i < pages.size(); i++) {
            this.downloadAndUpload(pages.get(i), srcLang, destLang);
        }

        return true;
    }

    /**
     * Wraps the current page in a one-item list. The total is then 1 if that page needs
     * translation; otherwise nothing starts.
     */
    public void translateCurrent(String srcLang, String destLang) {
        Page current = pageManager.getCurrentPage();
        if (current == null) {
            return;
        }
        translateList(Collections.singletonList(current), srcLang, destLang);
    }

    /**
     * Performs the same language and filter checks as translateAll, but skips the repository
     * pending-file check and returns nothing. An empty page list is rejected before the languages
     * are looked at.
     */
    public void translateList(List<Page> pages, String srcLang, String destLang) {
        if (!CollectionUtils.isNotEmpty(pages)) {
            return;
        }
        if(srcLang == null || destLang == null || srcLang.equals(destLang)) {
            return;
        }

        List<Page> pageList = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (pageManager.needsTranslation(page)) {
                pageList.add(page);
            }
        }

        if (!CollectionUtils.isNotEmpty(pageList)) {
            return;
        }

        reset();
        cancelled = false;

        totalPages = pageList.size();
        if (listener != null) {
            listener.onProgress(0, totalPages);
        }

        for (int i = 0; i < pageList.size(); i++) {
            this.downloadAndUpload(pageList.get(i), srcLang, destLang);
        }
    }
}
