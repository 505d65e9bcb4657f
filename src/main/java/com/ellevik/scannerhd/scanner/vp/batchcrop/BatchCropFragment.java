/*
 * Shows one document's pages in a paging list, where the current page's crop corners can be reset,
 * auto-detected or rotated, the pages reordered, and the result saved. After the activity is
 * created, the fragment asks the presenter for the pages. The presenter calls back through the
 * CropListView methods to fill the list, draw detected edges, rotate images or close the screen.
 * EventBus events refresh a single page or the whole document. The field pagePosition holds the
 * currently shown page, and every button acts on that page. onDestroy empties the BitmapCache and
 * MultiCropManager singletons.
 */
package com.ellevik.scannerhd.scanner.vp.batchcrop;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Preconditions;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.core.view.FixSlidingConflictRecyclerView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.sort.PageSortActivity;

import app.file.ActivityLauncher;
import app.file.ClickUtils;
import app.file.CollectionUtils;

import app.wrapper.PageModeBox;
import app.wrapper.ProjectDocWithIndex;

import java.util.List;

import app.lanlefen.LanleFenView;
import app.lanlefen.CropListView;

import analytics.labels.AnalysisManager;

import logging.Logger;
import ui.dialog.CommonDialog;
import model2.IndexHolder;
import image.BitmapCache;
import image.MultiCropManager;
import scan.listener.CornerListener;
import mvp.Presenter;
import org.greenrobot.eventbus.Subscribe;

public class BatchCropFragment extends BaseFragment<LanleFenView>
        implements CropListView {

    private LinearLayout nextLayout;
    private TextView indexText;
    private LinearLayout resetLayout;
    private LinearLayout rotateLayout;
    private LinearLayout autoLayout;
    private LinearLayout sortLayout;
    private FixSlidingConflictRecyclerView recyclerView;
    private BatchCropAdapter adapter;
    private LanleFenView presenter;
    private ViewPagerLayoutManager layoutManager;

    private CommonDialog exitDialog;

    /**
     * Index of the visible page. It changes on page swipes, in showBatchPages, and when a reloaded
     * document is shorter than this index.
     */
    private int pagePosition;

    /**
     * Returns 0 when the current document detail is null or has an empty page list; otherwise
     * returns the size of its page list.
     */
    private int getPageCount() {
        return hasPages(presenter.getDocDetail(presenter.getDocIndex())) ? presenter.getDocDetail(presenter.getDocIndex()).getPageList().size() : 0;
    }

    /**
     * Does nothing until attachPresenter has supplied a presenter.
     */
    private void loadPageData() {
        if (presenter != null) {
            presenter.batchCropPages(true);
        }
    }

    private void bindClickListeners() {

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which isClickWithin(200) reports true are dropped before any analytics
                // or edit work.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                AnalysisManager.eventAction("adjustReset");
                if (adapter == null) {
                    Logger.error("mResetLayout mBatchCropAdapter is null>error!");
                    return;
                }

                Page page = adapter.getPageAt(pagePosition);
                if (presenter != null) {
                    // The edit is forwarded only when the presenter accepts the page as editable;
                    // otherwise only a warning is logged.
                    if (presenter.checkPageEditable(page)) {
                        presenter.onDetectClick(pagePosition, page, false);
                    } else {
                        Logger.warn("mResetLayout checkIfBitmapLoaded is false>warn!");
                    }
                }
            }
        });

        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                AnalysisManager.eventAction("adjustAuto");
                if (adapter == null) {
                    Logger.error("mResetLayout mBatchCropAdapter is null>error!");
                    return;
                }

                Page page = adapter.getPageAt(pagePosition);
                if (presenter != null) {
                    if (presenter.checkPageEditable(page)) {
                        // Same as the reset handler except for the last argument: reset passes
                        // false and auto passes true to onDetectClick.
                        presenter.onDetectClick(pagePosition, page, true);
                    } else {
                        Logger.warn("mResetLayout checkIfBitmapLoaded is false>warn!");
                    }
                }
            }
        });

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisManager.eventAction("adjustMove");
                PageSortActivity.start(getContext(), 0);
                // The reload and the setPageId call run right after the sort screen is launched,
                // using the page at the current position.
                presenter.reloadPages();
                presenter.setPageId(adapter.getPageAt(pagePosition));
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisManager.eventAction("adjustRotate");
                if (presenter != null) {
                    if (adapter == null) {
                        Logger.error("mRotateLayout mBatchCropAdapter is null>error!");
                        return;
                    }

                    Page page = adapter.getPageAt(pagePosition);
                    if (presenter.checkPageEditable(page)) {
                        presenter.rotatePage(pagePosition, adapter.getPageAt(pagePosition));
                    } else {
                        Logger.warn("mRotateLayout checkIfBitmapLoaded is false>warn!");
                    }
                }
            }
        });
    }

    private void setupTitleBar() {
        setMidCharSequence(presenter.getDocTitle());
    }

    private void initRecyclerView() {
        recyclerView = (FixSlidingConflictRecyclerView) findChildView(R.id.rv_crop_page);
        layoutManager = new ViewPagerLayoutManager(getActivity(), 0);
        layoutManager.setPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener2() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Only a real change of page is acted on, so re-reporting the same position does
                // not refresh the index or the icon again.
                if (pagePosition != position) {
                    pagePosition = position;
                    // Qualified with the outer class so it calls the fragment's private
                    // onPageSelected rather than recursing into this listener method of the same
                    // name.
                    BatchCropFragment.this.onPageSelected(position);
                }
            }

            @Override
            public void onPageDetached(boolean isNext, int position) {
            }

            @Override
            public void onPageAttached() {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initViews() {
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setupTitleBar();
        setRightTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        addContentLayout(R.layout.page_batch_crop);
        initRecyclerView();

        nextLayout = (LinearLayout) findChildView(R.id.ll_next);
        resetLayout = (LinearLayout) findChildView(R.id.layout_reset);
        rotateLayout = (LinearLayout) findChildView(R.id.layout_rotate);
        autoLayout = (LinearLayout) findChildView(R.id.layout_auto);
        sortLayout = (LinearLayout) findChildView(R.id.layout_sort);
        indexText = (TextView) findChildView(R.id.tv_index);
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom Next button goes through the same save path as the title bar's right
                // action.
                onRightClick();
            }
        });
    }

    /**
     * A null document and a document with an empty page list both count as having no pages.
     */
    private boolean hasPages(ProjectDocDetail doc) {
        return doc != null && CollectionUtils.isNotEmpty(doc.getPageList());
    }

    public static BatchCropFragment newInstance() {
        return new BatchCropFragment();
    }

    /**
     * The adapter and its corner listener are created and attached only on the first call. Later
     * calls just swap in the new list and redraw every item. This relies on initRecyclerView
     * having set recyclerView and layoutManager.
     */
    private void setPageList(List<Page> pageList) {
        if (adapter == null) {
            adapter = new BatchCropAdapter(getActivity(), recyclerView, layoutManager);
            adapter.setCropListener(new CornerListener() {
                @Override
                public void onStatusChanged(int position) {
                    // Status changes for pages other than the visible one are ignored, so the
                    // index and reset icon always reflect the current page.
                    if (pagePosition != position) {
                        Logger.warn("onBitmapLoadSuccess mPagePosition != position mPagePosition=" + pagePosition + ",position=" + position);
                        return;
                    }
                    onPageSelected(position);
                }

                @Override
                public void onCornersDetected(int position, Point[] corners) {
                    if (presenter != null) {
                        Page page = adapter.getPageAt(position);
                        // Corner points from the adapter are handed to the presenter together with
                        // the page at that position.
                        presenter.onDragFinished(position, page, corners);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        adapter.setPages(pageList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the one-based index over the document's page count; for example, pagePosition 2 with 5
     * pages gives "3/5". When the document has no pages, visibility is left unchanged.
     */
    private void updateIndexText() {
        boolean hasPages = hasPages(presenter.getDocDetail(presenter.getDocIndex()));

        if (hasPages) {
            indexText.setVisibility(View.VISIBLE);
            Logger.debug("mMultiPage_index_tv updateIndexUI" + pagePosition);
            String indexString = String.valueOf(pagePosition + 1) + '/' + String.valueOf(getPageCount());
            indexText.setText(indexString);
        }
    }

    /**
     * Unlike updateIndexText, the total here comes from the adapter's item count; for example,
     * position 0 with 4 items shows "1/4". An empty adapter hides the text.
     */
    private void updatePageIndex(int position) {
        if (adapter.getItemCount() == 0) {
            indexText.setVisibility(View.GONE);
        } else {
            indexText.setVisibility(View.VISIBLE);
        }

        if (indexText != null) {
            if (adapter != null) {
                indexText.setText((position + 1) + "/" + adapter.getItemCount());
            }
        }
    }

    private void onPageSelected(int position) {
        updatePageIndex(position);
        // The reset button's icon follows whether MultiCropManager reports the selected page as a
        // full-image crop.
        setLoading(MultiCropManager.getInstance().isFullCropImg(position, adapter.getPageAt(position)));
    }

    @Override
    protected void onRightClick() {
        if (presenter != null) {
            Activity activity = getActivity();
            // Saving is requested only while the host activity exists and is not already
            // finishing.
            if (!(activity == null || activity.isFinishing())) {
                presenter.saveAndConfirm(getActivity(), pagePosition);
            }
        }
    }

    @Override
    public void onNeedRefresh() {
        Logger.debug("finishPage");

        if (presenter != null) {
            // Opens the pre-handler screen at the current page, using the presenter's document
            // type and project id.
            ProjectPreHandlerActivity.start(getActivity(), presenter.getDocType(), 14, pagePosition, presenter.getProjectId());
        }
    }

    @Override
    public void onCancelEdit() {
        Logger.debug("showExitDialog");
        // The dialog is built once and reused on later back presses.
        if (exitDialog == null) {
            exitDialog =
                    new CommonDialog(getActivity())
                            .build()
                            .setTitle(getString(R.string.str_edit_click_back_alert_tip))
                            .setNegativeButton(
                                    getString(R.string.drop),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dropping the edit opens the page detail with -1,
                                            // starts capture in the project's folder, then
                                            // finishes through finishView, which also posts the
                                            // current index.
                                            presenter.openPageDetail(-1, getContext());
                                            CaptureActivity.startCaptureInFolder(getActivity(), presenter.getDocType(), presenter.getProjectId());
                                            finishView();
                                        }
                                    })
                            .setPositiveButtonWhite(
                                    getString(R.string.edit_again),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            exitDialog.dismiss();
                                        }
                                    });
        }
        exitDialog.show();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected String createPageTag() {
        return "adjust";
    }

    @Override
    public boolean onBackPressed() {
        // Returns true even when no presenter is attached, so the back press is always consumed
        // here.
        if (presenter != null) {
            presenter.onCancelClick();
        }
        return true;
    }

    @Override
    public void updateRotation(int position, int angle) {
        Logger.debug("rotateImg position=" + position + ",toRotateAngle=" + angle);
        if (adapter != null) {
            // Rotates the view holder currently bound at that position to the given angle, passing
            // 200L as the duration argument.
            adapter.rotateCropImage(adapter.getViewHolderByPosition(position), angle, 200L);
        }
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        // Views must exist before listeners are bound, because bindClickListeners dereferences the
        // layouts found in initViews.
        initViews();
        bindClickListeners();
    }

    @Override
    public void attachPresenter(LanleFenView presenter) {
        // A null presenter is rejected here at once, rather than failing later in a click handler.
        this.presenter = Preconditions.checkNotNull(presenter);

    }

    @Override
    public void showBatchPages(List<Page> pages, boolean isAnimate) {
        setPageList(pages);
        if (isAnimate) {
            // The start page comes from the presenter's tab index. The scroll is posted so it runs
            // after the RecyclerView has taken the new adapter data.
            final int defaultShowPosition = presenter.getTabIndex();
            Logger.debug("showPageList defaultShowPosition=" + defaultShowPosition);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    pagePosition = defaultShowPosition;
                    recyclerView.scrollToPosition(defaultShowPosition);
                    updatePageIndex(pagePosition);
                }
            });
        }
    }

    @Override
    public void finishView() {
        Logger.debug("finishPage");
        // The last shown index is published on the EventBus before the activity is finished, so
        // subscribers can restore the position.
        EventBus.getDefault().post(new IndexHolder(pagePosition));
        ActivityLauncher.finish(getActivity());
    }

    /**
     * Handles a single page's file creation: it looks up the page's adapter position, refreshes
     * that crop entry in MultiCropManager, and redraws only that item.
     */
    @Subscribe
    public void onEventMainThread(PageModeBox pageFull) {
        Logger.debug("onEventMainThread EBPageFileCreateSuccess");
        Page page = pageFull.getPage();
        if (page == null) {
            Logger.error("onEventMainThread EBPageFileCreateSuccess page is null>error!");
            return;
        }
        if (adapter != null) {
            int position = adapter.getPositionByPage(page);
            MultiCropManager.getInstance().refreshCropData(position, page);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showDetectedEdges(int position, Point[] points, boolean isAnimate) {
        if (adapter != null) {
            adapter.detectImage(position, points, isAnimate);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        Drawable detectIcon;

        // Not loading shows the reset icon; loading shows the detect icon.
        if (!isLoading) {
            detectIcon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_crop_reset_black);
        } else {
            detectIcon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_detect_black);
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is applied first.
        detectIcon.setBounds(0, 0, detectIcon.getIntrinsicWidth(), detectIcon.getIntrinsicHeight());
        ((TextView) resetLayout.getChildAt(0)).setCompoundDrawables(null, detectIcon, null, null);
    }

    /**
     * Reloads the whole document. With no pages the activity closes; otherwise stored crops are
     * restored from the pages before the list is replaced.
     */
    @Subscribe
    public void onEventMainThread(ProjectDocWithIndex docBox) {
        ProjectDocDetail doc = docBox.getDocument();
        if (!hasPages(doc)) {
            getActivity().finish();
        } else {
            List<Page> pages = doc.getPageList();
            MultiCropManager.getInstance().restoreCropsFromPages(pages);
            setPageList(pages);
            // The position is clamped and scrolled to only when there are fewer than 200 pages.
            // For example, pagePosition 4 with 3 remaining pages becomes 2, and the presenter is
            // told of the change.
            if (getPageCount() < 200) {
                if (pagePosition >= getPageCount()) {
                    pagePosition = getPageCount() - 1;
                    presenter.onPositionChanged(pagePosition);
                }
                recyclerView.scrollToPosition(pagePosition);
            }
            updateIndexText();
        }
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap and crop caches so their contents do not outlive this screen.
        BitmapCache.getInstance().clearAll();
        MultiCropManager.getInstance().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started on every resume, not just on the first.
        presenter.onStart();
    }
}
