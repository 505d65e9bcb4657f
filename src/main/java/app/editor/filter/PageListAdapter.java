/*
 * Feeds a RecyclerView of scanned pages from a displayed list (pages) that is rebuilt from a
 * pending list (pendingPages) plus optional extra entries, and picks a row kind from each Page's
 * type: 3 gives the add-image row, 2 the ad row, and anything else the image preview. updatePages
 * stores the incoming pages and rebuilds with a full refresh, while refresh and setShowTipBanner
 * rebuild and notify only the size change at the end of the list. setPages replaces the displayed
 * list directly without notifying, and the next rebuild replaces it with pendingPages. Image rows
 * read the adapter's flags and listener at bind time, and setPreviewTouchListener routes touches
 * on a cover view to the preview at the pager's current position.
 */
package app.editor.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.LeftSlideTakePhotoView;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PageNativeAdView;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;

import advancefilter.AdvanceFilterManager;
import analytics.storage.Analytics;
import app.ads.AdUnitIds;
import app.ads.NativeAd;
import app.ads.NativeAdManager;
import app.file.CollectionUtils;
import logging.Logger;
import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.BaseViewHolder> {

    private static final String TAG = "f";

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Displayed list read by getItemCount, getItemViewType and binding; rebuildList and setPages
     * clear and refill this same ArrayList rather than adopting a caller's list.
     */
    private List<Page> pages = new ArrayList<>();
    /**
     * Latest pages given to updatePages; rebuildList copies them into pages on every rebuild, so
     * this list is what survives refreshes.
     */
    private List<Page> pendingPages = new ArrayList<>();
    /**
     * No method here assigns it, so it keeps its false default; when true, rebuildList adds no
     * extra entries and image rows hide their overlays.
     */
    private boolean isBusy;
    /**
     * Set by updatePages; when true and not busy, each rebuild appends one entry of type 3.
     */
    private boolean showNativeAd = true;
    /**
     * When true and not busy, rebuildList calls showGuideTip, which asks NativeAdManager for an ad
     * but adds nothing to the list.
     */
    private boolean showTipBanner = true;
    private PageActionListener actionListener;

    private boolean hideFilterTip = false;
    private boolean compareEnabled = false;
    private boolean supportDelete = false;
    private boolean supportAiFilter;
    /**
     * Passed with compareEnabled to each PhotoPreview at bind; it stays 2 until setShowCompare
     * changes it.
     */
    private int compareMode = 2;

    /**
     * Holds the constructor's orientation argument and is passed to loadBitmapAsync for pages that
     * have a PageConfig.
     */
    private int pageConfigType;
    /**
     * Read only when an ImageViewHolder is created, so calling setPageImgType later does not
     * affect rows already built.
     */
    private int pageImgType = 0;
    private LeftSlideTakePhotoView.OnTakePhotoClickListener takePhotoListener;

    /**
     * recyclerView and layoutManager are used only by getViewByPosition, which returns null if
     * either is null.
     */
    public PageListAdapter(Context context, int orientation, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.context = context;
        this.pageConfigType = orientation;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    /**
     * Starts an ad load with the native unit id; the list is not changed.
     */
    private void showBanner() {
        NativeAdManager.getInstance().loadAd(context, AdUnitIds.getNativeUnitId(), null);
    }

    /**
     * @param isAllChanged 是否全部刷新
     */
    private void refreshList(boolean isAllChanged) {
        // The size before rebuilding lets the partial path notify only the change at the end.
        // Example: old size 5, new size 6 gives gap -1 and notifyItemRangeInserted(5, 1); old 6,
        // new 5 gives gap 1 and notifyItemRangeRemoved(5, 1). Equal sizes notify nothing, so new
        // content in the same slots is not redrawn.
        int oldSize = pages.size();
        rebuildList();
        if (isAllChanged) {
            notifyDataSetChanged();
        } else {
            int gap = oldSize - pages.size();
            if (gap > 0) {
                notifyItemRangeRemoved(pages.size(), gap);
            } else if (gap < 0) {
                notifyItemRangeInserted(oldSize, -gap);
            }
        }
    }

    /**
     * Appends a fresh Page of type 3, which onCreateViewHolder turns into the add-image row; a
     * null list is logged and ignored.
     */
    private void addNativeAdPlaceholder(List<Page> pageList) {
        if (pageList == null) {
            Logger.error("addNativeAdView pageList is null>error!");
            return;
        }
        Page page = new Page();
        page.setType(3);
        pageList.add(page);
    }

    /**
     * Real pages go in first and the extras after them, so any extra entry is always last; a list
     * given to setPages is discarded here.
     */
    private void rebuildList() {
        pages.clear();
        if (CollectionUtils.isNotEmpty(pendingPages)) {
            pages.addAll(pendingPages);
        }
        // The tip call adds no entry; only the placeholder below changes the size.
        if (!isBusy && showTipBanner) {
            showGuideTip();
        }
        if (!isBusy && showNativeAd) {
            addNativeAdPlaceholder(pages);
        }
    }

    /**
     * Requests a native ad from the manager and discards it; the return value is always null.
     */
    private NativeAd showGuideTip() {
        NativeAdManager.getInstance().getNativeAd(context);
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder gets its item, the whole list and its position; click listeners capture that
        // position, so a click reports the position from the last bind.
        holder.bind(pages.get(position), pages, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which is the Page's type: 3 maps to the add-image
        // row, 2 to the ad row, every other value to the image preview.
        if (viewType == 3) {
            return new AddImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_project_add_img, parent, false));
        }
        if (viewType == 2) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_project_ad, parent, false));
        }
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_project_img, parent, false));
    }

    /**
     * Forwards touches on the cover view to the PhotoPreview at the pager's current position, so a
     * compare gesture on the overlay drives the page beneath it; the target is looked up again on
     * every event.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPreviewTouchListener(View cover, ViewPagerLayoutManager layoutManager, View.OnClickListener listener) {
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getViewByPosition returns the holder's inner view, which is a PhotoPreview only
                // for image rows; for other rows or a position with no attached holder the touch
                // is not consumed.
                View view = getViewByPosition(layoutManager.getCurrentPosition());
                if (view instanceof PhotoPreview) {
                    PhotoPreview preview = (PhotoPreview) view;
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            preview.onCompareTouchDown(cover);
                            Logger.debug(TAG, ": onCompareDown");
                            // The listener fires on ACTION_DOWN only, after the preview has
                            // started comparing.
                            if (listener != null) {
                                listener.onClick(v);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            preview.onCompareTouchMove(event, cover);
                            break;
                        case MotionEvent.ACTION_UP:
                            preview.onCompareTouchUp(cover);
                            break;
                    }
                    // Consuming every event for an image row, including actions the switch
                    // ignores, keeps the following MOVE and UP events coming to this listener.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the displayed list without touching pendingPages or notifying the RecyclerView; a
     * null or empty argument leaves it empty.
     */
    public void setPages(List<Page> pages) {
        this.pages.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            this.pages.addAll(pages);
        }
    }

    public void setActionListener(PageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setPageImgType(int pageImgType) {
        this.pageImgType = pageImgType;
    }

    /**
     * Rebuilds with a partial notify first, then starts an ad load only when the tip is turned on.
     */
    public void setShowTipBanner(boolean showTipBanner) {
        this.showTipBanner = showTipBanner;
        refreshList(false);
        if (showTipBanner) {
            showBanner();
        }
    }

    public void setSupportAiFilter(boolean supportAiFilter) {
        this.supportAiFilter = supportAiFilter;
    }

    /**
     * 是否显示对比按钮
     *
     * @param isShow true：显示,false:隐藏
     */
    public void setShowCompare(boolean isShow, int compareMode) {
        // Both values take effect at the next bind; rows already bound keep their old settings.
        this.compareEnabled = isShow;
        this.compareMode = compareMode;
    }

    public void setSupportDelete(boolean support) {
        this.supportDelete = support;
    }

    public void setTakePhotoListener(LeftSlideTakePhotoView.OnTakePhotoClickListener listener) {
        this.takePhotoListener = listener;
    }

    /**
     * Rebuilds from pendingPages and notifies only a change in size at the end of the list.
     */
    public void refresh() {
        refreshList(false);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        //防御式调用，防止越界
        if (CollectionUtils.isValidIndex(position,pages)){
            return pages.get(position).getType();
        }
        // Out-of-range positions fall back to 1, the same type isImageItem checks for.
        return 1;
    }

    /**
     * Copies the caller's pages into the pending list and rebuilds with notifyDataSetChanged, so
     * every row rebinds. Example: 4 pages with showNativeAd true and not busy give 5 entries, the
     * last being the add-image row.
     */
    public void updatePages(List<Page> pages, boolean showNativeAd) {
        this.showNativeAd = showNativeAd;
        this.pendingPages.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            this.pendingPages.addAll(pages);
        }
        refreshList(true);
    }

    /**
     * Delegates to NativeAdManager's static destroy; the list is unchanged.
     */
    public void releaseAds() {
        NativeAdManager.destroyNativeAd();
    }

    /**
     * Returns the holder's getItemView rather than the row root: the PhotoPreview, the ad view or
     * the take-photo view. Returns null when no holder is attached at that position, such as a row
     * scrolled off screen.
     */
    public View getViewByPosition(int position) {
        if (layoutManager == null) {
            Logger.error("getViewHolderByPosition mLinearLayoutManager is null>error!");
            return null;
        }

        if (recyclerView == null) {
            Logger.error("getViewHolderByPosition mRecyclerView is null>error!");
            return null;
        }

        BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return null;
        }

        return viewHolder.getItemView();
    }

    /**
     * Linear search by pageId over the displayed list; returns the first match, or -1 for a null
     * page, an empty id or no match.
     */
    public int getPositionByPage(Page page) {
        if (page == null) {
            Logger.error("getPositionByPage page is null>error!");
            return -1;
        }
        String pageId = page.getPageId();
        if (TextUtils.isEmpty(pageId)) {
            Logger.error("getPositionByPage pageId is null>error!");
            return -1;
        }
        int position = -1;
        for (int index = 0; index < pages.size(); index++) {
            if (pageId.equals(pages.get(index).getPageId())) {
                position = index;
                break;
            }
        }
        return position;
    }

    /**
     * Type 2 is the same value onCreateViewHolder maps to the ad row.
     */
    public boolean isAdItem(int position) {
        if (!CollectionUtils.isValidIndex(position, pages)) {
            return false;
        }
        return pages.get(position).getType() == 2;
    }

    /**
     * Checks for type 1 exactly, so a type other than 1, 2 or 3 binds as an image yet returns
     * false here.
     */
    public boolean isImageItem(int position) {
        if (!CollectionUtils.isValidIndex(position, pages)) {
            return false;
        }
        return pages.get(position).getType() == 1;
    }

    /**
     * Callbacks from image rows; positions are those captured at bind time, and onClick receives
     * the PhotoPreview itself rather than a position.
     */
    public interface PageActionListener {
        void onPreviewClick(int position);

        void onClick(View item);

        void onDeleteClick(int position);

        void onAiFilterClick(int position);
    }

    /**
     * Binds one page into a PhotoPreview and a tip view whose visibility depends on the page's AI
     * filter state.
     */
    private class ImageViewHolder extends BaseViewHolder {
        private AppCompatTextView tipView;
        private PhotoPreview photoPreview;

        public ImageViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tv_ai_fail_toast);
            photoPreview = itemView.findViewById(R.id.id_pv_project_img);
            // pageImgType is read once, at creation.
            photoPreview.setPageImgType(pageImgType);
        }

        @Override
        public View getItemView() {
            return photoPreview;
        }

        @Override
        public void bind(final Page page, List<Page> pages, final int position) {
            // Every setting and listener is reset on each bind because holders are recycled
            // between pages; clearing the scale listener stops a previous page's listener from
            // firing.
            photoPreview.setBaseRotate(0);
            photoPreview.setShowCompare(compareEnabled, compareMode);
            photoPreview.setSupportDelete(supportDelete);
            photoPreview.setSupportAiFilter(supportAiFilter);
            photoPreview.setOnScaleChangeListener(null);
            photoPreview.setCallbacks(new PhotoPreview.PreviewCallback() {
                @Override
                public void onCompareStart() {
                    if (actionListener != null) {
                        actionListener.onPreviewClick(position);
                    }
                }
            });
            photoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClick(photoPreview);
                    }
                }
            });
            photoPreview.setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(position);
                    }
                }
            });
            photoPreview.setAiFilterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The event is tracked only when a listener is set, just before the
                        // callback.
                        Analytics.trackEvent("scannerHD_psc_advancefilter_aiIntelligent_click",null);
                        actionListener.onAiFilterClick(position);
                    }
                }
            });
            photoPreview.setContentEnabled(!hideFilterTip);
            PageConfig pageConfig = page.getPageConfig();
            if (pageConfig != null) {
                // The tip shows only when the page's filter is the AI filter, no AI job is pending
                // for it, and no file exists at its AI filter path. Pages with a PageConfig load
                // through loadBitmapAsync with the orientation type; pages without one load the
                // plain image and never show the tip.
                boolean showTip = !AdvanceFilterManager.getInstance().isAiFilterPending(page)
                        && ColorFilterTypeEnum.AI_FILTER.getColorType().equals(pageConfig.getFilter())
                        && !FileUtils.isFileExists(page.getAiFilterFilePath());
                if (showTip) {
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    tipView.setVisibility(View.GONE);
                }
                photoPreview.loadBitmapAsync(page, pageConfigType, true);
            } else {
                tipView.setVisibility(View.GONE);
                photoPreview.loadPageImage(page);
            }
            // isBusy is read at bind, so a change to it shows on overlays only after a rebind.
            if (isBusy) {
                photoPreview.hideOverlays();
            } else {
                photoPreview.refreshOverlays();
            }
        }
    }

    /**
     * Holds the ad view; binding only logs, so the page and position are not used.
     */
    private class AdViewHolder extends BaseViewHolder {
        PageNativeAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.id_nad_project_ad);
        }

        private void displayNativeAdView(PageNativeAdView view) {
            Logger.info("displayNativeAdView");
        }

        @Override
        public View getItemView() {
            return adView;
        }

        @Override
        public void bind(Page page, List<Page> pages, final int position) {
            displayNativeAdView(adView);
        }
    }

    /**
     * Row for entries of type 3; binding attaches the adapter's current take-photo listener, so a
     * listener set later applies only from the next bind.
     */
    private class AddImageViewHolder extends BaseViewHolder {

        LeftSlideTakePhotoView takePhotoView;

        public AddImageViewHolder(View itemView) {
            super(itemView);
            takePhotoView = itemView.findViewById(R.id.id_lp_project_add_img);
        }

        @Override
        public View getItemView() {
            return takePhotoView;
        }

        @Override
        public void bind(Page page, List<Page> pages, int position) {
            takePhotoView.setOnTakePhotoClick(takePhotoListener);
        }
    }

    /**
     * getItemView supplies the inner view that getViewByPosition returns and
     * setPreviewTouchListener checks for PhotoPreview.
     */
    public abstract static class BaseViewHolder extends BaseItemViewHolder<Page> {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract View getItemView();
    }

}
