/*
 * Lists watermark texts with a single selection: one selectedWaterMark field, compared with
 * equals, decides which row gets the selected background. Tapping a row selects it, or clears the
 * selection if it is already selected; all rows are then rebound and the listener is told. The
 * delete icon reports the row's current adapter position. setSelectedWaterMark sets the selection
 * from outside, and setWaterMarks swaps the list without touching the selection.
 */
package com.ellevik.scannerhd.scanner.vp.doodle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import java.util.List;

public class WaterMarkAdapter extends RecyclerView.Adapter<WaterMarkAdapter.WaterMarkViewHolder> {
    private WaterMarkListener listener;
    @Nullable private List<WaterMark> watermarks;
    /**
     * At most one entry is selected; null means none.
     */
    private WaterMark selectedWaterMark;

    public WaterMarkAdapter() {}

    @Override
    public void onBindViewHolder(@NonNull WaterMarkViewHolder holder, int position) {
        // watermarks is non-null here because getItemCount is 0 for a null list.
        holder.bind(watermarks.get(position), position);
    }

    @NonNull
    @Override
    public WaterMarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(BaseApplication.getInstance())
                        .inflate(R.layout.watermarker_item_view, null);
        return new WaterMarkViewHolder(view);
    }

    public void removeWaterMark(WaterMark watermark, int position) {
        // Removes by object but notifies with the given position; selectedWaterMark is left
        // unchanged, even if it was the removed entry.
        watermarks.remove(watermark);
        notifyItemRemoved(position);
    }

    public void setSelectedWaterMark(WaterMark selectedWaterMark) {
        this.selectedWaterMark = selectedWaterMark;
        // Full refresh, because both the previously selected row and the new one need their
        // backgrounds redrawn.
        notifyDataSetChanged();
    }

    public void setListener(@Nullable WaterMarkListener listener) {
        this.listener = listener;
    }

    public void setWaterMarks(@Nullable List<WaterMark> watermarks) {
        this.watermarks = watermarks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return watermarks == null ? 0 : watermarks.size();
    }

    public class WaterMarkViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        private ImageView deleteButton;

        public WaterMarkViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.tv_watermark);
            this.deleteButton = itemView.findViewById(R.id.iv_delete);
        }

        public void bind(WaterMark waterMark, int position) {
            textView.setText(waterMark.getText());
            deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentPosition = getAdapterPosition();
                            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                                listener.onWaterMarkDelete(waterMark, currentPosition);
                            }
                        }
                    });
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: tapping A selects it and reports true; tapping A again
                            // clears the field and reports false; tapping B while A is selected
                            // moves the selection to B and reports true.
                            boolean isSelected = true;
                            if (selectedWaterMark != null && selectedWaterMark.equals(waterMark)) {
                                isSelected = false;
                                selectedWaterMark = null;
                            } else {
                                selectedWaterMark = waterMark;
                            }
                            // Every row is rebound, since the row that lost the highlight can be
                            // at any position.
                            notifyDataSetChanged();
                            if (listener != null) {
                                // Passes the position captured at bind time, unlike delete, which
                                // reads the current adapter position.
                                listener.onWaterMarkSelected(waterMark, position, isSelected);
                            }
                        }
                    });
            // Every bind sets one of the two backgrounds explicitly, so a recycled row keeps no
            // earlier highlight.
            if (waterMark.equals(selectedWaterMark)) {
                itemView.setBackground(
                        BaseApplication.getInstance().getDrawable(R.drawable.doodle_rv_selected));
            } else {
                itemView.setBackground(
                        BaseApplication.getInstance().getDrawable(R.drawable.doodle_rv_normal));
            }
        }
    }

    interface WaterMarkListener {

        void onWaterMarkSelected(WaterMark watermark, int position, boolean selected);

        void onWaterMarkDelete(WaterMark watermark, int position);
    }
}
