/*
 * RecyclerView adapter for the saved-signature list. It keeps its own copy of the signatures and
 * binds each one to a swipeable row. It reports row taps, delete taps and the list becoming empty
 * to a single OnSignatureActionListener. removeItem shrinks the list one row at a time, and it is
 * the only place that fires onEmpty.
 */
package com.ellevik.scannerhd.scanner.vp.signature.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.view.SwipeMenuLayout;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import app.file.ImageLoader;
import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import ui.base.BaseItemViewHolder;

public class SignatureAdapter extends RecyclerView.Adapter<BaseItemViewHolder<Signature>> {

    private Context context;
    /**
     * Owned by the adapter: setSignatures copies into this list rather than keeping the caller's
     * list.
     */
    private List<Signature> signatures = new ArrayList<>();
    private OnSignatureActionListener listener;

    public SignatureAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return signatures == null ? 0 : signatures.size();
    }

    /**
     * 删除实体
     */
    public void removeItem(int position) {
        // Out-of-range positions are logged and ignored. For example, with 3 items, position 3 or
        // -1 leaves the list untouched and no listener call is made.
        if (position < 0 || position >= signatures.size()) {
            Logger.warn("deleteItem position = " + position + " signatureArrayList size=" + signatures.size());
            return;
        }
        signatures.remove(position);
        notifyItemRemoved(position);
        // Rebinding from the removed position onward refreshes the positions that each row's click
        // listeners capture in bind. Without it, rows below a removed row would keep reporting
        // their old position.
        notifyItemRangeChanged(position, getItemCount());
        // onEmpty fires only when a removal empties the list, not when setSignatures is given an
        // empty list.
        if (signatures.size() == 0 && listener != null) {
            listener.onEmpty();
        }
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<Signature> holder, int position) {
        Signature signature = signatures.get(position);
        holder.bind(signature, signatures, position);
    }

    @Override
    public BaseItemViewHolder<Signature> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignatureViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signature_list, parent, false));
    }

    /**
     * Replaces the contents, and a null or empty argument leaves the adapter empty. The caller
     * must notify the adapter afterwards, since this method does not.
     */
    public void setSignatures(List<Signature> signatures) {
        this.signatures.clear();
        if (CollectionUtils.isNotEmpty(signatures)) {
            this.signatures.addAll(signatures);
        }
    }

    public void setListener(OnSignatureActionListener listener) {
        this.listener = listener;
    }

    private class SignatureViewHolder extends BaseItemViewHolder<Signature> {

        private SwipeMenuLayout swipeLayout;
        private RelativeLayout layoutContent;
        private ImageView imageView;
        private Button deleteButton;

        public SignatureViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_item);
            layoutContent = (RelativeLayout) itemView.findViewById(R.id.layout_signature);
            imageView = (ImageView) itemView.findViewById(R.id.iv_signature);
            deleteButton = (Button) itemView.findViewById(R.id.btn_menu_delete);
        }

        @Override
        public void bind(final Signature signature, final List<Signature> dataList, final int position) {
            ImageLoader.loadPic(imageView, signature.getPath(), 0, 0, context.getResources().getDrawable(R.drawable.ic_picture_loading));
            swipeLayout.setSwipeEnable(true);
            swipeLayout.closeMenu();

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is closed before the listener handles the delete, so the row does
                    // not stay swiped open.
                    swipeLayout.closeMenu();
                    if (listener != null) {
                        listener.onItemDelete(signature, position);
                    }

                }
            });

            layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(signature, position);
                    }
                }
            });
        }
    }

    /**
     * Each callback runs only when a listener has been set; onEmpty carries no data.
     */
    public interface OnSignatureActionListener {

        void onItemClick(Signature signature, int position);

        void onItemDelete(Signature signature, final int position);

        void onEmpty();
    }
}
