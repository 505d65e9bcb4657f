/*
 * Shows a folder's items in a list that never enters multi-select, long-press or sorting, and
 * enables the right title action only when the current page holds two or more documents. The
 * presenter arrives through attachPresenter and then backs createPresenter, getFolderId and folder
 * navigation, so it must be attached before any of them runs. Opening a folder starts a new
 * SplitProjectActivity for that folder instead of navigating in place. A local-files button opens
 * PdfListActivity for the current folder. A DocumentSavedEvent or the left title action closes the
 * host activity.
 */
package com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectproj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import app.file.ClickUtils;
import app.pagination.PageModel;
import app.projects.presenter.BaseView;
import app.wrapper.DocumentSavedEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import split.SplitProjectPresenter;
import split.SplitProjectView;

import org.greenrobot.eventbus.Subscribe;

public class SplitProjectFragment extends BaseListFragment<SplitProjectPresenter>
        implements SplitProjectView {

    /**
     * Null until attachPresenter runs; getFolderId and onFolderClick dereference it without a
     * check.
     */
    private SplitProjectPresenter splitPresenter = null;

    private void initViews() {
        setMultiSelectBarVisible(false);
        initAddButton();
        // The add button is initialised first and then hidden, so it exists but is not shown on
        // this screen.
        setAddButtonVisible(false);
        initSplitTitleBar();
        initLocalFilesButton();
        setTitleBarVisibility(View.VISIBLE);
    }

    private void initLocalFilesButton() {
        View setView = findChildView(R.id.ll_btn);
        if (setView != null) {
            setView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Returns early on a tap that ClickUtils counts as repeated within its 200
                    // window, so a quick double tap launches the list once.
                    if (ClickUtils.isClickWithin(200)) {
                        return;
                    }
                    Context context = getContext();
                    Map<String, Object> map = new HashMap<>(1);
                    map.put("mode", ReportLabels.split);
                    Analytics.trackEvent("scannerHD_psc_split_homeRoof_localFiles", map);
                    // getContext is null once the fragment is detached; the event is still
                    // reported, but nothing is launched.
                    if (context != null) {
                        // Passes getFolderId, so the file list opens for the folder this screen is
                        // showing.
                        PdfListActivity.launchWithFolder(context, 9, null,
                                200, 0, false,
                                getFolderId(), 1);
                    }
                }
            });
        }
    }

    private void initSplitTitleBar() {
        setLeftText(R.string.cancel);
        setMidCharSequence(getResources().getString(R.string.scanner_split_file));
        setRightTextColor(getResources().getColor(R.color.colorPrimary));
    }

    public static SplitProjectFragment newInstance() {
        return new SplitProjectFragment();
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override public void attachPresenter(SplitProjectPresenter splitPresenter) {
        this.splitPresenter = splitPresenter;
    }

    @Override protected boolean canSelectFolders() {
        return false;
    }

    @Override public void initContent(View contentView, Bundle savedInstanceState) {
        super.initContent(contentView, savedInstanceState);
        initViews();
    }

    @Override protected boolean isItemActionEnabled() {
        return true;
    }

    /**
     * Enables the split button only when at least two documents are listed.
     */
    @Override
    public void showProjects(PageModel<BaseScannerPojo, String> pageModel, boolean hasMore) {
        super.showProjects(pageModel, hasMore);
        // With a null page the right action keeps whatever state it had before, which is the
        // primary colour set by initSplitTitleBar on first load.
        if (pageModel == null) {
            return;
        }
        List<BaseScannerPojo> projectList = pageModel.getItems();
        // Only items in this pageModel are counted. Folders and other pojo types do not count: one
        // folder plus one document gives count 1, so the action stays disabled.
        int size = projectList.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            BaseScannerPojo mMemberProject = projectList.get(i);
            if (mMemberProject instanceof ScannerDocumentPojo) {
                count++;
            }
        }
        if (count >= 2) {
            setRightTextColor(getResources().getColor(R.color.colorPrimary));
            setRightClickable(true);
        } else {
            setRightTextColor(getResources().getColor(R.color.merge_file_btn_color_disable));
            setRightClickable(false);
        }
    }

    @Override protected boolean isLongPressEnabled() {
        return false;
    }

    /**
     * Empty on purpose, so no multi-select mode starts; this matches isLongPressEnabled returning
     * false.
     */
    @Override protected void enterMultiSelectMode() {

    }

    /**
     * Opens the folder in a fresh activity and passes on the presenter's module code, so that
     * screen reports the same source.
     */
    @Override protected void onFolderClick(View view, BaseScannerPojo pojo, int position) {
        SplitProjectActivity.launchWithFolder(getContext(), pojo.getmTempIdentifier(),
                splitPresenter.getFromType());
    }

    @Override protected View getBottomBarView() {
        return null;
    }

    @Subscribe
    public void onEventMainThread(DocumentSavedEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override protected int getStatusGapVisibility() {
        return View.GONE;
    }

    @Override
    protected View getCustomTitleView() {
        View view = null;
        Context context = getContext();
        if (context != null) {
            // The parent is null, so the attachToRoot flag has no effect and the inflated button's
            // root view is returned.
            view = LayoutInflater.from(context).inflate(R.layout.layout_system_file_btn, null,
                    true);
        }
        return view;
    }

    @Override protected String getFolderId() {
        // Falls back to "0" when the presenter holds no folder id.
        if (splitPresenter.getFolderId() != null) {
            return splitPresenter.getFolderId();
        }
        return "0";
    }

    @Override protected boolean supportsSorting() {
        return false;
    }

    @Override protected BaseView createPresenter() {
        return splitPresenter;
    }

    @Override public void onDetailLoaded(ProjectDocDetail doc, int source) {
        // Only details loaded with source 1 go to the presenter, wrapped as a one-element list;
        // other sources are ignored.
        if (source == 1) {
            splitPresenter.addDocuments(Collections.singletonList(doc));
        }
    }

    @Override protected void onLeftClick() {
        // Base left-click handling runs first, and then the host activity is closed.
        super.onLeftClick();
        finishActivity();
    }
}
