/*
 * Searches directories and documents by keyword within a folder subtree, using in-memory copies of
 * every row loaded once from the database. When the cache is loaded, search2 runs the search on
 * the search executor. Otherwise it stores the request as the single pending one and starts
 * loadProjectAndFolderFromDB, whose UI-thread continuation replays that request after a successful
 * load. clearData cancels any running load and search, drops the cached lists and resets the load
 * state, so the next search reloads; results arrive through SearchCallback on the UI thread.
 */
package scanner.search;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseSortData;
import com.ellevik.scannerhd.core.base.search.SearchHelper;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import app.biz.BizLocator;
import app.data.dao.ScannerDirDao;
import app.data.dao.ScannerDocumentDao;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.StringUtils;
import app.image3.ProjectDocHandler;
import app.search.SearchDataComparator;
import app.util.SortUtils;
import executor.ExecutorManager;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import bolts.Task;
import bolts.CancellationTokenSource;
import bolts.Continuation;

public class ProjectSearchManager {

    /**
     * Only changed by the increase and decrease methods below; nothing in this class acts on its
     * value.
     */
    private int referenceCount;
    private static ProjectSearchManager instance;
    /**
     * Holds every directory row, with pinyin filled into its sort data. It is null before the
     * first successful load and after clearData.
     */
    private List<ScannerDirPojo> allDirPojos;
    private List<ScannerDocumentPojo> allDocumentPojos;
    /**
     * Moves from NONE to DOING to DONE. clearData or a failed load sets it back to NONE, which
     * allows another load.
     */
    private int getProjectAndFolderDataFromDBState = STATE_NONE;
    /**
     * Token source of the search in flight; each new search cancels it before starting its own.
     */
    private CancellationTokenSource searchBatchTask;
    /**
     * Created lazily and set to null by clearData, so the load after a reset gets a fresh,
     * uncancelled source.
     */
    private CancellationTokenSource getProjectAndFolderDataFromDBBatchTask;
    /**
     * The one search waiting for the load. A later search2 call before the load ends replaces it,
     * and the replaced callback is never called.
     */
    private SearchRequest taskRequest;
    private SearchDataComparator searchHelper;
    private static final int STATE_NONE = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_DOING = 2;

    public static ProjectSearchManager getInstance() {
        if (instance == null) {
            synchronized (ProjectSearchManager.class) {
                if (instance == null) {
                    instance = new ProjectSearchManager();
                }
            }
        }
        return instance;
    }

    private CancellationTokenSource getGetProjectAndFolderDataFromDBBatchTask() {
        if (getProjectAndFolderDataFromDBBatchTask == null) {
            getProjectAndFolderDataFromDBBatchTask = new CancellationTokenSource();
        }
        return getProjectAndFolderDataFromDBBatchTask;
    }

    private SearchDataComparator getSearchHelper() {
        if (searchHelper == null) {
            searchHelper = new SearchDataComparator();
        }
        return searchHelper;
    }

    /**
     * Cancels and drops the current search source, then creates a new one only when willSearch is
     * true. clearData passes false and gets null back.
     */
    private CancellationTokenSource replaceSearchTask(boolean willSearch) {
        if (searchBatchTask != null) {
            searchBatchTask.cancel();
            searchBatchTask = null;
        }
        if (willSearch) {
            searchBatchTask = new CancellationTokenSource();
        }
        return searchBatchTask;
    }

    /**
     * Returns every cached directory whose comma-separated ancestryIds contains folderId as a
     * whole entry, at any depth; for example, "0,12,34" matches folder 12 but not 1. Returns null
     * when folderId is empty or nothing is cached.
     */
    private List<ScannerDirPojo> getDirsInFolder(String folderId) {
        List<ScannerDirPojo> result = null;
        if (TextUtils.isEmpty(folderId)) {
            Logger.warn("getScannerDirPojoListInFolder() folderId is null>warn!");
        } else if (!CollectionUtils.isNotEmpty(allDirPojos)) {
            Logger.warn("getScannerDirPojoListInFolder() mAllScannerDirPojoList is null>warn!");
        } else {
            result = new ArrayList<>();
            for (ScannerDirPojo scannerDirPojo : allDirPojos) {
                if (scannerDirPojo == null) {
                    continue;
                }

                String ancestryIds = scannerDirPojo.getAncestryIds();
                if (!TextUtils.isEmpty(ancestryIds)) {
                    List<String> splitList = StringUtils.split(ancestryIds, ",");
                    if (CollectionUtils.isNotEmpty(splitList) && splitList.contains(folderId)) {
                        result.add(scannerDirPojo);
                    }
                }
            }
        }
        return result;
    }

    public void appendList(List<BaseScannerPojo> scannerPojoList, List<? extends BaseScannerPojo> appendList) {
        if (CollectionUtils.isNotEmpty(appendList)) {
            scannerPojoList.addAll(appendList);
        }
    }

    /**
     * Keeps documents whose folderIdStr is folderId or the identifier of any directory in
     * dirsInFolder, with the map serving as a set. Example: folder 12 with subdirectory 34 keeps
     * documents in 12 or 34. Returns null for an empty folderId or an empty cache.
     */
    private List<ScannerDocumentPojo> getDocumentsInFolder(String folderId, List<ScannerDirPojo> dirsInFolder) {
        List<ScannerDocumentPojo> result = null;
        if (TextUtils.isEmpty(folderId)) {
            Logger.warn("getScannerDocumentPojoListInFolder() folderId is null>warn!");
        } else if (!CollectionUtils.isNotEmpty(allDocumentPojos)) {
            Logger.warn("getScannerDocumentPojoListInFolder() mAllScannerDocumentPojoList is null>warn!");
        } else {
            Map<String, String> subFolderIds = new HashMap<>();
            subFolderIds.put(folderId, folderId);
            if (CollectionUtils.isNotEmpty(dirsInFolder)) {
                for (ScannerDirPojo scannerDirPojo : dirsInFolder) {
                    subFolderIds.put(scannerDirPojo.getIdentifier(), scannerDirPojo.getIdentifier());
                }
            }
            result = new ArrayList<>();
            for (ScannerDocumentPojo scannerDocumentPojo : allDocumentPojos) {
                if (scannerDocumentPojo == null) {
                    continue;
                }
                String folderIdStr = scannerDocumentPojo.getFolderIdStr();
                if (!TextUtils.isEmpty(folderIdStr) && subFolderIds.containsValue(folderIdStr)) {
                    result.add(scannerDocumentPojo);
                }
            }
        }
        return result;
    }


    public void loadProjectAndFolderFromDB() {
        Logger.debug("getProjectAndFolderDataFromDB");
        // A load starts only from NONE. Calls while DOING or after DONE just log, so a search that
        // arrives mid-load waits for the load already running.
        if (getProjectAndFolderDataFromDBState != STATE_NONE) {
            Logger.warn("getProjectAndFolderDataFromDB() mGetProjectAndFolderDataFromDBState=" + getProjectAndFolderDataFromDBState);
        } else {
            // Set before the task starts so that a repeated call right after this one finds DOING
            // and starts no second load.
            getProjectAndFolderDataFromDBState = STATE_DOING;
            // Kept in a local so the continuation checks this load's token even after clearData
            // has nulled the field.
            final CancellationTokenSource loadTask = getGetProjectAndFolderDataFromDBBatchTask();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    // Each directory handed to the consumer gets pinyin filled into every sort
                    // entry from its searchValue; null rows are skipped.
                    final List<ScannerDirPojo> dirPojos = BizLocator.getFileBiz().queryEach(new ScannerDirDao.ScannerDirConsumer() {
                        @Override
                        public void accept(ScannerDirPojo scannerDirPojo) {
                            if (scannerDirPojo == null) {
                                return;
                            }
                            Map<Integer, BaseSortData> sortDataMap = scannerDirPojo.getSortDataMap();
                            if (CollectionUtils.isNotEmpty(sortDataMap)) {
                                for (Map.Entry<Integer, BaseSortData> integerSortDataEntry : sortDataMap.entrySet()) {
                                    BaseSortData sortData = integerSortDataEntry.getValue();
                                    SortUtils.fillPinyin(sortData, sortData.searchValue);
                                }
                            }
                        }
                    });
                    final List<ScannerDocumentPojo> documentPojos = BizLocator.getSyncBiz().forEach(new ScannerDocumentDao.ScannerDocumentConsumer() {
                        @Override
                        public void accept(ScannerDocumentPojo scannerDocumentPojo) {
                            if (scannerDocumentPojo == null) {
                                return;
                            }
                            // An exception from filling extra params is printed, and the document
                            // still gets its pinyin.
                            try {
                                ProjectDocHandler.fillExtraParams(BaseApplication.getInstance(), scannerDocumentPojo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Map<Integer, BaseSortData> sortDataMap = scannerDocumentPojo.getSortDataMap();
                            if (CollectionUtils.isNotEmpty(sortDataMap)) {
                                for (Map.Entry<Integer, BaseSortData> integerSortDataEntry : sortDataMap.entrySet()) {
                                    BaseSortData sortData = integerSortDataEntry.getValue();
                                    SortUtils.fillPinyin(sortData, sortData.searchValue);
                                }
                            }
                        }
                    });
                    // Set only after both lists are read, and skipped once clearData has cancelled
                    // this load. If the task throws, the state returns to NONE so the next search
                    // loads again.
                    synchronized (ProjectSearchManager.this) {
                        // Shares the manager's lock with the synchronized clearData. A reset
                        // therefore lands either before this check, which then throws, or after
                        // the lists are stored, which it then clears.
                        if (loadTask.isCancellationRequested()) {
                            throw new CancellationException();
                        }
                        allDirPojos = dirPojos;
                        allDocumentPojos = documentPojos;
                        getProjectAndFolderDataFromDBState = STATE_DONE;
                    }
                    return null;
                }
            }, ExecutorManager.getSearchExecutor(), loadTask.getToken()).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    // A cancelled load does nothing further, because clearData has already reset
                    // the state and dropped any pending request.
                    if (loadTask.isCancellationRequested()) {
                        return null;
                    }
                    if (task.isFaulted()) {
                        // A failed load returns to NONE so the next search2 starts a fresh load.
                        getProjectAndFolderDataFromDBState = STATE_NONE;
                    }
                    if (!task.isFaulted() && !task.isCancelled() && taskRequest != null) {
                        // The state is DONE here, so search2 starts the search right away instead
                        // of queueing it again.
                        search2(taskRequest.getFolderId(), taskRequest.getKeyword(), taskRequest.getCallback());
                        taskRequest = null;
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Clears the cache and drops the singleton, so the next getInstance builds a new manager with
     * a reference count of 0.
     */
    public static void release2() {
        Logger.debug("release()");
        if (instance != null) {
            instance.clearData();
            instance = null;
        }
    }

    private synchronized void clearData() {
        // Cancelled before the lists are dropped, so a load still reading the database sees the
        // request at its locked check and stores nothing.
        if (getProjectAndFolderDataFromDBBatchTask != null) {
            getProjectAndFolderDataFromDBBatchTask.cancel();
            getProjectAndFolderDataFromDBBatchTask = null;
        }
        replaceSearchTask(false);
        taskRequest = null;
        if (allDirPojos != null) {
            allDirPojos.clear();
            allDirPojos = null;
        }
        if (allDocumentPojos != null) {
            allDocumentPojos.clear();
            allDocumentPojos = null;
        }
        getProjectAndFolderDataFromDBState = STATE_NONE;
    }

    /**
     * Like release2, but keeps the instance and its reference count; only the cached data and
     * pending work are discarded.
     */
    public static void resetProjectAndFolderData() {
        Logger.debug("resetProjectAndFolderDataFromDB");
        if (instance != null) {
            instance.clearData();
        }
    }

    public void increaseReferenceCount() {
        referenceCount++;
    }

    public int getReferenceCount() {
        return referenceCount;
    }

    public void decreaseReferenceCount() {
        referenceCount--;
    }

    /**
     * An empty keyword is only logged, and the callback is never called. When the cache is loaded,
     * the previous search is cancelled and the new one runs on the search executor. Otherwise the
     * request is stored and a load is started, or the running load is left to finish.
     */
    public void search2(String folderId, final String keyword, final SearchCallback callback) {
        if (TextUtils.isEmpty(keyword)) {
            Logger.error("search() content is null>error!");
        } else {
            if (TextUtils.isEmpty(folderId)) {
                Logger.warn("search() folderId is null>warn!");
                folderId = "0";
            }

            if (getProjectAndFolderDataFromDBState == STATE_DONE) {
                final String finalFolderId = folderId;
                searchBatchTask = replaceSearchTask(true);
                Task.call(new Callable<List<BaseScannerPojo>>() {
                    @Override
                    public List<BaseScannerPojo> call() {
                        ArrayList<BaseScannerPojo> result = new ArrayList<>();
                        // Directories are found first because the document filter also accepts
                        // documents in those subdirectories. The result lists matching directories
                        // first, then matching documents, each sorted with the shared
                        // SearchDataComparator.
                        List<ScannerDirPojo> dirsInFolder = getDirsInFolder(finalFolderId);
                        List<ScannerDirPojo> scannerDirPojoList = SearchHelper.search(dirsInFolder, keyword);
                        SearchHelper.sortSearchList(scannerDirPojoList, getSearchHelper());
                        List<ScannerDocumentPojo> documentsInFolder = getDocumentsInFolder(finalFolderId, dirsInFolder);
                        List<ScannerDocumentPojo> scannerDocumentPojoList = SearchHelper.search(documentsInFolder, keyword);
                        SearchHelper.sortSearchList(scannerDocumentPojoList, getSearchHelper());
                        appendList(result, scannerDirPojoList);
                        appendList(result, scannerDocumentPojoList);
                        return result;
                    }
                }, ExecutorManager.getSearchExecutor(), searchBatchTask.getToken()).continueWith(new Continuation<List<BaseScannerPojo>, Void>() {
                    @Override
                    public Void then(Task<List<BaseScannerPojo>> task) {
                        // With no callback, the search still runs but its result is discarded.
                        if (callback != null) {
                            // A task that ends cancelled is reported through onSearchError, the
                            // same path as a failure.
                            if (!task.isFaulted() && !task.isCancelled()) {
                                callback.onSearchSuccess(keyword, task.getResult());
                            } else {
                                callback.onSearchError(ExceptionUtils.getStackTraceString(task.getError()));
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                // Only this latest request is kept. loadProjectAndFolderFromDB does nothing if a
                // load is already running, and that load replays this request when it succeeds.
                taskRequest = new SearchRequest(folderId, keyword, callback);
                loadProjectAndFolderFromDB();
            }
        }
    }

}
