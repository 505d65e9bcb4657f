/*
 * Drives the Excel picture screen. It shows the first page of the pre-edit project, rotates that
 * page and saves it in the background, and turns the page into a spreadsheet file. startRecognize
 * reuses a downloaded file, or retries the download when only a result URL is known, or checks VIP
 * status and then runs recognizeExcelPage. That method scales the page bitmap off the UI thread,
 * sends it to OcrFormModel and stores the result URL. downloadExcel then saves an .xls into the
 * OCR directory and asks the view to show it. resultUrl and excelFilePath carry state between
 * these steps. loadProjectData resets both and deletes the previous file, so a reloaded page must
 * be recognized again. Background work runs on bolts Tasks, and results are handed back on the UI
 * thread.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.mulcrop.MultiCropActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import analytics.labels.AnalysisManager;
import app.colorfilter.PageRenderer;
import app.docs.callback.DetailNameCallback;
import app.export.ProjectRepository;
import app.file.AppDirs;
import app.file.BitmapUtils;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.FileUtils3;
import app.file.ScreenUtils;
import app.upload.FileTransfer;
import excel.ExcelLanguageOptions;
import logging.Logger;
import mvp.BasePresenter;
import ocr.task.OcrFormModel;
import share.OcrOptionFactory;
import share.SharePresenter;
import bolts.Task;
import bolts.Continuation;
import ui.ProjectEditCache;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import analytics.storage.Analytics;

public class ExcelPicPresenterImpl extends BasePresenter<ExcelPicView> implements ExcelPicPresenter {

    /**
     * Only assigned here, so it stays 0 and every ProjectEditCache lookup uses edit handler 0.
     */
    private int pageIndex = 0;
    private int fromTag;
    private String folderId;
    private int languageType=0;
    /**
     * Accumulates the rotations made on this screen. Its getDocPageConfig result is saved with
     * each rotated page.
     */
    PageRenderer pageRenderer;
    private SharePresenter shareHelper;

    /**
     * Together with excelFilePath this tells startRecognize what to do: both empty means
     * recognize, a URL with an empty path means download again, and a path whose file exists means
     * show it.
     */
    private String resultUrl="";
    private String excelFilePath="";

    private ExcelLanguageOptions languageOptions;

    /**
     * Set true by loadProjectData and never reset in this class, so after the first load the
     * delayed check in start does nothing.
     */
    private boolean allFileCreated = false;
    /**
     * Download retries used so far. It is reset to 0 before each fresh download sequence.
     */
    private int retryCount=0;
    private final int maxRetryCount=3;

    public ExcelPicPresenterImpl(ExcelPicView view,int fromTag,String folderId) {
        super(view);
        this.fromTag=fromTag;
        this.folderId=folderId;
        pageRenderer = new PageRenderer(0);
        languageOptions = new ExcelLanguageOptions();
    }

    @Override
    public void start() {
        super.start();

        Task.delay(200L).continueWith(new Continuation<Void,Object>(){
            @Override
            public Object then(Task<Void> task) {
                if (!allFileCreated && ProjectRepository.getInstance().hasPendingPageFiles()) {
                    Logger.error("start:isAllFileCreated == false && not receive event!");
                    view.showLoading();
                    loadProjectData();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void setLanguage(int languageType) {
        this.languageType = languageType;
        updateView();
    }

    @Override
    public void openCrop() {
        // Opens MultiCropActivity with 0 as its second argument and records the excelCrop
        // analytics event.
        MultiCropActivity.start(view.hostActivity(), 0);
        AnalysisManager.eventAction("excelCrop");
    }

    @Override
    public void updateView() {
    }

    @Override
    public void startRecognize() {
        //检查已保存文件
        if(isExcelFileExists()){
            showExcelResult();
        }else if(!TextUtils.isEmpty(resultUrl)&&TextUtils.isEmpty(excelFilePath)){
        //检查下载失败的结果文件
            retryCount=0;
            downloadExcel();
        }else {
            // refreshVipSilently reports through this listener. A non-VIP user and a failed VIP
            // load lead to the same openBuyVelreRix call, so recognition runs only for a confirmed
            // VIP.
            new VipManager(new VipManager.VipStateListener() {
                @Override
                public void onVipLoaded(UserVipInfo vipInfo) {
                    if(vipInfo.isUserVip()) {
                        recognizeExcelPage();
                    }else{
                        VipManager.openBuyVelreRix(view.hostActivity(), 8, "excel", "Excel", true);
                    }
                }

                @Override
                public void onVipLoadFailed() {
                    VipManager.openBuyVelreRix(view.hostActivity(), 8, "excel", "Excel", true);
                }
            }).refreshVipSilently();
        }
    }

    /**
     * True only for a non-empty path whose file currently exists.
     */
    private boolean isExcelFileExists(){
        if(TextUtils.isEmpty(excelFilePath)){
            return false;
        }
        File excelFile=new File(excelFilePath);
        if(excelFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * The bitmap is decoded and scaled to the screen width on a background thread, and OCR starts
     * back on the UI thread. A missing result image yields null, which only calls showLoading. The
     * analytics report runs in every OCR callback, even after the view has detached.
     */
    private void recognizeExcelPage(){
        view.showErrorMessage(view.hostActivity().getString(R.string.handler_page_recognizing));
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap resultBitmap;
                String imgPath = ProjectEditCache.getEditHandler(pageIndex).getPage().getResultFilePathFaultTolerance();
                if (FileUtils.isFileExists(imgPath)) {
                    int width = ScreenUtils.getScreenWidth(BaseApplication.getInstance());
                    resultBitmap = BitmapUtils.scaleBitmapFit(PageRenderer.getBestBitmap(imgPath),width, Integer.MAX_VALUE);
                    Logger.debug("=============width="+resultBitmap.getWidth()+",height="+resultBitmap.getHeight());
                    return resultBitmap;
                } else {
                    Logger.error("clickRight:bitmap in ContentFilePathFaultTolerance is null!!");
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                Bitmap resultBitmap=task.getResult();
                if (resultBitmap == null) {
                    view.showLoading();
                } else {
                    //表格解析
                    new OcrFormModel().analyseForm(view.hostActivity(), resultBitmap, new OcrFormModel.OcrFormCallback() {
                        @Override
                        public void onFormResult(OcrFormResult result) {
                            Logger.error("ocrAnalyseSuccess!");
                            if (null != result) {
                                // A null result leaves resultUrl as it was.
                                resultUrl = result.getUrl();
                            }
                            if (isViewAttached()) {
                                retryCount=0;
                                downloadExcel();
                            }
                            reportExcelResult(0);
                        }
                        @Override
                        public void onError(String errorMsg, int errorCode) {
                            Logger.error("ocrAnalyseFailed:errMsg="+errorMsg+" errCode="+errorCode);
                            if (isViewAttached()) {
                                view.onOcrFailed(errorMsg,errorCode,0);
                            }
                            reportExcelResult(errorCode);
                        }
                        @Override
                        public void onMaxTimes(String errorMsg, int errorCode) {
                            Logger.error("ocrAnalyseMoreThanMaxTimes!");
                            if (isViewAttached()) {
                                view.onOcrMaxTimes(errorMsg);
                                VipManager.openBuyVelreRix(view.hostActivity(), 8, "excel", "Excel", true);
                            }
                            reportExcelResult(errorCode);
                        }
                    });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private void showExcelResult(){
        if (isViewAttached() ) {
            view.showExcelOperateDialog(excelFilePath);
        }
    }

    @Override
    public void openExcelFile(Context context, String filePath){
        Logger.debug("openExcelFile filePath="+filePath);
        File shareDir = AppDirs.createShareDir(context);
        String fileName = FileUtils.getFileName(filePath);
        File destFile = new File(shareDir, fileName);
        File srcFile = new File(filePath);
        FileUtils.copy(srcFile, destFile);
        FileUtils3.openFile(context, destFile, null, true);
    }

    /**
     * The file is deleted off the UI thread. The path is cleared on the calling thread before the
     * delete runs.
     */
    private void deleteExcelFile(){
        if(!TextUtils.isEmpty(excelFilePath)){
            // The old path is copied into a final local before the field is cleared, so the
            // background delete still removes the old file while new code sees an empty path.
            final String oldExcelFilePath = excelFilePath;
            excelFilePath="";
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    File excelFile=new File(oldExcelFilePath);
                    excelFile.delete();
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }
    @Override
    public void loadProjectData() {
        allFileCreated = true;
        deleteExcelFile();
        resultUrl="";
        excelFilePath="";

        ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (projectDocDetail == null) {
            return;
        }
        List<Page> pages = projectDocDetail.getPageList();
        if (CollectionUtils.size(pages) < 1) {
            return;
        }
        view.showPage(pages.get(0));
    }

    @Override
    public void onFinishClicked() {

    }

    @Override
    public void onBackPressed() {
        // Leaves directly once a downloaded file exists. Otherwise the dialog asks, and its Yes
        // button calls returnToCapture.
        if(isExcelFileExists()) {
            returnToCapture();
        }else {
            view.showNotSaveDialog();
        }
    }

    @Override
    public void rotate90(PhotoView ivContent) {
        // This 300 ms guard is the only repeat protection on the rotate button.
        if (ClickUtils.isClickWithin(300)) {
            Logger.error("rotate:click too fast!");
            return;
        }
        AnalysisManager.eventAction("excelRotate");
        pageRenderer.rotate(-90);
        int value = ivContent.getBaseRotation();
        // A base rotation of 0 is treated as 360, so a fresh page animates from 360 to
        // calcAngleByRotate(360, -90).
        if (value == 0) {
            value = 360;
        }
        animateRotation(value, PageConfig.calcAngleByRotate(value, -90), ivContent);

        // Each tap both animates the preview and saves a bitmap rotated by -90 degrees.
        saveRotatedPage(-90);
    }

    @Override
    public void returnToCapture() {
        // Uses tag 10014, the same index the fragment's ProjectDocWithIndex handler ignores. The
        // host is finished before capture starts, and the finished activity still serves as the
        // Context for the start.
        ProjectRepository.getInstance().clearPreEditProject(10014, view.hostActivity());
        view.hostActivity().finish();
        CaptureActivity.startCaptureInFolderById(view.hostActivity(), fromTag, folderId, 3);
    }

    private Bitmap rotateBitmap(Bitmap originBmp, int rotateType) {
        // The rotated copy uses RGB_565, which has no alpha channel.
        return BitmapUtils.rotate(rotateType, originBmp, Bitmap.Config.RGB_565);
    }

    /**
     * Over 200 ms, each animation frame writes the current value into the PhotoView's base
     * rotation.
     */
    private void animateRotation(int fromValue, int toValue, PhotoView ivContent) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ivContent.setBaseRotation(value);
            }
        });
        valueAnimator.setDuration(200L);
        if (valueAnimator.isRunning()) {
            Logger.error("rotateDoodleView:mRotateAnimator is running!");
            return;
        }
        valueAnimator.setIntValues(fromValue, toValue);
        valueAnimator.start();
    }

    private void saveRotatedPage(int rotate) {
        if (isViewAttached()) {
            // Clears the on-screen message before the background save.
            view.showErrorMessage("");
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // Prefers the bitmap cached in the edit handler and decodes the page's result file
                // only when none is cached. Without either, it returns and saves nothing.
                ProjectDocDetail detail = ProjectEditCache.getEditHandler(pageIndex).getDocDetail();
                Page page = ProjectEditCache.getEditHandler(pageIndex).getPage();
                PageConfig pageConfig = pageRenderer.getDocPageConfig();
                Bitmap rotatedResult = ProjectEditCache.getEditHandler(pageIndex).getBitmap();
                if (rotatedResult == null) {
                    String imgPath = page.getResultFilePathFaultTolerance();
                    if (FileUtils.isFileExists(imgPath)) {
                        rotatedResult = PageRenderer.getBestBitmap(imgPath);
                    } else {
                        Logger.error("saveRotateResult:bitmap in ContentFilePathFaultTolerance is null!!");
                        return null;
                    }
                }

                rotatedResult = rotateBitmap(rotatedResult, rotate);
                // The rotated bitmap replaces the cached one, so rotations add up. Two taps save a
                // bitmap turned -180 degrees from the first.
                ProjectEditCache.getEditHandler(pageIndex).setBitmap(rotatedResult);

                // Saved with tag 10014, so the resulting ProjectDocWithIndex event does not reload
                // the page. Success and failure both call showLoading.
                ProjectRepository.getInstance().updatePageInProject(10014, view.hostActivity(), detail, page, null
                        , rotatedResult, pageConfig, new DetailNameCallback() {
                            @Override
                            public void onDetailSaved(ProjectDocDetail detail) {
                                Logger.error("saveRotateResult:updatePageSuccess");
                                if (isViewAttached()) {
                                    view.showLoading();
                                }
                            }

                            @Override
                            public void onMessage(String message) {
                                if (isViewAttached()) {
                                    view.showLoading();
                                }
                                Logger.error("saveRotateResult:updatePageFailed " + message);
                            }
                        });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    /**
     * The result is 0 on success and the OCR error code otherwise, sent as a string under the
     * excelReco event.
     */
    private void reportExcelResult(int result){
        Map<String, String> params = new HashMap<>(4);
        params.put("result", result+"");
        Analytics.trackEvent("excelReco", params);
    }

    private void downloadExcel(){
        File dir = AppDirs.getOcrDir(BaseApplication.getInstance());
        // Each attempt, retries included, writes to a new file named by the current time in
        // milliseconds.
        final File downloadFile = new File(dir.getAbsoluteFile(), System.currentTimeMillis() + ".xls");
        FileTransfer.downloadFileAsync(resultUrl, downloadFile.getAbsolutePath(), new FileTransfer.Listener() {
            @Override
            public void onDownloadFinished(final boolean success,final String filePath) {
                // Retries while retryCount is at most 3. With all attempts failing, the counts 0
                // to 3 each start a retry, giving five attempts in all. The fifth failure, at
                // count 4, reaches the else branch.
                if(!success && retryCount<= maxRetryCount){
                    Logger.error("startDownloadExcel:failed and retryTime="+retryCount);
                    retryCount++;
                    downloadExcel();
                }else {
                    // The result is handled on the UI thread and skipped once the view has
                    // detached.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() {
                            if (!isViewAttached()) {
                                return null;
                            }
                            Logger.error("startDownloadExcel:isSuccess=" + success);
                            view.showLoading();
                            if (success) {
                                // Stores the path reported by FileTransfer. After a failure
                                // excelFilePath stays empty while resultUrl is kept, so the next
                                // startRecognize tries the download again.
                                excelFilePath = filePath;
                                showExcelResult();
                            } else {
                                view.onOcrFailed("failed!", -1, 0);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void shareExcelFile(Activity activity, String title, String filePath) {
        Logger.debug("shareExcelFile title="+title+",filePath="+filePath);
        // The SharePresenter is created on first use with that call's activity and the view's
        // share view, then reused for every later share.
        if (shareHelper == null) {
            shareHelper = new SharePresenter(activity, view.getShareView(), 8);
        }
        shareHelper.setExtraTag(activity.getResources().getString(R.string.ocr_scan_result_export))
                .share2(OcrOptionFactory.createTextOption("excel", title, filePath));
    }
}
