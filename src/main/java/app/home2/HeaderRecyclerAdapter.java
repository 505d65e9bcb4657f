/*
 * Adds an optional header row at position 0 of the scan file list, shifting every data position by
 * one while the header is set. getItemCount, getItemViewType and onBindViewHolder all apply the
 * same offset, and view type -1 marks the header row. While headerView is null, positions pass to
 * ScanFileAdapter unchanged.
 */
package app.home2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import java.util.List;

import app.scanner.ScanFileAdapter;
import ui.base.BaseItemViewHolder;

public class HeaderRecyclerAdapter extends ScanFileAdapter {

    // 头部view
    private View headerView = null;

    public HeaderRecyclerAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<BaseScannerPojo> holder, int position) {
        // 头部位置不绑定数据
        if (headerView != null && position == 0) {
            // The header has no model, and passing position 0 on would reach super as index -1.
            return;
        }

        // 通知View来绑定Model
        super.onBindViewHolder(holder, headerView != null ? position - 1 : position);
    }

    @Override
    public BaseItemViewHolder<BaseScannerPojo> onCreateViewHolder(ViewGroup parent, int type) {
        // 当type == -1 时，创建 头部 view
        if (type == -1)
        {
            // The holder wraps the shared headerView instance rather than inflating a new one.
            return new HeaderViewHolder(headerView);
        }
        return super.onCreateViewHolder(parent, type);
    }

    @Override
    public int getItemCount()
    {
        // For example, 5 files with a header give 6 rows.
        return headerView == null ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (headerView != null && position == 0)
        {
            return -1;
        }
        // For example, with a header, position 3 asks super for the type of data index 2.
        return super.getItemViewType(headerView != null ? position -1 : position);
    }

    /**
     * 头部 ViewHolder
     */
    static class HeaderViewHolder extends BaseItemViewHolder {
        /**
         * bind is a no-op, so the header shows whatever headerView already contains.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item, List payloads, int position) {
            // 头部 View 不需要绑定数据
        }
    }
}
