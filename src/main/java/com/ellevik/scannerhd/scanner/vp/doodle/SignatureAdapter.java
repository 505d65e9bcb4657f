/*
 * Shows signatures in a RecyclerView and keeps a separate list of selected ones, so several can be
 * selected at once. Tapping a row toggles its membership in that list, redraws the row and reports
 * the new state to the listener. The delete icon reports the row's current adapter position
 * instead. setSignatures replaces the data and clears every selection, while removeSignature
 * removes one item in place.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.SignatureViewHolder> {

    @Nullable
    private SignatureListener listener;

    /**
     * Held by reference, not copied, so removeSignature changes the caller's list.
     */
    @Nullable
    private List<Signature> signatures;

    /**
     * Selection is matched by Signature equality rather than position; it is cleared only by
     * setSignatures, and removeSignature leaves entries here.
     */
    private List<Signature> selectedSignatures = new ArrayList<>();

    public SignatureAdapter() {}

    @Override
    public void onBindViewHolder(@NonNull SignatureViewHolder holder, int position) {
        // signatures is non-null here, because getItemCount returns 0 for a null list and no row
        // is bound then.
        holder.bind(signatures.get(position), position);
    }

    @NonNull
    @Override
    public SignatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the application context and no parent view.
        View view =
                LayoutInflater.from(BaseApplication.getInstance())
                        .inflate(R.layout.scanner_sign_item_view, null);
        return new SignatureViewHolder(view);
    }

    public void removeSignature(Signature signature, int position) {
        if (signatures == null) {
            Logger.error("SignAdapter", "data set had not init.");
            return;
        }
        // Removes by object but notifies with the caller's position, so the two must refer to the
        // same row; a signature not in the list changes nothing.
        if (signatures.contains(signature)) {
            signatures.remove(signature);
            notifyItemRemoved(position);
        }
    }

    public void setListener(@Nullable SignatureListener listener) {
        this.listener = listener;
    }

    public void setSignatures(@Nullable List<Signature> signatures) {
        this.signatures = signatures;
        this.selectedSignatures.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return signatures == null ? 0 : signatures.size();
    }

    public class SignatureViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private ImageView deleteButton;

        public SignatureViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_img);
            this.deleteButton = itemView.findViewById(R.id.iv_delete);
        }

        public void bind(Signature signature, int position) {
            ImageLoader.loadPic(
                    image,
                    signature.getPath(),
                    0,
                    0,
                    BaseApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.ic_picture_loading));
            // Every bind sets the background from membership in selectedSignatures, so a recycled
            // row shows the correct state after scrolling.
            itemView.setBackground(selectedSignatures.contains(signature)
                    ? BaseApplication.getInstance().getDrawable(R.drawable.doodle_rv_selected) : null);
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean selected;
                            // Example: a first tap adds the signature and reports true; a second
                            // tap on the same one removes it and reports false.
                            if (!selectedSignatures.contains(signature)) {
                                selectedSignatures.add(signature);
                                selected = true;
                            } else {
                                selectedSignatures.remove(signature);
                                selected = false;
                            }
                            // Uses the current adapter position, since the position captured at
                            // bind time can be stale after removals.
                            notifyItemChanged(getAdapterPosition());
                            if (listener != null) {
                                listener.onSignatureSelected(signature, selected);
                            }
                        }
                    });
            deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int adapterPosition = getAdapterPosition();
                            // NO_POSITION is returned while the row is being removed or the
                            // adapter is mid-update; such taps are ignored.
                            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                                listener.onSignatureDelete(signature, adapterPosition);
                            }
                        }
                    });
        }
    }

    interface SignatureListener {

        void onSignatureSelected(Signature signature, boolean selected);

        void onSignatureDelete(Signature signature, int position);
    }
}
