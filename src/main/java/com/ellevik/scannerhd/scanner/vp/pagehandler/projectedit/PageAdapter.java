/*
 * Feeds a RecyclerView grid of scanned pages, optionally followed by one trailing take-photo cell,
 * and tracks a multi-page selection. allPages holds the caller's pages. displayPages is what the
 * view shows and is rebuilt from allPages plus that trailing cell. selectedPages collects the
 * pages picked in select mode. Each item's type picks its holder; image holders either report a
 * tap through SelectionListener or toggle selection and report the new counts back through the
 * same listener. enterSelectMode and exitSelectMode drop and restore the trailing cell, and
 * exiting also clears the selection.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.GridTakePhotoView;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PageNativeAdView;

import app.ads.NativeAd;
import app.ads.NativeAdManager;
import ui.base.BaseItemViewHolder;
import logging.Logger;
import app.file.CollectionUtils;
import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
	private static final String TAG = "a";
	/**
	 * Copy of the pages last passed to setPages; selection counts and selectAll work on this list,
	 * so the trailing cell is never part of them.
	 */
	private List<Page> allPages;
	private List<Page> selectedPages;
	/**
	 * Backing list for positions and view types: allPages in order, plus at most one trailing
	 * type-3 item.
	 */
	private List<Page> displayPages;
	private Context context;
	private boolean showAddButton = true;
	/**
	 * Remembers setPages' canAdd so exitSelectMode can restore showAddButton after enterSelectMode
	 * cleared it.
	 */
	private boolean canAddPages = true;
	private boolean showNativeAd = true;
	private boolean adAdded = false;
	private boolean adLoaded = false;
	private boolean adShown = false;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private int spanCount = 2;
	private int selectedIndex = 0;
	/**
	 * When true, rebuildDisplayList adds no trailing cell and image holders set their bottom
	 * layout to GONE.
	 */
	private boolean hideBottomLayout;
	private SelectionListener selectionListener;
	private boolean selectMode = false;
	private GridTakePhotoView.OnTakePhotoClickListener takePhotoClickListener;

	public interface SelectionListener {
		void onPageClick(View thumbView, int pageIndex);

		/**
		 * position is the tapped adapter position, or -1 when the change came from a bulk call
		 * (selectAll, clearSelection, exitSelectMode).
		 */
		void onSelectionChanged(int position, int totalSelected, boolean allSelected);
	}

	/**
	 * oldSize is read before the rebuild so the size change can be turned into range
	 * notifications. With explicitly false, 5 items shrinking to 3 gives diff 2 and
	 * notifyItemRangeRemoved(3, 2), while 3 growing to 5 gives notifyItemRangeInserted(3, 2). An
	 * equal size sends no notification at all.
	 */
	private void notifyPagesChanged(boolean explicitly) {
		int oldSize = displayPages.size();
		rebuildDisplayList();
		if (explicitly) {
			notifyDataSetChanged();
		} else {
			int diff = oldSize - displayPages.size();
			if (diff > 0) {
				notifyItemRangeRemoved(displayPages.size(), diff);
			} else if (diff < 0) {
				notifyItemRangeInserted(oldSize, -diff);
			}
		}
	}

	// Appends the trailing item of view type 3, shown as the take-photo cell.
	private void addNativeAdPlaceholder(List<Page> pages) {
		if (pages == null) {
			Logger.error("addNativeAdView pageList is null>error!");
			return;
		}
		Page adPage = new Page();
		adPage.setType(3);
		pages.add(adPage);
	}

	/**
	 * Rebuilt from scratch on every call, so the trailing cell can never be appended twice.
	 */
	private void rebuildDisplayList() {
		displayPages.clear();
		if (CollectionUtils.isNotEmpty(allPages)) {
			displayPages.addAll(allPages);
		}
		if (!hideBottomLayout && showNativeAd) {
			loadNativeAd();
		}
		// Depends on showAddButton, which enterSelectMode clears, so select mode shows only real
		// pages.
		if (!hideBottomLayout && showAddButton) {
			addNativeAdPlaceholder(displayPages);
		}
	}

	private NativeAd loadNativeAd() {
		NativeAdManager.getInstance().getNativeAd(context);
		return null;
	}

	/**
	 * Gives 0 for a null or empty list; toggleSelection uses it for the all-selected flag.
	 */
	private int getAllPageCount() {
		return CollectionUtils.isNotEmpty(allPages) ? allPages.size() : 0;
	}

	/**
	 * canAdd sets both the current and the remembered add-button state. The pages are copied into
	 * allPages, so later changes to the caller's list are not reflected; a null or empty list
	 * leaves the grid with at most the trailing cell.
	 */
	public void setPages(List<Page> pages, boolean canAdd) {
		this.showAddButton = canAdd;
		this.canAddPages = canAdd;
		allPages.clear();
		if (CollectionUtils.isNotEmpty(pages)) {
			allPages.addAll(pages);
		}
		notifyPagesChanged(true);
	}

	/**
	 * Clearing showAddButton before the rebuild removes the take-photo cell. A full refresh is
	 * then needed so every image holder rebinds and shows its check icon.
	 */
	public void enterSelectMode() {
		selectMode = true;
		showAddButton = false;
		rebuildDisplayList();
		notifyDataSetChanged();
	}

	/**
	 * The display list is rebuilt before the selection is cleared and the listener is told (-1, 0,
	 * false), so the listener's UI resets to zero selected.
	 */
	public void exitSelectMode() {
		selectMode = false;
		showAddButton = canAddPages;
		rebuildDisplayList();
		notifyDataSetChanged();
		selectedPages.clear();
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(-1, 0, false);
		}
	}

	/**
	 * Returns the live internal list, not a copy; exitSelectMode, selectAll and clearSelection
	 * change its contents in place.
	 */
	public List<Page> getSelectedPages() {
		return selectedPages;
	}

	@Override
	public void onBindViewHolder(PageHolder holder, int position) {
		holder.bind(displayPages.get(position), displayPages, position);
	}

	@Override
	public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Logger.debug(TAG, "onCreateViewHolder: ");
		// Type 3 is the item added by addNativeAdPlaceholder. Type 2 gets the ad layout, and any
		// other type falls back to an image cell.
		if (viewType == 3) {
			return new AddPhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_project_add_img_grid, parent, false));
		}
		if (viewType == 2) {
			return new NativeAdHolder(LayoutInflater.from(context).inflate(R.layout.item_project_ad, parent, false));
		}
		return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_project_img_grid, parent, false));
	}

	/**
	 * Selects from allPages rather than displayPages, so the trailing cell is never selected. It
	 * always reports allSelected as true.
	 */
	public void selectAll() {
		selectedPages.clear();
		selectedPages.addAll(allPages);
		notifyDataSetChanged();
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(-1, selectedPages.size(), true);
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public void setTakePhotoClickListener(GridTakePhotoView.OnTakePhotoClickListener takePhotoClickListener) {
		this.takePhotoClickListener = takePhotoClickListener;
	}

	public void clearSelection() {
		selectedPages.clear();
		notifyDataSetChanged();
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(-1, 0, false);
		}
	}

	public PageAdapter(Context applicationContext, RecyclerView rv, LinearLayoutManager lm) {
		selectedPages = new ArrayList<>();
		displayPages = new ArrayList<>();
		allPages = new ArrayList<>();
		context = applicationContext;
		recyclerView = rv;
		layoutManager = lm;
	}

	@Override
	public int getItemCount() {
		return displayPages == null ? 0 : displayPages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An out-of-range position maps to type 1, which onCreateViewHolder treats as an image
		// cell.
		return CollectionUtils.isValidIndex(position, displayPages)
			   ? displayPages.get(position).getType()
			   : 1;
	}

	public static abstract class PageHolder extends BaseItemViewHolder<Page> {
		public PageHolder(View view) {
			super(view);
		}
	}

	private class AddPhotoHolder extends PageHolder {
		GridTakePhotoView takePhotoView;

		@Override
		public void bind(Page item, final List<Page> items, final int pos) {
			// Re-applied on every bind so a recycled holder picks up the adapter's current
			// listener.
			takePhotoView.setOnTakePhotoClick(PageAdapter.this.takePhotoClickListener);
		}

		public AddPhotoHolder(View itemView) {
			super(itemView);
			takePhotoView = itemView.findViewById(R.id.id_lp_project_add_img);
		}
	}

	private class NativeAdHolder extends PageHolder {
		PageNativeAdView adView;

		private void showNativeAd(PageNativeAdView view) {
			Logger.info("displayNativeAdView");
		}

		@Override
		public void bind(Page item, final List<Page> items, final int pos) {
			showNativeAd(adView);
		}

		public NativeAdHolder(View itemView) {
			super(itemView);
			adView = itemView.findViewById(R.id.id_nad_project_ad);
		}
	}

	private class ImageHolder extends PageHolder {
		private ImageView thumbnail;
		private TextView indexText;
		private ImageView checkIcon;
		private LinearLayout bottomLayout;

		/**
		 * Toggles by list membership and swaps the check icon directly, without a rebind. The
		 * all-selected flag needs a non-zero count equal to the page total: with 3 pages, the
		 * third selection reports true, and with 0 pages it stays false.
		 */
		private void toggleSelection(Page item, final int pos) {
			if (!selectedPages.contains(item)) {
				selectedPages.add(item);
				checkIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_detail_checked, null));
			} else {
				selectedPages.remove(item);
				checkIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_detail_not_check, null));
			}
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(pos, selectedPages.size(), selectedPages.size() != 0 && selectedPages.size() == PageAdapter.this.getAllPageCount());
			}
		}

		@Override
		public void bind(Page item, final List<Page> items, final int pos) {
			// Shown index is 1-based: position 0 displays "1".
			indexText.setText(String.valueOf(pos + 1));
			// The click listener captures item and pos from this bind. With no SelectionListener
			// set, taps do nothing; otherwise they open the page outside select mode and toggle
			// selection inside it.
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectionListener != null) {
						if (!selectMode) {
							selectionListener.onPageClick(thumbnail, pos);
						} else {
							toggleSelection(item, pos);
						}
					}
				}
			});
			ImageLoader.loadFileWithSignature(item.getResultFilePath(), thumbnail);
			// Only ever sets GONE here; bind never makes the layout visible again.
			if (hideBottomLayout) {
				bottomLayout.setVisibility(View.GONE);
			}
			if (!selectMode) {
				checkIcon.setVisibility(View.GONE);
			} else {
				checkIcon.setVisibility(View.VISIBLE);
				// Icon reflects current membership so a rebind after selectAll or clearSelection
				// shows the right state.
				checkIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
									   selectedPages.contains(item) ? R.drawable.ic_detail_checked : R.drawable.ic_detail_not_check, null));
				checkIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleSelection(item, pos);
					}
				});
			}
		}

		public ImageHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.id_pv_project_img);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			indexText = itemView.findViewById(R.id.tv_index);
			checkIcon = itemView.findViewById(R.id.iv_check);
			bottomLayout = itemView.findViewById(R.id.bottom_layout_fill_space);
		}
	}
}
