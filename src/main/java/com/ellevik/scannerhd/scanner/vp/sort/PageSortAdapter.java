/*
 * RecyclerView adapter for reordering and deleting document pages. setPages fills a working list
 * and a snapshot of the same pages. Drag callbacks reorder the working list in place by adjacent
 * swaps and report it to the order listener. Each card's serial number comes from the page's index
 * in the snapshot, so a card keeps its original number while it moves. A delete click only
 * notifies the delete listener, which must call deletePage to remove the page; when one page is
 * left, the listener gets onLastPageDeleteAttempt instead.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import analytics.labels.AnalysisManager;
import ui.base.BaseItemViewHolder;
import drag.ItemDragAdapter;
import logging.Logger;
import app.file.CollectionUtils;
import app.file.ImageLoader;
import app.file.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageSortAdapter extends ItemDragAdapter {

    /**
     * Working list, changed by moves and deletes; getPages returns this same list object, not a
     * copy.
     */
    private List<Page> pages = new ArrayList<>();
    /**
     * Snapshot from the last setPages call. Moves and deletes never change it, and it is read only
     * for the serial labels.
     */
    private List<Page> originalPages = new ArrayList<>();
    private OnOrderChangedListener sortListener;
    private Context context;
    private OnPageDeleteListener deleteListener;
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Copies the input into both lists. Null or empty input leaves both lists empty. The caller
     * must notify the view afterwards.
     */
    public void setPages(List<Page> pages) {
        this.pages.clear();
        this.originalPages.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            this.pages.addAll(pages);
            this.originalPages.addAll(pages);
        }
    }

    /**
     * Removes the first page whose id matches and animates its removal at that index. A blank id,
     * an empty list or no match changes nothing.
     */
    public void deletePage(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            Logger.debug("deletePage pageId is null");
            return;
        }
        if (!CollectionUtils.isNotEmpty(pages)) {
            Logger.debug("deletePage mPageList is null");
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (page != null && TextUtils.equals(page.getPageId(), pageId)) {
                // The loop breaks right after removing, so the shifted list is never indexed
                // again.
                pages.remove(page);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setOnPageDeleteListener(OnPageDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnOrderChangedListener {
        void onOrderChanged(List<Page> newPageList);
    }

    public void setOnOrderChangedListener(OnOrderChangedListener listener) {
        this.sortListener = listener;
    }

    public PageSortAdapter(Context context) {
        this.context = context;
        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * The id follows the position rather than the page, so a page's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 填充view数据
        Page page = pages.get(position);
        ((BaseItemViewHolder) holder).bind(page, pages, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_document_page, parent, false);
        return new PageViewHolder(itemView);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // The dragged card is enlarged by 10% and its shadow is shown; onItemClear undoes both.
        viewHolder.itemView.setScaleX(1.1f);
        viewHolder.itemView.setScaleY(1.1f);
        if (viewHolder instanceof PageViewHolder) {
            ((PageViewHolder) viewHolder).getShadowView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        if (viewHolder instanceof PageViewHolder) {
            ((PageViewHolder) viewHolder).getShadowView().setVisibility(View.GONE);
        }
    }

    /**
     * Example: moving from 0 to 3 swaps (0,1), (1,2), (2,3). Page A ends at 3, and B, C, D each
     * shift down one place.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {//对起始位置和结束位置之间的数据进行交换
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.pages, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.pages, i, i - 1);
            }
        }
        // The listener receives the live working list itself.
        notifyItemMoved(fromPosition, toPosition);
        if (null != sortListener) {
            sortListener.onOrderChanged(pages);
        }
    }

    private class PageViewHolder extends BaseItemViewHolder<Page> {

        ImageView imageView;
        TextView serialText;
        ImageView shadowView;
        ImageView deleteButton;

        public ImageView getShadowView() {
            return shadowView;
        }

        public PageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            serialText = (TextView) itemView.findViewById(R.id.serial_tv);
            this.shadowView = (ImageView) itemView.findViewById(R.id.shadow_view);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        }

        @Override
        public void bind(Page item, List<Page> list, int position) {
            // The image is requested at half the screen width by a third of its height, for
            // example 540 by 640 on a 1080 by 1920 screen.
            ImageLoader.loadPicNoCache(imageView, item.getResultFilePathFaultTolerance(), screenWidth / 2, screenHeight / 3, context.getResources().getDrawable(R.drawable.ic_picture_loading));
            // indexOf relies on Page equality against the snapshot. A page that was third keeps
            // the label 3 wherever it is dragged; a page not in the snapshot would show 0.
            serialText.setText(String.valueOf(originalPages.indexOf(item) + 1));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalysisManager.eventAction("adjustDel");
                    if (deleteListener != null) {
                        // The count is read when the click happens, so after deletions leave one
                        // page, the last-page callback fires instead of a delete.
                        if (getItemCount() > 1) {
                            // getAdapterPosition gives the holder's position at click time, which
                            // may differ from the position it was bound at after moves.
                            deleteListener.onPageDelete(item, getAdapterPosition());
                        } else {
                            deleteListener.onLastPageDeleteAttempt(item, getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    public interface OnPageDeleteListener {
        /**
         * 删除该页
         */
        void onPageDelete(Page item, int position);

        /**
         * 当前页面位最后一页，请调用者实现具体业务
         */
        void onLastPageDeleteAttempt(Page item, int position);
    }
}
