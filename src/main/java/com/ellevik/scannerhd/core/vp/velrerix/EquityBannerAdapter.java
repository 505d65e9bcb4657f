/*
 * Shows one static equity card per banner page. Each EquityBannerItem holds only resource ids for
 * an icon, a title and a description. onCreateHolder inflates item_equity_banner, and
 * EquityBannerHolder looks up its three views once. onBindView passes the page's item to bind,
 * which loads the icon and sets both texts.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.R;
import com.youth.banner.adapter.BannerAdapter;

import app.file.ImageLoader;

import java.util.List;

public class EquityBannerAdapter extends BannerAdapter<EquityBannerAdapter.EquityBannerItem, EquityBannerAdapter.EquityBannerHolder> {


    @Override
    public void onBindView(EquityBannerHolder holder, EquityBannerItem data, int position, int size) {
        holder.bind(data);
    }

    @Override
    public EquityBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the banner's RecyclerView adds the item view itself. The
        // parent is still passed so the root's layout params are resolved against it.
        View view = inflater.inflate(R.layout.item_equity_banner, parent, false);
        return new EquityBannerHolder(view);
    }

    public EquityBannerAdapter(List<EquityBannerItem> datas) {
        super(datas);
    }

    public static class EquityBannerItem {
        private String label;
        /**
         * These are resource ids, not resolved values, so text and images are looked up when a
         * page is bound.
         */
        private int iconRes;
        private int titleRes;
        private int descRes;

        public void setReportKey(String label) {
            this.label = label;
        }

        public EquityBannerItem(int iconRes, int titleRes, int descRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }

    }

    public static class EquityBannerHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;

        public void bind(EquityBannerItem data) {
            ImageLoader.loadResourceRounded(iconView, data.iconRes, 0, 0, 0);
            // setText(int) treats the value as a string resource id, so titleRes and descRes must
            // name string resources.
            titleView.setText(data.titleRes);
            descView.setText(data.descRes);
        }

        public EquityBannerHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_drawable);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
