/*
 * Wraps the filter strip, made of a horizontal RecyclerView driven by ColorFilterAdapter plus a
 * clear-filter button. Callers use basic indices counted from 1, where 0 means no filter. The
 * panel therefore subtracts one on the way into the adapter and adds one on the way out to
 * PanelListener. Adapter taps are filtered for repeats before being forwarded, and advanced
 * selections come back in through selectColor. Clearing while an advanced filter is active is a
 * two-step exchange guarded by clearPending, which finishes when selectColor is called with id 0.
 */
package app.colorfilter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;

import app.colorfilter.ColorFilterAdapter.ColorFilterItem;

import app.file.ClickUtils;
import app.file.CollectionUtils;

import logging.Logger;

import ui.spacing.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ColorFilterPanel {

    private View rootView;
    private Context context;
    private PanelListener listener;

    private RecyclerView colorList;
    private LinearLayout optionContainer;
    private FrameLayout clearFilterView;

    private ColorFilterAdapter colorAdapter;
    /**
     * Item reported at position 0 whenever the filter is cleared; its type is NONE and its id is
     * -1.
     */
    private ColorFilterItem noneItem;
    private int optionWidth;

    /**
     * Set when clearing must first switch off an advanced filter; applySelection completes the
     * clear once filter id 0 comes back.
     */
    private boolean clearPending = false;

    public interface PanelListener {
        void onColorSelected(int filterId, boolean clickSame);

        void onColorItemClicked(ColorFilterItem item, int position);

        void onClearClicked();

        void onScrolledToEnd();

        void onScrolledAwayFromEnd();
    }

    public ColorFilterPanel(View root, Context ctx, PanelListener listener) {
        this.rootView = root;
        this.context = ctx;
        this.listener = listener;
        initViews();

        optionWidth = ctx.getResources().getDimensionPixelOffset(R.dimen.dimen_170_dip);
        noneItem = new ColorFilterItem("", -1, ColorFilterTypeEnum.NONE);
    }


    private void initViews() {
        colorList = rootView.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        optionContainer = rootView.findViewById(R.id.id_ll_ocr_edit_option);
        clearFilterView = rootView.findViewById(R.id.fl_clear_filter);

        colorAdapter = new ColorFilterAdapter(context);
        LinearLayoutManager lm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(lm);
        colorList.setAdapter(colorAdapter);
        colorList.setAnimation(null);
        SpacingItemDecoration mDivider = new SpacingItemDecoration(
                context.getResources().getDimensionPixelOffset(R.dimen.dimen_15_dip), 0);
        colorList.addItemDecoration(mDivider);
        // No item animator, so the frequent full refreshes redraw rows without change animations.
        colorList.setItemAnimator(null);

        colorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the strip counts as at its end if the last fully
                    // visible row is one of the final two. For eight rows, position 6 or 7
                    // qualifies.
                    int lastVisible = lm.findLastCompletelyVisibleItemPosition();
                    int total = lm.getItemCount();
                    if (lastVisible >= total - 2) {
                        if (listener != null) {
                            listener.onScrolledToEnd();
                        }
                    } else {
                        if (listener != null) {
                            listener.onScrolledAwayFromEnd();
                        }
                    }
                }
            }
        });

        clearFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                if (listener != null) {
                    // An active advanced filter is sent back with clickSame true and marked
                    // pending, so the clear callbacks wait until applySelection sees id 0.
                    int id = colorAdapter.getSelectedFilterId();
                    if (id != -1) {
                        clearPending = true;
                        listener.onColorSelected(id, true);
                    }
                    // Without a pending clear, a selected basic item is cleared at once and
                    // reported as noneItem at position 0.
                    if (!clearPending && colorAdapter.getSelectedBasicIndex() >= 0) {
                        listener.onClearClicked();
                        listener.onColorItemClicked(noneItem, 0);
                    }
                }
            }
        });
    }


    /**
     * Moves the advanced highlight to the given id and refreshes. No built-in filter uses id 0, so
     * selectColor(0, ...) deselects every advanced row and, if a clear was pending, fires the
     * clear callbacks.
     */
    private void applySelection(int filterId, boolean clicked) {
        colorAdapter.selectById(filterId);
        colorAdapter.notifyDataSetChanged();
        updateClearBackground(clicked);

        if (clearPending && filterId == 0) {
            clearPending = false;
            listener.onClearClicked();
            listener.onColorItemClicked(noneItem, 0);
        }
    }

    /**
     * get color id current click
     */
    public int getSelectedColorId() {
        return colorAdapter.getSelectedFilterId();
    }

    public void setColorItems(List<ColorFilterItem> list, int index, boolean clicked) {
        // NONE-type items are removed from the passed list itself; looping over a copy avoids
        // changing the list being iterated.
        if (CollectionUtils.isNotEmpty(list)) {
            List<ColorFilterItem> temp = new ArrayList<>();
            temp.addAll(list);
            for (int i = 0; i < temp.size(); i++) {
                ColorFilterItem item = temp.get(i);
                if (item.getFilterType() == ColorFilterTypeEnum.NONE) {
                    list.remove(item);
                }
            }
        }
        // index counts from 1, with 0 meaning no filter. So index 3 selects adapter index 2, and
        // index 0 leaves -1, meaning no basic selection.
        colorAdapter.setItems(list, index - 1);
        if (index - 1 > 0) {
            scrollToPosition(index - 1);
        }
        updateClearBackground(clicked);
        // The adapter listener is replaced on every call.
        colorAdapter.setListener(new ColorFilterAdapter.ColorFilterListener() {
            @Override
            public void onFilterClicked(View view, ColorFilterItem item, int position) {

                // A second tap on the selected basic item is dropped unless its kind is 4.
                // Forwarded positions gain one to match the caller's numbering.
                if (position == colorAdapter.getSelectedBasicIndex()) {
                    if (item.getKind() != 4) {
                        Logger.warn("mColorSelectAdapter:click->click same item!");
                        return;
                    }
                }
                if (listener != null) {
                    listener.onColorItemClicked(item, position + 1);
                }
            }

            @Override
            public void onFilterSelected(int filterId, boolean clicked) {
                // true means the advanced row was already selected, so nothing is forwarded.
                if (clicked) {
                    Logger.warn("click same");
                    return;
                }
                if (listener != null) {
                    listener.onColorSelected(filterId, clicked);
                }
            }
        });

    }

    public void scrollToLast() {
        if (colorList != null && colorAdapter != null) {
            if (colorAdapter.getItemCount() > colorAdapter.getBasicCount()) {
                colorList.smoothScrollToPosition(colorAdapter.getItemCount() - 1);
            }
        }
    }

    public void scrollToFirst() {
        if (colorList != null && colorAdapter != null) {
            if (colorAdapter.getItemCount() > 0) {
                colorList.smoothScrollToPosition(0);
            }
        }
    }

    public void scrollToPosition(int position) {
        // Negative positions are ignored.
        if (position < 0) return;
        colorList.smoothScrollToPosition(position);
    }

    public void selectColor(int filterId, boolean clicked) {
        applySelection(filterId, clicked);
    }

    /**
     * index uses the same numbering as setColorItems. The highlight is redrawn, and the strip
     * scrolls only when asked to and the index is not 0.
     */
    public void updateSelectedIndex(int index, boolean scrollToPosition, boolean clicked) {
        colorAdapter.setSelectedBasicIndex(index - 1);
        updateClearBackground(clicked);
        colorAdapter.notifyDataSetChanged();
        if (index - 1 >= 0 && scrollToPosition) {
            scrollToPosition(index - 1);
        }
    }

    /**
     * When clicked is false, the clear button is highlighted only while neither a basic nor an
     * advanced item is selected. When clicked is true, its highlight is always removed.
     */
    private void updateClearBackground(boolean clicked) {
        if (clicked) {
            clearFilterView.setBackground(null);
        } else {
            clearFilterView.setBackground(
                    colorAdapter.getSelectedBasicIndex() >= 0 || colorAdapter.getSelectedAdvanceIndex() >= 0
                            ? null : ResourcesCompat.getDrawable(clearFilterView.getResources(), R.drawable.filter_selected_bg, null)
            );
        }
    }
}
