/*
 * Coordinates document, page and folder work: each public operation does its database or file work
 * on a bolts background executor, then a UI-thread continuation calls the caller's callback and
 * posts EventBus events. The singleton keeps one PageModel per folder id in pageModelMap and
 * patches those in-memory lists after each change, so screens can redraw without a reload.
 * Documents whose id isPreEditId accepts go out through the pre-edit cache and
 * ProjectDocWithIndex; others go through the detail-edit cache, ProjectDocPair and their folder's
 * ScannerQueryIndex event. Page creation is tracked in creatingPageMap and createdFileMap and
 * combined with CropSaver counts to report save progress.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.user.bean.CloudProjectListInfo;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.ScannerConstants;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import app.net.ResultCallback;
import app.cloud.api.CloudFileService;

import crop.CropCallback;
import crop.CropResult;
import crop.CropSaver;
import crop.SaveCropCallback;

import app.file.AppDirs;
import app.file.BitmapUtils;
import app.file.BitmapUtils;
import app.file.CollectionUtils;
import app.file.ExceptionUtils;
import app.file.FileUtils2;

import bolts.Task;
import bolts.Continuation;

import app.wrapper.DocumentEntry;
import app.wrapper.EmptyEvent;
import app.wrapper.PageModeBox;
import app.wrapper.ProjectDocPair;
import app.wrapper.ProjectDocWithIndex;
import app.wrapper.ScannerQueryIndex;
import app.wrapper.SingleStringList;
import app.wrapper.TaggedFlags;

import app.docs.callback.DetailNameCallback;
import app.docs.callback.DetailSaveCallback;
import app.docs.callback.DetailSaveListener;
import app.docs.callback.DocDetailCallback;
import app.docs.callback.DocDetailHandler;
import app.docs.callback.DocDetailListener;
import app.docs.callback.NameDetailCallback;
import app.docs.callback.NamePojoCallback;
import app.docs.callback.PageOpCallback;
import app.docs.callback.PojoListCallback;
import app.docs.callback.PojoNameCallback;
import app.docs.callback.PojoSaveCallback;
import app.docs.callback.ProgressListener;
import app.docs.callback.ProgressReporter;
import app.docs.callback.StringListCallback;

import analytics.labels.AnalysisManager;
import app.pagination.PageModel;
import app.biz.BizLocator;
import sync.QueryCallback;
import sync.LoadCallback;
import sync.RenameCallback;
import sync.ListCallback;
import executor.ExecutorManager;
import app.scanner2.DocumentScanner;
import app.model.ScanConfig;
import app.draft.DraftRepository;
import app.image3.PageUtils;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import util.MemoryUtils;
import scanner.search.ProjectSearchManager;
import ui.ProjectEditCache;
import user.UserManager;
import logging.Logger;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 项目处理类
 */
public class ProjectRepository implements CropCallback {

    private static final String TAG = "qc.b";
    /**
     * Lazily created singleton instance; see getInstance.
     */
    private static ProjectRepository instance;
    /**
     * Per-folder in-memory list keyed by folder id string. Each PageModel holds the mixed folder
     * and document items for that folder, and the insert, update and remove helpers below edit
     * these lists in place.
     */
    private Map<String, PageModel<BaseScannerPojo, String>> pageModelMap = new ConcurrentHashMap<>();
    /**
     * Pages whose files are being built, keyed by page id. An entry is added before the creation
     * task is queued and removed in its continuation. An empty map is one of the two conditions
     * hasPendingPageFiles checks.
     */
    private Map<String, Page> creatingPageMap = new ConcurrentHashMap<>();
    /**
     * Page ids finished since everything last completed. Its size is the numerator of the
     * page-file share in notifySaveProgress, and it is cleared once all page files and crops are
     * done.
     */
    private Map<String, String> createdFileMap = new ConcurrentHashMap<>();

    /**
     * Set by setProgressListener. While it is null, progress is computed and then dropped.
     */
    private ProgressListener progressListener;

    /**
     * Private so the only instance comes from getInstance.
     */
    private ProjectRepository() {

    }

    /**
     * Reports save progress to the listener. A positive value is passed on as is. A value of zero
     * or less is replaced by the average of the page-file ratio and the crop-save ratio, counting
     * only ratios whose two counts are both positive. Example: 3 of 4 page files and 1 of 2 crops
     * give (0 + 0.75 + 0.5) / 2 = 0.625. With crops not yet counted, 3 of 4 files alone give 0.75.
     */
    private void notifySaveProgress(float progress) {
        if(progress <= 0.0f) {
            // The pre-edit document's page count is the expected number of page files. Without a
            // pre-edit document this stays 0 and the page-file share is left out.
            ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
            int allCreateCount = 0;
            int updateCount = 0;
            if (projectDocDetail != null) {
                List<Page> pageList = projectDocDetail.getPageList();
                allCreateCount = pageList.size();
            }

            int mCreatedFileCount = createdFileMap.size();
            Logger.debug("callBackSavePageFileProgress mCreatedFileCount=" + mCreatedFileCount + ",allCreateCount=" + allCreateCount);
            int allCropDataCount = getCropSaver().getTotalCount();
            int savedCropDataCount = getCropSaver().getSavedCount();
            Logger.debug("callBackSavePageFileProgress savedCropDataCount=" + savedCropDataCount + ",allCropDataCount=" + allCropDataCount);
            float saveProgress = progress;
            // Each ratio that is added also bumps updateCount, so the sum is divided only by the
            // number of ratios that actually contributed.
            if (mCreatedFileCount > 0 && allCreateCount > 0) {
                saveProgress += mCreatedFileCount * 1.0f / allCreateCount;
                updateCount++;
            }

            if (savedCropDataCount > 0 && allCropDataCount > 0) {
                updateCount++;
                saveProgress += savedCropDataCount * 1.0f / allCropDataCount;
            }

            // With neither ratio available, the incoming value (zero or below) is forwarded
            // unchanged.
            if(updateCount > 0) {
                progress =  saveProgress / updateCount;
            }
        }

        if(progressListener != null) {
            progressListener.onProgressUpdate(progress);
        }
    }

    /**
     * Marks a document as synced. It refreshes the document in its folder list, inserts it through
     * the sync biz, then writes a sync-status row for the current user with status 1 and the cloud
     * bean's version when there is one, and caches that row in SyncStatusCache. A document with no
     * pages is skipped entirely, so no status row is written for it. cloudProject may be null.
     */
    private void syncProjectToCloud(ProjectDocDetail projectDocDetail, CloudProjectListInfo.CloudProjectBean cloudProject) {

        String serverVersion = null;
        if (cloudProject != null) {
            serverVersion = cloudProject.getVersion();
        }
        List<Page> pageList = projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            return;
        }

        // append=true adds the document near the top of its folder list when it is not listed yet.
        updateDocInList(projectDocDetail, true);

        BizLocator.getSyncBiz().insert(projectDocDetail);

        //把当前用的版本号保存为新的serverVersion
        String projectId = projectDocDetail.getIdentifier();
        CloudSyncStatusPojo cloudSyncStatusPojo = new CloudSyncStatusPojo();
        cloudSyncStatusPojo.setAccount(UserManager.getInstance().getUserCode());
        cloudSyncStatusPojo.setProject_id(projectId);
        cloudSyncStatusPojo.setStatus(1);
        // An empty or missing server version leaves the version field unset on the new row.
        if (!TextUtils.isEmpty(serverVersion)) {
            cloudSyncStatusPojo.setVersion(serverVersion);
        }
        BizLocator.getUserBiz().insert(cloudSyncStatusPojo);

        //客户端缓存版本号cache
        SyncStatusCache.putStatus(projectId, cloudSyncStatusPojo);
    }

    /**
     * Creates the folder's PageModel with the given size only when none exists, so later calls
     * keep the existing list and its original size. Locking on the interned folder id serializes
     * creation per folder while other folders proceed. folderId must not be null, because intern()
     * is called on it.
     */
    private void initRamList(String folderId, int size) {
        synchronized (folderId.intern()) {
            PageModel<BaseScannerPojo, String> pageModel = getPageModel(folderId);
            if (pageModel == null) {
                pageModel = new PageModel<>(size);
                putPageModel(folderId, pageModel);
            }
        }
    }

    /**
     * Builds a Page from srcBit and can detect four document corners first. When detection
     * succeeds, the corners are passed through restrictPoints and used to cut a cropped bitmap. A
     * negative code builds the page with no points and no crop. For id_card scans with a rect,
     * detection runs on the sub-bitmap inside idCardRect, and the corners are shifted back into
     * full-image coordinates before they are stored. An analytics event records whether edges were
     * accepted.
     */
    private Page createPageWithPoints(Context context, Page page, boolean scanPoints, String scanType, Bitmap srcBit, boolean resetScanner, Rect idCardRect) throws Exception {
        Bitmap holdBitmap = null;
        Point[] points = null;
        boolean isPointValid = false;
        boolean isCustomCrop = false;
        // Custom crop needs both a rect and the id_card scan type. A rect that comes with any
        // other type is ignored.
        if(idCardRect != null && "id_card".equals(scanType)) {
            isCustomCrop = true;
        }
        if (scanPoints) {
            // Detection fills this four-slot array in place and returns a status code.
            Point[] result = new Point[4];
            // When resetScanner is set, the scanner state is reset from the app assets before this
            // detection.
            if (resetScanner) {
                DocumentScanner.resetScanResult(BaseApplication.getInstance().getAssets());
            }

            Bitmap scanBitmap = srcBit;
            if(isCustomCrop) {
                scanBitmap = BitmapUtils.cropBitmap(srcBit, idCardRect);
            }
            int code;
            // Screen captures use the fallback detector. Every other scan type, including id_card,
            // uses detectCorners.
            if ("capture_screen".equals(scanType)) {
                // 截屏模式下，调用fallback接口
                code = DocumentScanner.detectCornersFallback(scanBitmap, result);
            } else {
                code = DocumentScanner.detectCorners(scanBitmap, result);
            }

            Logger.debug(TAG, " four point result: " + Arrays.asList(result));

            // A code of zero or more counts as success. The corners then go through restrictPoints
            // with the scanned bitmap's width and height, and only then are they kept and used to
            // crop.
            if (code >= 0) {
                DocumentScanner.restrictPoints(result, scanBitmap.getWidth(), scanBitmap.getHeight());
                points = result;
                isPointValid = true;
                // The crop is taken from scanBitmap, which is the id-card sub-image when custom
                // crop is on. The stored points are moved back to srcBit coordinates further down.
                holdBitmap = DocumentScanner.cropBitmap(scanBitmap, result);
            } else {
                Logger.warn("scanPointAndCreatePage points illegal>warn! result=" + code + "id=" + page.getPageId());
            }
        }


        // 1 only when corners were accepted, so it is 0 both for failed detection and for
        // scanPoints=false.
        int hasAutoCropEdge = (isPointValid ? 1 : 0);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("edge", hasAutoCropEdge);
        AnalysisManager.eventActionWithMap("capScanEdge", map);

        List<Point> pointList = null;
        // points stays null when detection was skipped or failed, so pointList stays null and the
        // page gets no corners.
        if(CollectionUtils.isNotEmpty(points)) {
            pointList = new ArrayList<>();
            Point[] resultPoints = points;
            // Corners found inside the id-card sub-image are shifted by the rect's left and top,
            // so they describe positions in srcBit.
            if(isCustomCrop) {
                resultPoints = offsetPoints(points, idCardRect);
            }
            pointList.addAll(Arrays.asList(resultPoints));
        }
        // The full srcBit is passed as the source image, and holdBitmap (null when no corners were
        // accepted) is passed as the cropped image.
        return PageUtils.createPageFromBitmap(context, page, srcBit, holdBitmap, null, pointList, scanType);
    }

    /**
     * Shifts the first four points by the rect's left and top. It writes the new points back into
     * the given array and returns that same array. Arrays shorter than four are returned
     * untouched, and entries past index 3 are not shifted. Example: (10, 20) with left 100 and top
     * 50 becomes (110, 70).
     */
    private Point[] offsetPoints(Point[] points, Rect rect) {
        if (points.length < 4) {
            return points;
        }
        Point point0 = new Point(points[0].x + rect.left, points[0].y + rect.top);
        Point point3 = new Point(points[3].x + rect.left, points[3].y + rect.top);
        Point point1 = new Point(points[1].x + rect.left, points[1].y + rect.top);
        Point point2 = new Point(points[2].x + rect.left, points[2].y + rect.top);
        points[0] = point0;
        points[1] = point1;
        points[2] = point2;
        points[3] = point3;
        return points;
    }

    /**
     * Replaces a document's entry in its folder's in-memory list, matching getmTempIdentifier
     * against the document identifier. With no match, or when the list is empty or missing, the
     * document is inserted near the top only if append is true; otherwise the list is left as it
     * is. A null document or an empty identifier returns before the list is read. What is stored
     * is docPojo.clone(), not the argument itself.
     */
    private void updateDocInList(ScannerDocumentPojo docPojo, boolean append) {
        Logger.debug("updateItem");
        if (docPojo == null) {
            Logger.debug("updateItem projectDocDetail is null>error!");
            return;
        }

        String identifier = docPojo.getIdentifier();
        Logger.debug("updateItem identifier=" + identifier);
        if (TextUtils.isEmpty(identifier)) {
            Logger.debug("updateItem identifier is null>error!");
            return;
        }

        List<BaseScannerPojo> list = null;
        PageModel<BaseScannerPojo, String> pageModel = getPageModel(docPojo.getFolderIdStr());
        if (pageModel != null) {
            list = pageModel.getItems();
        }
        if (CollectionUtils.isNotEmpty(list)) {
            int deletePosition = -1;
            for (int i = 0; i < list.size(); i++) {
                BaseScannerPojo pojo = list.get(i);
                if (identifier.equals(pojo.getmTempIdentifier())) {
                    deletePosition = i;
                    break;
                }
            }
            if (deletePosition != -1) {
                list.set(deletePosition, docPojo.clone());
            } else if(append) {
                insertDocItemToTop(docPojo.clone());
            }
        } else {
            Logger.debug("updateItem list is null>warn!");
            if(append) {
                insertDocItemToTop(docPojo.clone());
            }
        }

        // Search data is reset even when the document was neither found nor appended. Only the two
        // early returns skip this reset.
        ProjectSearchManager.resetProjectAndFolderData();
    }

    /**
     * Adds a folder at index 0 of its parent's list (getFid). If that list is missing, it is first
     * created with page size 50. A null folder is ignored.
     */
    private void insertDirItemToTop(ScannerDirPojo scannerDirPojo) {
        Logger.debug("insertFolderItemToListTop");
        if (scannerDirPojo == null) {
            Logger.debug("insertItemToListTop scannerDocumentPojo is null>error!");
            return;
        }

        int firstItemPosition = 0;
        int pageSize = 50;
        initRamList(scannerDirPojo.getFid(), pageSize);

        PageModel<BaseScannerPojo, String> pageModel = getPageModel(scannerDirPojo.getFid());
        // Index 0 puts the new folder ahead of every item already listed, including other folders.
        pageModel.addItem(scannerDirPojo, firstItemPosition);

    }

    /**
     * Inserts a document just before the first item of pojo type 2, which removeScannerItems casts
     * to ScannerDocumentPojo, so the new document goes after any leading items of other types.
     * Example: [folder, folder, doc, doc] puts it at index 2. The list is created with page size
     * 50 when it is missing.
     */
    private void insertDocItemToTop(ScannerDocumentPojo scannerDocumentPojo) {
        Logger.debug("insertItemToListTop");
        if (scannerDocumentPojo == null) {
            Logger.debug("insertItemToListTop scannerDocumentPojo is null>error!");
            return;
        }

        int pageSize = 50;
        initRamList(scannerDocumentPojo.getFolderIdStr(), pageSize);

        PageModel<BaseScannerPojo, String> pageModel = getPageModel(scannerDocumentPojo.getFolderIdStr());
        List<BaseScannerPojo> items = pageModel.getItems();
        if (CollectionUtils.isNotEmpty(items)) {
            int targetIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseScannerPojo pojo = items.get(i);
                if (pojo.getmPojoType() == 2) {//找到项目的第一个位置
                    targetIndex = i;
                    break;
                }
            }
            // No type-2 item is listed, so the new document goes after all existing items.
            if (targetIndex == -1) {
                targetIndex = CollectionUtils.size(items);
            }
            pageModel.addItem(scannerDocumentPojo, targetIndex);
        } else {
            pageModel.addItem(scannerDocumentPojo, CollectionUtils.size(items));
        }

    }

    /**
     * Removes the first entry whose getmTempIdentifier equals identifier from the parent folder's
     * list. A missing list or no match changes nothing. identifier must be non-null because equals
     * is called on it.
     */
    private void removeItemFromRamList(String parentId, String identifier) {
        PageModel<BaseScannerPojo, String> pageModel = getPageModel(parentId);
        if (pageModel != null) {
            List<BaseScannerPojo> list = pageModel.getItems();
            if (CollectionUtils.isNotEmpty(list)) {
                int deletePosition = -1;
                for (int i = 0; i < list.size(); i++) {
                    BaseScannerPojo pojo = list.get(i);
                    if (identifier.equals(pojo.getmTempIdentifier())) {
                        deletePosition = i;
                        break;
                    }
                }
                // Only the first match is removed; any later entry with the same id stays.
                if (deletePosition != -1) {
                    list.remove(deletePosition);
                }
            } else {
                Logger.debug("deleteItemFromRamList list is null>error!");
            }
        }
    }

    /**
     * Double-checked lazy creation. The unlocked check skips the lock once the instance exists,
     * and the locked check stops two threads from both constructing it.
     */
    public static ProjectRepository getInstance() {
        if (instance == null) {
            synchronized (ProjectRepository.class) {
                if (instance == null) {
                    instance = new ProjectRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the folder list with event type -1. A null model is logged and dropped, so callers can
     * pass a getPageModel result without checking it.
     */
    private void notifyPageModelUpdated(PageModel<BaseScannerPojo, String> pageModel) {
        Logger.debug("updatePageModel");

        if (pageModel == null) {
            Logger.debug("updatePageModel:pageModel is null>error!");
            return;
        }

        int eventType = -1;
        postPageModelEvent(eventType, pageModel);
    }


    /**
     * Obtains the crop saver with this repository passed as its CropCallback, the interface that
     * declares onProgress and onFinished.
     */
    private CropSaver getCropSaver() {
        return CropSaver.getInstance(this);
    }

    /**
     * Publishes the pre-edit document. Null clears the pre-edit cache. Otherwise each page config
     * is logged and the detail becomes the pre-edit handler's document. In both cases a
     * ProjectDocWithIndex event carries the type and the detail, so subscribers receive null after
     * a clear.
     */
    private void postDetailEvent(int eventType, ProjectDocDetail projectDocDetail) {
        if(projectDocDetail == null) {
            ProjectEditCache.removePreEdit();
        }else {
            //DEBUG
            if (projectDocDetail != null) {
                List<Page> pageList = projectDocDetail.getPageList();
                if (CollectionUtils.isNotEmpty(pageList)) {
                    for (int i = 0; i < pageList.size(); i++) {
                        Page page = pageList.get(i);
                        PageConfig config = page.getPageConfig();
                        if (config != null) {
                            Logger.debug(TAG, " page Config : " + config);
                        }
                    }
                }
            }
            // The cache is updated before the event is posted, so subscribers that read the
            // pre-edit handler see the new detail.
            ProjectEditCache.getPreEditHandler().setDocDetail(projectDocDetail);
        }
        EventBus.getDefault().post(new ProjectDocWithIndex(eventType, projectDocDetail));
    }

    /**
     * Wraps the folder list in a ScannerQueryIndex event. Unlike notifyPageModelUpdated, there is
     * no null check here, so a null model is posted as is.
     */
    private void postPageModelEvent(int eventType, PageModel<BaseScannerPojo, String> pageModel) {
        EventBus.getDefault().post(new ScannerQueryIndex(eventType, pageModel));
    }

    /**
     * Shorthand for postDetailEvent with event type -1.
     */
    private void postDetailChange(ProjectDocDetail projectDocDetail) {
        int eventType = -1;
        postDetailEvent(eventType, projectDocDetail);
    }

    /**
     * The saved-document counterpart of postDetailEvent. It sets or clears the detail-edit cache
     * instead of the pre-edit one and posts a ProjectDocPair; null again means a clear.
     */
    private void broadcastDetailUpdate(int eventType, ProjectDocDetail projectDocDetail) {
        if(projectDocDetail == null) {
            ProjectEditCache.removeDetailEdit();
        }else {
            ProjectEditCache.getDetailEditHandler().setDocDetail(projectDocDetail);
        }
        EventBus.getDefault().post(new ProjectDocPair(eventType, projectDocDetail));
    }

    /**
     * Shorthand for broadcastDetailUpdate with event type -1.
     */
    private void broadcastDetail(ProjectDocDetail projectDocDetail) {
        broadcastDetailUpdate(-1, projectDocDetail);
    }

    /**
     * Recreates pageModelMap under the class lock if it is null. The field starts non-null and
     * nothing in this class assigns null to it, so normally this passes straight through.
     */
    private void ensureMapInitialized() {
        if (pageModelMap == null) {
            synchronized (ProjectRepository.class) {
                if (pageModelMap == null) {
                    pageModelMap = new ConcurrentHashMap<>();
                }
            }
        }
    }

    /**
     * Stores or replaces a folder's list. The lock on the interned id is the same one initRamList
     * already holds when it calls here; Java monitors are reentrant, so there is no deadlock.
     */
    private void putPageModel(String folderId, PageModel<BaseScannerPojo, String> model) {
        ensureMapInitialized();
        synchronized (folderId.intern()) {
            pageModelMap.put(folderId, model);
        }
    }


    /**
     * Posts a TaggedFlags event carrying the id of a folder whose contents changed.
     */
    private void postFolderChanged(String folderId) {
        EventBus.getDefault().post(new TaggedFlags(folderId));
    }

    /**
     * Marks one page file as done. It moves the id from creatingPageMap to createdFileMap. If
     * hasPendingPageFiles then reports that nothing is outstanding, it clears createdFileMap,
     * reports progress 1.0 and posts EmptyEvent. Otherwise it reports the blended progress through
     * notifySaveProgress(0).
     */
    private void removeFromCreatingMap(String pageId) {
        if (creatingPageMap == null) {
            Logger.warn("removeFromCreatingPageFileMap mCreatingPageFileMap is null>warn!");
            return;
        }

        creatingPageMap.remove(pageId);
        // The id is recorded as created even when the page task failed, because every creation
        // continuation calls this method.
        createdFileMap.put(pageId, pageId);
        boolean isAllDone = hasPendingPageFiles();
        if (isAllDone) {
            createdFileMap.clear();
            notifySaveProgress(1.0f);
            EventBus.getDefault().post(new EmptyEvent());
        } else {
            notifySaveProgress(0.0f);
        }
    }

    /**
     * Registers a page as in progress before its creation task is queued, so isPageFileCreating
     * and hasPendingPageFiles see it at once. A null page is logged and skipped, and a second page
     * with the same id overwrites the first entry.
     */
    private void addToCreatingMap(Page page) {
        if (page == null) {
            Logger.error("addToCreatingPageFileMap page is null>error!");
            return;
        }

        if (creatingPageMap == null) {
            creatingPageMap = new ConcurrentHashMap<>();
        }
        creatingPageMap.put(page.getPageId(), page);

    }

    /**
     * Refills a folder list that has been emptied while more data exists, for example after
     * deletes removed every loaded row. It runs only when the model exists, reports more data and
     * holds zero items. Cursors and timestamps are cleared first, so the load starts from the
     * beginning.
     */
    private void autoLoadNextPage(Context context, String folderId) {
        Logger.debug("autoLoadNextPage");
        PageModel<BaseScannerPojo, String> pageModel = getPageModel(folderId);
        if (pageModel != null && pageModel.isHasMoreData() && pageModel.getItemCount() == 0) {
            pageModel.setLastItemCreateTime(null);
            pageModel.setNextCursor(null);
            pageModel.setLastItemUpdateTime(null);
            pageModel.setPrevCursor(null);
            ProjectDocHandler.loadScannerDocList(context, pageModel.getCountPerPage(), pageModel.isClearListBeforeFill(), pageModel.getPageNumber(), pageModel);
        } else {
            Logger.debug("not need to auto load next page>warn！");
        }
    }

    /**
     * Recomputes a folder's count as its document count plus its child-folder count, then saves
     * the count with a fresh update time. In the background it also replaces the folder's entry in
     * its parent's list. The UI continuation then posts the parent's list. When the folder is not
     * found, the background step saves nothing and returns null.
     */
    private void refreshDirCount(final Context context, final String folderId) {
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                ScannerDirPojo scannerDirPojo = ProjectDirHelper.findDirById(context, folderId);
                if (scannerDirPojo == null) {
                    Logger.debug("updateDirInParentInfo:scannerDirPojo is null>warn!");
                    return null;
                }
                String parentFolderIdStr = scannerDirPojo.getFid();
                // The update time is set to the current seconds together with the new count.
                scannerDirPojo.setUpdateTime(ProjectDirHelper.currentTimeSeconds());

                long projectSize = ProjectDocHandler.getProjectSize(folderId);
                long childSize = ProjectDirHelper.getChildDirCount(folderId);
                // Example: 5 documents and 2 subfolders give a count of 7. The long sum is cast to
                // int.
                scannerDirPojo.setCount((int)(projectSize + childSize));

                BizLocator.getFileBiz().update(scannerDirPojo);

                updateDirInList(scannerDirPojo);

                // The parent id is returned so that the UI step refreshes the list in which this
                // folder appears, not the folder's own list.
                return parentFolderIdStr;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {

                String parentFolderIdStr = task.getResult();
                PageModel<BaseScannerPojo, String> pageModel = getPageModel(parentFolderIdStr);
                notifyPageModelUpdated(pageModel);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Replaces a folder's entry in its parent's list, matched by getmTempIdentifier. If nothing
     * matches, or the list is missing or empty, the folder is inserted at the top. Unlike
     * updateDocInList, the object itself is stored rather than a clone, and the insert happens
     * without any append flag.
     */
    private void updateDirInList(ScannerDirPojo scannerDirPojo) {
        Logger.debug("updateDirItem");
        if (scannerDirPojo == null) {
            Logger.debug("updateDirItem projectDocDetail is null>error!");
            return;
        }

        String identifier = scannerDirPojo.getIdentifier();
        Logger.debug("updateDirItem identifier=" + identifier);
        if (TextUtils.isEmpty(identifier)) {
            Logger.debug("updateDirItem identifier is null>error!");
            return;
        }

        List<BaseScannerPojo> list = null;
        PageModel<BaseScannerPojo, String> pageModel = getPageModel(scannerDirPojo.getFid());
        if (pageModel != null) {
            list = pageModel.getItems();
        }
        if (CollectionUtils.isNotEmpty(list)) {
            int deletePosition = -1;
            for (int i = 0; i < list.size(); i++) {
                BaseScannerPojo pojo = list.get(i);
                if (identifier.equals(pojo.getmTempIdentifier())) {
                    deletePosition = i;
                    break;
                }
            }
            if (deletePosition != -1) {
                list.set(deletePosition, scannerDirPojo);
                ProjectSearchManager.resetProjectAndFolderData();
                return;
            }
        } else {
            Logger.debug("updateDirItem list is null>warn!");
        }

        insertDirItemToTop(scannerDirPojo);
        ProjectSearchManager.resetProjectAndFolderData();
    }

    /**
     * Sends a listDel analytics event with the delete count, the source tag and the current total
     * file count. An empty or null tag sends nothing.
     */
    private static void reportListDelete(int deleteCount, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("delNum", deleteCount);
        map.put("from", tag);
        map.put("fileNum", ProjectDocHandler.getTotalSize());
        AnalysisManager.eventActionWithMap("listDel", map);
    }

    /**
     * Maps a scan type to the pattern label sent with capture analytics, for example id_card to
     * idCard. Empty or unrecognised types map to the empty string.
     */
    private static String toAnalyticsPattern(String scanType) {
        String pattern = "";
        if (TextUtils.isEmpty(scanType)) {
            return pattern;
        }
        if ("default".equals(scanType)) {
            pattern = "file";
        } else if ("id_card".equals(scanType)) {
            pattern = "idCard";
        } else if ("ocr".equals(scanType)) {
            pattern = "toText";
        } else if ("capture_screen".equals(scanType)) {
            pattern = "Screen";
        } else if("wipe_writing".equals(scanType)) {
            pattern = "wipeWriting";
        }
        return pattern;
    }

    /**
     * Sends a capScan analytics event for a finished capture. countArray needs at least three
     * entries, read as batch, auto and flash in that order. edge is 1 only when the page config
     * has a non-empty point list. autoCap is 0 for manual captures and 1 otherwise.
     */
    private void reportCaptureEvent(boolean isManualCapture, Page page, int[] countArray) {
        //埋点
        PageConfig pageConfig = null;
        if (page != null) {
            pageConfig = page.getPageConfig();
        }
        List<Point> pointList = null;
        String scanType = "";
        if (pageConfig != null) {
            pointList = pageConfig.getPointList();
            scanType = pageConfig.getScanType();
        }
        int hasEdgeInfo = CollectionUtils.isNotEmpty(pointList) && pointList.size() != 0 ? 1 : 0;
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("batch", countArray[0]);
        map.put("auto", countArray[1]);
        map.put("flash", countArray[2]);
        map.put("autoCap", isManualCapture ? 0 : 1);
        map.put("edge", hasEdgeInfo);
        map.put("pattern", toAnalyticsPattern(scanType));
        AnalysisManager.eventActionWithMap("capScan", map);
    }

    /**
     * Saves OCR text for a document in the background, then notifies on the UI thread. With
     * needConcat, the text is every page's OCR lines joined in page order; without it, ocrList is
     * used as given. The saved detail replaces the document's list entry but is never appended.
     * Pre-edit documents are published through postDetailEvent, others through
     * broadcastDetailUpdate plus their folder's list event. Failures reach onDocNameResult with
     * the stack trace.
     */
    public void saveProjectOcrResult(final int eventType, final Context context, final ProjectDocDetail detail, final List<String> ocrList, final boolean needConcat, final DocDetailHandler callback) {
        Logger.debug("saveProjectOcrResult");
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                List<String> contentList = new ArrayList<>();
                if (needConcat) {
                    if (detail == null) {
                        Logger.error("saveProjectOcrResult mProjectDocDetail is null>error!");
                        return null;
                    }
                    List<Page> pageList = detail.getPageList();
                    if (!CollectionUtils.isNotEmpty(pageList)) {
                        Logger.error("saveProjectOcrResult pageList is null>error!");
                        // With no pages, null is returned rather than thrown, so the continuation
                        // takes its success path with a null detail.
                        return null;
                    }
                    for (Page page : pageList) {
                        List<String> list = page.getOcrContentList();
                        if (CollectionUtils.isNotEmpty(list)) {
                            contentList.addAll(list);
                        }
                    }
                } else {
                    // ocrList must be non-null when needConcat is false; addAll throws on null and
                    // the task then faults.
                    contentList.addAll(ocrList);
                }
                ProjectDocDetail projectDocDetail = ProjectDocHandler.saveOcrContentList(context, detail, contentList);
                // append=false, so a document that is not already in its folder list is not added
                // by this save.
                updateDocInList(projectDocDetail, false);

                return projectDocDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (!task.isFaulted() && !task.isCancelled()) {
                    ProjectDocDetail projectDocDetail = task.getResult();
                    if (callback != null) {
                        callback.onDocDetailResult(projectDocDetail);
                    }

                    // Routing uses the identifier of the detail passed in, not of the saved
                    // result.
                    if(ProjectDocHandler.isPreEditId(detail.getIdentifier())) {
                        postDetailEvent(eventType, projectDocDetail);
                    }else {
                        broadcastDetailUpdate(eventType, projectDocDetail);
                        postPageModelEvent(eventType, getPageModel(detail.getFolderIdStr()));
                    }
                } else {
                    if (callback != null) {
                        callback.onDocNameResult(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Clears the pre-edit state straight away on the calling thread, both the cache and the null
     * event. Then, in the background, it drops the draft id, deletes the project stored under the
     * "pre_edit" id and empties the album selection directory. The background task has no
     * continuation, so its failures are not reported to anyone.
     */
    public void clearPreEditProject(final int eventType, final Context context) {
        Logger.debug(TAG, " clear pre edit project: ");
        postDetailEvent(eventType, null);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DraftRepository.getInstance().cleanDraftProjectId();
                ProjectDocHandler.deleteProject(context, "pre_edit");
                FileUtils2.deleteContents(AppDirs.getSelectAlbumDir(context));
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    /**
     * Same flow as saveProjectOcrResult, except that the given lines and title go to
     * ProjectDocHandler.saveOcrResult with no page concatenation.
     */
    public void saveOcrResult(final int eventType, final Context context, final ProjectDocDetail detail, final String projectTitle, final List<String> ocrList, final DocDetailHandler callback) {
        Logger.debug("saveOcrResult");
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {

                ProjectDocDetail projectDocDetail = ProjectDocHandler.saveOcrResult(context, detail, projectTitle, ocrList);
                updateDocInList(projectDocDetail, false);

                return projectDocDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (!task.isFaulted() && !task.isCancelled()) {
                    ProjectDocDetail projectDocDetail = task.getResult();
                    if (callback != null) {
                        callback.onDocDetailResult(projectDocDetail);
                    }
                    if(ProjectDocHandler.isPreEditId(detail.getIdentifier())) {
                        postDetailEvent(eventType, projectDocDetail);
                    }else {
                        broadcastDetailUpdate(eventType, projectDocDetail);
                        postPageModelEvent(eventType, getPageModel(detail.getFolderIdStr()));
                    }
                } else {
                    if (callback != null) {
                        callback.onDocNameResult(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Starts building a page from camera bytes and returns the same Page object at once, while its
     * images are produced on the create-page executor. The bytes are decoded with the scanner
     * bitmap config, scaled with scaleBitmapFit to width and height, rotated 90 degrees and then
     * passed to corner detection. On success a PageModeBox with mode 2 is posted, selected for
     * manual captures, and capture analytics are sent. Returns null only if queuing itself throws.
     */
    public Page createPageWithBytes(final Context context,
                                    final int width,
                                    final int height,
                                    final Page page,
                                    final byte[] rawBytes,
                                    final boolean scanPoint,
                                    final boolean isManualCapture,
                                    final String scanType,
                                    final boolean resetScanner,
                                    final int[] countArray, final Rect autoCropRect) {
        try {
            // Registering before the task is queued keeps hasPendingPageFiles false from this
            // point on, even while the task has not started running.
            addToCreatingMap(page);

            Task.call(new Callable<Page>() {
                @Override
                public Page call() throws Exception {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = ScannerConstants.bitmapConfig;
                    options.inDither = true;
                    Bitmap srcBit = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, options);
                    srcBit = BitmapUtils.scaleBitmapFit(srcBit, width, height);
                    Bitmap rotateBitmap = BitmapUtils.rotate(90, srcBit, ScannerConstants.bitmapConfig);
                    // srcBit is recycled once it has been rotated, so only rotateBitmap is used
                    // after this line.
                    BitmapUtils.recycle(srcBit);

                    return createPageWithPoints(context.getApplicationContext(), page, scanPoint, scanType, rotateBitmap, resetScanner, autoCropRect);
                }
            }, ExecutorManager.getCreatePageExecutor()).continueWith(new Continuation<Page, Void>() {
                @Override
                public Void then(Task<Page> task) {
                    // The page leaves the creating map first, for failures as well, so progress
                    // and the all-done check always advance.
                    removeFromCreatingMap(page.getPageId());
                    if (task.isFaulted() || task.isCancelled()) {
                        Logger.error(ExceptionUtils.getStackTraceString(task.getError()));
                    } else {
                        PageModeBox pageModeBox = new PageModeBox(task.getResult(), 2);
                        pageModeBox.setSelected(isManualCapture);
                        EventBus.getDefault().post(pageModeBox);

                        reportCaptureEvent(isManualCapture, task.getResult(), countArray);

                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            // The caller gets its own Page back before the image work ends; isPageFileCreating
            // tells when that work has finished.
            return page;
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
            return null;
        }
    }


    /**
     * Like createPageWithBytes, but it takes a bitmap that is ready to use: it skips rotation and
     * id-card cropping, posts a PageModeBox with mode 1 and sends no analytics. The fixed-thread
     * create-page executor is used when MemoryUtils.hasEnoughMemoryFor(100L) is true, otherwise
     * the regular create-page executor.
     */
    public Page createPageWithBitmap(final Context context,
                                     final Page page,
                                     final Bitmap srcBit,
                                     final boolean scanPoint,
                                     final String scanType,
                                     final boolean resetScanner) {
        try {
            addToCreatingMap(page);

            Task.call(new Callable<Page>() {
                @Override
                public Page call() throws Exception {
                    return createPageWithPoints(context.getApplicationContext(), page, scanPoint, scanType, srcBit, resetScanner, null);
                }
            }, (MemoryUtils.hasEnoughMemoryFor(100L) ? ExecutorManager.getCreatePageFixThreadExecutor() : ExecutorManager.getCreatePageExecutor())).continueWith(new Continuation<Page, Void>() {
                @Override
                public Void then(Task<Page> task) {
                    removeFromCreatingMap(page.getPageId());
                    if (task.isFaulted() || task.isCancelled()) {
                        Logger.error(ExceptionUtils.getStackTraceString(task.getError()));
                    } else {
                        EventBus.getDefault().post(new PageModeBox(task.getResult(), 1));
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            return page;
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Decodes the image file scaled. When the EXIF rotation is non-zero, it rotates the bitmap by
     * that angle and recycles the unrotated copy. It then hands off to createPageWithBitmap and
     * returns the Page queued there. Runs its decoding on the caller's thread.
     */
    public Page createPageWithOriginImage(Context context, Page page, String originFile, boolean scanPoint, String scanType, boolean resetScanner) {
        Bitmap srcBit = PageUtils.decodeScaledBitmap(originFile, ScannerConstants.bitmapConfig);

        Logger.debug("createPageWithOriginImageByte:Out srcBitSize=" + srcBit.getWidth() + " " + srcBit.getHeight());
        int degree = BitmapUtils.getExifRotation(originFile);
        if (degree != 0) {
            Bitmap rotateBitmap = BitmapUtils.rotate(degree, srcBit, ScannerConstants.bitmapConfig);
            BitmapUtils.recycle(srcBit);
            srcBit = rotateBitmap;
        }
        return createPageWithBitmap(context, page, srcBit, scanPoint, scanType, resetScanner);
    }

    /**
     * Total document count from ProjectDocHandler, read on the caller's thread.
     */
    public long getFileCount() {
        return ProjectDocHandler.getTotalSize();
    }

    /**
     * Copies an existing document into a new pre-edit document in the background. On the UI
     * thread, a null result, including one from a failed task, goes to onNameChanged with the task
     * error's message. Otherwise the copy becomes the pre-edit detail and is passed to
     * onDetailLoaded. callback must be non-null.
     */
    public void createPreEditFromProject(final Context context, final ProjectDocDetail projectDocDetail, final DocDetailCallback callback) {
        Logger.debug("ProjectRepository", ".create pre edit project with exists project");
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                return ProjectDocHandler.createPreEditProjectFromExisting(context, projectDocDetail);
            }

        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {
                ProjectDocDetail preDetail = task.getResult();
                if(preDetail == null) {
                    callback.onNameChanged(task.getError().getMessage());
                }else {
                    getInstance().postDetailChange(preDetail);
                    callback.onDetailLoaded(preDetail);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Creates a folder under parentDirId and inserts it at the top of the parent's list in the
     * background. importProject selects creation with a given id and size; otherwise a fresh
     * folder is created. An empty parent id or name reports an error and returns null without
     * starting a task. The returned task yields the folder, or null on failure.
     */
    public Task<ScannerDirPojo> createDir(final Context context, final String parentDirId, final String newDirName, final String newProjectId, final int projectSize, final boolean importProject, final QueryCallback callback) {
        if (TextUtils.isEmpty(parentDirId) || TextUtils.isEmpty(newDirName)) {
            Logger.debug("deleteProjectDir:scannerDirPojo or newDirName is null>error!");
            if (callback != null) {
                callback.onError("dirName or parentDirId is null");
            }
            return null;
        }

        Task<ScannerDirPojo> task = Task.call(new Callable<ScannerDirPojo>() {
            @Override
            public ScannerDirPojo call() {
                ScannerDirPojo dirPojo = null;
                if (importProject) {
                    dirPojo = ProjectDirHelper.createDirWithId(parentDirId, newDirName, newProjectId, projectSize);
                } else {
                    dirPojo = ProjectDirHelper.createDir(context, parentDirId, newDirName);
                }
                insertDirItemToTop(dirPojo);
                return dirPojo;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ScannerDirPojo, ScannerDirPojo>() {
            @Override
            public ScannerDirPojo then(Task<ScannerDirPojo> task) {

                ScannerDirPojo dirPojo = null;
                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    dirPojo = task.getResult();

                    if (dirPojo != null) {
                        // getFid is the parent id, as insertDirItemToTop uses it, so this
                        // refreshes the parent folder's count and then the list that shows the
                        // parent.
                        refreshDirCount(context, dirPojo.getFid());
                    }

                    if (callback != null) {
                        PageModel<BaseScannerPojo, String> pageModel = getPageModel(parentDirId);
                        callback.query(pageModel);
                    }
                }

                return dirPojo;
            }
        }, Task.UI_THREAD_EXECUTOR);


        return task;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the reports.
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Creates a new document in folderId from the given pages through duplicateProject with the
     * source detail, lists it, and refills the folder list if it is empty. An empty page list
     * fails at once through onNameFailed. On success the callback gets the folder list and the new
     * identifier, the list is posted and the folder count is refreshed.
     */
    public void mergeProjects(final Context context, final String folderId, final List<Page> pageList, final ProjectDocDetail projectDocDetail, final PojoNameCallback callback) {
        if (!CollectionUtils.isNotEmpty(pageList)) {
            if (callback != null) {
                callback.onNameFailed("mergeProject pageList size is 0 >error!");
            }
            return;
        }

        Task.call(new Callable<String>() {
            @Override
            public String call() throws IOException {
                ScannerDocumentPojo docProject = ProjectDocHandler.duplicateProject(context, pageList, folderId, projectDocDetail);
                updateDocInList(docProject, true);
                autoLoadNextPage(context, folderId);
                return docProject.getIdentifier();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onNameFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    String docCloudId = task.getResult();

                    if (callback != null) {
                        callback.onPojoNameSaved(getPageModel(folderId), docCloudId);
                    }

                    notifyPageModelUpdated(getPageModel(folderId));

                    refreshDirCount(context, folderId);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes the document-level OCR file, then each page's OCR file, on the caller's thread.
     * Failures are caught per page, including the exception a null path raises, so one bad page
     * does not stop the rest. projectDocDetail must be non-null.
     */
    public void deleteOcrResult(Context context, ProjectDocDetail projectDocDetail) {
        deleteProjectFile(context, projectDocDetail);

        List<Page> pageList = projectDocDetail.getPageList();

        if (!CollectionUtils.isNotEmpty(pageList)) {
            Logger.debug("deleteOcrResultInProject:pageList is null>error!");
            return;
        }

        for (Page page : pageList) {
            try {
                new File(page.getOcrFilePath()).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the list entry without appending and saves through the sync biz, both on the
     * caller's thread. It then posts the folder list with event type 10020 on the UI thread and
     * refreshes the folder count in the background.
     */
    public void updateProjectDetail(final Context context, final ProjectDocDetail projectDocDetail) {

        updateDocInList(projectDocDetail, false);

        BizLocator.getSyncBiz().update(projectDocDetail);
        final PageModel<BaseScannerPojo, String> pageModel = getPageModel(projectDocDetail.getFolderIdStr());

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                postPageModelEvent(10020, pageModel);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        refreshDirCount(context, projectDocDetail.getFolderIdStr());

    }

    /**
     * Deletes the document's OCR file from getProjectOcrFile. Any exception is caught and printed,
     * including the one a null detail raises, so callers such as removePage can call it
     * unconditionally.
     */
    public void deleteProjectFile(Context context, ProjectDocDetail projectDocDetail) {
        try {
            new File(ProjectDocHandler.getProjectOcrFile(context, projectDocDetail.getIdentifier()).getPath()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a folder through ProjectDirHelper in the background, removes it from its parent's
     * list and reports the returned count to analytics under eventTag. A null folder returns
     * silently without calling back. On success the callback gets the deleted id and the parent
     * list, the list is posted and the parent's count is refreshed.
     */
    public void deleteProjectDir(final Context context, final String eventTag, final ScannerDirPojo scannerDirPojo, final LoadCallback callback) {
        if (scannerDirPojo == null) {
            Logger.debug("deleteProjectDir:scannerDirPojo is null>error!");
            return;
        }

        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                int deleteCount = ProjectDirHelper.deleteProjectDir(context, scannerDirPojo.getIdentifier(), false);
                removeItemFromRamList(scannerDirPojo.getFid(), scannerDirPojo.getIdentifier());
                reportListDelete(deleteCount, eventTag);

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {

                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    if (callback != null) {
                        callback.load(scannerDirPojo.getIdentifier(), getPageModel(scannerDirPojo.getFid()));
                    }

                    notifyPageModelUpdated(getPageModel(scannerDirPojo.getFid()));

                    refreshDirCount(context, scannerDirPojo.getFid());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns the root folder count from ProjectDirHelper, or 0 when reading it throws.
     */
    public long getStorageSize() {
        long size = 0;
        try {
            size = ProjectDirHelper.getRootDirCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Non-rotating form of updatePage.
     */
    public void updatePageInProject(int eventType, Context context, ProjectDocDetail projectDocDetail, Page latestPage, Bitmap cropBitmap, Bitmap sourceBitmap, PageConfig pageConfig, DetailNameCallback callback) {
        updatePage(eventType, context, projectDocDetail, latestPage, cropBitmap, sourceBitmap, pageConfig, false, callback);
    }

    /**
     * Returns the cached list for a folder, or null if no list has been created for it yet.
     * ConcurrentHashMap.get throws on a null key, so folderIdStr must be non-null.
     */
    public PageModel<BaseScannerPojo, String> getPageModel(String folderIdStr) {
        ensureMapInitialized();

        return pageModelMap.get(folderIdStr);
    }

    /**
     * Writes new crop and source images and a new config for one page on the create-page executor.
     * For saved documents, the folder list entry is updated in the background, appending it if
     * absent, and on the UI thread the detail-edit cache and the folder list are published.
     * Pre-edit documents skip the list and go through postDetailEvent. Errors go to onMessage.
     */
    public void updatePage(final int eventType, final Context context, final ProjectDocDetail projectDocDetail, final Page latestPage, final Bitmap cropBitmap, final Bitmap sourceBitmap, final PageConfig pageConfig, final boolean isRotate, final DetailNameCallback callback) {
        Logger.debug("updatePage");
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {

                ProjectDocDetail resultDetail = ProjectDocHandler.updatePageImages(context, projectDocDetail, latestPage, cropBitmap, sourceBitmap, pageConfig, isRotate);

                if (!ProjectDocHandler.isPreEditId(projectDocDetail.getIdentifier())) {
                    updateDocInList(resultDetail, true);
                }

                return resultDetail;
            }
        }, ExecutorManager.getCreatePageExecutor()).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onMessage(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    ProjectDocDetail resultDetail = task.getResult();

                    if (callback != null) {
                        callback.onDetailSaved(resultDetail);
                    }
                    if(!ProjectDocHandler.isPreEditId(projectDocDetail.getIdentifier())) {
                        broadcastDetailUpdate(eventType, resultDetail);
                        postPageModelEvent(eventType, getPageModel(projectDocDetail.getFolderIdStr()));
                    }else {
                        postDetailEvent(eventType, resultDetail);
                    }

                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Looks up the project's Excel file in the background. onFileReady receives the file when it
     * exists and null when it does not. A null detail or an empty identifier reports an error at
     * once.
     */
    public void getOcrFileAtPage(final Context context, final ProjectDocDetail projectDocDetail, boolean needWord, final ExportCallback callback) {
        Logger.debug("getOcrResultAtPage");
        if (projectDocDetail == null) {
            if (callback != null) {
                callback.onError("projectDocDetail is null>error!");
            }
            return;
        }
        final String projectId = projectDocDetail.getIdentifier();
        if (TextUtils.isEmpty(projectId)) {
            if (callback != null) {
                callback.onError("projectId is null>error!");
            }
            return;
        }
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                File result = ProjectDocHandler.getProjectExcelFile(context, projectId);
                if (result.exists()) {
                    return result;
                } else {
                    return null;
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<File, Void>() {
            @Override
            public Void then(Task<File> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    File pageOcrFile = task.getResult();

                    if (callback != null) {
                        callback.onFileReady(pageOcrFile);
                    }


                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Background update that sets the stored password on the document found by docId. A missing
     * document is only logged, and no result or error is reported back.
     */
    public void updatePdfPassword(final String docId, final String pdfPassword) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                ScannerDocumentPojo scannerDocumentPojo = BizLocator.getSyncBiz().findByPath(docId);
                if (scannerDocumentPojo == null) {
                    Logger.error("updatePdfSize scannerDocumentPojo is null>error!");
                    return null;
                }

                scannerDocumentPojo.setPassword(pdfPassword);

                BizLocator.getSyncBiz().update(scannerDocumentPojo);

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    /**
     * Loads each id's detail on the caller's thread, in order. An id whose load throws is skipped,
     * while a null result is added as it is, so the output can be shorter than the input and can
     * contain nulls.
     */
    public List<ProjectDocDetail> loadProjectDetails(Context context, List<String> projectIds) {
        List<ProjectDocDetail> projectDocDetailList = new ArrayList<>();
        for (String docProjectId : projectIds) {

            try {
                ProjectDocDetail projectDocDetail = ProjectDocHandler.getProjectDocDetail(context, docProjectId);
                projectDocDetailList.add(projectDocDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return projectDocDetailList;
    }

    /**
     * Walks every ScanConfig row from the doc DAO and treats getAppVersion as the project id. It
     * keeps an id unless isFlashOn is set or the id is "help-cn" or "help-cn-30", and only when
     * the current user has no sync-status row for it or the row's status is not 1, the value
     * syncProjectToCloud writes. Runs on the caller's thread with one lookup per row.
     */
    public List<String> getUnsyncedProjectIds() {
        List<String> unSyncProjectIds = new ArrayList<>();
        List<ScanConfig> scanConfigs = BizLocator.getDocDao().getAll();
        for (int i = 0; i < scanConfigs.size(); i++) {
            ScanConfig config = scanConfigs.get(i);
            String projectId = config.getAppVersion();
            CloudSyncStatusPojo syncStatusPojo = BizLocator.getUserBiz().findByPath(UserManager.getInstance().getUserCode(), projectId);
            if (!(config.isFlashOn() || "help-cn".equals(config.getAppVersion()) || "help-cn-30".equals(config.getAppVersion())) && (syncStatusPojo == null || syncStatusPojo.getStatus() != 1)) {
                unSyncProjectIds.add(projectId);
            }
        }
        return unSyncProjectIds;
    }

    /**
     * Reads one page's OCR lines from its OCR file in the background, stores them on the page and
     * passes them to onItemsLoaded. Both a null page and a failure are reported through
     * onItemSelected.
     */
    public void loadPageOcrText(Context context, final Page page, final StringListCallback callback) {
        Logger.debug("getOcrResultAtPage");
        if (page == null) {
            if (callback != null) {
                callback.onItemSelected("page is null>error!");
            }
            return;
        }
        Task.call(new Callable<List<String>>() {
            @Override
            public List<String> call() throws IOException {

                List<String> ocrResultList = PageUtils.getOcrResultList(page.getOcrFilePath());
                page.setOcrContentList(ocrResultList);

                return ocrResultList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<String>, Void>() {
            @Override
            public Void then(Task<List<String>> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onItemSelected(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    List<String> ocrContentList = task.getResult();

                    if (callback != null) {
                        callback.onItemsLoaded(ocrContentList);
                    }

                }

                return null;
            }


        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Prefers the document-level OCR file: if it exists, its content is read, stored on the detail
     * and returned. Otherwise, with pageOcr, every page's OCR lines are joined in page order,
     * skipping pages whose read returns null. Without pageOcr the result is null. Errors go to
     * onItemSelected.
     */
    public void loadProjectOcrText(final Context context, final ProjectDocDetail projectDocDetail, final boolean pageOcr, final StringListCallback callback) {
        Logger.debug("getOcrResultAtPage");
        if (projectDocDetail == null) {
            if (callback != null) {
                callback.onItemSelected("projectDocDetail is null>error!");
            }
            return;
        }
        final String projectId = projectDocDetail.getIdentifier();
        if (TextUtils.isEmpty(projectId)) {
            if (callback != null) {
                callback.onItemSelected("projectId is null>error!");
            }
            return;
        }
        Task.call(new Callable<List<String>>() {
            @Override
            public List<String> call() throws IOException {
                List<String> contentList = null;

                File projectOcrFile = ProjectDocHandler.getProjectOcrFile(context, projectId);
                if (projectOcrFile.exists()) {
                    //获取项目Ocr识别结果
                    List<String> projectOcrList = ProjectDocHandler.readOcrContent(context, projectId);
                    projectDocDetail.setOcrContentList(projectOcrList);
                    contentList = projectOcrList;
                } else {
                    if (pageOcr) {
                        contentList = new ArrayList<>();
                        //获取页面Ocr识别结果
                        List<Page> pageList = projectDocDetail.getPageList();
                        for (int i = 0, size = CollectionUtils.size(pageList); i < size; i++) {
                            Page page = pageList.get(i);
                            String ocrFilePath = page.getOcrFilePath();
                            List<String> ocrContentList = PageUtils.getOcrResultList(ocrFilePath);
                            if (ocrContentList != null) {
                                contentList.addAll(ocrContentList);
                            }
                        }
                    }
                }

                return contentList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<String>, Void>() {
            @Override
            public Void then(Task<List<String>> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onItemSelected(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    List<String> ocrContentList = task.getResult();

                    if (callback != null) {
                        callback.onItemsLoaded(ocrContentList);
                    }

                }

                return null;
            }


        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Loads one document's detail in the background. A non-null result goes to onDocDetail, and
     * when resetDetail is set it also becomes the detail-edit document with a ProjectDocPair
     * event. A null result or a failure goes to onDocName.
     */
    public void loadProjectDetail(final Context context, final String projectId, final boolean resetDetail, final DocDetailListener callback) {
        Logger.debug("getProjectDetail identifier=" + projectId);
        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {

                return ProjectDocHandler.getProjectDocDetail(context, projectId);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onDocName(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    ProjectDocDetail projectDocDetail = task.getResult();
                    if (projectDocDetail != null) {

                        if (callback != null) {
                            callback.onDocDetail(projectDocDetail);
                        }

                        if(resetDetail) {
                            broadcastDetail(projectDocDetail);
                        }
                        return null;
                    }

                    if (callback != null) {
                        callback.onDocName(ExceptionUtils.getStackTraceString(task.getError()));
                    }

                }

                return null;
            }


        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Synchronously walks a folder and the folders getDirWithDescendants returns, loading every
     * document found by each folder id and keeping only non-null details. Any exception from a
     * lookup reaches the caller.
     */
    public List<ProjectDocDetail> loadDirProjectDetails(final Context context, ScannerDirPojo scannerDirPojo) throws Exception {
        List<ProjectDocDetail> projectDocDetailList = new ArrayList<>();
        List<ScannerDirPojo> dirWithDescendants = ProjectDirHelper.getDirWithDescendants(scannerDirPojo);
        for (ScannerDirPojo dirPojo : dirWithDescendants) {
            String dirId = dirPojo.getIdentifier();
            List<ScannerDocumentPojo> scannerDocumentPojos = BizLocator.getSyncBiz().findByDirectory(dirId);
            if (!CollectionUtils.isNotEmpty(scannerDocumentPojos)) {
                continue;
            }
            for (ScannerDocumentPojo scannerDocumentPojo : scannerDocumentPojos) {
                ProjectDocDetail projectDocDetail = ProjectDocHandler.getProjectDocDetail(context, scannerDocumentPojo.getIdentifier());
                if (projectDocDetail != null) {
                    projectDocDetailList.add(projectDocDetail);
                }
            }
        }

        return projectDocDetailList;
    }

    /**
     * Same as getOcrFileAtPage, but looks up the project's Word file.
     */
    public void getOcrFileAtProject(final Context context, final ProjectDocDetail projectDocDetail, final ExportCallback callback) {
        Logger.debug("getOcrResultAtPage");
        if (projectDocDetail == null) {
            if (callback != null) {
                callback.onError("projectDocDetail is null>error!");
            }
            return;
        }
        final String projectId = projectDocDetail.getIdentifier();
        if (TextUtils.isEmpty(projectId)) {
            if (callback != null) {
                callback.onError("projectId is null>error!");
            }
            return;
        }
        Task.call(new Callable<File>() {
            @Override
            public File call() {
                File result = ProjectDocHandler.getProjectWordFile(context, projectId);
                if (result.exists()) {
                    return result;
                } else {
                    return null;
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<File, Void>() {
            @Override
            public Void then(Task<File> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    if (callback != null) {
                        File pageOcrFile = task.getResult();
                        callback.onFileReady(pageOcrFile);
                    }


                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Crop-saver progress. The counts are only logged, because notifySaveProgress(0) reads the
     * saver's counts itself.
     */
    @Override
    public void onProgress(int saveCount, int totalCount) {
        Logger.debug("onSaveCropDataProgress saveCount=" + saveCount + ",totalCount=" + totalCount);
        notifySaveProgress(0.0f);
    }

    /**
     * Posts EmptyEvent when the crop saver finishes and no page files remain. If pages are still
     * being created, removeFromCreatingMap posts it when the last one completes.
     */
    @Override
    public void onFinished() {
        Logger.debug("onSaveFinished!");
        boolean isAllDone = hasPendingPageFiles();
        if (isAllDone) {
            EventBus.getDefault().post(new EmptyEvent());
        }
    }

    /**
     * Returns true when nothing is outstanding, meaning creatingPageMap is null or empty and the
     * crop saver reports no pending crops. savePreEditProject continues only when this is true.
     */
    public boolean hasPendingPageFiles() {
        Logger.debug("ProjectRepository", ".mCreatingPageFileMap:" + creatingPageMap + " :" + getCropSaver().hasNoPendingCrops());
        return (creatingPageMap == null || creatingPageMap.isEmpty()) && getCropSaver().hasNoPendingCrops();
    }

    /**
     * Runs syncProjectToCloud on a background thread with no continuation, so nothing is reported
     * back to the caller.
     */
    public void saveEditProjectCloudSync(int eventType, Context context, ProjectDocDetail projectDocDetail, CloudProjectListInfo.CloudProjectBean cloudProject) {
        Logger.debug("saveEditProjectCloudSync");

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                syncProjectToCloud(projectDocDetail, cloudProject);
                return null;
            }
        });
    }

    /**
     * True while the page is in creatingPageMap or the crop saver still has it pending. An empty
     * id returns false.
     */
    public boolean isPageFileCreating(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            Logger.error("isPageFileCreating pageId is null>error!");
            return false;
        }

        if (creatingPageMap == null) {
            creatingPageMap = new ConcurrentHashMap<>();
        }
        return creatingPageMap.containsKey(pageId) || getCropSaver().isPending(pageId);
    }

    /**
     * Loads folders and documents, each with findByType(2), in the background. Folders come first,
     * and each document's extra params are filled in. The combined list goes to onPojosLoaded
     * without touching the in-memory folder lists.
     */
    public void loadDirAndDocList(final Context context, final PojoListCallback listCallback) {

        Task.call(new Callable<List<BaseScannerPojo>>() {
            @Override
            public List<BaseScannerPojo> call() {
                List<BaseScannerPojo> pojos = new ArrayList<>();
                List<ScannerDirPojo> dirPojoList = BizLocator.getFileBiz().findByType(2);
                if (CollectionUtils.isNotEmpty(dirPojoList)) {
                    pojos.addAll(dirPojoList);
                }
                List<ScannerDocumentPojo> rootFolderDocProjects = BizLocator.getSyncBiz().findByType(2);
                if (CollectionUtils.isNotEmpty(rootFolderDocProjects)) {

                    for (ScannerDocumentPojo docPojo : rootFolderDocProjects) {
                        ProjectDocHandler.fillExtraParams(context, docPojo);
                    }
                    pojos.addAll(rootFolderDocProjects);
                }

                return pojos;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<BaseScannerPojo>, Void>() {
            @Override
            public Void then(Task<List<BaseScannerPojo>> task) {
                if (task.isCancelled() || task.isFaulted()) {

                    if (listCallback != null) {
                        listCallback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    List<BaseScannerPojo> pojos = task.getResult();
                    if (listCallback != null) {
                        listCallback.onPojosLoaded(pojos);
                    }

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Loads one page of a folder into its in-memory PageModel, folders first and then documents to
     * fill the rest. The model is created with pageSize before the task starts, so the background
     * step can read it without a null check. When the load finishes, the callback and a
     * ScannerQueryIndex event with eventType both receive the model.
     */
    public void loadScannerDocList(final Context context, final String folderId, final int pageSize, final boolean clearBeforeFill,
                                   final int pageNumber, final NamePojoCallback callback, final int eventType) {

        initRamList(folderId, pageSize);

        Task.call(new Callable<PageModel<BaseScannerPojo, String>>() {
            @Override
            public PageModel<BaseScannerPojo, String> call() {

                PageModel<BaseScannerPojo, String> pageModel = getPageModel(folderId);

                // Folders are loaded again only while the current list is empty or ends with a
                // folder. Once a document is last, only documents are loaded.
                boolean isNeedGetDir = true;
                List<BaseScannerPojo> list = pageModel.getItems();
                if (CollectionUtils.isNotEmpty(list)) {
                    if (list.get(list.size() - 1) instanceof ScannerDirPojo) {
                        Logger.debug("loadScannerDocList:isNeedGetDir is true!");
                    } else {
                        isNeedGetDir = false;
                    }

                    int dirCount = 0;
                    int docCount = 0;
                    for (BaseScannerPojo pojo : list) {
                        if (pojo instanceof ScannerDocumentPojo) {
                            docCount++;
                        } else if (pojo instanceof ScannerDirPojo) {
                            dirCount++;
                        }
                    }
                    // Document and folder counts from the current list are stored in totalPages
                    // and totalCount respectively; clearing below resets both to 0.
                    pageModel.setTotalPages(docCount);
                    pageModel.setTotalCount(dirCount);
                }

                // Clearing empties the items and drops cursors and timestamps, so the load starts
                // from the first row.
                if (clearBeforeFill) {
                    pageModel.clearItems();
                    pageModel.setLastItemCreateTime(null);
                    pageModel.setNextCursor(null);
                    pageModel.setLastItemUpdateTime(null);
                    pageModel.setPrevCursor(null);
                    pageModel.setTotalPages(0);
                    pageModel.setTotalCount(0);
                }

                // offset starts at the full page size and is reduced by the folders added, leaving
                // the number of documents to fetch. Example: pageSize 50 with 12 folders sets
                // offset 38. With 50 or more folders, documents are not loaded at all.
                pageModel.setOffset(pageSize);

                if (clearBeforeFill || isNeedGetDir) {
                    List<ScannerDirPojo> dirPojos = ProjectDirHelper.loadProjectDocList(context, folderId, pageSize,
                            clearBeforeFill, pageNumber, pageModel);
                    if (CollectionUtils.isNotEmpty(dirPojos)) {

                        pageModel.appendItems(dirPojos);

                        pageModel.setOffset(pageSize - dirPojos.size());

                        //判断是否需要获取doc
                        if (dirPojos.size() >= pageSize) {
                            Logger.debug("loadScannerDocList:isNeedGetDoc is false!");
                            return pageModel;
                        }
                    }

                }

                // The document loader is handed the model itself; what it adds is read back from
                // the model, not from a return value.
                ProjectDocHandler.loadScannerDocList(context, pageSize, clearBeforeFill, pageNumber, pageModel);

                return pageModel;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<PageModel<BaseScannerPojo, String>, Void>() {
            @Override
            public Void then(Task<PageModel<BaseScannerPojo, String>> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onNameError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    PageModel<BaseScannerPojo, String> pageModel = task.getResult();
                    if (callback != null) {
                        callback.onPojoResult(pageModel);
                    }
                    postPageModelEvent(eventType, pageModel);

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Merges the listed documents into a new document in folderId. An empty list reports an error.
     * If the sources together have more than 200 pages, that total goes to onCount and nothing
     * starts. Unless keepOriginal is set, the sources are removed from the folder list, which is
     * then refilled if empty. On success the reporter gets the list and the new id, the list is
     * posted and the folder count refreshed.
     */
    public void mergeDocuments(final Context context, final String folderId, final List<ScannerDocumentPojo> docList, final boolean keepOriginal, final ProgressReporter reporter) {
        if (!CollectionUtils.isNotEmpty(docList)) {
            if (reporter != null) {
                reporter.onError("mergeProject documentPojoList size is 0 >error!");
            }
            return;
        }

        // Example: documents of 120 and 90 pages total 210, which is over the limit; exactly 200
        // is still merged.
        int totalPage = 0;
        for (ScannerDocumentPojo pojo : docList) {
            totalPage += pojo.getPageCount();
        }

        if (totalPage > 200) {
            if (reporter != null) {
                reporter.onCount(totalPage); //总数错误
            }
            return;
        }

        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {

                ScannerDocumentPojo docProject = ProjectDocHandler.mergeProjects(context, folderId, docList, keepOriginal, new ProjectDocHandler.ProgressListener() {
                    @Override
                    public void onProgress(final float progress) {
                        // The merge reports progress on the background thread, so each value is
                        // re-posted to the UI executor before it reaches the reporter.
                        Task.call(new Callable<Void>() {
                            @Override
                            public Void call() {
                                if (reporter != null) {
                                    reporter.onProgress(progress);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
                // The merged document is added to the folder list before any source is removed
                // from it.
                updateDocInList(docProject, true);

                if (!keepOriginal) {
                    for (ScannerDocumentPojo pojo : docList) {
                        removeItemFromRamList(folderId, pojo.getmTempIdentifier());
                    }
                }
                autoLoadNextPage(context, folderId);

                return docProject.getIdentifier();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (reporter != null) {
                        reporter.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    String docCloudId = task.getResult();

                    if (reporter != null) {
                        reporter.onSaved(getPageModel(folderId), docCloudId);
                    }

                    notifyPageModelUpdated(getPageModel(folderId));

                    refreshDirCount(context, folderId);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Moves documents from one folder to another in the background and drops them from the source
     * folder's in-memory list; the target folder's list is not edited here. Empty inputs report an
     * error at once. On success, and only when a callback is given, the callback gets both ids and
     * folder-change events go out for the source, the target and, when neither is "0", for folder
     * "0".
     */
    public void moveFilesToDir(final Context context, final String rootDirCloudId, final List<ScannerDocumentPojo> documentPojoList, final String targetDirCloudId, final RenameCallback callback) {
        Logger.debug("moveFileToOtherDir:srcDirId=" + rootDirCloudId + " destDirId=" + targetDirCloudId);
        if (!CollectionUtils.isNotEmpty(documentPojoList) || TextUtils.isEmpty(rootDirCloudId) || TextUtils.isEmpty(targetDirCloudId)) {
            Logger.debug("moveFileToOtherDir:scannerDirPojo or newDirName is null>error!");
            if (callback != null) {
                callback.onError("documentPojoList or srcDirId is null");
            }
            return;
        }

        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                ProjectDirHelper.moveFileToOtherDir(context, rootDirCloudId, documentPojoList, targetDirCloudId);

                for (ScannerDocumentPojo pojo : documentPojoList) {
                    removeItemFromRamList(rootDirCloudId, pojo.getIdentifier());
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {

                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    if (callback != null) {

                        callback.onSuccess(rootDirCloudId, targetDirCloudId);
                        postFolderChanged(rootDirCloudId);
                        postFolderChanged(targetDirCloudId);
                        if(!"0".equals(rootDirCloudId) && !"0".equals(targetDirCloudId)) {
                            postFolderChanged("0");
                        }

                    }

                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Bulk form of addToCreatingMap that marks each listed page as being created. There is no
     * per-page null check, so a null page in the list throws.
     */
    public void putPagesToCreatingMap(List<Page> pageList) {
        if (!CollectionUtils.isNotEmpty(pageList)) {
            return;
        }
        if (creatingPageMap == null) {
            creatingPageMap = new ConcurrentHashMap<>();
        }
        for (int i = 0; i < pageList.size(); i++) {
            Page page = pageList.get(i);
            creatingPageMap.put(page.getPageId(), page);
        }
    }

    /**
     * Reads the cloud preview projects' getAppVersion values as project ids and passes the list to
     * removeProjects, which deletes each one. Nothing happens when the read fails or finds none.
     */
    public void refreshAllDirs(final Context context) {
        Task.call(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<ScanConfig> projects = BizLocator.getDatabase().getFolderDao().getPending();
                List<String> projectIds = new ArrayList<>();
                for (int i = 0; i < projects.size(); i++) {
                    projectIds.add(projects.get(i).getAppVersion());
                }
                return projectIds;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<String>, Object>() {
            // No executor is passed here, so bolts runs this continuation on the thread that
            // finished the query; removeProjects then queues its own background work.
            @Override
            public Object then(Task<List<String>> task) {
                if (task != null && !task.isCancelled() && !task.isFaulted()) {
                    List<String> projectIds = task.getResult();
                    if (CollectionUtils.isNotEmpty(projectIds)) {
                        removeProjects(context, projectIds);
                    }
                }

                return null;
            }
        });

    }

    /**
     * Removes one page from a document in the background and deletes the document's OCR file. For
     * saved documents it then updates the folder list entry, appending it if absent. A null detail
     * fails at once. The UI step reports the result together with the folder list, then publishes
     * it as a saved or a pre-edit detail.
     */
    public void removePage(final int eventType, final Context context, final ProjectDocDetail projectDocDetail, final String pageId, final DetailSaveCallback callback) {
        Logger.debug("removePage pageId=" + pageId);

        if (projectDocDetail == null) {
            if (callback != null) {
                callback.onFailed("projectDocDetail is null>error!");
            }
            return;
        }

        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {
                ProjectDocDetail newDetail = projectDocDetail;
                Logger.debug(TAG, "before delete: count:" + (newDetail == null ? 0 : newDetail.getPageList().size()));
                ProjectDocDetail resultDetail = ProjectDocHandler.removePage(context, newDetail, pageId);

                // resultDetail may be null here; deleteProjectFile catches that.
                deleteProjectFile(context, resultDetail);

                Logger.debug(TAG, "after delete: count:" + (resultDetail != null ? resultDetail.getPageList().size() : 0));
                if (!ProjectDocHandler.isPreEditId(newDetail.getIdentifier())) {
                    updateDocInList(resultDetail, true);
                }

                return resultDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    ProjectDocDetail resultDetail = task.getResult();

                    if (callback != null) {
                        callback.onDetailSaved(resultDetail, getPageModel(projectDocDetail.getFolderIdStr()));
                    }

                    if(!ProjectDocHandler.isPreEditId(projectDocDetail.getIdentifier())) {
                        broadcastDetailUpdate(eventType, resultDetail);
                        postPageModelEvent(eventType, getPageModel(projectDocDetail.getFolderIdStr()));
                    }else {
                        Logger.debug(TAG, " removePage: detail:" + (resultDetail == null ? 0 : resultDetail.getPageCount()));
                        Logger.debug(TAG, " removePage: detail:" + (resultDetail != null ? resultDetail.getPageList().size() : 0));
                        postDetailEvent(eventType, resultDetail);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * In the background, deletes each listed project, its sync-status rows and its entry in folder
     * "0"'s list, then refills that list if it is empty. On success the list for folder "0" is
     * posted and its count refreshed. The list edits only touch folder "0".
     */
    public void removeProjects(final Context context, final List<String> removeList) {
        Logger.debug("removeProjects");
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (CollectionUtils.isNotEmpty(removeList)) {

                    for (int i = 0; i < removeList.size(); i++) {
                        String projectId = removeList.get(i);
                        ProjectDocHandler.deleteProject(context, projectId);

                        //删除同步表
                        BizLocator.getUserBiz().deleteSyncStatusByProject(projectId);

                        removeItemFromRamList("0", projectId);
                    }
                }
                // This also runs for an empty list, so folder "0"'s list is refilled whenever it
                // is empty and more data exists.
                autoLoadNextPage(context, "0");
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {

                if (!task.isFaulted() && !task.isCancelled()) {
                    notifyPageModelUpdated(getPageModel("0"));
                    refreshDirCount(context, "0");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes one document. Pre-edit ids go through deleteProject; other ids are looked up and
     * passed to deleteProjectDoc, and an id with no stored document counts as not deleted. Only a
     * successful delete removes the list entry and refills the list. On the UI thread, success
     * clears the matching detail cache, and for saved documents also posts the folder list and a
     * SingleStringList with the id; false goes to onPojoFailed.
     */
    public void removeProject(final int eventType, final Context context, final String eventTag, final String projectId, final String parentFolderIdStr, final PojoSaveCallback callback) {
        Logger.debug("removeProject");

        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean isDeleteSucess = false;
                if (ProjectDocHandler.isPreEditId(projectId)) {
                    isDeleteSucess = ProjectDocHandler.deleteProject(context, projectId);
                } else {
                    ScannerDocumentPojo scannerDocumentPojo = BizLocator.getSyncBiz().findByPath(projectId);
                    if (scannerDocumentPojo != null) {
                        isDeleteSucess = ProjectDocHandler.deleteProjectDoc(scannerDocumentPojo);
                    }
                }
                if (isDeleteSucess) {
                    //删除当前文档
                    removeItemFromRamList(parentFolderIdStr, projectId);
                    autoLoadNextPage(context, parentFolderIdStr);
                }
                // Sent whether or not anything was deleted, with a count of 1. A null tag, as
                // reorderProject passes, sends nothing.
                reportListDelete(1, eventTag);

                return isDeleteSucess;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onPojoFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    boolean isDeleteSucess = task.getResult();
                    if (isDeleteSucess) {
                        //删除当前文档
                        if (callback != null) {
                            callback.onPojoSaved(getPageModel(parentFolderIdStr));
                        }
                        if(!ProjectDocHandler.isPreEditId(projectId)) {
                            broadcastDetailUpdate(eventType, null);
                            postPageModelEvent(eventType, getPageModel(parentFolderIdStr));
                            EventBus.getDefault().post(new SingleStringList(projectId));
                        } else {
                            postDetailEvent(eventType, null);
                        }
                        refreshDirCount(context, parentFolderIdStr);
                    } else if (callback != null) {
                        callback.onPojoFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes a mixed selection. Items of pojo type 2 are deleted as documents and count 1 each.
     * Items of type 1 are deleted as folders and add the count that delete returns. Every item is
     * removed from folderId's list whatever its type. Example: two documents plus a folder whose
     * delete returns 4 report 6.
     */
    public void removeScannerItems(final Context context, final String eventTag, final List<BaseScannerPojo> docPojoList, final String folderId, final PojoSaveCallback callback) {
        Logger.debug("removeProjects");

        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int deleteCount = 0;
                for (BaseScannerPojo pojo : docPojoList) {
                    if (pojo.getmPojoType() == 2) {
                        ProjectDocHandler.deleteProjectDoc((ScannerDocumentPojo) pojo);
                        deleteCount++;
                    } else if (pojo.getmPojoType() == 1) {
                        int dirDeleteCount = ProjectDirHelper.deleteProjectDir(context, pojo.getmTempIdentifier(), false);
                        deleteCount += dirDeleteCount;
                    }
                    removeItemFromRamList(folderId, pojo.getmTempIdentifier());
                }

                reportListDelete(deleteCount, eventTag);

                autoLoadNextPage(context, folderId);

                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onPojoFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    if (callback != null) {
                        callback.onPojoSaved(getPageModel(folderId));
                    }

                    notifyPageModelUpdated(getPageModel(folderId));

                    refreshDirCount(context, folderId);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Plain rename without migration; the cloud copy is also renamed when a sync-status row
     * exists.
     */
    public void renameDocument(Context context, ScannerDocumentPojo scannerDocumentPojo, String title) {
        renameDocumentWithCloud(context, scannerDocumentPojo, title, false, 0);
    }

    /**
     * Renames a document in the background. For saved documents the list entry is updated,
     * appending it if absent. When not migrating and the current user has a sync-status row for
     * the document, a cloud rename is requested with the new title and update time. The UI step
     * posts a DocumentEntry marked success or failure, then republishes the detail and list, or
     * the pre-edit detail for pre-edit ids.
     */
    public void renameDocumentWithCloud(final Context context, final ScannerDocumentPojo docProject, final String title, final boolean isMigrate, final long migrateCreateTime) {
        Logger.debug("renameProjectDocment");

        Task.call(new Callable<ScannerDocumentPojo>() {
            @Override
            public ScannerDocumentPojo call() {
                ScannerDocumentPojo projectDocPojo = ProjectDocHandler.renameProject(context, docProject, title, isMigrate, migrateCreateTime);
                if (!ProjectDocHandler.isPreEditId(docProject.getIdentifier())) {
                    updateDocInList(projectDocPojo, true);
                    if (!isMigrate) {
                        String account = UserManager.getInstance().getUserCode();
                        if (!TextUtils.isEmpty(account)) {
                            CloudSyncStatusPojo syncStatusPojo = BizLocator.getUserBiz().findByPath(account, projectDocPojo.getIdentifier());
                            if (syncStatusPojo != null) {

                                // The request's outcome is only logged and does not change what
                                // this task returns.
                                CloudFileService.renamePackage(projectDocPojo.getIdentifier(), title,
                                        projectDocPojo.getUpdateTime(), new ResultCallback<BaseEntity<Object>>(context, false, true) {
                                            @Override
                                            public void onRequestFinished(BaseEntity<Object> result) {
                                                super.onRequestFinished(result);
                                                Logger.debug("renameCloudFile -- fail");
                                            }

                                            @Override
                                            public void onSuccess(BaseEntity<Object> result) {
                                                super.onSuccess(result);
                                                Logger.debug("renameCloudFile -- success");

                                            }
                                        });
                            }
                        }
                    }
                }

                return projectDocPojo;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ScannerDocumentPojo, Void>() {
            @Override
            public Void then(Task<ScannerDocumentPojo> task) {

                // A failure posts a DocumentEntry marked false that carries the original document,
                // with the stack trace as its title.
                if (task.isCancelled() || task.isFaulted()) {
                    Logger.error("rename() errorMsg = " + ExceptionUtils.getStackTraceString(task.getError()));
                    DocumentEntry documentEntry = new DocumentEntry(false, docProject);
                    documentEntry.setTitle(ExceptionUtils.getStackTraceString(task.getError()));
                    EventBus.getDefault().post(documentEntry);
                } else {

                    ScannerDocumentPojo projectDocPojo = task.getResult();

                    if (projectDocPojo != null) {
                        EventBus.getDefault().post(new DocumentEntry(true, projectDocPojo));
                        if(!ProjectDocHandler.isPreEditId(projectDocPojo.getIdentifier())) {
                            // Only a ProjectDocDetail can be published as the detail; a plain
                            // document still refreshes its folder list.
                            if(projectDocPojo instanceof ProjectDocDetail) {
                                broadcastDetail((ProjectDocDetail)projectDocPojo);
                            }
                            notifyPageModelUpdated(getPageModel(projectDocPojo.getFolderIdStr()));
                        }else {
                            if(projectDocPojo instanceof ProjectDocDetail) {
                                postDetailChange((ProjectDocDetail)projectDocPojo);
                            }
                        }

                    } else {
                        // A null rename result is also posted as a failure entry.
                        DocumentEntry documentEntry = new DocumentEntry(false, projectDocPojo);
                        documentEntry.setTitle(ExceptionUtils.getStackTraceString(task.getError()));
                        EventBus.getDefault().post(documentEntry);
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * In the background, renames a folder, sets the title on the given object and replaces it in
     * its parent's list, inserting it at the top if it is missing. On success the callback gets
     * the parent list. A null folder or an empty name fails at once.
     */
    public void renameDir(Context context, ScannerDirPojo scannerDirPojo, String newName, ListCallback callback) {
        if (scannerDirPojo == null || TextUtils.isEmpty(newName)) {
            Logger.debug("deleteProjectDir:scannerDirPojo or newDirName is null>error!");
            if (callback != null) {
                callback.onError("scannerDirPojo or newDirName is null");
            }
            return;
        }

        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                ProjectDirHelper.renameProjectDir(context, scannerDirPojo, newName);
                // The title is set on the caller's object after the stored rename, so the list
                // entry shows the new name.
                scannerDirPojo.setTitle(newName);
                updateDirInList(scannerDirPojo);

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {

                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    if (callback != null) {
                        callback.fetchList(getPageModel(scannerDirPojo.getFid()));
                    }


                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same as renameDir, but the folder is looked up by id first. On success it posts a
     * folder-change event for the parent id and gives the callback folderIdStr's own list rather
     * than the parent's. Both steps happen only when a callback is given.
     */
    public void renameDirByFolderId(Context context, String folderIdStr, String newName, ListCallback callback) {
        if (TextUtils.isEmpty(folderIdStr) || TextUtils.isEmpty(newName)) {
            Logger.debug("renameProjectDirByFolderId:scannerDirPojo or newDirName is null>error!");
            if (callback != null) {
                callback.onError("scannerDirPojo or newDirName is null");
            }
            return;
        }

        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                ScannerDirPojo scannerDirPojo = BizLocator.getFileBiz().findByPath(folderIdStr);
                ProjectDirHelper.renameProjectDir(context, scannerDirPojo, newName);
                scannerDirPojo.setTitle(newName);
                updateDirInList(scannerDirPojo);
                return scannerDirPojo.getFid();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {

                if (task.isCancelled() || task.isFaulted()) {
                    if (callback != null) {
                        callback.onError(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {
                    if (callback != null) {
                        String currentDirIdStr = task.getResult();
                        postFolderChanged(currentDirIdStr);
                        callback.fetchList(getPageModel(folderIdStr));
                    }


                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * createProjectWithMode with capture mode 0.
     */
    public ProjectDocDetail createProject(final Context context, final String folderId, final List<Page> pageList) throws Exception {
        int captureMode = 0;
        return createProjectWithMode(context, folderId, pageList, captureMode);
    }

    /**
     * Saves a new page order. An empty page list deletes the whole document through removeProject,
     * with event type 0 and no tag, and reports a null detail with the folder list. Otherwise the
     * pages are reordered in the background, the folder list is updated for saved documents and
     * the OCR file is deleted. The listener then gets the new detail and list, which are also
     * published.
     */
    public void reorderProject(final Context context, final ProjectDocDetail detailPojo, final List<Page> pageList, final DetailSaveListener listener) {
        Logger.debug("reorderProject");
        if (!CollectionUtils.isNotEmpty(pageList)) {
            removeProject(0, context, null, detailPojo.getIdentifier(),
                    detailPojo.getFolderIdStr(), new PojoSaveCallback() {
                        @Override
                        public void onPojoSaved(PageModel<BaseScannerPojo, String> pageModel) {
                            if (listener != null) {
                                listener.onDetailReady(null, getPageModel(detailPojo.getFolderIdStr()));
                            }
                        }

                        @Override
                        public void onPojoFailed(String errorMsg) {
                            if (listener != null) {
                                listener.onDetailFailed(errorMsg);
                            }
                        }
                    });
            return;
        }

        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {

                ProjectDocDetail resultDetail = ProjectDocHandler.reorderPages(context, detailPojo, pageList);

                if (!ProjectDocHandler.isPreEditId(detailPojo.getIdentifier())) {
                    updateDocInList(resultDetail, true);
                }

                deleteProjectFile(context, resultDetail);

                return resultDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (listener != null) {
                        listener.onDetailFailed(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    ProjectDocDetail resultDetail = task.getResult();

                    if (listener != null) {
                        listener.onDetailReady(resultDetail, getPageModel(detailPojo.getFolderIdStr()));
                    }

                    if(!ProjectDocHandler.isPreEditId(detailPojo.getIdentifier())) {
                        broadcastDetail(resultDetail);
                        notifyPageModelUpdated(getPageModel(detailPojo.getFolderIdStr()));
                    }else {
                        postDetailChange(resultDetail);
                    }

                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * On the caller's thread, builds a document by adding pages to the pre-edit and detail-edit
     * documents from the edit cache, then sets its project type from the capture mode. It then
     * queues deletion of its OCR file in the background and its pre-edit publication on the UI
     * thread, and returns before either has run.
     */
    public ProjectDocDetail createProjectWithMode(final Context context, final String folderId, final List<Page> pageList, final int captureMode) throws Exception {

        final ProjectDocDetail detailPojo = ProjectDocHandler.addPreEditPages(context, folderId, ProjectEditCache.getPreEditHandler().getDocDetail(),
                ProjectEditCache.getDetailEditHandler().getDocDetail(), pageList, captureMode);
        detailPojo.setProjectType(ProjectDocDetail.getProjectTypeByCaptureMode(captureMode));

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                deleteProjectFile(context, detailPojo);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() {
                postDetailChange(detailPojo);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        return detailPojo;
    }

    /**
     * Applies one watermark to every page through WaterMarkTask on a background thread, with
     * per-page progress sent to the callback. A null document, or one without pages, is cancelled
     * at once. When the task completes without a fault, event type 1 also publishes the detail as
     * the detail-edit document, and then onSuccess runs. A faulted task calls onCancel.
     */
    public void applyWaterMark(WaterMark waterMark, final int eventType, final ProjectDocDetail detailPojo, final PageOpCallback callback) {
        if (detailPojo == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        List<Page> pageList = detailPojo.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        Task.call(new WaterMarkTask(pageList, waterMark, detailPojo, callback), Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Boolean>() {
            @Override
            public Boolean then(Task<Object> task) {
                if (task.isCompleted() && !task.isFaulted()) {
                    if (eventType == 1) {
                        broadcastDetailUpdate(eventType, detailPojo);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return true;
                }
                if (callback != null) {
                    callback.onCancel();
                }

                return false;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Hands the crop results to the crop saver obtained with this repository as its CropCallback.
     */
    public void saveWithPageFiles(Context context, ProjectDocDetail projectDocDetail, int derivedProject, Map<Integer, CropResult> cropResults, SaveCropCallback callback) {
        getCropSaver().saveMultiCropData(context, projectDocDetail, derivedProject, cropResults, callback);
    }

    /**
     * Commits the pre-edit pages into the document. In the background the pages are added to the
     * detail-edit document, the result is listed, appending it if absent, and the album selection
     * directory is emptied. On the UI thread the result becomes the detail-edit document, the
     * folder list is posted, the count is refreshed and the callback gets both.
     */
    public void savePreEditProject(final int eventType, final Context context, final boolean preCloseFlag, final boolean isFinished, final NameDetailCallback callback) {
        Logger.debug("savePreEditProject");
        // hasPendingPageFiles returns true when nothing is outstanding, so this returns early
        // while page files or crops are still pending.
        if (!hasPendingPageFiles()) {
            if (callback != null) {
                callback.onNameResult("not all page file created>error!");
            }
            return;
        }

        final ProjectDocDetail newProjectDetail = ProjectEditCache.getPreEditHandler().getDocDetail();

        if (newProjectDetail == null) {
            if (callback != null) {
                callback.onNameResult("addPages preEditProjectDetail is null>error!");
            }
            return;
        }
        final List<Page> pageList = newProjectDetail.getPageList();

        if (!CollectionUtils.isNotEmpty(pageList)) {
            if (callback != null) {
                callback.onNameResult("addPages pageList is null>error!");
            }
            return;
        }


        Task.call(new Callable<ProjectDocDetail>() {
            @Override
            public ProjectDocDetail call() throws Exception {

                // The detail-edit document is read inside the task, so it reflects the cache when
                // the task runs, not when the method was called.
                ProjectDocDetail latestDocDetail = ProjectEditCache.getDetailEditHandler().getDocDetail();

                ProjectDocDetail resultDetail = ProjectDocHandler.addPagesFromPreEdit(context, pageList, latestDocDetail, newProjectDetail, preCloseFlag);

                updateDocInList(resultDetail, true);

                FileUtils2.deleteContents(AppDirs.getSelectAlbumDir(context));

                return resultDetail;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ProjectDocDetail, Void>() {
            @Override
            public Void then(Task<ProjectDocDetail> task) {

                if (task.isCancelled() || task.isFaulted()) {

                    if (callback != null) {
                        callback.onNameResult(ExceptionUtils.getStackTraceString(task.getError()));
                    }
                } else {

                    ProjectDocDetail resultDetail = task.getResult();

                    PageModel<BaseScannerPojo, String> pageModel = getPageModel(resultDetail.getFolderIdStr());

                    broadcastDetailUpdate(eventType, resultDetail);

                    postPageModelEvent(eventType, pageModel);
                    refreshDirCount(context, resultDetail.getFolderIdStr());
                    if (callback != null) {
                        callback.onDetailResult(resultDetail, pageModel);
                    }


                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
