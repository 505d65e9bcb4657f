/*
 * Feeds a list of banner entries into the Banner carousel, and shows each entry as a full-size,
 * center-cropped ImageView built in code. Binding loads the entry's image URL through Glide with
 * 30-pixel rounded corners. When the URL is empty or null, binding shows the error drawable
 * instead. Taps on an image go to whichever OnBannerClickListener is set at the moment of the tap.
 */
package com.ellevik.scannerhd.scanner.vp.completepage;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class CompleteBannerAdapter extends BannerAdapter<SystemConfig.BannerData, CompleteBannerAdapter.BannerViewHolder> {
    /**
     * Public, and also set through setOnBannerClickListener. It is read when a tap happens, not
     * when a view is bound, so replacing it later affects views that are already bound. While it
     * is null, taps do nothing.
     */
    public OnBannerClickListener clickListener = null;

    public interface OnBannerClickListener {
        void onBannerClick(SystemConfig.BannerData bannerData);
    }

    public CompleteBannerAdapter(List<SystemConfig.BannerData> dataList) {
        super(dataList);
    }

    /**
     * Holds the single ImageView that onCreateHolder builds, which is also the holder's root view,
     * so no layout is inflated.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // MATCH_PARENT in both directions makes each page fill the banner, and CENTER_CROP fills
        // that area by trimming overflow instead of leaving empty bands.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, SystemConfig.BannerData data, int position, int size) {
        // A null entry returns before any image or click listener is set.
        if (data == null) return;

        if (TextUtils.isEmpty(data.getBannerImgUrl())) {
            holder.imageView.setImageDrawable(BaseApplication.getInstance().getDrawable(R.drawable.icon_error));
        } else {
            Glide.with(holder.imageView)
                    .load(data.getBannerImgUrl())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                    .into(holder.imageView);
        }

        // A new listener is attached on every bind and replaces the one from the view's previous
        // entry, so a tap reports the entry bound last.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onBannerClick(data);
                }
            }
        });
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }
}
