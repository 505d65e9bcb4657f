/*
 * Shows a document's pages in a horizontally paged list and acts as the view for
 * SmartRecognizePresenter. Page swipes update the presenter's current index and the "n/total"
 * label. The text button reads the OCR language off the main thread, then starts recognition of
 * the current page through a lazily built progress dialog. The Excel button and the event-bus
 * handlers hand work to the presenter. The presenter must be injected through setPresenter before
 * onInitView runs, because setup reads it without null checks.
 */
package com.ellevik.scannerhd.scanner.vp.smartrecognize;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;

import dc.ClickUtils;
import dc.NavigationUtils;

import de.DeleteOcrExcelEvent;
import de.OcrExcelReadyEvent;

import fn.Subscribe;

import java.util.List;
import java.util.concurrent.Callable;

import lg.OcrProgressDialog;

import nh.OcrHelper;

import qg.PagePreviewAdapter;

import tb.AppLog;

import wh.SmartRecognizePresenter;
import wh.SmartRecognizeView;

import ge.OcrExcelEvent;

import xa.DoodlePresenter;

import z0.Continuation;
import z0.Task;

public class SmartRecognizeFragment extends BaseFragment<SmartRecognizePresenter> implements SmartRecognizeView {
    private PagePreviewAdapter adapter;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Stays null until setPresenter is called; most methods dereference it directly.
     */
    private SmartRecognizePresenter presenter = null;
    private TextView tvOcrRecognize;
    private OcrProgressDialog progressDialog;
    private boolean waitingLanguageResult = false;
    private TextView tvIndex;
    /**
     * Zero-based position of the selected page, written only by the pager listener.
     */
    private int currentIndex;
    private View layoutOcr;
    private View layoutExcel;
    private ImageView ivExcelAlready;
    private ImageView ivTextAlready;
    private ImageView ivExcelVip;
    private ImageView ivTextVip;

    /**
     * Shows a one-based label only when the presenter reports several pages and allows the index.
     * For example, currentIndex 2 with 5 pages shows "3/5"; otherwise the view is hidden.
     */
    private void updateIndexText() {
        if (presenter.isMultiPage() && presenter.shouldShowIndex()) {
            tvIndex.setVisibility(View.VISIBLE);
            AppLog.print("mMultiPage_index_tv updateIndexUI" + currentIndex);
            String text = (currentIndex + 1) + "/" + presenter.getPageCount();
            tvIndex.setText(text);
        }else {
            tvIndex.setVisibility(View.GONE);
        }
    }

    /**
     * The language lookup runs on the background executor and its result feeds a continuation on
     * the main executor, so the dialog is touched only on the main thread.
     */
    private void startOcr() {
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return OcrHelper.getOcrLanguage();
            }
        },Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                Page page = presenter.getCurrentPage();
                // With no current page the tap does nothing, and no error is shown.
                if (page != null) {
                    getProgressDialog().startRecognize(false,page, task.getResult());
                }
                return null;
            }
        }, Task.MAIN_EXECUTOR);
    }

    /**
     * Creates the adapter only once, so a repeat call keeps the existing one. It needs
     * recyclerView and layoutManager from initPageList, which is why it is called at the end of
     * that method.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new PagePreviewAdapter(getActivity(),
                    presenter.getPages(), recyclerView, layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initStatusImages() {
        ivExcelAlready = (ImageView) findView(R.id.iv_excel_already);
        ivTextAlready = (ImageView) findView(R.id.iv_text_already);
        ivExcelVip = (ImageView) findView(R.id.iv_excel_vip);
        ivTextVip = (ImageView) findView(R.id.iv_text_vip);
    }
    
    /**
     * Built on first use and then reused. Its loading, toast and hide callbacks go to the
     * fragment's own helpers. Construction reads presenter.getHandlerMode(), so the presenter must
     * already be set.
     */
    private OcrProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new OcrProgressDialog(getActivity(), presenter.getHandlerMode(), 16, false) {

                @Override
                public void onShowLoading(String s) {
                    SmartRecognizeFragment.this.showLoading(s);
                }

                @Override
                public void onShowToast(String msg, int duration) {
                    SmartRecognizeFragment.this.showToast(msg, duration);
                }


                @Override
                public void onHideLoading() {
                    SmartRecognizeFragment.this.hideLoading();
                }

                // Lets the dialog's own finish logic run first, then closes the host activity. The
                // null check covers a fragment that is no longer attached.
                @Override
                protected void onFinish(){
                    super.onFinish();
                    if (SmartRecognizeFragment.this.getHostActivity() != null) {
                        SmartRecognizeFragment.this.getHostActivity().finish();
                    }
                }

            };
            
        }
        return progressDialog;
    }

    private void initViews() {
        layoutExcel = findView(R.id.layout_excel);
        tvOcrRecognize = (TextView) findView(R.id.tv_ocr_recognize);
        layoutOcr = findView(R.id.layout_ocr);
        layoutOcr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOcr();
            }
        });
        layoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come within 300 ms of the previous one are ignored, so one press
                // cannot start the Excel export twice.
                if (!ClickUtils.isFastClick(300)) {
                    exportExcel();
                }
            }
        });
    }


    private void loadPages() {
        presenter.loadPages();
    }

    private void initIndexText() {
        tvIndex = (TextView) findView(R.id.tv_index);
        updateIndexText();
    }

    private void initPageList() {
        recyclerView = (RecyclerView) findView(R.id.rv_smart_recognize_page);
        layoutManager = new ViewPagerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL);
        // Only page selection matters here; release and init-complete are no-ops.
        layoutManager.setOnViewPagerListener(new ViewPagerLayoutManager.OnPageSelectedListener() {
            @Override
            public void onPageRelease(boolean isBottom, int adapterPosition) {

            }

            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageSelected(int position, boolean manually) {
                // This runs before the assignment below, so it logs the previously selected index.
                AppLog.print("slide onPageSelected == " + currentIndex);
                currentIndex = position;
                presenter.setCurrentIndex(currentIndex);
                updateIndexText();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
    }

    private void initLanguageIcon() {
        setTitleRightIcon(R.drawable.ic_lang_sel);
    }

    /**
     * Views and the progress dialog are set up before the page list, and the list (with its
     * adapter) before loadPages. This order matters because showPages uses the adapter without a
     * null check.
     */
    private void initUi() {
        initLanguageIcon();
        initViews();
        getProgressDialog();
        initPageList();
        initStatusImages();

    }

    /**
     * No argument bundle is attached; the launch source is passed in by the activity instead.
     */
    public static SmartRecognizeFragment newInstance() {
        SmartRecognizeFragment fragment = new SmartRecognizeFragment();
        return fragment;
    }

    private void exportExcel() {
        presenter.startExcelOcr();
    }

    @Override
    public void onOcrAnalyseFailed(String errorMsg, int errorCode, long elapsedTime) {
        AppLog.printTagged(logTag, "ocrAnalyseFailed errorMsg=" + errorMsg);
        hideLoading();
        // An empty or null message falls back to the generic recognition-failed string, shown for
        // 3000 ms.
        showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.handler_page_recognizing_fail) : errorMsg, 3000);
    }

    @Override
    public void showPages(List<Page> pages) {
        // The whole list is replaced and fully redrawn instead of being diffed.
        adapter.setPages(pages, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateVipIcons(boolean isTextVip,boolean isExcelVip) {
        // These image views exist only after initStatusImages, so calls made earlier are skipped
        // silently.
        if (ivExcelVip != null ) {
            ivExcelVip.setVisibility(isExcelVip ? View.VISIBLE : View.GONE);
        }
        if (ivTextVip != null ) {
            ivTextVip.setVisibility(isTextVip ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateAlreadyIcons(boolean isTextAlready,boolean isExcelAlready) {
        // Each badge is visible only when its flag is true and is removed from layout (GONE)
        // otherwise.
        if (ivTextAlready != null ) {
            ivTextAlready.setVisibility(isTextAlready ? View.VISIBLE : View.GONE);
        }
        if (ivExcelAlready != null ) {
            ivExcelAlready.setVisibility(isExcelAlready ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }


    @Override
    public void setRecognizeText(String text) {
        if (tvOcrRecognize != null) {
            tvOcrRecognize.setText(text);
        }
    }

    @Override
    protected void openLanguageSetting() {
        // The flag is raised before the language screen opens, marking that a language choice is
        // pending.
        waitingLanguageResult = true;
        OcrLanguageSettingActivity.start(getActivity());
    }

    @Override
    protected DoodlePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getPageName() {
        return "recognition";
    }

    @Override
    public void showNotSupportMultiExcel() {
        showTipDialog(R.string.not_support_multi_excel_ocr);
    }

    @Override
    public void showExcelLangTip() {
        showTipDialog(R.string.excel_ocr_lang_tip);
    }

    /**
     * Both a deleted and a newly ready Excel result lead to the same presenter refresh of the
     * recognition state.
     */
    @Subscribe
    public void onEventMainThread(DeleteOcrExcelEvent event) {
        AppLog.printTagged(logTag, " currentThread: deleteOcrExcelFile:" + Thread.currentThread().getName());
        this.presenter.refreshRecognizeState();
    }

    @Subscribe
    public void onEventMainThread(OcrExcelReadyEvent event) {
        AppLog.printTagged(logTag, " currentThread: OcrExcelFileReady:" + Thread.currentThread().getName());
        this.presenter.refreshRecognizeState();
    }

    @Subscribe
    public void onEventMainThread(OcrExcelEvent event) {
        // The refresh is sent through the main executor as its own task instead of being called
        // inline.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                SmartRecognizeFragment.this.presenter.refreshRecognizeState();
                return null;
            }
        }, Task.MAIN_EXECUTOR);
    }

    /**
     * The tip text is only logged; the user just sees the loading indicator go away.
     */
    @Override
    public void onOcrAnalyseMaxTimes(String tipMsg) {
        AppLog.print("ocrAnalyseMoreThanMaxTimes tipMsg=" + tipMsg);
        hideLoading();
    }

    /**
     * Handler mode 0 goes back through NavigationUtils, and any other mode closes the activity.
     * Returning true always consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter.getHandlerMode() == 0) {
            NavigationUtils.navigateBack(getHostActivity());
        }else {
            getHostActivity().finish();
        }
        return true;
    }

    @Override
    public void setPresenter(SmartRecognizePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The layout must be set before initUi looks up views, and initIndexText runs after loadPages
     * so the first label reflects the presenter's page count.
     */
    @Override
    public void onInitView(View view, Bundle savedInstanceState) {
        setContentLayout(R.layout.fragment_smart_recognize);
        initUi();
        loadPages();
        initIndexText();
    }
}
