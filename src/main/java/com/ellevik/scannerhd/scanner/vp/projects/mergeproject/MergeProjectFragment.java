/*
 * Lets the user pick two or more documents from a folder list and merge them. The list base class
 * loads items and reports selection changes over EventBus, and this fragment keeps the title
 * count, the select or unselect label and the merge button's enabled state in step with them.
 * Tapping merge gathers the selected documents and hands them to the presenter stored by
 * attachPresenter. On success it opens the complete page and posts MergeFinishedEvent, and any
 * merge page that receives it finishes. Folders cannot be selected, and tapping one opens a nested
 * merge page.
 */
package com.ellevik.scannerhd.scanner.vp.projects.mergeproject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;

import app.file.ClickUtils;

import app.list.LayoutItemPresenter;
import app.list.LayoutItemView;

import app.pagination.PageModel;

import app.projects.presenter.BaseView;

import app.wrapper.FinishPageEvent;
import events.MergeFinishedEvent;
import app.wrapper.SelectionChangedEvent;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import model4.FileListEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MergeProjectFragment extends BaseListFragment<LayoutItemView> implements LayoutItemPresenter {
    /**
     * Set only through attachPresenter; createPresenter, the merge click and onFolderClick all
     * read it.
     */
    private LayoutItemView mergePresenter = null;
    /**
     * Created in getBottomBarView and null until then, which updateMergeButton checks for.
     */
    private Button mergeButton = null;

    private void initViews() {
        enterEditModel(false);
        setMultiSelectBarVisible(true);
        // Does nothing if getBottomBarView has not yet created the button.
        updateMergeButton();
        initAddButton();
        setAddButtonVisible(false);
        updateTitleBar();
        setupAddFilesButton();
        setTitleBarVisibility(View.VISIBLE);
    }

    private void setupAddFilesButton() {
        View addFilesButton = findChildView(R.id.ll_btn);
        if (addFilesButton != null) {
            addFilesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickUtils reports as within 200 of the previous one are dropped.
                    if (ClickUtils.isClickWithin(200)) return;
                    Context context = getContext();
                    if (context != null) {
                        Map<String, Object> params = new HashMap<>(1);
                        params.put("mode", ReportLabels.merge);
                        Analytics.trackEvent("scannerHD_psc_split_homeRoof_localFiles", params);
                        PdfListActivity.launch(context, 9, null, 200, 0, false, 0);
                    }
                }
            });
        }
    }

    private void updateTitleBar() {
        setLeftText(R.string.cancel);
        setRightTextRes(R.string.document_muliple_select);
        // The count is passed as a string, so 3 selected items fill the format argument with "3".
        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, "" + getSelectedCount()));
    }

    public static MergeProjectFragment newInstance() {
        return new MergeProjectFragment();
    }

    @Override
    protected boolean canSelectFolders() {
        // Only documents can be selected, which is what the merge click collects.
        return false;
    }

    @Override
    public void attachPresenter(LayoutItemView presenter) {
        this.mergePresenter = presenter;
    }

    @Override
    public void initContent(View container, Bundle savedInstanceState) {
        super.initContent(container, savedInstanceState);
        initViews();
        mAdapter.setClickable(true);
    }

    @Override
    protected boolean isItemActionEnabled() {
        return false;
    }

    @Override
    public void onDocListLoaded(PageModel<BaseScannerPojo, String> pageModel, boolean waitUpdate) {
        super.onDocListLoaded(pageModel, waitUpdate);
        // The base class still sees a null model first; only the document count is skipped.
        if (pageModel == null) return;
        List<BaseScannerPojo> items = pageModel.getItems();
        int documentCount = 0;
        // Only documents are counted. A page with one folder and two documents enables the right
        // button, but a page with three folders and one document does not.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ScannerDocumentPojo) {
                documentCount++;
            }
        }
        if (documentCount >= 2) {
            setRightTextColor(getResources().getColor(R.color.colorPrimary));
            setRightClickable(true);
        } else {
            setRightTextColor(getResources().getColor(R.color.merge_file_btn_color_disable));
            setRightClickable(false);
        }
    }

    /**
     * Empty, so the base class's multi-select entry does nothing here; initViews sets up the
     * selection bar instead.
     */
    @Override
    protected void enterMultiSelectMode() {
    }

    @Override
    protected void onFolderClick(View view, BaseScannerPojo folder, int position) {
        // Opens the folder as a new merge page and passes the presenter's layout id as its source
        // type, so that page's analytics report this id.
        MergeProjectActivity.startWithFolder(getContext(), folder.getmTempIdentifier(), mergePresenter.getLayoutId());
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // With no items only the base class acts. If hasPendingChanges is true, the selection is
        // cleared and the label returns to select; otherwise resetAdapter runs and the label
        // offers unselect.
        if (hasItems()) {
            if (hasPendingChanges()) {
                clearSelection();
                showSelectTitle();
            } else {
                resetAdapter();
                showUnselectTitle();
            }
        }
    }

    private void updateMergeButton() {
        if (mergeButton != null) {
            // Two is the minimum for a merge: 0 or 1 selected leaves the button disabled, and 2 or
            // more enables it.
            mergeButton.setEnabled(getSelectedCount() >= 2);
        }
    }

    @Override
    protected View getBottomBarView() {
        // Inflated without a parent, so the base class decides where the bar is placed.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.merge_files_bottom, null);
        initMergeButton(view);
        return view;
    }

    protected void initMergeButton(View view) {
        mergeButton = (Button) view.findViewById(R.id.btn_merge);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 500 window, wider than the add-files button's 200, keeps a double tap from
                // opening the dialog twice.
                if (ClickUtils.isClickWithin(500)) return;
                // Iterating a LinkedHashMap follows its insertion order, and checkedItems copies
                // that order.
                LinkedHashMap<String, BaseScannerPojo> items = getSelectedMap();
                if (items != null && items.size() > 0) {
                    List<ScannerDocumentPojo> checkedItems = new ArrayList<>();
                    Iterator<Map.Entry<String, BaseScannerPojo>> it = items.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, BaseScannerPojo> entry = it.next();
                        BaseScannerPojo pojo = entry.getValue();
                        // Null values and non-documents are skipped, which also guards the cast.
                        if (pojo != null && pojo instanceof ScannerDocumentPojo) {
                            checkedItems.add((ScannerDocumentPojo) pojo);
                        }
                    }
                    mergePresenter.showMergeMultiDialog(getActivity(), checkedItems);
                }
            }
        };

        mergeButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onMergeSuccess(PageModel<BaseScannerPojo, String> pageModel, String name) {
        // Opens the completion page with the merged name before the event below finishes this
        // activity.
        CompleteActivity.startEdit(getContext(), name, 9, 0, mExtraInfo);
        // Nested pages opened by onFolderClick receive this too, so the whole chain closes.
        EventBus.getDefault().post(new MergeFinishedEvent());
    }

    private void showSelectTitle() {
        setRightTextRes(R.string.document_muliple_select);
    }

    private void showUnselectTitle() {
        setRightTextRes(R.string.document_muliple_unselect);
    }

    @Subscribe
    public void onEventMainThread(FinishPageEvent event) {
        finishActivity();
    }

    @Subscribe
    public void onEventMainThread(MergeFinishedEvent event) {
        finishActivity();
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Subscribe
    public void onEventMainThread(SelectionChangedEvent event) {

        boolean hasPendingChanges = hasPendingChanges();

        // Silent events update only the count and the button and leave the select or unselect
        // label unchanged.
        if (!event.isSilent()) {
            // Pending changes show the unselect label here, matching the label onRightClick sets
            // after resetAdapter.
            if (hasPendingChanges) {
                showUnselectTitle();
            } else {
                showSelectTitle();
            }
        }

        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, "" + getSelectedCount()));
        updateMergeButton();
    }

    @Override
    public void onEventMainThread(FileListEvent event) {
        super.onEventMainThread(event);
        if (mAdapter != null) {
            // Refreshes only the row whose id the event carries, after the base class has handled
            // the event.
            mAdapter.refreshItemById(event.getId());
        }
    }

    @Override
    protected int getStatusGapVisibility() {
        return View.GONE;
    }

    @Override
    protected View getCustomTitleView() {
        Context context = getContext();
        if (context != null) {
            // setupAddFilesButton looks up ll_btn and skips wiring the button if it is not found.
            return LayoutInflater.from(context).inflate(R.layout.layout_system_file_btn, null, true);
        }
        // Without a context, no custom title view is shown.
        return null;
    }

    @Override
    protected String getFolderId() {
        // Always the root id "0", whatever folder id the activity gave the presenter.
        return "0";
    }

    @Override
    protected boolean supportsSorting() {
        return false;
    }

    @Override
    protected BaseView createPresenter() {
        // Returns the presenter passed to attachPresenter. It stays null until that call.
        return this.mergePresenter;
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // Cancel closes the page after the base class has handled the click.
        finishActivity();
    }
}
