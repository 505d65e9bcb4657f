/*
 * Shows a list of EquityItem rows in a RecyclerView, each inflated from item_equity_detail_list
 * and filled with an image, a title and a description. The constructor copies the given items into
 * the adapter's own list, so later changes to the caller's list are not seen. The view holder
 * looks up its three child views once, and bind reuses them whenever RecyclerView recycles the row
 * for another position.
 */
package app.equity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.R;

import java.util.ArrayList;
import java.util.List;

public class EquityDetailAdapter extends RecyclerView.Adapter<EquityDetailAdapter.EquityViewHolder> {

    private List<EquityItem> items = new ArrayList<>();

    /**
     * items must be non-null because addAll on null throws NullPointerException; an empty list
     * gives zero rows.
     */
    public EquityDetailAdapter(List<EquityItem> items) {
        this.items.addAll(items);
    }

    @Override
    public EquityDetailAdapter.EquityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets its layout params apply.
        View view = layoutInflater.inflate(R.layout.item_equity_detail_list, viewGroup, false);
        return new EquityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EquityDetailAdapter.EquityViewHolder equityViewHolder, int position) {
        equityViewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class EquityViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView descView;
        public EquityViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            titleView = itemView.findViewById(R.id.tv_des_title);
            descView = itemView.findViewById(R.id.tv_des);
        }

        public void bind(EquityItem equityItem) {
            imageView.setImageResource(equityItem.getImageRes());
            titleView.setText(equityItem.getTitle());
            descView.setText(equityItem.getDescription());
        }
    }
}
