/*
 * Shows a project's pages as a horizontally paged RecyclerView during pre-processing, on top of
 * the edit flow shared through PageHandlerFragment. initViewHook creates the
 * ViewPagerLayoutManager and the PageListAdapter, then wires page-selection, delete and take-photo
 * callbacks. The presenter pushes data back through setPages, bindPage, onPageCreated and
 * onPageCompleted, and these turn page changes into adapter notifications. adapter and
 * layoutManager are state shared by most overrides. Several of them dereference adapter without a
 * null check, so they assume initViewHook has already created it.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler;

import android.view.View;

import analytics.labels.AnalysisManager;
import analytics.storage.Analytics;

import app.colorfilter.ColorFilterAdapter;
import app.editor.filter.PageListAdapter;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.privacy.PrivacyPolicyPresenter;

import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.LeftSlideTakePhotoView;

import logging.Logger;

import java.util.HashMap;
import java.util.List;

import ui.dialog.CommonDialog;

/**
 * 预处理页Fragment
 */
public class ProjectPreHandlerFragment extends PageHandlerFragment {

    /**
     * Created lazily by ensureAdapter and reused after that. Overrides that null-check it tolerate
     * calls arriving before the views are set up.
     */
    private PageListAdapter adapter;

    /**
     * Built in initViewHook and handed to the adapter, which also gets it again for preview touch
     * handling.
     */
    private ViewPagerLayoutManager layoutManager;

    public static ProjectPreHandlerFragment newInstance() {
        return new ProjectPreHandlerFragment();
    }

    private boolean filterApplied = false;

    /**
     * Maps the filter type to a short label, fires that type's own event, then always sends a
     * preFilters event carrying the label. The AI filter, and any type not listed, keep the
     * initial empty label. The AI filter instead sends its own tracked click event.
     */
    private void reportFilterChange(ColorFilterAdapter.ColorFilterItem item){
        HashMap<String,Object> paramFilter = new HashMap<String,Object>(4);
        String filter = "";
        if(item.getFilterType() == ColorFilterTypeEnum.NONE){//原图
            AnalysisManager.eventAction("filterNONE");
            filter = "none";
        }else if(item.getFilterType() == ColorFilterTypeEnum.ENHANCE){
            AnalysisManager.eventAction("filterENH");
            filter = "enh";
        }else if(item.getFilterType() == ColorFilterTypeEnum.ENHANCE2){
            AnalysisManager.eventAction("filterENH2");
            filter = "enh2";
        }else if(item.getFilterType() == ColorFilterTypeEnum.BLACK_WHITE){//黑白
            AnalysisManager.eventAction("filterBW");
            filter = "bw";
        }else if(item.getFilterType() == ColorFilterTypeEnum.GRAY_SCALE){//灰色
            filter = "gray";
            AnalysisManager.eventAction("gray");
        }else if(item.getFilterType() == ColorFilterTypeEnum.DEINKING){
            AnalysisManager.eventAction("filterGRAY");
            filter = "print";
        }else if(item.getFilterType() == ColorFilterTypeEnum.AI_FILTER){
            Analytics.trackEvent("scannerHD_psc_advancefilter_aifilter1_click", null);
        }
        paramFilter.put("filter", filter);
        AnalysisManager.eventActionWithMap("preFilters",paramFilter);
    }

    @Override
    protected void onRightLeftClick() {
        super.onRightLeftClick();
        // super still runs first; only the reordering and its report are skipped when another
        // click was seen within the 200 window.
        if(ClickUtils.isClickWithin(200)){
            return;
        }
        onMoveClick();
        Analytics.trackEvent("scannerHD_psc_edit_picArea_reOrder", null);
    }

    @Override
    protected void onPageCreated(Page page) {
        int position = adapter.getPositionByPage(page);
        // -1 means the adapter does not hold this page, so there is no row to refresh.
        if (position == -1) {
            return;
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onPageCompleted(int index) {
        if(adapter != null){
            adapter.notifyItemChanged(index);
        }
    }

    private void ensureAdapter() {
        // Guarded so that setPages and initViewHook can both call this without creating a second
        // adapter or resetting the recycler's adapter.
        if (adapter == null) {
            adapter = new PageListAdapter(getActivity(), 0, pageRecycler, layoutManager);
            adapter.setPageImgType(4);
            pageRecycler.setAdapter(adapter);
            adapter.setSupportDelete(true);
        }
    }

    @Override
    protected void setPages(List<Page> pages) {
        ensureAdapter();
        // The flag is true for fewer than 200 pages, e.g. 150 gives true and 250 gives false.
        boolean suspendImageLoad = CollectionUtils.size(pages) < 200;
        // Delete is offered only when more than one page exists, so a single remaining page cannot
        // be removed from the list.
        if (CollectionUtils.size(pages) > 1) {
            adapter.setSupportDelete(true);
        } else {
            adapter.setSupportDelete(false);
        }
        adapter.updatePages(pages, suspendImageLoad);
        // A full dataset refresh follows updatePages so every row is redrawn, including the delete
        // affordance just toggled.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCompareViewReady(View imageView) {
        super.onCompareViewReady(imageView);
        adapter.setShowCompare(false, 2);
        // Attaches preview touch handling to the compare image view, using the same layout manager
        // that drives paging.
        adapter.setPreviewTouchListener(imageView, layoutManager, null);
    }

    @Override
    public void hideVipTip() {
        super.hideVipTip();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshTitle() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateBottomBar() {
        // Unlike the base name suggests, this override only sets the two layout flags and updates
        // no bar views.
        titleOverlay = true;
        fitStatusBar = true;
    }

    @Override
    protected boolean isAiFilterAvailable() {
        return true;
    }


    @Override
    protected void applyVipFilter(boolean showVipTip) {
        adapter.setShowTipBanner(showVipTip);
    }

    @Override
    protected boolean canShowIndex() {
        return true;
    }

    @Override
    protected void onFlipLeft() {
        super.onFlipLeft();
        // Scrolling is bounded on both sides: left only above index 0, right only below the last
        // index. For example, with 3 items at position 2, a right flip does nothing.
        if (currentPosition > 0) {
            pageRecycler.smoothScrollToPosition(currentPosition - 1);
        }
    }

    @Override
    protected void onFlipRight() {
        super.onFlipRight();
        if (currentPosition < adapter.getItemCount() - 1) {
            pageRecycler.smoothScrollToPosition(currentPosition + 1);
        }
    }

    @Override
    protected void onEditUpdated() {
        if(adapter != null){
            adapter.refresh();
        }
    }

    @Override
    protected View getPageView(int pageIndex) {
        return adapter.getViewByPosition(pageIndex);
    }

    @Override
    public void bindPage(Page page) {
        if (adapter == null) {
            return;
        }
        // The current page is matched by identity and refreshed at currentPosition without a
        // lookup. Any other page is looked up, and if it is not found it is skipped.
        if (presenter.getCurrentPage() == page) {
            adapter.notifyItemChanged(currentPosition);
        } else {
            int position = adapter.getPositionByPage(page);
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onSubMenuStateChanged(boolean checked) {
    }

    @Override
    public void onColorItemClicked(ColorFilterAdapter.ColorFilterItem filterItem, int page) {
        // The flags are set before reporting and before the presenter applies the filter to the
        // given page.
        filterApplied = true;
        edited = true;
        reportFilterChange(filterItem);
        presenter.addPage(filterItem, page);
    }

    @Override
    public void onCoverAllChanged(boolean checked) {
        super.onCoverAllChanged(checked);
        // edited is set whether the box is being checked or cleared. The confirmation dialog
        // appears only on checking: cancel clears the menu's cover-all box again, and confirm
        // shows the sub-menu.
        edited = true;
        if (checked) {
            new CommonDialog(getContext())
                    .build()
                    .setTitle(getResources().getString(R.string.hint))
                    .setMessage(getResources().getString(R.string.cover_all_image_tip))
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    editMenu.setCoverAllChecked(false);
                                }
                    })
                    .setPositiveButtonWhite(getResources().getString(R.string.confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    presenter.setSubMenuShown(true);
                                }
                    })
                    .show();
        }
    }

    @Override
    protected boolean isPageValid(int position) {
        return adapter.isImageItem(position);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        setRightLeftIcon(R.drawable.ic_sort);
        // After the base setup and the sort icon, the presenter's undo is invoked once for each
        // setupViews call.
        presenter.undo();
    }

    @Override
    protected void initViewHook() {
        // The layout manager must exist before ensureAdapter, because the adapter is constructed
        // with it and would otherwise receive null.
        layoutManager = new ViewPagerLayoutManager(getActivity(), 0);
        ensureAdapter();
        layoutManager.setPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener2() {
            @Override
            public void onPageSelected(int position, boolean force) {
                // Selection order: store the index, push it to the presenter, refresh the
                // presenter's view, then update the index, take-photo and title UI.
                currentPosition = position;
                Logger.debug("slide onPageSelected == " + currentPosition);
                presenter.setCurrentIndex(currentPosition);
                presenter.refreshView();
                updateIndexUi();
                hideIndexUi();
                updateTakePhotoUi();
                setTitleVisible(true);
            }

            @Override
            public void onPageDetached(boolean right, int position) {
            }

            @Override
            public void onPageAttached() {
            }
        });
        pageRecycler.setLayoutManager(layoutManager);
        adapter.setSupportAiFilter(true);
        adapter.setActionListener(new PageListAdapter.PageActionListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onAiFilterClick(int position) {
                // An AI-filter tap reloads every page through the presenter; the tapped position
                // is not used.
                presenter.reloadPages();
            }

            @Override
            public void onPreviewClick(int position) {
            }

            @Override
            public void onDeleteClick(int position) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // Validity is checked on currentPosition, not on the tapped position, and the
                // fragment-level delete takes no index.
                if (!isPageValid(currentPosition)) {
                    return;
                }
                ProjectPreHandlerFragment.this.onDeleteClick();
            }
        });
        adapter.setTakePhotoListener(new LeftSlideTakePhotoView.OnTakePhotoClickListener() {
            @Override
            public void onTakePhotoClick() {
                // Ignored while busy; capture starts only after the privacy check reports agreement.
                if(busy){
                    return;
                }
                privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        if (agreed) {
                            // The page count is taken when agreement arrives. The capture screen
                            // is started for this fragment's folder id and capture mode.
                            HashMap<String,Object> param = new HashMap<>(4);
                            param.put("from", "right");
                            param.put("num", getPageCount());
                            CaptureActivity.startCaptureInFolderById(getActivity(), 3, folderId, captureMode);
                            AnalysisManager.eventActionWithMap("preAdd",param);
                        }
                    }
                });

            }
        });
    }

    @Override
    protected boolean shouldShowGuide(int currentPosition) {
        // The guide is shown only when the current position holds an ad item in the adapter.
        return adapter.isAdItem(currentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            // Ads held by the adapter are released only if the adapter was ever created.
            adapter.releaseAds();
        }
    }
}
