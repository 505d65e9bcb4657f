/*
 * Drives the multi-page crop screen. It reads the document being edited from ProjectEditCache,
 * records each page's crop area, rotation and full-image flag in the shared MultiCropManager
 * singleton, and hands them to ProjectRepository on confirm. After a successful save it may ask
 * the view to refresh, then uploads cropped pages in the background when online and logged in. The
 * MultiCropManager page list is cleared after that upload, or at once when no upload runs, so
 * pages added during editing stay registered until then.
 */
package app.lanlefen;

import android.content.Context;
import android.graphics.Point;

import com.ellevik.scannerhd.cloud.synccloud.ManualCropPageSyncTask;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.cloud.api.CloudSwitchApi;
import app.scanner2.DocumentScanner;
import app.export.ProjectRepository;
import app.file.CollectionUtils;
import network.NetworkUtils2;
import user.UserManager;
import crop.CropResult;
import crop.SaveCropCallback;
import image.BitmapCache;
import image.MultiCropManager;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;
import ui.ProjectEditCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LanleFenPresenter extends BasePresenter<CropListView> implements LanleFenView {

    /**
     * Chooses the cached edit handler: in getDocDetail 0 means the pre-edit handler and 1 the
     * detail handler, while batchCropPages passes it to ProjectEditCache.getEditHandler instead.
     */
    private int docIndex;
    private int tabIndex;
    /**
     * Entry mode given to the constructor as mode; 4 makes cancel go through onCancelEdit, and 3,
     * 7, 8, 12 and 32 skip the refresh request after saving.
     */
    private int fromType;
    private PageEntry pdfSize;
    private int docType;
    private String pageId;
    private String projectId;

    /**
     * No document is loaded here; getDocDetail reads the cache anew on each call.
     */
    public LanleFenPresenter(CropListView view, int mode, int docType, int docIndex, int tabIndex, String projectId) {
        super(view);
        this.fromType = mode;
        this.docType = docType;
        this.docIndex = docIndex;
        this.tabIndex = tabIndex;
        this.projectId = projectId;
    }

    /**
     * Any index other than 0 or 1 yields null, and a null result closes the screen through
     * finishView before returning null, so callers only need to stop on null.
     */
    @Override
    public ProjectDocDetail getDocDetail(int docIndex) {
        ProjectDocDetail docDetail = null;
        switch (docIndex) {
            case 0: {
                docDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
                break;
            }
            case 1: {
                docDetail = ProjectEditCache.getDetailEditHandler().getDocDetail();
                break;
            }
        }
        if (docDetail == null) {
            view.finishView();
        }
        return docDetail;
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void rotatePage(int position, Page page) {
        Logger.debug("clickRotateButton position=" + position);
        // Rotates by -90 degrees on every call; MultiCropManager returns the resulting rotation,
        // which the view then shows for that position.
        int rotationDegree = MultiCropManager.getInstance().rotateBy(position, page, -90);
        if (isViewAttached()) {
            view.updateRotation(position, rotationDegree);
        }
    }

    @Override
    public void reloadPages() {
        ProjectDocDetail docDetail = getDocDetail(docIndex);
        if (docDetail == null) {
            return;
        }
        // Saves crops keyed by page id for every page of the current document; with no document
        // nothing is saved, and getDocDetail has already closed the screen.
        MultiCropManager.getInstance().saveCropsByPageId(docDetail.getPageList());
    }

    public void updatePdfSize(PageEntry pdfSize) {
        if (pdfSize == null) {
            Logger.error("updatePdfSize pdfSize is null>error!");
            return;
        }
        // Always writes to the pre-edit handler's document, whatever docIndex is, storing the
        // entry's sort order as the size type.
        ScannerDocumentPojo docDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (docDetail == null) {
            Logger.error("updatePdfSize preEditDocDetail is null>error!");
            return;
        }
        docDetail.setPdfImgSizeType(pdfSize.getSortOrder());
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean checkPageEditable(Page page) {
        // A page counts as editable only while its bitmap is present in BitmapCache.
        return BitmapCache.getInstance().isInCache(page);
    }

    @Override
    public void openPageDetail(int selectedPos, Context context) {
        // Opening a page detail is handed entirely to ProjectRepository.clearPreEditProject with
        // the selected position; no view call follows.
        ProjectRepository.getInstance().clearPreEditProject(selectedPos, context);
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    public int getDocIndex() {
        return docIndex;
    }

    @Override
    public void batchCropPages(boolean ifSingleCrop) {
        // Looks the document up through getEditHandler rather than getDocDetail, so a missing
        // document closes the screen here only when the view is attached.
        ProjectDocDetail mDocDetail = ProjectEditCache.getEditHandler(docIndex).getDocDetail();
        if (mDocDetail == null) {
            if (isViewAttached()) {
                view.finishView();
            }
            return;
        }
        // Logs the first page's config, so this expects the page list to hold at least one page.
        Logger.debug("BatchCropPresenter", "." + mDocDetail.getPageList().get(0).getPageConfig());
        List<Page> pages = mDocDetail.getPageList();
        if (isViewAttached()) {
            // ifSingleCrop is passed on unchanged as the view's isBatch flag.
            view.showBatchPages(pages, ifSingleCrop);
        }
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void saveAndConfirm(final Context context, final int selectedPosition) {
        Logger.debug("clickConfirmButton");
        updatePdfSize(pdfSize);
        // Takes the crop results gathered so far, keyed by index, before the save starts.
        Map<Integer, CropResult> cropParamHashMap = MultiCropManager.getInstance().getCropDataByIndex();
        if (isViewAttached()) {
            // The saving notice goes through showErrorMessage, and the save starts only while the
            // view is attached; when it is detached nothing is saved.
            view.showErrorMessage(BaseApplication.getInstance().getString(R.string.sort_page_saveing_tips));
            ProjectRepository.getInstance().saveWithPageFiles(
                    context, getDocDetail(docIndex), selectedPosition, cropParamHashMap,
                    new SaveCropCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.debug("saveCropSuccess");
                            if (isViewAttached()) {
                                view.showLoading();
                                // Order matters: refresh request, then the sync is scheduled, then
                                // finishView; the upload keeps running after the screen closes
                                // because it runs on a bolts background task.
                                if (needsReloadAfterSave()) {
                                    view.onNeedRefresh();
                                }
                                syncCloudAndRefresh();
                                view.finishView();
                            }
                        }
                    });
        }
    }

    @Override
    public String getDocTitle() {
        // getDocDetail is called up to twice here; when it returns null it also closes the screen,
        // and the title falls back to an empty string.
        return getDocDetail(getDocIndex()) != null ? getDocDetail(getDocIndex()).getTitle() : "";
    }

    @Override
    public void onDragFinished(int position, Page page, Point[] initialCropPoints) {
        Logger.debug("onDragFinished position=" + position);
        if (isViewAttached()) {
            view.setLoading(false);
        }
        // Adds the page to MultiCropManager, whose getPages list syncCloudAndRefresh later walks
        // and clears.
        MultiCropManager.getInstance().addPage(page);
        MultiCropManager.getInstance().setCropArea(position, page, initialCropPoints);
        // A manual drag always marks the page as not a full-image crop, and the dragged points
        // become its crop area.
        MultiCropManager.getInstance().setIfFullCropImg(position, page, false);
    }

    @Override
    public void onDetectClick(int selectedPosition, Page page, boolean isFullImgCrop) {
        Logger.debug("clickDetectButton position=" + selectedPosition + ",isFullImgCrop=" + isFullImgCrop);
        Point[] fullPolygon = null;
        if (page == null) {
            Logger.error("clickDetectButton page is null>error!");
            return;
        }
        // isFullImgCrop is the current state: when false, the page switches to the full-image
        // polygon with animation; when true, edges are detected on the cached bitmap and shown
        // without animation.
        if (!isFullImgCrop) {
            fullPolygon = MultiCropManager.getFullCropPoints(page);
            if (isViewAttached()) {
                view.setLoading(true);
                view.showDetectedEdges(selectedPosition, fullPolygon, true);
            }
        } else {
            // Pages whose scan type is "capture_screen" use detectPoints; any other scan type, or
            // a missing config, uses detectDefaultCorners.
            if (page.getPageConfig() != null && "capture_screen".equals(page.getPageConfig().getScanType())) {
                fullPolygon = DocumentScanner.detectPoints(BitmapCache.getInstance().getBitmapFromLruCache(page));
            } else {
                fullPolygon = DocumentScanner.detectDefaultCorners(BitmapCache.getInstance().getBitmapFromLruCache(page));
            }
            if (isViewAttached()) {
                view.setLoading(false);
                view.showDetectedEdges(selectedPosition, fullPolygon, false);
            }
        }
        // Both branches store the chosen polygon and invert the flag, so repeated clicks alternate
        // between full image and detected edges.
        MultiCropManager.getInstance().setCropArea(selectedPosition, page, fullPolygon);
        MultiCropManager.getInstance().setIfFullCropImg(selectedPosition, page, !isFullImgCrop);
    }

    @Override
    public int getDocType() {
        return docType;
    }

    @Override
    public void setPageId(Page curPage) {
        this.pageId = curPage.getPageId();
    }

    @Override
    public void onCancelClick() {
        Logger.debug("clickCancelButton mFromType=" + fromType);
        // Mode 4 lets the view undo the edit through onCancelEdit; every other mode closes the
        // screen directly.
        if (fromType == 4) {
            if (isViewAttached()) {
                view.onCancelEdit();
            }
        } else {
            view.finishView();
        }
    }

    /**
     * 判断是否需要在保存后刷新项目数据
     */
    private boolean needsReloadAfterSave() {
        // 不同intent类型对应不同的保存后行为
        return fromType != 3 &&
                fromType != 7 &&
                fromType != 32 &&
                fromType != 8 &&
                fromType != 12;
    }

    /**
     * 同步云图片并清理批量处理页面
     */
    private void syncCloudAndRefresh() {
        // Sync runs only when a network type other than "None" is reported and a user is logged
        // in; otherwise the page list is cleared at once on the calling thread.
        if (!"None".equals(NetworkUtils2.getNetworkType(BaseApplication.getInstance()))
                && UserManager.getInstance().isLoggedIn()) {
            Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The upload switch is checked inside the background task; when it is off no
                    // page is synced, but the continuation still clears the list.
                    if (CloudSwitchApi.isUploadCroppedImageEnabled()) {
                        List<Page> pages = MultiCropManager.getInstance().getPages();
                        if (CollectionUtils.isNotEmpty(pages)) {
                            for (int i = 0; i < pages.size(); i++) {
                                Page page = pages.get(i);
                                // One sync task per page, keyed by page id and started in turn on
                                // the same background thread.
                                ManualCropPageSyncTask task = new ManualCropPageSyncTask(BaseApplication.getInstance(), page.getPageId());
                                task.startSync(false);
                            }
                        }
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) {
                    MultiCropManager.getInstance().clearPages();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            MultiCropManager.getInstance().clearPages();
        }
    }
}
