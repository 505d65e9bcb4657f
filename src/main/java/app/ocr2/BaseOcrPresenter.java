/*
 * Abstract OcrView that builds its own OcrPresenterImpl and turns the controller's callbacks into
 * subclass calls and result-screen launches. Progress updates and showErrorMessage both end in the
 * abstract doRecognize. showLoading and the finish and failure callbacks end in stopRecognizer.
 * Calls made off the main thread are posted to the UI thread through bolts Task. Success or
 * completion opens OcrResultActivity unless a subclass makes canShowResult return true, and
 * onResultShown fires after each launch. saveResult starts work on the controller, while setPaused
 * and isOcrReady forward ad state to it.
 */
package app.ocr2;

import android.app.Activity;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.ocrresult.OcrResultActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.MainThreadUtil;

import java.util.concurrent.Callable;

import bolts.Task;

public abstract class BaseOcrPresenter implements OcrView {

    /**
     * Document id passed to every result-screen launch.
     */
    private int docId;
    /**
     * Recognition mode, given to the controller and to the purchase flow, and passed as the mode
     * argument of each launch.
     */
    private int ocrMode;
    private Activity activity;
    private OcrPresenterImpl controller;
    private boolean keepOpen;
    /**
     * Second mode argument of startWithOptions; the four-argument constructor leaves it at -1.
     */
    private int resultMode;

    public BaseOcrPresenter(Activity activity, int docId, int recMode, int resultMode, boolean keepOpen) {
        this.activity = activity;
        this.docId = docId;
        this.ocrMode = recMode;
        this.resultMode = resultMode;
        this.keepOpen = keepOpen;
        // The controller receives this object as its view, so its callbacks arrive on the methods
        // of this class.
        controller = new OcrPresenterImpl(this, docId, recMode, activity);
    }

    public BaseOcrPresenter(Activity activity, int docId, int recMode, boolean keepOpen) {
        // Leaves resultMode at -1, which launchResultActivity forwards unchanged.
        this(activity, docId, recMode, -1, keepOpen);
    }

    /**
     * ocrMode goes in the resultMode parameter slot and the stored field goes next to it;
     * onResultShown is called as soon as the start call returns.
     */
    private void launchResultActivity(String originText, boolean isCurrent, int resultMode) {
        OcrResultActivity.startWithOptions(getActivity(), docId, resultMode, this.resultMode, originText, isCurrent);
        onResultShown();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * On the main thread doRecognize runs inline. From any other thread the same call is handed to
     * Task.call with Task.UI_THREAD_EXECUTOR.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        if (MainThreadUtil.isMainThread()) {
            doRecognize(errorMessage);
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    doRecognize(errorMessage);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void showLoading() {
        // Same thread hand-off as showErrorMessage, here for stopRecognizer.
        if(MainThreadUtil.isMainThread()) {
            stopRecognizer();
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    stopRecognizer();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Returning true blocks the launches in both showResult and showOcrSuccess; the default false
     * lets them through.
     */
    protected boolean canShowResult() {
        return false;
    }

    @Override
    public void showAllRecognized() {
        stopRecognizer();
        // Stops recognition first, then tries a launch with no origin text.
        showResult(null);
    }

    public void showResult(String originText) {
        // showResult also skips when the controller reports a result already shown; showOcrSuccess
        // has no such check.
        if (!canShowResult() && !controller.isResultShown()) {
            // isCurrent is true here and false from showOcrSuccess.
            launchResultActivity(originText, true, ocrMode);
        }
    }

    /**
     * 结果显示回调
     */
    protected void onResultShown() {}

    @Override
    public void showOcrError(String message) {
        // Stops recognition, then opens the VipManager purchase flow with the current ocrMode.
        stopRecognizer();
        VipManager.openBuyVelreRix(activity, ocrMode, "multiText", "ocr", true);
    }

    public void setPaused(boolean paused) {
        // No-op before a controller exists; otherwise the paused flag is forwarded as an ad-status
        // change.
        if (controller != null) {
            controller.onAdStatusChanged(paused);
        }
    }

    @Override
    public void attachPresenter(OcrPresenter ocrPresenter) {
    }

    public abstract void stopRecognizer();

    public abstract void doRecognize(String errorMessage);

    @Override
    public void updateProgress(int currentIndex, int totalCount) {
        // currentIndex and totalCount do not reach the text, so each call shows the same localized
        // recognizing string, routed through showErrorMessage and so into doRecognize on the UI
        // thread.
        if (activity != null) {
            String progress = activity.getString(R.string.handler_page_recognizing);
            showErrorMessage(progress);
        }
    }

    @Override
    public void showOcrSuccess(String text) {
        if (!canShowResult()) {
            launchResultActivity(text, false, ocrMode);
        }
    }

    /**
     * Always goes through Task.call, even from the main thread. A null or empty errMsg falls back to
     * the generic failure string, which is passed to showToast with 2000.
     */
    @Override
    public void showOcrFailed(String errMsg) {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                stopRecognizer();
                String failMsg = TextUtils.isEmpty(errMsg) ?
                        activity.getString(R.string.handler_page_recognizing_fail) : errMsg;
                showPageStatus(failMsg, 2000);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void saveResult(boolean isRealSdk, Page currentPage, String originPath) {
        // Delegates to the controller, passing the flag, page and source path unchanged.
        controller.startOcr(isRealSdk, currentPage, originPath);
    }

    public boolean isOcrReady() {
        // False when there is no controller; otherwise whatever onAdClosed reports.
        return controller != null ? controller.onAdClosed() : false;
    }
}
