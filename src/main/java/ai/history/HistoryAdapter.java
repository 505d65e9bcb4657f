/*
 * Flattens a list of history results into one RecyclerView list in which each result becomes a
 * full-width date header followed by one grid cell per image. setResults builds the flat
 * HistoryEntry list. getItemViewType and onCreateViewHolder use each entry's view type to pick a
 * header or a cell layout, and onAttachedToRecyclerView makes headers span the whole row of a
 * GridLayoutManager. A tap on a finished cell sends the registered listener the adapter position,
 * the result's finished images and the tapped image's index among them. Cells still generating
 * show a progress layout and take no taps.
 */
package ai.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenHistoryItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;

import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    /**
     * Flat list of headers and cells, where a row's adapter position is its index here; getItems
     * returns this same list object.
     */
    private List<HistoryEntry> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    public List<HistoryEntry> getItems() {
        return items;
    }

    /**
     * A null or empty input returns early and leaves the current rows untouched; any other input
     * rebuilds every row. No notify call is made here, so the caller has to refresh the adapter.
     */
    public void setResults(List<ZenroFenResult> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            ZenroFenResult result = list.get(i);
            // View type 1 marks a date header, which carries only the result's creation time.
            HistoryEntry dateEntry = new HistoryEntry(1);
            dateEntry.setCreatedAt(result.getCreated_at());
            items.add(dateEntry);

            List<ZenroFenHistoryItem> animateResult = result.getAnimate_result();
            // Only finished images go into itemList, so generating placeholders never reach the
            // click listener's image list.
            List<ZenroFenHistoryItem> itemList = new ArrayList<>();
            for (int j = 0; j < animateResult.size(); j++) {
                ZenroFenHistoryItem item = animateResult.get(j);
                if (!item.isGenerating()) {
                    itemList.add(item);
                }
            }

            if (CollectionUtils.isNotEmpty(animateResult)) {
                int generatingNum = 0;
                for (int j = 0; j < animateResult.size(); j++) {
                    ZenroFenHistoryItem item = animateResult.get(j);
                    // View type 0 is an image cell; one is added for every image, generating or
                    // not.
                    HistoryEntry entry = new HistoryEntry(0);
                    entry.setItem(item);
                    items.add(entry);

                    if (item.isGenerating()) {
                        generatingNum++;
                    }
                    // Every cell of one result shares this same itemList instance.
                    entry.setChildren(itemList);
                    // The index counts finished images only. For [done, generating, done]: j=0
                    // gives 0-0=0, j=1 counts itself and gives 1-1=0, and j=2 gives 2-1=1, which
                    // matches the two entries of itemList.
                    entry.setPosition(j - generatingNum);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header fills all columns so each result's images start on a new row; a
                    // cell takes one column.
                    return items.get(position).getViewType() == 1 ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryEntry entry = items.get(position);
        // Any holder that is not an ItemViewHolder is a DateViewHolder, since onCreateViewHolder
        // creates only these two kinds.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(entry);
        } else {
            ((DateViewHolder) holder).dateText.setText(entry.getCreatedAt());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates an image cell; every other type, which setResults only ever sets to 1,
        // inflates a date header.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_history, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_history_date, parent, false);
            return new DateViewHolder(view);
        }
    }

    /**
     * Not static, so that clicks can reach the adapter's listener field.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private LinearLayout generatingLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            headImage = view.findViewById(R.id.iv_ai_gallery_history_head);
            generatingLayout = view.findViewById(R.id.ll_generating);
        }

        private void onItemClicked(ZenroFenHistoryItem item, HistoryEntry entry, View v) {
            // Rapid repeated taps are dropped by ClickUtils.isClickWithin(200).
            if (ClickUtils.isClickWithin(200)) return;

            if (listener != null) {
                // getAdapterPosition is read at tap time, so it gives the row's current place in
                // the adapter rather than its place at bind time.
                listener.onItemClick(getAdapterPosition(), item, entry.children, entry.position);
            }
        }

        public void bind(HistoryEntry entry) {
            ZenroFenHistoryItem item = entry.item;
            if (item.isGenerating()) {
                generatingLayout.setVisibility(View.VISIBLE);
                headImage.setVisibility(View.GONE);
                // Holders are recycled, so without clearing it a cell that once showed a finished
                // image would keep its old click action.
                itemView.setOnClickListener(null);
            } else {
                generatingLayout.setVisibility(View.GONE);
                headImage.setVisibility(View.VISIBLE);
                ImageLoader.loadWithPlaceholder(item.getResult_img(), -1, headImage, headImage.getContext());
                itemView.setOnClickListener(v -> onItemClicked(item, entry, v));
            }
        }
    }

    private static class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_ai_gallery_history_date);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ZenroFenHistoryItem item, List<ZenroFenHistoryItem> imageList, int clickPosition);
    }

    /**
     * One flat row: a header uses only createdAt, and a cell uses item, children and position.
     */
    public static class HistoryEntry {

        private String createdAt;
        private int viewType;
        /**
         * Index of this cell's image within children. It only reaches the listener for finished
         * cells, because generating cells get no click listener.
         */
        private int position;
        private ZenroFenHistoryItem item;
        /**
         * Replaced by setChildren with the result's shared list of finished images; a header keeps
         * this empty default.
         */
        private List<ZenroFenHistoryItem> children = new ArrayList<>();

        public HistoryEntry(int viewType) {
            this.viewType = viewType;
        }

        public void setChildren(List<ZenroFenHistoryItem> children) {
            this.children = children;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getViewType() {
            return viewType;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setItem(ZenroFenHistoryItem item) {
            this.item = item;
        }
    }
}
