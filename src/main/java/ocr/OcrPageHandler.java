/*
 * Abstract view that carries start and stop requests from the UI to OcrPresenter and turns the
 * presenter's results into screen actions. Each constructor builds its own presenter with this
 * view and the given mode. Results come back as showLink, showTitle, showError and showContent.
 * Each refreshes the view and then lets the subclass handle the link, opens the spreadsheet
 * screen, shows a timed message or opens the purchase screen.
 */
package ocr;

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
 * Base view for the OCR flow. showErrorMessage and showLoading run inline on the main thread and
 * otherwise go through Task.call.
 */
public abstract class OcrPageHandler implements ContractView {
    private Activity activity;
    private int mode;
    private int fromType;
    private boolean silent;
    private OcrPresenter presenter;
    private boolean cached;

    public OcrPageHandler(Activity activity, int mode, int fromType, boolean silent) {
        this(activity, mode, fromType, silent, false);
    }

    public abstract void refreshView();

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showErrorMessage(final String error) {
        if (MainThreadUtil.isMainThread()) {
            showErrorView(error);
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    showErrorView(error);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public abstract void showErrorView(String error);

    @Override
    public void showLoading() {
        if (MainThreadUtil.isMainThread()) {
            refreshView();
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    refreshView();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void attachPresenter(ContractPresenter presenter) {

    }

    @Override
    public void showTitle(String title) {
        launchExcel(title, false);
    }

    /**
     * Opens the spreadsheet screen with the local file path and the last merged link from the
     * presenter, then calls the onExcelLaunched hook so subclasses can react.
     */
    private void launchExcel(String title, boolean fromOnAdClosed) {
        ExcelFromActivity.launch(getActivity(), fromType, presenter.getProjectExcelPath(), presenter.getResultUrl());
        onExcelLaunched();

    }

    protected void onExcelLaunched() {

    }

    @Override
    public void showError(final String message) {
        // Always posted to the UI thread, even when already on it, so it runs after the current
        // work. An empty message falls back to the generic recognition-failure string, shown for
        // 2000 ms.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                refreshView();
                showMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.handler_page_recognizing_fail) : message,
                        2000);
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    public void launchExcelIfIdle(String message) {
        // ocrBusy is set once tryStopOcr has accepted a stop, so a result that arrives later does
        // not open the spreadsheet after the user asked to stop.
        if (presenter.isOcrBusy()) {
            return;
        }
        launchExcel(message, true);
    }

    @Override
    public void showContent(String content) {
        refreshView();
        VipManager.openBuyVelreRix(activity, fromType, "excel", "Excel", true);
    }


    public void startOcr(boolean enforce, Page page, String language) {
        presenter.checkAndStartOcr(enforce, page, language);
    }

    public boolean stopOcr() {
        // False means nothing was stopped: there is no presenter, a stop is already pending, or
        // the current state has nothing to stop.
        return presenter != null && presenter.tryStopOcr();
    }
    //---广告 start---

    public void setAdEnabled(boolean adEnabled) {
        if (presenter != null) {
            presenter.setAdEnabled(adEnabled);
        }
    }

    /**
     * @return 是否已处理，返回false时跳转到excel页
     */
    public abstract boolean handleLink(String result);

    @Override
    public void showLink(String result) {
        refreshView();
        // A subclass that returns false falls through to the spreadsheet screen, unless a stop is
        // pending.
        if (!handleLink(result)) {
            launchExcelIfIdle(null);
        }
    }

    public OcrPageHandler(Activity activity, int mode, int fromType, boolean silent, boolean cached) {
        this.activity = activity;
        this.mode = mode;
        this.fromType = fromType;
        this.silent = silent;
        presenter = new OcrPresenter(this, mode, activity);
        this.cached = cached;
    }
}
