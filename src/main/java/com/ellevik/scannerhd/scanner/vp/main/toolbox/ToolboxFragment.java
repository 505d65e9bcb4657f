/*
 * Shows the toolbox page, a three-column grid of tools whose list arrives from the presenter
 * through showTools, and sends each tap to the screen for that tool. initContent fixes the setup
 * order: content layout, then presenter, then views, then back-press handling, and only then
 * presenter.start(). Starting comes last because showTools needs the RecyclerView and its layout
 * manager in place. Page-view analytics fire whenever the fragment becomes visible, and an
 * app-close event is tracked before exit.
 */
package com.ellevik.scannerhd.scanner.vp.main.toolbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.experience.removewatermark.ExperienceRemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mergeproject.MergeProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectproj.SplitProjectActivity;
import com.zenvivo.zenrofen.vp.aigalleryhomepage.ZenroFenActivity;

import app.file.ClickUtils;
import app.file.StatusBarUtils;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import logging.Logger;
import mvp.Presenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import toolbox.ImportPresenter;
import toolbox.SpacingItemDecoration;
import toolbox.ToolItem;
import toolbox.ToolboxPresenter;
import toolbox.ToolboxView;

public class ToolboxFragment extends BaseFragment<ToolboxPresenter>
        implements ToolboxView, ToolboxAdapter.OnToolClickListener {

    private RecyclerView toolRecyclerView;

    private ToolboxPresenter presenter;
    private View statusGapView;


    private void startPresenter() {
        presenter.start();
    }

    private void initPresenter() {
        // Builds an ImportPresenter only when attachPresenter has not already supplied one.
        if (presenter == null) {
            presenter = new ImportPresenter(this);
        }
    }

    private void initRecyclerView() {
        toolRecyclerView = (RecyclerView) findChildView(R.id.rv_tools);
        // The layout manager is set here, before showTools attaches an adapter, so that
        // ToolboxAdapter can install its full-width span lookup for labels. The spacing decoration
        // is given the same column count, 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        int itemSpace = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.dimen_9_dip);
        toolRecyclerView.addItemDecoration(new SpacingItemDecoration(itemSpace, 3));
        toolRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initStatusGap() {
        statusGapView = findChildView(R.id.status_gap);
        // The gap view is sized to the status bar height so that the content below it starts
        // beneath the bar.
        int barHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        ViewGroup.LayoutParams lp = statusGapView.getLayoutParams();
        lp.height = barHeight;
        statusGapView.setLayoutParams(lp);
    }

    private void hideTitleBar() {
        setTitleBarVisibility(View.GONE);
    }

    private void initViews() {
        initStatusGap();
        hideTitleBar();
        initRecyclerView();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected String createPageTag() {
        return "tools";
    }

    @Override
    public void attachPresenter(ToolboxPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(final View contentLayout, Bundle savedInstanceState) {
        addContentLayout(R.layout.fragment_toolbox);
        initPresenter();
        initViews();
        // The callback is registered with this fragment as its lifecycle owner, so it intercepts
        // back presses only while the fragment is started. While it is active, a back press opens
        // the exit menu.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitMenu();
                    }
                });
        startPresenter();

    }


    @Override
    protected void beforeExit() {
        Map<String, Object> valueMap = new HashMap<>(4);
        valueMap.put("type", "kill");
        valueMap.put("view", createPageTag());
        Analytics.trackEvent("appClose", valueMap);
    }

    /**
     * 工具入口点击
     */
    @Override
    public void onToolClick(ToolItem tool) {
        // A tap that ClickUtils reports as falling within the 1000 ms window is logged and
        // dropped, so a quick double tap cannot open two screens.
        if (ClickUtils.isClickWithin(1000)) {
            Logger.error(logTag, ": onToolClick click too fast");
            return;
        }
        // 自定义事件
        Map<String, Object> features = new HashMap<>();
        features.put("mode", ReportLabels.toolsEntry(tool.getType()));
        Analytics.trackEvent("scannerHD_psc_tools_tools_modeSelected", features);
        // Every tap that passes the guard is reported with its tool type, including unknown types
        // that the default branch then ignores.
        int type = tool.getType();
        // Capture mode starts at 1, and type 2 keeps that value. Cases that break out of the
        // switch set a context and usually a mode, then fall through to the capture launch at the
        // end. Every other case opens its own screen and returns. For example, type 5 sets mode 2
        // and calls startCaptureInFolderById(context, 13, "0", 2).
        int captureMode = 1;
        Context context;
        switch (type) {
            case 0:
                // Import opens no screen here and hands off to the presenter's import flow
                // instead.
                AnalysisManager.eventAction("toolsImport");
                clickGalleryImport();
                return;
            case 1:
                AnalysisManager.eventAction("toolsToText");
                context = getContext();
                captureMode = 4;
                break;
            case 2:
                AnalysisManager.eventAction("toolsIdCard");
                context = getContext();
                break;
            case 3:
                AnalysisManager.eventAction("toolsMultipage");
                CaptureActivity.startCaptureById(getContext(), 13, 0, 1);
                return;
            case 4:
                // Types 4, 8 and 9 send no eventAction of their own, only the mode-selected event
                // above.
                context = getContext();
                captureMode = 3;
                break;
            case 5:
                AnalysisManager.eventAction("toolsQrCode");
                context = getContext();
                captureMode = 2;
                break;
            case 6:
                AnalysisManager.eventAction("toolsScreen");
                context = getContext();
                captureMode = 5;
                break;
            case 7:
                AnalysisManager.eventAction("toolsMerge");
                MergeProjectActivity.start(getContext(), 13);
                return;
            case 8:
                context = getContext();
                captureMode = 6;
                break;
            case 9:
                context = getContext();
                captureMode = 7;
                break;
            case 10:
                PdfListActivity.launch(getContext(), 13, null, 200, 0, false, 0);
                return;
            case 11:
                SplitProjectActivity.launch(getContext(), 13);
                return;
            case 12:
                ZenroFenActivity.start(getContext(), 13);
                return;
            case 13:
                ExperienceRemoveWatermarkActivity.start(getContext());
                return;
            case 14:
                PdfListActivity.launchWithRequest(getContext(), 13);
                return;
            default:
                // Unknown types do nothing beyond the analytics event already sent.
                return;
        }
        // the remaining tools open the capture screen in the chosen mode
        CaptureActivity.startCaptureInFolderById(context, 13, "0", captureMode);
    }

    private void clickGalleryImport() {
        presenter.onImportClicked();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment that resumes along with its activity skips the page tag and the view
        // events, so only the visible page reports.
        if (!isHidden()) {
            setPageTag(createPageTag());
            AnalysisManager.eventActionWithMap("viewAppear",
                    AnalyticsParams.getViewParams("tools"));
            Analytics.trackEvent("scannerHD_psc_tools", null);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showDocument(ProjectDocDetail doc) {
        ProjectPreHandlerActivity.startWithCaptureMode(getActivity(), -1, 13, 0, "0", 0);
    }

    @Override
    public void showTools(List<ToolItem> tools) {
        // Each call builds a new adapter and attaches it before the list is set. Attaching after
        // initRecyclerView lets the adapter find the grid layout manager and install its span
        // lookup.
        ToolboxAdapter adapter = new ToolboxAdapter();
        toolRecyclerView.setAdapter(adapter);
        adapter.setTools(tools);
        adapter.setOnToolClickListener(this);
    }

    @Override
    public void showError(String msg) {

    }
}
