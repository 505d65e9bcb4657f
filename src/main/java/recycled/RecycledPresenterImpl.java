/*
 * Keeps the last loaded recycle-bin list in items and keeps it in step with the view. loadRecycled
 * replaces the list from the repository callback. restoreItem and eraseItem both go through run,
 * which does the storage work on a background thread, then on the UI thread drops the item from
 * the list and tells the view. clearAll erases a copy of the list in one background task. Failures
 * are logged and shown, and only clearAll reloads the list afterwards.
 */
package recycled;

import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.docs.callback.PojoListCallback;
import app.export.ProjectRepository;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import bolts.Continuation;
import bolts.Task;
import logging.Logger;
import mvp.BasePresenter;

/**
 * Recycle bin over the project storage: items deleted directly (flag 2) are listed; restoring
 * puts a document back into its old folder chain and a folder back under its old parents;
 * erasing removes the rows and files for good.
 */
public class RecycledPresenterImpl extends BasePresenter<RecycledView> implements RecycledPresenter {

    /**
     * The presenter's own copy of the listed items. It changes in the load callback and in the
     * UI-thread continuations, so getRecycledCount follows removals as they finish.
     */
    private final List<BaseScannerPojo> items = new ArrayList<>();

    public RecycledPresenterImpl(RecycledView view) {
        super(view);
    }

    @Override
    public void loadRecycled(Context context) {
        ProjectRepository.getInstance().loadDirAndDocList(context, new PojoListCallback() {
            @Override
            public void onPojosLoaded(List<BaseScannerPojo> pojos) {
                // Clearing first makes a reload replace the list rather than append to it. A null
                // result leaves the list empty, which leads to showNoFile.
                items.clear();
                if (pojos != null) {
                    items.addAll(pojos);
                }
                // The list is refreshed even with no view attached, so getRecycledCount stays
                // correct.
                if (!isViewAttached()) {
                    return;
                }
                if (items.isEmpty()) {
                    view.showNoFile();
                } else {
                    // The view gets a copy, so later removals from items do not change the list
                    // the view holds.
                    view.showItems(new ArrayList<>(items));
                }
            }

            @Override
            public void onError(String message) {
                if (isViewAttached()) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void restoreItem(final BaseScannerPojo item) {
        // Passing true makes run report onItemRecovered; eraseItem passes false for onItemErased.
        run(item, new Callable<Void>() {
            @Override
            public Void call() {
                Context context = view.getHostActivity();
                // An item that is neither a folder nor a document gets no storage work, yet run
                // still removes it and reports it as recovered.
                if (item instanceof ScannerDirPojo) {
                    ProjectDirHelper.restoreRawPathDirs(context, (ScannerDirPojo) item);
                } else if (item instanceof ScannerDocumentPojo) {
                    ProjectDocHandler.rebuildFolderLinks(context, (ScannerDocumentPojo) item);
                }
                return null;
            }
        }, true);
    }

    @Override
    public void eraseItem(final BaseScannerPojo item) {
        run(item, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                erase(view.getHostActivity(), item);
                return null;
            }
        }, false);
    }

    @Override
    public void clearAll() {
        // The list and the context are taken on the calling thread before the work starts, so the
        // loop works on a fixed set.
        final List<BaseScannerPojo> all = new ArrayList<>(items);
        final Context context = view.getHostActivity();
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The first exception ends the loop, and items erased before it are already gone.
                // That is why the failure branch reloads the list.
                for (BaseScannerPojo item : all) {
                    erase(context, item);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted()) {
                    Logger.error("clearAll", String.valueOf(task.getError()));
                    if (isViewAttached()) {
                        view.showError(task.getError().getMessage());
                    }
                    loadRecycled(context);
                    return null;
                }
                // On success the whole list is emptied at once, and the view gets one clearItems
                // call instead of one callback per item.
                items.clear();
                if (isViewAttached()) {
                    view.clearItems();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public int getRecycledCount() {
        return items.size();
    }

    /**
     * Folders go to deleteFolderTree and documents to deleteProject, both keyed by
     * getmTempIdentifier. Any other type is skipped.
     */
    private static void erase(Context context, BaseScannerPojo item) throws Exception {
        if (item instanceof ScannerDirPojo) {
            ProjectDocHandler.deleteFolderTree(context, item.getmTempIdentifier(), true);
        } else if (item instanceof ScannerDocumentPojo) {
            ProjectDocHandler.deleteProject(context, item.getmTempIdentifier());
        }
    }

    private void run(final BaseScannerPojo item, Callable<Void> work, final boolean restored) {
        // A null item or a detached view starts no work and produces no callback.
        if (item == null || !isViewAttached()) {
            return;
        }
        Task.call(work, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // On failure the item stays in items and the view's list is left as it was.
                if (task.isFaulted()) {
                    Logger.error("recycled item", String.valueOf(task.getError()));
                    if (isViewAttached()) {
                        view.showError(task.getError().getMessage());
                    }
                    return null;
                }
                // The item is removed by equals, and only after the background work has succeeded.
                items.remove(item);
                if (isViewAttached()) {
                    if (restored) {
                        view.onItemRecovered(item);
                    } else {
                        view.onItemErased(item);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
