/*
 * Feeds a horizontal filter strip from two sources: a caller-supplied list of basic items and a
 * static list of built-in advanced filters. These are laid out as basic rows, an optional
 * show-more tile, one divider, then the advanced rows. getItemCount, getItemViewType,
 * toAdvanceIndex and onBindViewHolder all encode that layout, so any change to the row order must
 * be made in all four together. Selection is kept as two separate indices, one into the basic list
 * and one into the built-in list. Bound holders compare their own position against these indices
 * to draw highlights and the VIP badge. Taps are passed out through ColorFilterListener, and only
 * the show-more tile changes adapter state by itself.
 */
package app.colorfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.CollectionUtils;

import sysconfig.SystemConfigManager;

import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColorFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Static, so every adapter instance shares one list, and each constructor call rebuilds it.
     * Advanced rows bind from it by advanced index, not by adapter position.
     */
    private static List<ColorFilterItem> builtinFilters;
    /**
     * Basic items held by this adapter; setItems fills it with addAll, so the caller's list object
     * itself is never stored here.
     */
    private List<ColorFilterItem> items = null;
    /**
     * Index into builtinFilters, not an adapter position; -1 means no advanced filter is selected.
     */
    private int selectedAdvanceIndex = -1;
    /**
     * While true, the basic section is cut to at most two rows and a show-more tile follows it.
     * The tile's click sets this to false, and nothing in this class sets it back.
     */
    private boolean showMore = true;
    /**
     * Index into items, which equals the adapter position because basic rows start at position 0.
     * A negative value matches no row.
     */
    private int selectedBasicIndex = 0;
    private ColorFilterListener listener;
    Context context;

    public ColorFilterAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        items = new ArrayList<ColorFilterItem>();
        loadBuiltinFilters();
    }

    /**
     * Maps an adapter position to a builtinFilters index by skipping the basic rows, the show-more
     * tile when present, and the divider. Example: with two basic rows and show-more on, position
     * 4 gives 4 - 2 - 1 - 1 = 0; after expanding to five rows, position 6 gives 6 - 5 - 0 - 1 = 0.
     */
    private int toAdvanceIndex(int index) {
        return index - getBasicCount() - (showMore ? 1 : 0) - 1;
    }

    /**
     * Identity mapping, because basic rows occupy positions 0 through getBasicCount() - 1.
     */
    private int toBasicIndex(int index) {
        return index;
    }

    /**
     * Builds the advanced list in display order. When the legacy feature flag is on, the AI filter
     * with id 5 comes first, followed by ids 2, 3, 1 and 4. The four fixed entries are flagged VIP
     * and every entry uses kind 1. Listeners and selectById work with the id, not the list index.
     */
    private void loadBuiltinFilters() {

        builtinFilters = new ArrayList<>();

        if (SystemConfigManager.isLegacyFeatureEnabled()) {
            builtinFilters.add(new ColorFilterItem(BaseApplication.getInstance().getResources().getString(R.string.str_ai_filter), R.drawable.color_filter_ai, ColorFilterTypeEnum.AI_FILTER, 1, 5));
        }
        ColorFilterItem wipe_writing = new ColorFilterItem(BaseApplication.getInstance().getResources().getString(R.string.wipe_writing), R.drawable.color_filter_wipe_writing, null, 1, 1);
        wipe_writing.setVip(true);
        ColorFilterItem demoire = new ColorFilterItem(BaseApplication.getInstance().getResources().getString(R.string.de_moire), R.drawable.color_filter_demoire, null, 1, 2);
        ColorFilterItem wipe_shadow = new ColorFilterItem(BaseApplication.getInstance().getResources().getString(R.string.str_wipe_shadow), R.drawable.color_filter_shadow, null, 1, 3);
        ColorFilterItem stare = new ColorFilterItem(BaseApplication.getInstance().getResources().getString(R.string.str_enhance_hd), R.drawable.color_filter_4k, null, 1, 4);

        stare.setVip(true);
        wipe_shadow.setVip(true);
        wipe_writing.setVip(true);
        demoire.setVip(true);

        builtinFilters.add(demoire);
        builtinFilters.add(wipe_shadow);
        builtinFilters.add(wipe_writing);
        builtinFilters.add(stare);

    }

    /**
     * Row view types; on screen they appear in the order basic, show-more, divider, advanced.
     */
    static final int TYPE_BASIC = 0;
    static final int TYPE_DIVIDER = 1;
    static final int TYPE_ADVANCE = 2;
    static final int TYPE_SHOW_MORE = 3;

    @Override
    public int getItemCount() {
        // The total is basic rows plus advanced rows plus one divider, plus the tile while
        // collapsed. For example, five items, four built-ins and show-more on give 2 + 4 + 1 + 1 =
        // 8.
        int extra = (showMore ? 1 : 0);
        return getBasicCount() + builtinFilters.size() + 1 + extra;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in layout order, and each later check relies on the earlier ones having ruled
        // out lower positions.
        if (position < getBasicCount()) return TYPE_BASIC;
        if (showMore && position == getBasicCount()) return TYPE_SHOW_MORE;
        // The divider sits right after the basic rows, or after the show-more tile while it is
        // shown; every position past it is an advanced row.
        if (position == getBasicCount() + (showMore ? 1 : 0)) return TYPE_DIVIDER;
        return TYPE_ADVANCE;
    }

    public View createDividerView(ViewGroup parent) {
        return LayoutInflater.from(context)
                .inflate(R.layout.item_pic_filter_divider, parent, false);
    }

    /**
     * Visible basic row count: capped at two while collapsed, otherwise the full list size, and
     * zero if items is null.
     */
    public int getBasicCount(){
        if(items==null)return 0;
        if (showMore && items.size() > 2) return 2;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows carry no data. Show-more rows fall through both branches because their
        // click handler is attached when the holder is created.
        if (holder instanceof DividerViewHolder) return;
        if (holder instanceof BasicViewHolder) {
            ((BasicViewHolder) holder).bind(items.get(toBasicIndex(position)), items, position);
        } else if (holder instanceof AdvanceViewHolder) {
            ((AdvanceViewHolder) holder).bind(builtinFilters.get(toAdvanceIndex(position)), builtinFilters, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BASIC) {
            View view = inflater.inflate(R.layout.item_pic_filter, parent, false);
            return new BasicViewHolder(view);
        } else if (viewType == TYPE_DIVIDER) {
            return new DividerViewHolder(createDividerView(parent));
        } else if (viewType == TYPE_SHOW_MORE) {
            View view = inflater.inflate(R.layout.item_pic_filter_show_more, parent, false);
            return new ShowMoreViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_pic_filter_advance, parent, false);
        return new AdvanceViewHolder(view);
    }

    /**
     * Translates the advanced selection into a filter id. It returns -1 when the index is out of
     * range, including the -1 left by an unmatched selectById.
     */
    public int getSelectedFilterId() {
        if (CollectionUtils.isValidIndex(selectedAdvanceIndex, builtinFilters)) {
            return builtinFilters.get(selectedAdvanceIndex).getId();
        }
        return -1;
    }

    public int getSelectedBasicIndex() {
        return selectedBasicIndex;
    }

    public int getSelectedAdvanceIndex() {
        return selectedAdvanceIndex;
    }

    /**
     * Replaces the basic list and its selection in one refresh; a null or empty list leaves the
     * adapter with no basic rows. The collapsed state is left as it was.
     */
    public void setItems(List<ColorFilterItem> list, int index) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        selectedBasicIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Scans every built-in filter and keeps the last one whose id matches, or -1 when none does.
     * It does not refresh the list, so the caller must notify the adapter afterwards for
     * highlights to change.
     */
    public void selectById(int id) {
        int index = -1;
        for (int i = 0; i < builtinFilters.size(); i++) {
            if (builtinFilters.get(i).getId() == id) {
                index = i;
            }
        }
        selectedAdvanceIndex = index;
    }

    /**
     * Changes only the index; rows redraw after the caller notifies the adapter.
     */
    public void setSelectedBasicIndex(int index) {
        selectedBasicIndex = index;
    }

    public void setListener(ColorFilterListener listener) {
        this.listener = listener;
    }

    /**
     * onFilterSelected reports taps on advanced rows with the filter id and whether that row was
     * already selected. onFilterClicked reports taps on basic rows with the basic index.
     */
    public interface ColorFilterListener {
        void onFilterSelected(int filterId, boolean clicked);

        void onFilterClicked(View view, ColorFilterAdapter.ColorFilterItem item, int position);
    }

    private class BasicViewHolder extends BaseItemViewHolder<ColorFilterAdapter.ColorFilterItem> {
        ImageView iconView;
        TextView titleView;
        RelativeLayout itemContainer;
        ImageView betaView;
        private ImageView vipView;

        public BasicViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.id_iv_ocr_edit_color);
            titleView = view.findViewById(R.id.id_tv_ocr_edit_color_content);
            itemContainer = view.findViewById(R.id.id_rl_ocr_edit_color_item);
            vipView = view.findViewById(R.id.iv_vip);
            betaView = view.findViewById(R.id.iv_beta);
        }

        @Override
        public void bind(ColorFilterAdapter.ColorFilterItem item, List<ColorFilterItem> list, final int position) {
            iconView.setImageResource(item.getIconRes());
            this.titleView.setText(item.getTitle());
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the tap when ClickUtils.isClickWithin(200) reports true, so rapid
                    // repeats do not reach the listener.
                    if (ClickUtils.isClickWithin(200)) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFilterClicked(v, item, toBasicIndex(position));
                    }
                }
            });

            // Only items of kind 0 or 4 get the selected look; a selected item of any other kind
            // is drawn like an unselected one.
            if (selectedBasicIndex == toBasicIndex(position) && (item.getKind() == 0 || item.getKind() == 4)) {
                titleView.setBackground(context.getResources().getDrawable(R.drawable.color_primary_bottom_21));
                itemContainer.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.filter_selected_bg, null));

            } else {
                titleView.setBackground(context.getResources().getDrawable(R.drawable.black_50_bottom_15));
                itemContainer.setBackground(null);
            }
            // Only the selected VIP row considers the badge. A fresh VipManager is made on each
            // bind, and its callback hides the badge for a VIP user. It shows the badge when the
            // user is not VIP, the info is null, or loading fails. Every other row hides the badge
            // at once.
            if (item.vip && selectedBasicIndex == toBasicIndex(position)) {
                VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                    @Override
                    public void onVipLoaded(UserVipInfo userVipInfo) {
                        if (userVipInfo != null && userVipInfo.isUserVip()) {
                            vipView.setVisibility(View.GONE);
                        } else {
                            vipView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVipLoadFailed() {
                        vipView.setVisibility(View.VISIBLE);
                    }
                });
                vipManager.refreshVipSilently();
            } else {
                vipView.setVisibility(View.GONE);
            }
            betaView.setVisibility(item.beta ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the same layout and badge rules as the basic holder, but reads selectedAdvanceIndex. It
     * highlights regardless of kind and reports taps through onFilterSelected.
     */
    private class AdvanceViewHolder extends BaseItemViewHolder<ColorFilterAdapter.ColorFilterItem> {
        ImageView iconView;
        TextView titleView;
        RelativeLayout itemContainer;
        ImageView betaView;
        ImageView vipView;

        public AdvanceViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.id_iv_ocr_edit_color);
            titleView = view.findViewById(R.id.id_tv_ocr_edit_color_content);
            itemContainer = view.findViewById(R.id.id_rl_ocr_edit_color_item);
            vipView = view.findViewById(R.id.iv_vip);
            betaView = view.findViewById(R.id.iv_beta);
        }

        @Override
        public void bind(ColorFilterAdapter.ColorFilterItem item, List<ColorFilterItem> list, final int position) {
            iconView.setImageResource(item.getIconRes());
            this.titleView.setText(item.getTitle());
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isClickWithin(200)) {
                        return;
                    }
                    if (listener != null) {
                        // The second argument is true when the tapped row is already the selected
                        // one, which lets the receiver ignore repeat taps.
                        listener.onFilterSelected(item.id, selectedAdvanceIndex == toAdvanceIndex(position));
                    }
                }
            });

            if (selectedAdvanceIndex == toAdvanceIndex(position)) {
                titleView.setBackground(context.getResources().getDrawable(R.drawable.color_primary_bottom_21));
                itemContainer.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.filter_selected_bg, null));

            } else {
                titleView.setBackground(context.getResources().getDrawable(R.drawable.black_50_bottom_15));
                itemContainer.setBackground(null);
            }
            // Same badge rule as basic rows, keyed on the advanced selection instead.
            if (item.vip && selectedAdvanceIndex == toAdvanceIndex(position)) {
                VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                    @Override
                    public void onVipLoaded(UserVipInfo userVipInfo) {
                        if (userVipInfo != null && userVipInfo.isUserVip()) {
                            vipView.setVisibility(View.GONE);
                        } else {
                            vipView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVipLoadFailed() {
                        vipView.setVisibility(View.VISIBLE);
                    }
                });
                vipManager.refreshVipSilently();
            } else {
                vipView.setVisibility(View.GONE);
            }
            betaView.setVisibility(item.beta ? View.VISIBLE : View.GONE);
        }

    }


    /**
     * Holds the divider row; it binds nothing.
     */
    private class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The tile's click handler is set once here rather than in onBindViewHolder, since this holder
     * never receives a bind.
     */
    private class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        public ShowMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isClickWithin(200)) {
                        return;
                    }
                    // Expanding removes the tile and shows every basic item, which shifts the
                    // divider and all advanced positions. The full refresh rebinds every row at
                    // its new position.
                    showMore = false;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Value object used for both basic and built-in rows; vip, kind and beta start as false, 0 and
     * false.
     */
    public static class ColorFilterItem {

        private int id;
        private String title;
        private int iconRes;
        private ColorFilterTypeEnum filterType;
        private boolean vip = false;
        private int kind = 0;
        private boolean beta = false;

        public int getId() {
            return id;
        }

        public int getKind() {
            return kind;
        }

        public String getTitle() {
            return title;
        }

        public ColorFilterTypeEnum getFilterType() {
            return filterType;
        }

        public int getIconRes() {
            return iconRes;
        }

        public ColorFilterItem(String title, int iconRes, ColorFilterTypeEnum filterType, int kind, int id) {
            this.title = title;
            this.iconRes = iconRes;
            this.filterType = filterType;
            this.kind = kind;
            this.id = id;
        }

        /**
         * Leaves id at -1 and kind at 0, a kind that basic rows highlight when selected.
         */
        public ColorFilterItem(String title, int iconRes, ColorFilterTypeEnum filterType) {
            this.id = -1;
            this.title = title;
            this.iconRes = iconRes;
            this.filterType = filterType;
        }


        public void setId(int id) {
            this.id = id;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }
}
