/*
 * RecyclerView adapter that shows each item's image in a list that appears endless. When items
 * exist it reports Integer.MAX_VALUE rows, and onBindViewHolder folds each position back into
 * range with modulo. replaceItems swaps the backing list in place and triggers a full rebind.
 */
package selvafen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;

import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private List<ZenroFenItem> items = new ArrayList<>();

    /**
     * Uses the raw index with no modulo, so adapter positions at or past the list size return
     * null. With 3 items, position 7 gives null although row 7 shows item 1.
     */
    public ZenroFenItem getItem(int position){
        return CollectionUtils.isValidIndex(position, items) ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // 列表循环显示，onBindViewHolder 中按 items 大小取余
        return CollectionUtils.isNotEmpty(items) ?
                Integer.MAX_VALUE : 0;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        if(CollectionUtils.isNotEmpty(items)) {
            int size = items.size();
            // With 3 items, position 7 maps to 7 % 3 = 1, the second item.
            int realPosition = position % size;
            holder.bind(items.get(realPosition));
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ai_gallery, parent, false);

        return new GalleryViewHolder(itemView);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. A null list makes addAll throw after the old items were already cleared.
     */
    public void replaceItems(List<ZenroFenItem> list){
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public GalleryViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            image = itemView.findViewById(R.id.iv_image);
        }

        public void bind(ZenroFenItem item) {
            ImageLoader.loadWithPlaceholder(item.getImg(), -1, image, image.getContext());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClickUtils.isClickWithin(200)) return;
                }
            });
        }
    }

    public interface GalleryCallback {

    }

}
