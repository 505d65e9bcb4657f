/*
 * Shows home banner entries as images in a carousel. onCreateHolder inflates item_homepage_banner
 * and uses its root ImageView as the holder. onBindView loads each entry's image URL into that
 * view, or shows an error icon when the URL is empty.
 */
package app.home2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.youth.banner.adapter.BannerAdapter;

import app.file.ImageLoader;

import java.util.List;

public class BannerHomeAdapter extends BannerAdapter<SystemConfig.HomeActivityV2, BannerHomeAdapter.BannerViewHolder> {

    public BannerHomeAdapter(List<SystemConfig.HomeActivityV2> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerViewHolder holder, SystemConfig.HomeActivityV2 data, int position, int size) {
        // A null entry leaves the holder untouched, so a recycled view keeps the image it last
        // showed.
        if (data == null) return;
        // A null or empty URL gets the error drawable at once and skips the loader.
        if (TextUtils.isEmpty(data.getImgUrl())){
            holder.imageView.setImageDrawable(BaseApplication.getInstance().getDrawable(R.drawable.icon_error));
            return;
        }
        ImageLoader.loadWithPlaceholder(data.getImgUrl(),-1,holder.imageView, holder.imageView.getContext());
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The layout's root must be an ImageView, or this cast throws ClassCastException.
        // attachToRoot is false because RecyclerView attaches the row itself.
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_homepage_banner, parent, false);
        return new BannerViewHolder(imageView );
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

}
