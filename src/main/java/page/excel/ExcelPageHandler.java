/*
 * Connects a page's Excel action to an OCR presenter and acts as that presenter's view. recordPage
 * starts recognition. When a result arrives, the loading indicator is hidden and the subclass may
 * consume the text; if it does not, the Excel form opens with the presenter's document path and
 * task result. Failures show an error message on the UI thread, and showMessage opens the VIP
 * purchase page instead. Subclasses supply the text handling, the error-text display and the
 * hiding of the loading indicator.
 */
package page.excel;

import android.app.Activity;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form.ExcelFromActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.MainThreadUtil;
import bolts.Task;

import java.util.concurrent.Callable;

/**
 * 处理页面中excel按钮的点击。
 * <p/>
 * 1、发起一次识别。
 * 2、等待识别结果。
 * 3、识别结果未被子类处理时，拉起excel表单页面。
 */
public abstract class ExcelPageHandler implements OcrView {
    private Activity activity;
    private int pageId;
    private OcrPresenterImpl presenter;
    private int excelType;
    private boolean showHint;
    private boolean keepOpen;

    public ExcelPageHandler(Activity activity, int pageId, int excelType, boolean showHint) {
        this(activity, pageId, excelType, showHint, false);
    }

    public ExcelPageHandler(Activity activity, int pageId, int excelType, boolean showHint, boolean keepOpen) {
        this.activity = activity;
        this.pageId = pageId;
        this.excelType = excelType;
        this.showHint = showHint;
        // The presenter gets this handler as its view, so its callbacks land in the show methods
        // below.
        this.presenter = new OcrPresenterImpl(this, pageId, activity);
        this.keepOpen = keepOpen;
    }

    private void startExcel(String text, boolean showHint) {
        // The form takes its input from the presenter's document path and task result, and
        // onExcelStarted runs after the launch call returns.
        ExcelFromActivity.launch(getActivity(), excelType, presenter.getDocumentPath(), presenter.getTaskResult());
        onExcelStarted();
    }

    /**
     * Hook called after the Excel form is launched; it does nothing unless overridden.
     */
    protected void onExcelStarted() {
    }

    /**
     * The outcome arrives later through the show callbacks, not as a return value.
     */
    public void recordPage(boolean forceOcr, Page page, String pictureParentDir) {
        presenter.startOcr(forceOcr, page, pictureParentDir);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void openExcelIfNeeded(String text) {
        // Once the presenter reports that it is stopped, a late result cannot open the form.
        if (presenter.isStopped()) {
            return;
        }
        startExcel(text, true);
    }

    public void setLockVisible(boolean lockVisible) {
        if (presenter != null) {
            presenter.onAdStateChanged(lockVisible);
        }
    }

    public boolean isLockEnabled() {
        return presenter != null && presenter.cancelOcr();
    }

    //***********************************************************//
    //            子类继承方法            //
    //********************************************************//

    public abstract boolean tryHandleText(String path, String text);

    public abstract void processText(String text);

    public abstract void dismissLoading();


    //***********************************************************//
    //               ocr数据回调                               //
    //********************************************************//

    @Override
    public void showResult(String path, String text) {
        dismissLoading();

        // A subclass that returns true has consumed the text and the form stays closed; false
        // falls through to opening the form.
        if (!tryHandleText(path, text)) {
            openExcelIfNeeded(null);
        }
    }

    @Override
    public void showMessage(String message) {
        dismissLoading();
        // Opens the VIP purchase page for this Excel type instead of showing the message text.
        VipManager.openBuyVelreRix(activity, excelType, "excel", "Excel", true);

    }

    @Override
    public void showFailure(String message) {
        // Posted to the UI thread through bolts Task. A null or empty message is replaced by the
        // generic recognizing-failure string before it goes to showError with 2000.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                dismissLoading();
                showError(TextUtils.isEmpty(message) ? activity.getString(R.string.handler_page_recognizing_fail) : message, 2000);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void showSuccess(final String documentPath) {
        // Opens the form like openExcelIfNeeded, but without its check that the presenter is
        // stopped.
        startExcel(documentPath, false);
    }

    @Override
    public void showLoading() {
        if (MainThreadUtil.isMainThread()) {
            dismissLoading();
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    dismissLoading();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void showErrorMessage(final String message) {
        // Runs processText directly on the main thread and posts it there otherwise, so the
        // subclass always handles the text on the main thread.
        if (MainThreadUtil.isMainThread()) {
            processText(message);
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    processText(message);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void attachPresenter(OcrPresenter presenter) {
    }


}
