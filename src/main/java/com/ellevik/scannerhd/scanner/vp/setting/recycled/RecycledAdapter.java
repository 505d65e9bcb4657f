/*
 * Feeds the recycle bin list. items holds the adapter's own copy of the BaseScannerPojo entries,
 * and each entry's pojo type picks the row: 1 is a folder row and 2 is a document row. Each holder
 * fills its row only when the entry has the matching pojo class, and it forwards row clicks to the
 * single OnItemClickListener. setItems and clearItems leave notifying to the caller, while
 * removeItemById notifies its own removals.
 */
package com.ellevik.scannerhd.scanner.vp.setting.recycled;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import app.file.ImageLoader;
import logging.Logger;
import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecycledAdapter extends RecyclerView.Adapter<BaseItemViewHolder<BaseScannerPojo>> {
    /**
     * Used to inflate rows and to fetch the thumbnail placeholder drawable.
     */
    private Context context;
    private List<BaseScannerPojo> items = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Clears the list and then copies in the caller's entries, so later changes to the caller's
     * list do not reach the adapter; nothing is notified here.
     */
    public void setItems(List<BaseScannerPojo> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Removes every entry whose temp identifier equals id, and id must not be null. For example,
     * with ids [a, b, c] and id b, position 1 is notified and the list becomes [a, c]; duplicates
     * are all removed.
     */
    public void removeItemById(String id) {
        Iterator<BaseScannerPojo> iterator = items.iterator();
        while (iterator.hasNext()) {
            BaseScannerPojo item = iterator.next();
            if (id.equals(item.getmTempIdentifier())) {
                // indexOf runs before iterator.remove so the notified position is the item's index
                // at that moment; removing through the iterator avoids a concurrent modification
                // error inside the loop.
                notifyItemRemoved(items.indexOf(item));
                iterator.remove();
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<BaseScannerPojo> holder, int position) {
        // The holder also receives the whole list and the position; the position is what its click
        // listener later reports.
        holder.bind(items.get(position), items, position);
    }

    @Override
    public BaseItemViewHolder<BaseScannerPojo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type values come from getmPojoType: 1 gives the folder row, 2 gives the document row,
        // and any other type yields null.
        if (viewType == 1) {
            return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recycled_folder, parent,
                    false));
        } else if (viewType == 2) {
            return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recycled_file, parent,
                    false));
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RecycledAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getmPojoType();
    }

    /**
     * 回收站文件夹视图
     */
    private class FolderViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        private TextView nameView;
        private TextView countView;
        private TextView timeView;
        private RelativeLayout contentLayout;
        /**
         * Only ScannerDirPojo entries are bound; an entry of any other class leaves the row as it
         * was.
         */
        @Override
        public void bind(BaseScannerPojo dataModel, List<BaseScannerPojo> list, int position) {
            //判断数据是否为空
            if (dataModel == null) {
                Logger.debug("RecycledFileAdapter", "bindHolder dataModel is null");
                return;
            }
            if (dataModel instanceof ScannerDirPojo) {
                ScannerDirPojo folder = (ScannerDirPojo) dataModel;
                nameView.setText(folder.getTitle());
                timeView.setText(folder.getUpdateTimeFormat());
                // Counts above 999 are shown as 999, so 1500 displays 999, while 0 to 999 are
                // shown as they are; the view is made visible in both cases.
                if (folder.getCount() > 999) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText("999");
                } else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(folder.getCount()));
                }

                // The listener field is read at click time, so a listener set later still applies;
                // dataModel and position are the values from this bind.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, dataModel, position);
                        }
                    }
                });
            }
        }

        FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.scan_file_name);
            countView = (TextView) itemView.findViewById(R.id.img_count);
            timeView = (TextView) itemView.findViewById(R.id.file_create_time);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * recycled file view
     */
    private class FileViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        private TextView nameView;
        private TextView pageCountView;
        private TextView timeView;
        private RelativeLayout contentLayout;
        private ImageView thumbView;

        @Override
        public void bind(BaseScannerPojo dataModel, List<BaseScannerPojo> list, int position) {
            //判断数据是否为空
            if (dataModel == null) {
                Logger.debug("RecycledFileAdapter", "bindHolder dataModel is null");
                return;
            }
            if (dataModel instanceof ScannerDocumentPojo) {
                ScannerDocumentPojo file = (ScannerDocumentPojo) dataModel;
                nameView.setText(file.getTitle());
                timeView.setText(file.getUpdateTimeFormat());
                pageCountView.setText(String.valueOf(file.getPageCount()));
                // Loads the preview image into the thumbnail and shows the loading drawable as a
                // placeholder.
                ImageLoader.loadPic(thumbView,
                        file.getPreviewImgPath(), 0, 0,
                        context.getResources().getDrawable(R.drawable.ic_picture_loading));
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, dataModel, position);
                        }
                    }
                });
            }
        }

        FileViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb_image_iv);
            nameView = (TextView) itemView.findViewById(R.id.scan_file_name);
            pageCountView = (TextView) itemView.findViewById(R.id.img_count);
            timeView = (TextView) itemView.findViewById(R.id.file_create_time);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * click listener
     */
    public interface OnItemClickListener {
        /**
         * Receives the clicked row view, its entry and the position captured when the row was
         * bound.
         */
        void onItemClick(View itemView, BaseScannerPojo dataModel, int position);
    }
}
