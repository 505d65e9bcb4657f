/*
 * Shows a list of purchasable products as selectable cards and reports which one the user picked.
 * The first row inflates a separate layout, and every other row uses the standard one. Both the
 * adapter and its holders read and write selectedPosition, which is the only selection state. A
 * click moves the selection, redraws the old and new rows, logs a click event and then calls the
 * registered listener. Each bind fills the card from the product and then rewrites some texts and
 * visibilities according to the product id.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;

import app.file.CollectionUtils;

import analytics.storage.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps its own list: setProducts copies the elements in, so later changes to the
     * caller's list do not show until setProducts is called again.
     */
    private List<ProductInfo> products = new ArrayList<>();
    /**
     * Used only inside a click, to remember which row must be redrawn without the highlight.
     */
    private int previousPosition = 0;
    /**
     * Starts at 0, so the first row is highlighted before any click; setProducts does not reset
     * it.
     */
    private int selectedPosition = 0;
    private OnPackageSelectListener listener;

    /**
     * Returns null when selectedPosition is out of range, for example after an empty list is set
     * or a shorter list replaces a longer one.
     */
    public ProductInfo getSelectedProduct() {
        if (CollectionUtils.isValidIndex(selectedPosition, products)) {
            return products.get(selectedPosition);
        }
        return null;
    }

    /**
     * The argument must be non-null because addAll rejects null; notifyDataSetChanged rebinds
     * every visible row, which also logs their show events again.
     */
    public void setProducts(List<ProductInfo> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }
    public void setOnPackageSelectListener(OnPackageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, which makes onCreateViewHolder inflate the distinct
        // first-row layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PackageViewHolder) holder).bind(products.get(position));
        ((PackageViewHolder) holder).setClickListener(products.get(position),position);
        //发送show事件日志
        Map<String, Object> showParams = new HashMap<String, Object>(1);
        // Every bind logs one show event, including rebinds caused by clicks, scrolling or
        // setProducts, so a single row can be logged many times.
        showParams.put("type", products.get(position).getProduct_id());
        Analytics.trackEvent("scannerHD_psc_NewVIP_Packageshow_show", showParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The viewType comes from getItemViewType, so this branch runs only for the holder of the
        // first row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_list_first, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_list, parent, false);
        }
        return new PackageViewHolder(view);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        private TextView periodView;
        private TextView unitView;
        private TextView priceView;
        private TextView discountView;
        private TextView originPriceView;
        private TextView descView;

        public PackageViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            periodView = itemView.findViewById(R.id.tv_sku_period);
            unitView = itemView.findViewById(R.id.tv_sku_price_unit);
            priceView = itemView.findViewById(R.id.tv_sku_price_value);
            descView = itemView.findViewById(R.id.tv_sku_desc);
            discountView = itemView.findViewById(R.id.tv_discount);
            originPriceView = itemView.findViewById(R.id.tv_sku_origin_price);
        }

        public void bind(ProductInfo product) {
            periodView.setText(product.getProduct_name());
            unitView.setText(product.getUnit());
            // The price is shown with no decimals and is rounded, so 29.9 becomes "30" and 12.4
            // becomes "12".
            priceView.setText(String.format(Locale.CHINA, "%.0f", product.getCurrent_price()));
            descView.setText(product.getDest());
            // Compares the shared selection index with this holder's current adapter position, so
            // a row repaints correctly after notifyItemChanged.
            if (selectedPosition == getAdapterPosition()) {
                //设置选中时背景框样式
                itemView.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.sku_item_bg_selected, null));
            } else {
                itemView.setBackground(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.sku_item_bg, null));
            }
            // This is the default discount visibility; the id branches below override it for every
            // product.
            boolean isShowDiscount = product.getIs_discount() == 1;
            discountView.setVisibility(isShowDiscount ? View.VISIBLE : View.INVISIBLE);
            // Puts the unit directly before the origin price with no separator; the last branch
            // replaces this text with a formatted resource string.
            originPriceView.setText(String.format("%s%s", product.getUnit(), product.getOrigin_price()));
            // Any product_id other than "yearly", "vip_monthly" and "monthly" falls to the final
            // else, which gets the multi-year texts.
            if ("yearly".equals(product.getProduct_id())) {
                periodView.setText(periodView.getContext().getString(R.string.str_sku_numberyear, "1"));
                descView.setText(descView.getContext().getString(R.string.str_sku_most_buy));
                descView.setVisibility(View.VISIBLE);
                originPriceView.setVisibility(View.INVISIBLE);
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discountView.getContext().getString(R.string.str_sku_discount, "3"));
            } else if ("vip_monthly".equals(product.getProduct_id())) {
                periodView.setText(periodView.getContext().getString(R.string.str_sku_seriesmonth));
                descView.setVisibility(View.VISIBLE);
                descView.setText(descView.getContext().getString(R.string.str_sku_cancel_anytime));
                discountView.setVisibility(View.INVISIBLE);
                originPriceView.setVisibility(View.VISIBLE);
                // Only this branch and the "monthly" branch add the strike-through flag; neither
                // branch ever removes it.
                originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if ("monthly".equals(product.getProduct_id())) {
                periodView.setText(periodView.getContext().getString(R.string.str_sku_numbermonth, "1"));
                descView.setVisibility(View.GONE);
                originPriceView.setVisibility(View.INVISIBLE);
                discountView.setVisibility(View.INVISIBLE);
                originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else{
                periodView.setText(periodView.getContext().getString(R.string.str_vip_3_years));
                descView.setVisibility(View.VISIBLE);
                descView.setText(descView.getContext().getString(R.string.str_limit_time_money));
                originPriceView.setVisibility(View.VISIBLE);
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discountView.getContext().getResources().getString(R.string.str_all_life_flag_tip));
                originPriceView.setText(originPriceView.getContext().getResources().getString(R.string.str_recovery_format,product.getUnit(),String.valueOf(product.getOrigin_price())));
            }

        }

        /**
         * Called on every bind, so the captured position is the bind-time position. Example: with
         * row 0 selected, clicking row 2 sets previousPosition to 0 and selectedPosition to 2, and
         * both rows rebind with swapped backgrounds.
         */
        public void setClickListener(final ProductInfo info, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    // Both rows are notified; clicking the already selected row just notifies the
                    // same row twice.
                    notifyItemChanged(position);
                    notifyItemChanged(previousPosition);
                    //发送点击事件日志
                    HashMap<String, Object> param = new HashMap<String, Object>(1);
                    param.put("type", info.getProduct_id());
                    Analytics.trackEvent("scannerHD_psc_NewVIP_Packageclick_click", param);

                    // The listener runs after the selection has changed, so getSelectedProduct
                    // already returns info inside the callback.
                    if (listener != null) {
                        listener.onPackageSelected(info, position);
                    }
                }
            });
        }
    }

    public interface OnPackageSelectListener {
        void onPackageSelected(ProductInfo productInfo, int position);
    }

}
