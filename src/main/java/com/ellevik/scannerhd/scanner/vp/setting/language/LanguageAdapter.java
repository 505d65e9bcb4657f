/*
 * Shows OCR language rows and divider rows in a RecyclerView, choosing each row's layout from the
 * item's type. The current language key is kept in selectedLanguage and compared with each row's
 * subtitle to place the check mark. updateData replaces both the list and the selection, while
 * setSelectedLanguage changes only the selection; both redraw every row. Taps on a language row
 * go, with the bound item and position, to the listener set through setOnItemClickListener.
 */
package com.ellevik.scannerhd.scanner.vp.setting.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.CollectionUtils;
import app.ocr.OcrLanguageHelper;

import com.ellevik.scannerhd.scanner.R;

import model.item.ItemBase;
import model.item.ItemDetail;
import ui.base.BaseItemViewHolder;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<BaseItemViewHolder<ItemBase>> {
    /**
     * The language key whose row shows the check mark; it is matched against
     * ItemDetail.getSubtitle, not the title.
     */
    String selectedLanguage;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show up at the
     * next redraw.
     */
    List<ItemBase> items;
    private OnItemClickListener itemClickListener;
    private Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseItemViewHolder<ItemBase> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder<ItemBase> viewHolder = null;
        // view type 1 is the VIP divider row
        if (viewType == 1) {
            VipDividerViewHolder vipViewHolder = new VipDividerViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_set_language_vip_div, parent, false)
            );
            viewHolder = vipViewHolder;
        } else {
            // Any type other than 1 gets a language row, including the fallback 2 from
            // getItemViewType.
            CountryViewHolder countryViewHolder = new CountryViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_set_language_country, parent, false)
            );
            viewHolder = countryViewHolder;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<ItemBase> holder, int position) {
        // Positions outside the list are skipped, leaving the holder showing whatever it showed
        // before.
        if (CollectionUtils.isValidIndex(position, this.items)) {
            holder.bind(items.get(position), items, position);
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // A missing or too-short list falls back to type 2, which onCreateViewHolder treats as a
        // language row.
        if (CollectionUtils.isNotEmpty(items) && position < items.size()) {
            return items.get(position).getType();
        }

        return 2;
    }

    public void updateData(String curLanguage, List<ItemBase> items) {
        this.selectedLanguage = curLanguage;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedLanguage(String language) {
        selectedLanguage = language;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemDetail item, int position);
    }

    private class VipDividerViewHolder extends BaseItemViewHolder<ItemBase> {

        public VipDividerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ItemBase itemBase, List<ItemBase> items, int position) {
        }
    }

    private class CountryViewHolder extends BaseItemViewHolder<ItemBase> {
        private TextView nameText;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.id_tv_country_language);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_country_language_check);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.id_rl_country_language);
        }

        @Override
        public void bind(ItemBase itemBase, List<ItemBase> items, int position) {
            // Every item that reaches a language row must be an ItemDetail, or this cast throws
            // ClassCastException.
            final ItemDetail detail = (ItemDetail) itemBase;
            String title = detail.getTitle();

            String desc = detail.getSubtitle();
            // Unless OcrLanguageHelper.isAutoLanguage accepts the subtitle, the subtitle is
            // appended: title X with subtitle Y shows as "X (Y)".
            if (!OcrLanguageHelper.isAutoLanguage(desc)) {
                title = title + " (" + desc + ")";
            }

            nameText.setText(title);

            // getSubtitle is dereferenced directly, so it must not be null here; a null
            // selectedLanguage just makes equals false and hides the check.
            if (detail.getSubtitle().equals(selectedLanguage)) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }

            // The listener field is read at tap time, so a listener set after binding still gets
            // clicks; position is the value captured when this row was bound.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, detail, position);
                    }
                }
            });
        }
    }
}
