/*
 * Horizontal thumbnail strip of pages with one page snapped to the centre. The adapter wraps the
 * page list in a blank header and a blank footer spacer, so adapter position = page index + 1. A
 * LinearSnapHelper plus a scroll listener turn the centred item into the selected one and report
 * it to OnPageSelectedListener. A tap scrolls the tapped item to the centre, and that scroll in
 * turn fires the same selection path once it settles.
 */
package app.list;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.github.chrisbanes.photoview.RoundCornerImageView;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.ImageLoader;
import logging.Logger;

import java.util.List;

/**
 * 页码Adapter
 */
public class PageStripAdapter extends RecyclerView.Adapter<PageStripAdapter.PageViewHolder> {

    private static final String TAG = "b";

    private RecyclerView recyclerView;
    private Context context;

    private List<Page> pages;

    private OnPageSelectedListener pageSelectedListener;

    /**
     * Non-page rows use super.getItemViewType, which returns 0, so the 1 and 2 here keep the
     * spacers distinct from page rows.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_FOOTER = 2;

    /**
     * Holds an adapter position, header included; -1 means nothing has been selected yet, so no
     * earlier row needs redrawing.
     */
    private int selectedPosition = -1;

    public PageStripAdapter(RecyclerView recyclerView) {
        this.context = BaseApplication.getInstance();
        this.recyclerView = recyclerView;
        setupSnapHelper();
        // Taps only scroll; selection follows from the snap listener once the scroll goes idle.
        this.recyclerView.addOnItemTouchListener(new PageTouchListener(context, this.recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        scrollToItem(position, true);
                    }
                }));
    }

    private void setupSnapHelper() {
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    // For example, if adapter position 3 ends up centred, it is stored as
                    // selected, and the listener receives page index 2 with pages.get(2).
                    int center = recyclerView.getChildAdapterPosition(snapView);
                    setSelectedPosition(center, false);
                    if (pageSelectedListener != null) {
                        pageSelectedListener.onPageSelected(center - 1, pages.get(center - 1));
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Two extra rows for the spacers: 3 pages give 5 items. With no list set the strip is
        // empty.
        return pages == null ? 0 : pages.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 pages, position 0 is the header, 1 to 3 are pages and 4 is the footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == pages.size() + 1) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        if (pages == null) return;
        int itemViewType = getItemViewType(position);
        // Spacer holders have no image view, so they must return here before loadImage or
        // setSelectedBorder is reached.
        if (itemViewType == TYPE_HEADER || itemViewType == TYPE_FOOTER) {
            return;
        }
        // Shift by one for the header: adapter position 1 shows pages.get(0).
        Page page = pages.get(position - 1);
        if (page == null) return;
        //加载缩略图
        String contentImagePath = FileUtils.isFileExists(page.getTranslationImagePath()) ?
                page.getTranslationImagePath() : page.judgeAndGetContentImgPath();
        holder.loadImage(contentImagePath);
        holder.setSelectedBorder(selectedPosition == position);
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER || viewType == TYPE_HEADER) {
            // Spacer width lets the first and last page reach the centre. For example, with
            // ScreenUtils.getScreenWidth() at 1080 px, 96dip at 288 px and 15dip at 45 px: 540 - 144 - 45 = 351 px.
            int pageItemWidth = ScreenUtils.getScreenWidth() / 2 -
                    context.getResources().getDimensionPixelSize(R.dimen.dimen_96_dip) / 2 -
                    context.getResources().getDimensionPixelSize(R.dimen.dimen_15_dip);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(pageItemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The spacer is a bare View, so findViews in its holder finds no image view.
            View view = new View(context);
            view.setLayoutParams(layoutParams);
            return new PageViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_img_selector_item, parent, false);
        return new PageViewHolder(view);
    }

    /**
     * @param pos    itemList里面的索引位置
     * @param smooth 是否平滑滚动
     */
    public void scrollToItem(final int pos, final boolean smooth) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        View snapView = snapHelper.findSnapView(layoutManager);
        // If no view can be found at the centre, the distance is measured as if position 0 were
        // centred.
        int midPos = 0;
        if (layoutManager != null && snapView != null) {
            midPos = layoutManager.getPosition(snapView);
        }
        if (layoutManager != null) {
            layoutManager.findViewByPosition(pos);
        }
        // Each step is one thumbnail width plus one gap. For example, pos 5 with midPos 2 and 288
        // px + 45 px gives 3 × 333 = 999 px to the right; a negative result scrolls left.
        final int scrollDis = (pos - midPos) * (context.getResources().getDimensionPixelOffset(R.dimen.dimen_96_dip) + context.getResources().getDimensionPixelOffset(R.dimen.dimen_15_dip));
        Logger.debug(TAG, ": on item click :" + pos + ":midPos:" + midPos + " :scrollDis:" + scrollDis);
        // The scroll is posted to the view's message queue, so it runs after the current touch or
        // layout pass rather than inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (smooth) {
                    recyclerView.smoothScrollBy(scrollDis, 0);
                } else {
                    recyclerView.scrollBy(scrollDis, 0);
                }
            }
        });
    }


    /**
     * Only stores the list; the adapter is not notified here.
     */
    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public void setPageSelectedListener(
            OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    /**
     * With adjustForHeader true a page index is converted, so page 0 becomes adapter position 1.
     * The snap listener passes false because it already holds an adapter position. Both the old
     * row and the new row are redrawn to move the border.
     */
    public void setSelectedPosition(int position, boolean adjustForHeader) {
        int oldPosition = selectedPosition;
        selectedPosition = adjustForHeader ? position + 1 /* Adjust for the header */ : position;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedPosition);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position, Page page);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Intercepts a touch only when it lands on a child and the gesture detector reports a single
     * tap, so drags and flings still reach the RecyclerView.
     */
    public class PageTouchListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public PageTouchListener(Context context, final RecyclerView recyclerView,
                                 final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report true on the tap's ACTION_UP, which
                    // is the event that triggers the click.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                // Returning true consumes the tap, so the child view does not also handle it.
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    public final class PageViewHolder extends RecyclerView.ViewHolder {

        private RoundCornerImageView imageView;
        private int borderWidth;

        public PageViewHolder(View itemView) {
            super(itemView);
            findViews();
            // The selected item gets a 5dip border and every other item gets 0, set in
            // setSelectedBorder.
            borderWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_5_dip);
        }

        private void findViews() {
            imageView = (RoundCornerImageView) itemView.findViewById(R.id.iv_img_content);
        }

        public void loadImage(final String path) {
            ImageLoader.loadUrl(path, imageView);
        }

        public void setSelectedBorder(boolean isSelected) {
            imageView.setBorderWidth(isSelected ? borderWidth : 0.0F);
        }
    }
}
