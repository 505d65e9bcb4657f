/*
 * Shows a project's pages in a horizontal, page-at-a-time list, with a colour-filter strip and a
 * switch that applies the chosen filter to all pages. The presenter must be set before initView,
 * since building the views reads its title, page count and current index. Page swipes, filter taps
 * and the apply request go to the presenter, which calls back here to refresh the list, the filter
 * strip and the current page's preview bitmap. Every exit goes through finishWithResult, which
 * posts a FilterSelectEvent with the current page index and then finishes the host activity.
 */
package com.ellevik.scannerhd.scanner.vp.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import filterpresenter.FilterPresenterContract;
import filterpresenter.FilterView;

import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.vp.doodle.BaseDoodleViewFragment;
import com.ellevik.scannerhd.scanner.vp.edit.ColorFilterModel;
import com.ellevik.scannerhd.scanner.vp.edit.ColorFilterViewController;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;

import settings.CoverAllSettings;

import util.CollectionUtils;
import util.NavigationUtils;

import dialog.DialogBuilder;
import event.FilterSelectEvent;
import bus.EventDispatcher;

import analytics.Analytics;

import ocr.OcrBlock;

import adapter.PagePreviewAdapter;

import log.AppLog;

import mvp.DoodlePresenter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FilterFragment extends BaseDoodleViewFragment<FilterPresenterContract> implements FilterView {

    private FilterPresenterContract mPresenter = null;
    private RecyclerView mRecyclerView = null;
    private TextView mIndexTv;
    private PagePreviewAdapter mProjectHandleAdapter;
    /**
     * Last selected filter index pushed by updateColorFilters; it stays -1 until the presenter
     * first reports a selection.
     */
    int filterPosition = -1;
    private Switch mCoverAllSwitch;
    private ViewPagerLayoutManager mLayoutManager;
    /**
     * Mirrors the cover-all switch as last toggled, even while the confirm dialog is still open.
     * isCoverAllEnabled reports this value rather than the stored setting.
     */
    private boolean mIsChecked = false;
    private View mCoverAllContent = null;
    private View mGap = null;

    private ColorFilterViewController mColorFilterViewController;

    @Override
    public void refreshPageList(List<Page> pageList) {
        // If CollectionUtils does not report the list as non-empty, the call is only logged and
        // the adapter keeps its current pages.
        if (!CollectionUtils.isNotEmpty(pageList)) {
            AppLog.warn("FilterFragment", "Filter Fragment: refreshRecyclerList error: pageList null");
            return;
        }
        // The adapter exists only after initView has run initPageList, so calls that arrive
        // earlier are dropped.
        if (mProjectHandleAdapter == null) {
            AppLog.warn("FilterFragment", "Filter Fragment: refreshRecyclerList error: mProjectHandleAdapter null");
            return;
        }

        mProjectHandleAdapter.setData(pageList, false);
    }

    private void updatePageIndex() {
        if (mPresenter.shouldShowPageIndex()) {
            mIndexTv.setVisibility(View.VISIBLE);
            StringBuilder indexBuilder = new StringBuilder();
            // The index is shown one-based, so with the presenter at index 2 of 5 pages the label
            // reads 3/5.
            indexBuilder.append(mPresenter.getCurrentIndex() + 1);
            indexBuilder.append("/");
            indexBuilder.append(mPresenter.getPageCount());
            mIndexTv.setText(indexBuilder.toString());
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the surrounding layout does
            // not shift.
            mIndexTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateColorFilters(List<ColorFilterModel.ColorFilterItem> itemList, int selectedIndex) {
        if (mColorFilterViewController != null) {
            mColorFilterViewController.setItems(itemList, selectedIndex);
        }
        // Recorded even when the controller is missing, so filterPosition tracks the presenter
        // regardless.
        filterPosition = selectedIndex;
    }

    @Override
    public void showColorFilterPanel() {
        this.mColorFilterViewController.setPanelVisible(true);
    }

    @Override
    public void onColorFilterSelected(int index) {
        if (this.mColorFilterViewController != null) {
            this.mColorFilterViewController.setSelectedIndex(index);
            this.mColorFilterViewController.notifySelection(index);
        } else {
            AppLog.warn("FilterFragment", ": mColorFilterViewController null error");
        }
    }

    @Override
    public void notifyPagesChanged() {
        // Both page-change callbacks redraw the whole list; nothing here treats a structural
        // change differently from a content change.
        if (this.mProjectHandleAdapter != null) {
            this.mProjectHandleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyPageDataChanged() {
        if (this.mProjectHandleAdapter != null) {
            this.mProjectHandleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRightTextClick() {
        // The controller is created in initView, so once the view exists the right button asks the
        // presenter to apply the filter. Only before that does it finish directly.
        if (this.mColorFilterViewController != null) {
            this.mPresenter.applyFilter();
        } else {
            finishWithResult();
        }
    }

    private void initAdapter() {
        // Guarded so a repeated call keeps the existing adapter and the pages already bound to it.
        if (mProjectHandleAdapter == null) {
            mProjectHandleAdapter = new PagePreviewAdapter(
                    getActivity(), 0, mRecyclerView, mLayoutManager
            );
            mRecyclerView.setAdapter(mProjectHandleAdapter);
        }
    }

    private void bindBottomButtons() {
        // The left button behaves like back, including the pending-changes check, and the right
        // button like the toolbar's right-text action.
        findViewById(R.id.tv_bottom_left).setOnClickListener(v -> handleBackAction());
        findViewById(R.id.tv_bottom_right).setOnClickListener(v -> onRightTextClick());
    }

    private void initColorFilter() {
        LinearLayout colorFilterLayout = (LinearLayout) findViewById(R.id.id_ll_ocr_edit_option);
        mColorFilterViewController = new ColorFilterViewController(
                colorFilterLayout, getActivity(),
                new ColorFilterViewController.ColorFilterListener() {
                    @Override
                    public void onPanelShown() {
                    }

                    @Override
                    public void onPanelHidden() {
                    }

                    @Override
                    public void onPanelScrolled(int dy, boolean right2Left) {
                    }

                    @Override
                    public void onItemClick(ColorFilterModel.ColorFilterItem item, int position) {
                        // Analytics is sent before the filter is applied. mProjectHandleAdapter is
                        // non-null here because initViews runs initPageList before
                        // initColorFilter.
                        reportFilterChoice(position);
                        View view = mProjectHandleAdapter.getViewAt(mPresenter.getCurrentIndex());
                        PhotoPreview photoPreview = null;
                        // If the current page's view is not a PhotoPreview, null is passed and the
                        // presenter gets no preview to update.
                        if (view instanceof PhotoPreview) {
                            photoPreview = (PhotoPreview) view;
                        }
                        mPresenter.applyColorFilter(item, photoPreview, position);
                    }
                }
        );
    }

    private void initCoverAllSwitch() {
        mCoverAllContent = findViewById(R.id.rl_cover_all_content);
        mGap = findViewById(R.id.temp_gap);
        mCoverAllSwitch = (Switch) findViewById(R.id.switch_cover_all);
        // The switch's initial state comes from the stored setting, not from the presenter.
        mIsChecked = CoverAllSettings.isEnabled();
        mCoverAllSwitch.setChecked(mIsChecked);
        mCoverAllSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            mIsChecked = isChecked;
            // Turning the switch on stores nothing until the dialog is confirmed. Cancel stores
            // false and unchecks the switch, which runs this listener again with false.
            if (isChecked) {
                new DialogBuilder(getContext())
                        .useDefaultStyle()
                        .setTitle(getResources().getString(R.string.hint))
                        .setMessage(getResources().getString(R.string.cover_all_image_tip))
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CoverAllSettings.setEnabled(false);
                                mCoverAllSwitch.setChecked(false);
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CoverAllSettings.setEnabled(true);
                                // The presenter is told only on confirm. It receives mIsChecked,
                                // which is still true unless the switch changed again while the
                                // dialog was open.
                                mPresenter.setCoverAll(mIsChecked);
                            }
                        })
                        .show();
            } else {
                // Turning the switch off stores false but does not call setCoverAll; the presenter
                // can see the change only through isCoverAllEnabled.
                CoverAllSettings.setEnabled(false);
            }
        });
    }

    private void refreshPageState() {
        // prepareView is called before the count, adapter binding and scroll read from the
        // presenter. onPagesShown comes only after the list is bound, scrolled and labelled.
        this.mPresenter.prepareView();
        int pageCount = this.mPresenter.getPageCount();
        // The cover-all row appears only with two or more pages; with one page or none, the gap
        // view takes its place.
        if (pageCount > 1) {
            this.mGap.setVisibility(View.GONE);
            this.mCoverAllContent.setVisibility(View.VISIBLE);
        } else {
            this.mGap.setVisibility(View.VISIBLE);
            this.mCoverAllContent.setVisibility(View.GONE);
        }
        this.mPresenter.bindPageAdapter(this.mProjectHandleAdapter);
        // Jumps straight to the presenter's page, so opening on index 2 shows the third page with
        // no animation.
        this.mRecyclerView.scrollToPosition(this.mPresenter.getCurrentIndex());
        this.updatePageIndex();
        this.mPresenter.onPagesShown();
    }

    private void initPageList() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mLayoutManager = new ViewPagerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setPageChangeListener(new ViewPagerLayoutManager.PageChangeListener() {
            @Override
            public void onPageScrolled(boolean isLeft, int position) {
            }

            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageSelected(int currentPage, boolean init) {
                // The presenter is notified before updatePageIndex, which reads the current index
                // back from the presenter.
                mPresenter.onPageChanged(currentPage);
                updatePageIndex();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // initAdapter needs both mRecyclerView and mLayoutManager, so it must run after both are
        // assigned.
        initAdapter();
    }

    private void initToolbar() {
        setStatusBarVisibility(View.VISIBLE);
        setToolbarVisibility(View.VISIBLE);

        setTitle(this.mPresenter.getTitle());
        this.bindBottomButtons();
    }

    private void initViews() {
        // Must come first, because every findViewById below looks up views in this layout.
        setContentLayout(R.layout.fragment_filter);
        mIndexTv = (TextView) findViewById(R.id.multi_index_tv);
        initCoverAllSwitch();
        initPageList();
        initToolbar();
        initColorFilter();
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    private void handleBackAction() {
        // When hasPendingChanges is true, this method returns without finishing and the screen
        // stays open.
        if (!this.mPresenter.hasPendingChanges()) {
            finishWithResult();
        }
    }

    @Override
    public boolean onBackPressed() {
        this.handleBackAction();
        // Returns true whether or not the screen closed, so the back press counts as handled here.
        return true;
    }

    private void reportFilterChoice(int i) {
        int select = i;
        // Positions 0 to 5 each send a named event plus a filter label; position 3, for example,
        // sends filterBW and then preFilters with filter=bw. Any other position sends no named
        // event and an empty label.
        String filter = "";
        HashMap<String, Object> params = new HashMap<>(4);
        if (select == 0) {
            Analytics.trackEvent("filterNONE");
            filter = "none";
        } else if (select == 1) {
            Analytics.trackEvent("filterENH");
            filter = "enh";
        } else if (select == 2) {
            Analytics.trackEvent("filterENH2");
            filter = "enh2";
        } else if (select == 3) {
            Analytics.trackEvent("filterBW");
            filter = "bw";
        } else if (select == 4) {
            Analytics.trackEvent("filterPRINT");
            filter = "print";
        } else if (select == 5) {
            Analytics.trackEvent("filterGRAY");
            filter = "gray";
        }
        params.put("filter", filter);
        Analytics.trackEventWithParams("preFilters", params);
    }

    @Override
    public boolean isCoverAllEnabled() {
        return this.mIsChecked;
    }

    @Override
    public void onDone() {
        hideLoading();
        finishWithResult();
    }

    /**
     * The doodle base class is used without drawing: doodling is off and there is no source
     * bitmap.
     */
    @Override
    protected boolean isDoodleEnabled() {
        return false;
    }

    @Override
    protected Bitmap getSourceBitmap() {
        return null;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The views are built before refreshPageState, because it fills, scrolls and labels the
        // list created there.
        initViews();
        refreshPageState();
    }

    @Override
    public void setPresenter(FilterPresenterContract presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    protected void onOcrResult(List<OcrBlock> blocks, Bitmap bitmap) {
    }

    protected File getOutputFile() {
        throw new AbstractMethodError();
    }

    protected PageConfig getPageConfig() {
        throw new AbstractMethodError();
    }

    private void finishWithResult() {
        // The event carries the index of the page on screen at exit and is posted before the
        // activity finishes.
        EventDispatcher.getDefault().post(new FilterSelectEvent(this.mPresenter.getCurrentIndex()));
        NavigationUtils.finishActivity(getHostActivity());
    }

    @Override
    public void refreshBitmap(Bitmap bitmap) {

        if (mProjectHandleAdapter == null) {
            AppLog.warn("FilterFragment", "refreshBitMap: mProjectHandleAdapter null error");
            return;
        }
        // Only the current page's preview gets the bitmap; if that view is not a PhotoPreview, the
        // bitmap is dropped after a warning.
        View view = this.mProjectHandleAdapter.getViewAt(this.mPresenter.getCurrentIndex());
        if (!(view instanceof PhotoPreview)) {
            AppLog.warn("FilterFragment", "refreshBitMap: view not photoPreview error");
            return;
        }
        ((PhotoPreview) view).setBitmap(bitmap);
    }

    @Override
    public void onColorFilterChanged(ColorFilterModel.ColorFilterItem item, int index) {
        if (this.mColorFilterViewController != null) {
            // Unlike onColorFilterSelected, this only moves the highlight and does not call
            // notifySelection.
            this.mColorFilterViewController.setSelectedIndex(index);
        }
    }

    @Override
    protected void initData() {
        // No operation
    }

    @Override
    protected void initDoodleView() {
        // No operation
    }

    @Override
    protected DoodlePresenter getPresenter() {
        // The same presenter also serves as the doodle base class's DoodlePresenter.
        return this.mPresenter;
    }

    @Override
    protected String getPageName() {
        return "filter";
    }
}
