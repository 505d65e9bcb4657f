/*
 * Lists PDF files for import and passes selection and import actions to a list presenter.
 * initContent inflates the layout, binds the views and adapter, sets resumeGuard and calls
 * presenter.start. The presenter then drives the screen through the view callbacks: loading state,
 * file count, file list, empty state, progress text, bottom bar, checkability and title. The
 * adapter reports selection changes, which update the import button against the presenter's page
 * limit, and opened files, which go to presenter.splitFile. Tapping import posts a
 * FinishPageEvent, hands the selected files to the presenter and logs them. A DocumentSavedEvent
 * or a back press closes the host activity.
 */
package com.ellevik.scannerhd.scanner.vp.pdf.pdflist;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.scanner.R;

import app.file.CollectionUtils;
import app.file.ClickUtils;
import app.file.PermissionUtils;
import app.file.StatusBarUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.pdflist.PdfListPresenter;
import app.pdflist.PdfListView;

import app.wrapper.FinishPageEvent;
import app.wrapper.DocumentSavedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import analytics.storage.Analytics;

import app.pdf.select.PdfFileAdapter;

import ui.spacing.SpacingItemDecoration;

import mvp.Presenter;

/**
 * 导入pdf的Fragment
 */
public class PdfListFragment extends BaseFragment<PdfListPresenter> implements PdfListView {
    private RecyclerView recyclerView;
    private TextView importButton;
    private TextView fileCountView;
    private FrameLayout emptyLayout;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private PdfListPresenter presenter;
    private PdfFileAdapter adapter;
    private CountDownTimer countDownTimer;
    /**
     * True from initContent until the next onResume, so that first resume does not reload the list
     * that loadData has just requested.
     */
    boolean resumeGuard;
    private LinearLayout bottomLayout;
    private View pdfContentLayout;
    private View allFileView;

    public static PdfListFragment newInstance() {
        return new PdfListFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(PdfListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        titleOverlay = true;
        fitStatusBar = true;
        addContentLayout(R.layout.fragment_pdf_list);
        initViews();
        resumeGuard = true;
        loadData();
    }

    private void loadData() {
        presenter.start();
    }

    private void initViews() {
        pdfContentLayout = findChildView(R.id.ll_content);
        // The top margin is the title bar height plus the status bar height, so the list content
        // starts below both.
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.titlebar_height) + StatusBarUtils.getStatusBarHeight(getActivity());
        ((FrameLayout.LayoutParams) (pdfContentLayout.getLayoutParams())).setMargins(0, titleHeight, 0, 0);
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        fileCountView = (TextView) findChildView(R.id.tv_file_count);
        recyclerView = (RecyclerView) findChildView(R.id.rv_pdf_list);
        importButton = (TextView) findChildView(R.id.btn_import);
        emptyLayout = (FrameLayout) findChildView(R.id.ll_empty);
        loadingLayout = (LinearLayout) findChildView(R.id.ll_file_loading);
        allFileView = findChildView(R.id.ll_all_file);
        allFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.scanPdfFiles();
            }
        });
        bottomLayout = (LinearLayout) findChildView(R.id.ll_bottom);
        progressBar = (ProgressBar) findChildView(R.id.progress_bar);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click for which isClickWithin(200) returns true is dropped, which guards
                // against repeated taps starting a second import.
                if (ClickUtils.isClickWithin(200)) return;
                EventBus.getDefault().post(new FinishPageEvent());
                presenter.importPdfFiles(adapter.getSelectedFiles());
                Map<String, Object> prams = new HashMap<>(1);
                // getSelectedFiles is read again here for the analytics payload, after
                // importPdfFiles has already received the selection.
                prams.put("content", CollectionUtils.format(adapter.getSelectedFiles()));
                prams.put("value", adapter.getSelectedPageCount());
                Analytics.trackEvent("scannerHD_psc_importPDF_footer_submit", prams);
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_54_dip)));
        adapter = new PdfFileAdapter();
        adapter.setListener(new PdfFileAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<File> selectedFiles, int selectedPageCount, int pageCount) {
                // Import is enabled only for 1 up to the presenter's page count. For example, with
                // a limit of 50, selecting 0 or 51 pages disables the button, while 50 enables it.
                importButton.setEnabled(selectedPageCount > 0 && selectedPageCount <= presenter.getPageCount());
                // The label takes the selected pages and the limit as text arguments, such as "12"
                // and "50".
                importButton.setText(getResources().getString(R.string.already_import_format, String.valueOf(selectedPageCount), String.valueOf(presenter.getPageCount())));
            }

            @Override
            public void onFileOpened(File file) {
                presenter.splitFile(file);
            }
        });
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void hideLoading() {
        // Views stay null until initViews runs, so a callback arriving earlier does nothing.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String msg) {
        super.showMessage(msg, 1000);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void finishPage() {
        Activity activity = getHostActivity();
        if (activity != null) activity.finish();
    }

    @Override
    public void showProgress(String msg, boolean isCancelable) {
        super.showProgress(msg, isCancelable);
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        // Both views are needed because they are toggled opposite to each other. If either is
        // missing, nothing changes.
        if (emptyLayout == null || recyclerView == null) return;
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showListLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            // A running timer is cancelled first, so repeated calls leave only one timer updating
            // the bar.
            if (countDownTimer != null) countDownTimer.cancel();
            // Fills the bar in steps over three seconds
            countDownTimer = new CountDownTimer(30 * 100, 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed time is integer-divided by 300 and then multiplied by 10. For
                    // example, 2100 ms left gives (3000 - 2100) / 300 = 3, so the progress is 30.
                    // onFinish sets nothing, so the bar stays where the last tick left it.
                    int progress = (int) ((((30 * 100) - millisUntilFinished) / 300) * 10);
                    progressBar.setProgress(progress);
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void showFileCount(boolean showAll, int fileCount) {
        if (fileCountView != null) {
            if (showAll) {
                // Once all files are listed, the all-files entry is hidden; nothing in this class
                // shows it again.
                allFileView.setVisibility(View.GONE);
                fileCountView.setText(getString(R.string.file_count_format, String.valueOf(fileCount)));
            } else {
                fileCountView.setText(getString(R.string.recent_files));
            }
        }
        // Each new listing starts with nothing selected, so the button is reset to disabled with a
        // count of 0 against the limit.
        if (importButton != null) {
            importButton.setEnabled(false);
            importButton.setText(getResources().getString(R.string.already_import_format,
                    String.valueOf(0), String.valueOf(presenter.getPageCount())));
        }
    }

    @Override
    public void showFiles(List<File> files) {
        if (adapter != null) {
            adapter.setFiles(files);
        }
    }

    @Override
    public void updateProgress(int current, int total) {
        // The processing text is followed by the counter, for example "(3/10)" for the third of
        // ten.
        setLoadingPrompt(getResources().getString(R.string.ocr_select_pic_dealing) + "(" + current + "/" + total + ")");
    }

    @Subscribe
    public void onEventMainThread(DocumentSavedEvent intValue) {
        Activity activity = getHostActivity();
        if (activity != null) activity.finish();
    }

    @Override
    public void setBarVisibility(int visibility) {
        if (bottomLayout != null) bottomLayout.setVisibility(visibility);
    }

    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks from updating progressBar after the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after initContent is skipped. Later resumes in import mode reload the
        // list when storage permission is held, and otherwise report the denial to the presenter.
        if (!resumeGuard && presenter.isImportMode()) {
            if (PermissionUtils.hasStoragePermission(getActivity())) {
                loadData();
            } else {
                presenter.onPermissionDenied();
            }
        }
        // Cleared on every resume, so only the first one after initContent is skipped.
        resumeGuard = false;
    }

    @Override
    public void setImportEnabled(boolean importEnabled) {
        // Whether files can be ticked is decided by the adapter; before initRecyclerView creates
        // it, this does nothing.
        if (adapter != null) adapter.setCheckable(importEnabled);
    }

    @Override
    public void setTitle(int id) {
        setMidText(id);
    }
}
