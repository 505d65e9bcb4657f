/*
 * Shows a project's pages as a two-column grid through PageAdapter and adds a multi-select mode
 * for sharing a subset of pages. A custom title bar offers back, rename, continue-add and
 * multi-select buttons, and most actions first go through privacyChecker and proceed only on
 * agreement. Entering multi-select shows a sliding subtitle bar with select-all and cancel plus a
 * bottom share bar, while the adapter shows check icons; exiting reverses each step. The adapter's
 * selection callbacks drive the selected count and whether sharing is enabled, and back press
 * leaves multi-select before it finishes the activity.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.GridTakePhotoView;

import analytics.labels.AnalysisManager;
import decoration.GridSpacingDecoration;
import ui.editor.MultiSelectTitleView;
import ui.editor.ShareView;
import app.privacy.PrivacyPolicyPresenter;
import analytics.storage.Analytics;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.StatusBarUtils;
import app.file.TextPaintUtil;

import java.util.List;

public class ProjectEditFragment extends PageHandlerFragment {
    private PageAdapter pageAdapter;
    private TextView midTitleView;
    private boolean multiSelectMode = false;
    private FrameLayout subTitleLayout;
    private MultiSelectTitleView multiSelectBar;
    private ShareView bottomBar;
    private View customTitleView;
    private Animation subTitlePopInAnimation;
    private Animation subTitleDismissAnimation;
    private GridLayoutManager gridLayoutManager;

    /**
     * Mirrors enterMultiSelectMode in reverse. pageAdapter.exitSelectMode clears the selection and
     * reports zero, which resets the count and disables sharing through onSelectionChanged.
     */
    private void exitMultiSelectMode() {
        multiSelectMode = false;
        detailMenu.setVisibility(View.VISIBLE);
        hideBottomSubMenu();
        hideSubTitleBar();
        pageAdapter.exitSelectMode();
    }

    /**
     * The layout only turns GONE when subTitleDismissAnimation ends (listener in initAnimations), so it
     * stays visible while animating out.
     */
    private void hideSubTitleBar() {
        subTitleLayout.startAnimation(subTitleDismissAnimation);
    }

    /**
     * Creates the adapter once, whichever of initViewHook or setPages calls first; later calls
     * keep the existing adapter and its listeners.
     */
    private void ensureAdapter() {
        if (pageAdapter == null) {
            pageAdapter = new PageAdapter(getActivity(), pageRecycler, gridLayoutManager);
            pageRecycler.setAdapter(pageAdapter);
            pageAdapter.setSelectionListener(new PageAdapter.SelectionListener() {
                @Override
                public void onPageClick(View thumbView, int pageIndex) {
                    // A page tap sets the current position and opens the editor only if the
                    // privacy check reports agreement.
                    privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                        @Override
                        public void onResult(boolean agreed, boolean finish) {
                            if (agreed) {
                                setCurrentPosition(pageIndex);
                                onEditClick();
                            }
                        }
                    });
                }

                @Override
                public void onSelectionChanged(int position, int selectedCount, boolean isAllSelected) {
                    multiSelectBar.setSelectedCount(selectedCount);
                    multiSelectBar.setSelectAllState(isAllSelected);
                    // Share stays disabled while nothing is selected.
                    bottomBar.setShareEnabled(selectedCount != 0);
                }
            });
            pageAdapter.setTakePhotoClickListener(new GridTakePhotoView.OnTakePhotoClickListener() {
                @Override
                public void onTakePhotoClick() {
                    privacyChecker.checkAndCallback(getContext(), new PrivacyPolicyPresenter.ResultCallback() {
                        @Override
                        public void onResult(boolean agreed, boolean finish) {
                            // Continues only when both the outer and the inner privacy check
                            // report agreement.
                            if (!agreed) {
                                return;
                            }
                            privacyChecker.checkAndCallback(getContext(), new PrivacyPolicyPresenter.ResultCallback() {
                                @Override
                                public void onResult(boolean agreed, boolean finish) {
                                    if (agreed) {
                                        onContinueAddClick();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    private void setupContinueAddButton() {
        customTitleView.findViewById(R.id.iv_continue_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectEditFragment.this.privacyChecker.checkAndCallback(ProjectEditFragment.this.getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        if (agreed) {
                            ProjectEditFragment.this.onContinueAddClick();
                        }
                    }
                });
            }
        });
    }

    private void setupTitleBar() {
        setTitleBarVisibility(View.GONE);
        customTitleView.setVisibility(View.VISIBLE);
        // Back is routed through onBackPressed, so a tap inside multi-select only leaves that
        // mode; fast repeated taps are dropped.
        customTitleView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                onBackPressed();
            }
        });
        setupMidTitle();
        setupContinueAddButton();
        setupMultiCheckButton();
    }

    private void setupMultiCheckButton() {
        customTitleView.findViewById(R.id.iv_multi_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated clicks are dropped as judged by ClickUtils.isClickWithin(300) before
                // the privacy check runs.
                if (ClickUtils.isClickWithin(300)) {
                    return;
                }
                privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        if (agreed) {
                            enterMultiSelectMode();
                        }
                    }
                });
            }
        });
    }

    private void setupMidTitle() {
        midTitleView = (TextView) customTitleView.findViewById(R.id.midTitleTxt);
        View renameButton = customTitleView.findViewById(R.id.iv_rename);
        TextPaintUtil.setBoldText(midTitleView);
        if (projectDetail != null) {
            midTitleView.setText(projectDetail.getTitle());
        }
        // One listener serves both the rename icon and the title text. The rename event is logged
        // whatever the check returns, but the dialog opens only on agreement with a non-blank
        // title.
        View.OnClickListener renameListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyChecker.checkAndCallback(getHostActivity(), new PrivacyPolicyPresenter.ResultCallback() {
                    @Override
                    public void onResult(boolean agreed, boolean finish) {
                        AnalysisManager.eventAction("projRenameClick");
                        if (agreed && midTitleView.getText().toString().trim().length() > 0) {
                            showRenameDialog();
                        }
                    }
                });
                presenter.startScan();
            }
        };
        renameButton.setOnClickListener(renameListener);
        midTitleView.setOnClickListener(renameListener);
    }

    public static ProjectEditFragment newInstance() {
        return new ProjectEditFragment();
    }

    private void showSubTitleBar() {
        subTitleLayout.setVisibility(View.VISIBLE);
        // Made visible before the pop-in starts so the animation is seen; the dismiss listener
        // later sets it back to GONE.
        subTitleLayout.startAnimation(subTitlePopInAnimation);
        // When the dismiss animation ends it is reset to transparent.
        customTitleView.setBackgroundColor(Color.WHITE);
        // Re-pads the custom title by the status bar height now that it has an opaque background.
        applyStatusBarPadding();
    }

    private void adjustRecyclerLayout() {
        View rvContainer = findChildView(R.id.fl_rv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvContainer.getLayoutParams();
        // Removing the old ABOVE rule first makes the container anchor only to bottom_layout.
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        rvContainer.setLayoutParams(layoutParams);
    }

    private void enterMultiSelectMode() {
        multiSelectMode = true;
        detailMenu.setVisibility(View.GONE);
        showBottomSubMenu();
        showSubTitleBar();
        pageAdapter.enterSelectMode();
        Analytics.trackEvent("scannerHD_psc_detailMultiSelect", null);
    }

    @Override
    public void onDocRenamed(ProjectDocDetail projectDoc) {
        super.onDocRenamed(projectDoc);
        // Reads projectDetail after super.onDocRenamed, so the title shows whatever the base call
        // leaves there.
        midTitleView.setText(projectDetail.getTitle());
    }

    /**
     * This screen works through the grid adapter: the per-page hooks below are empty or return
     * fixed false and null values.
     */
    @Override
    protected void onPageCreated(Page page) {
    }

    @Override
    public void bindPage(Page page) {
    }

    @Override
    protected void updateBottomBar() {
        // Only sets these two flags; no bottom bar views are touched here.
        fitStatusBar = true;
        titleOverlay = true;
    }

    @Override
    protected void onPageCompleted(int pageIndex) {
    }

    @Override
    protected boolean isPageValid(int pageIndex) {
        return false;
    }

    @Override
    protected void onEditUpdated() {
    }

    @Override
    protected View getPageView(int pageIndex) {
        return null;
    }

    @Override
    public void onExtractClick() {
        super.onExtractClick();
        // The base extract handling runs first, then pages become selectable.
        enterMultiSelectMode();
    }

    @Override
    protected void setPages(List<Page> pages) {
        ensureAdapter();
        // The add cell is offered only below 200 pages: 199 pages show it, 200 do not.
        boolean showAddButton = CollectionUtils.size(pages) < 200;
        pageAdapter.setPages(pages, showAddButton);
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void applyVipFilter(boolean vipFilter) {
    }

    @Override
    protected void initAnimations() {
        super.initAnimations();
        subTitleDismissAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dissmiss_to_top);
        subTitlePopInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_from_top);
        subTitlePopInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        subTitleDismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subTitleLayout.setVisibility(View.GONE);
                customTitleView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected boolean isAiFilterAvailable() {
        return false;
    }

    @Override
    protected boolean canShowIndex() {
        return false;
    }

    @Override
    protected boolean shouldShowGuide(int pageIndex) {
        return false;
    }

    @Override
    public void applyStatusBarPadding() {
        super.applyStatusBarPadding();
        // Top padding equals the status bar height so the custom title content sits below it.
        customTitleView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        setupTitleBar();
    }

    @Override
    public void initViews() {
        // Assigned before super.initViews so it is set when that call runs; initTopBar and
        // initMenus here both read it.
        this.customTitleView = findChildView(R.id.custom_title);
        super.initViews();
        adjustRecyclerLayout();
    }

    @Override
    protected void initMenus() {
        super.initMenus();
        subTitleLayout = (FrameLayout) customTitleView.findViewById(R.id.fl_custom_sub_title);
        bottomBar = new ShareView(getContext(), new ShareView.ShareListener() {
            @Override
            public void onShareClick() {
                // Shares a clone, so projectDetail keeps its full page list. The selected pages
                // are copied into the clone before exitMultiSelectMode, because that call clears
                // the same list object that getSelectedPages returns. An empty selection shares
                // nothing, and a single page passes true to shareCurrentDetail.
                ProjectEditFragment.this.pendingDetail = ProjectEditFragment.this.projectDetail.clone();
                List<Page> selectedPages = ProjectEditFragment.this.pageAdapter.getSelectedPages();
                if (CollectionUtils.isNotEmpty(selectedPages)) {
                    List<Page> detailPages = ProjectEditFragment.this.pendingDetail.getPageList();
                    detailPages.clear();
                    detailPages.addAll(selectedPages);
                    ProjectEditFragment.this.pendingDetail.setPageCount(selectedPages.size());
                    ProjectEditFragment.this.exitMultiSelectMode();
                    ProjectEditFragment.this.shareCurrentDetail(detailPages.size() == 1);
                }
            }
        });
        bottomBar.attachTo(bottomSubMenu);
        multiSelectBar = new MultiSelectTitleView(getContext(), new MultiSelectTitleView.MultiSelectListener() {
            @Override
            public void onSelectAll() {
                ProjectEditFragment.this.pageAdapter.selectAll();
            }

            @Override
            public void onUnselectAll() {
                ProjectEditFragment.this.pageAdapter.clearSelection();
            }

            @Override
            public void onCancel() {
                exitMultiSelectMode();
            }
        });
        multiSelectBar.attachTo(subTitleLayout);
        // Starts at zero selected with sharing disabled, matching an empty selection.
        multiSelectBar.setSelectedCount(0);
        bottomBar.setShareEnabled(false);
    }

    @Override
    protected void initViewHook() {
        // Two columns; the decoration below is also given 2 so its spacing matches this span
        // count.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        pageRecycler.setLayoutManager(gridLayoutManager);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_35_dip);
        // Padding on left, top and right only, so the grid has no extra gap at the bottom.
        pageRecycler.setPadding(padding, padding, padding, 0);
        pageRecycler.addItemDecoration(new GridSpacingDecoration(2, getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip), false));
        // Called after the layout manager is created because the adapter constructor receives
        // gridLayoutManager.
        ensureAdapter();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves multi-select and only finishes the activity outside it; either way it
        // returns true, so the press is always consumed.
        if (multiSelectMode) {
            exitMultiSelectMode();
        } else {
            getHostActivity().finish();
        }
        return true;
    }
}
