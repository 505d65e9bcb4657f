/*
 * Lists page sizes with a check mark on one row and reports taps through OnSizeSelectedListener.
 * The adapter keeps its own copy of the entries, so the caller's list is not read after
 * construction. selectedIndex holds a row position, while setSelectedIndex takes a sort-order
 * value and converts it. The tap handler uses that same path before it notifies the listener.
 */
package com.ellevik.scannerhd.scanner.vp.setting.pagesize;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.CollectionUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PageSizeAdapter extends RecyclerView.Adapter<BaseItemViewHolder<PageEntry>> {
    private Context context;
    /**
     * Filled once in the constructor; later changes to the caller's list do not reach it.
     */
    private List<PageEntry> items = new ArrayList<>();
    /**
     * A row position, not a sort order; it starts at 1, so the second row is checked until
     * setSelectedIndex finds a match.
     */
    private int selectedIndex = 1;
    private OnSizeSelectedListener itemClickListener;

    public void setSelectedIndex(int newSelectedIndex, boolean refresh) {
        // Finds the first row whose sort order equals the argument: sort orders [3, 5, 8] with 5
        // give row 1. With no match, the old selection stays.
        for (int ix = 0; ix < items.size(); ix++) {
            if (newSelectedIndex == items.get(ix).getSortOrder()) {
                selectedIndex = ix;
                break;
            }
        }

        // With true, every row is redrawn, so the old check mark clears and the new one appears.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public PageSizeAdapter(Context context, List<PageEntry> items) {
        this.context = context;
        this.items.clear();
        // A null or empty list leaves the adapter with no rows.
        if (CollectionUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }
    }

    @Override
    public BaseItemViewHolder<PageEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageSizeViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_default_page_size, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<PageEntry> holder, int position) {
        PageSizeViewHolder pageSizeViewHolder = (PageSizeViewHolder) holder;
        // Every holder here is a PageSizeViewHolder, because onCreateViewHolder creates only that
        // type.
        pageSizeViewHolder.bind(items.get(position), items, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnSizeSelectedListener(OnSizeSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(PageEntry entry, int position);
    }

    private class PageSizeViewHolder extends BaseItemViewHolder<PageEntry> {
        private LinearLayout itemLayout;
        private TextView nameText;
        private TextView descriptionText;
        private ImageView checkedIcon;

        public PageSizeViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_size_name);
            this.descriptionText = (TextView) itemView.findViewById(R.id.tv_size_description);
            this.checkedIcon = (ImageView) itemView.findViewById(R.id.iv_default_page_size_checked);
        }

        @Override
        public void bind(final PageEntry pageSize, List<PageEntry> items, final int position) {
            nameText.setText(pageSize.getTitle());

            String description = pageSize.getPageNumber();
            // Empty or null page-number text hides the description line instead of leaving a blank
            // gap.
            descriptionText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            descriptionText.setText(description);

            // Selection is decided by row position, so it follows selectedIndex rather than any
            // flag on the entry.
            if (selectedIndex == position) {
                nameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                nameText.setTextColor(context.getResources().getColor(R.color.gray_3));
                checkedIcon.setVisibility(View.GONE);
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection moves and all rows redraw before the listener hears of the
                    // tap; position is the value captured when this row was bound.
                    setSelectedIndex(pageSize.getSortOrder(), true);
                    if (itemClickListener != null) {
                        itemClickListener.onSizeSelected(pageSize, position);
                    }
                }
            });
        }
    }
}
