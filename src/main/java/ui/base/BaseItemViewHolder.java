package ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list row that shows one item; bind also gets the whole list and the row's position.
 */
public abstract class BaseItemViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, List<T> list, int position);

    public View getItemView() {
        return itemView;
    }
}
