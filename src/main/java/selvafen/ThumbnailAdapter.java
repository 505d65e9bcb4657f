/*
 * Adapter for a looping strip of thumbnails with one highlighted row. Rows are reported as
 * Integer.MAX_VALUE and mapped to items by modulo, while the selection is tracked as a raw adapter
 * position. A click reports that position to the listener and then stores it, and storing it
 * rebinds every row so the highlight moves.
 */
package selvafen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;

import app.file.ClickUtils;
import app.file.ImageLoader;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    private static final String TAG = "b";

    private List<ZenroFenItem> items = new ArrayList<>();

    /**
     * Raw adapter position, not an item index; it starts at 0, so row 0 is highlighted until
     * another is chosen.
     */
    private int selectedPosition = 0;
    private OnThumbnailSelectedListener listener;
    private Context context;

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    /**
     * The count stays Integer.MAX_VALUE even when items is empty; onBindViewHolder then binds
     * nothing.
     */
    @Override
    public int getItemCount() {
        // 列表循环显示，onBindViewHolder 中按 items 大小取余
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        Logger.debug(TAG, "onBindViewHolder: ");
        if(items != null && items.size() != 0) {
            // With 4 items, position 6 shows item 2 (6 % 4).
            int realPosition = position % items.size();
            holder.bind(position, items.get(realPosition));
        }
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ai_gallery_thumbnail, parent, false);

        return new ThumbnailViewHolder(itemView);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);

        }

        private void findViews(View itemView) {
            image = itemView.findViewById(R.id.iv_thumbnail);
        }

        public void bind(final int position, ZenroFenItem item) {
            ImageLoader.loadWithPlaceholder(item.getThumb(), -1, image, image.getContext());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickUtils.isClickWithin(200)) return;
                    // Selection only changes when a listener is set, since setSelectedPosition is
                    // called inside this check.
                    if (listener != null) {
                        listener.onThumbnailSelected(position);
                        setSelectedPosition(position);
                    }
                }
            });

            // Compared against the raw position, so with 4 items, selecting row 6 highlights only
            // row 6, not rows 2 or 10 that show the same thumbnail.
            if(position == selectedPosition) {
                itemView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ai_gallery_thumbnail_selected_bg, null));
            } else {
                itemView.setBackground(null);
            }
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is used because both the previously highlighted row and the new one need
        // their backgrounds redrawn.
        notifyDataSetChanged();

    }

    /**
     * Copies the given entries, and a null list makes addAll throw after the old items are
     * cleared. The selected position is kept as is.
     */
    public void replaceItems(List<ZenroFenItem> list){
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnThumbnailSelectedListener {

        void onThumbnailSelected(int pos);

    }

    public void setListener(OnThumbnailSelectedListener listener) {
        this.listener = listener;
    }
}
