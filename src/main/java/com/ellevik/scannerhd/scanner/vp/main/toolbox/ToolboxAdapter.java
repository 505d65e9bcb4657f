/*
 * Feeds a sectioned grid of toolbox entries to a RecyclerView, where each ToolItem's section picks
 * its view type. Section 0 inflates a tool cell with an icon and a title, and section 1 inflates a
 * section label. When the adapter is attached to a GridLayoutManager, it installs a span lookup so
 * that labels fill a whole row. Tool cells report taps to the registered listener with the item
 * they were last bound to.
 */
package com.ellevik.scannerhd.scanner.vp.main.toolbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import app.file.ImageLoader;

import java.util.List;

import toolbox.ToolItem;

public class ToolboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Held by reference, not copied. A null list reads as an empty grid, because getItemCount then
	 * returns 0 and no position is ever looked up.
	 */
	private List<ToolItem> tools;
	private OnToolClickListener listener;

	public void setOnToolClickListener(OnToolClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the whole list and redraws every row without diffing, so callers must pass the
	 * complete list each time.
	 */
	public void setTools(List<ToolItem> tools) {
		this.tools = tools;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return tools == null ? 0 : tools.size();
	}

	@Override
	public int getItemViewType(int position) {
		return tools.get(position).getSection();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// The lookup is installed only if the grid layout manager is already set when the adapter
		// is attached, so setLayoutManager must come before setAdapter.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager layoutManager = (GridLayoutManager) manager;
			// section labels span the whole row
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With a span count of 3, a label returns 3 and a tool returns 1, so three
					// tools share each row.
					return tools.get(position).getSection() == 1 ? layoutManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == 1) {
			((LabelViewHolder) holder).bind(tools.get(position));
		} else {
			((ToolViewHolder) holder).bind(tools.get(position));
			// Holders are recycled, so every bind sets the bottom margin explicitly. The final
			// tool cell gets the dimen_200_dip margin, and every other cell gets back its inflated
			// margin. Without this, a holder that once showed the last item would keep the large
			// gap.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
			if (position == getItemCount() - 1) {
				lp.bottomMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.dimen_200_dip);
			} else {
				lp.bottomMargin = ((ToolViewHolder) holder).defaultBottomMargin;
			}
			holder.itemView.setLayoutParams(lp);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			View root = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout
					.item_toolbox, parent, false);
			return new ToolViewHolder(root);
		} else {
			View root = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout
					.item_toolbox_label, parent, false);
			return new LabelViewHolder(root);
		}
	}

	interface OnToolClickListener{
		void onToolClick(ToolItem tool);
	}

	public class ToolViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		private View itemRoot;
		private ImageView iconView;
		private TextView nameView;
		private ToolItem tool;
		/**
		 * Read once from the inflated layout so that onBindViewHolder can restore it after a cell
		 * stops being the last one. The cast holds because the cell is inflated against the
		 * RecyclerView parent.
		 */
		private int defaultBottomMargin;

		public ToolViewHolder(View itemView) {
			super(itemView);
			itemRoot = itemView;
			iconView = itemView.findViewById(R.id.iv_tool_bg);
			nameView = itemView.findViewById(R.id.tv_tool_name);
			defaultBottomMargin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
		}



		/**
		 * Does nothing when no listener is set. Otherwise it reports the item from the latest
		 * bind, not the item the holder was created for.
		 */
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onToolClick(tool);
			}
		}

		public void bind(ToolItem item) {
			tool = item;
			ImageLoader.loadResourceRounded(iconView, tool.getIcon(),
					0, 0,
					BaseApplication.getInstance().getResources().getDimensionPixelOffset(
							R.dimen.dimen_19_dip));
			nameView.setText(tool.getTitle());
			itemRoot.setOnClickListener(this);
		}

	}

	private class LabelViewHolder extends RecyclerView.ViewHolder {
		private TextView label;

		public LabelViewHolder(View itemView) {
			super(itemView);
			initLabel(itemView);
		}

		private void initLabel(View parent) {
			label = parent.findViewById(R.id.tv_label);
		}

		public void bind(ToolItem item) {
            label.setText(item.getTitle());
		}
	}
}
