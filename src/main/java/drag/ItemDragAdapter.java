package drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose items can be picked up and dragged to a new place (ItemDragCallback).
 */
public abstract class ItemDragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The item under the finger was picked up.
     */
    public abstract void onItemSelected(RecyclerView.ViewHolder viewHolder);

    /**
     * The item was dropped.
     */
    public abstract void onItemClear(RecyclerView.ViewHolder viewHolder);

    /**
     * The dragged item passed over the item at toPosition.
     */
    public abstract void onItemMove(int fromPosition, int toPosition);
}
