/*
 * Binds a list of SharePlatform entries to RecyclerView rows showing a name and an icon, and
 * forwards row taps with the item and its position to a listener. Icons that must be read from the
 * package manager are loaded on a background thread and kept in a small cache keyed by platform
 * key, so rebinding a row reuses them. Each row's icon view is tagged with its platform key so
 * that a late load for a recycled row is dropped.
 */
package share2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.CollectionUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;
import logging.Logger;
import bolts.Task;
import ui.base.BaseItemViewHolder;

import java.util.List;
import java.util.concurrent.Callable;

public class SharePlatformAdapter extends RecyclerView.Adapter<BaseItemViewHolder<SharePlatform>> {

    private Context context;

    private PackageManager packageManager;

    List<SharePlatform> platforms;

    /**
     * Holds at most 20 drawables; the least recently used one is evicted when more are added.
     */
    private LruCache<String, Drawable> drawableCache = new LruCache<>(20);


    private boolean isDirty = false;


    public SharePlatformAdapter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(platforms);
    }

    public void cleanCacheDrawable() {
        // Later binds reload evicted icons from the package manager.
        drawableCache.evictAll();
        Logger.debug("cleanCacheDrawable:entry!");
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<SharePlatform> holder, int position) {
        // Positions outside the list leave the holder as it was.
        if (CollectionUtils.isValidIndex(position, platforms)) {
            SharePlatform platform = platforms.get(position);
            holder.bind(platform, platforms, position);
        }
    }

    @Override
    public BaseItemViewHolder<SharePlatform> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlatformViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share_platform, parent, false));
    }

    public void setPlatforms(List<SharePlatform> platforms) {
        // Keeps the caller's list reference and redraws every row.
        this.platforms = platforms;
        notifyDataSetChanged();
    }

    private OnPlatformClickListener onItemClickListener;
    public void setOnItemClickListener(OnPlatformClickListener listener) {
        this.onItemClickListener = listener;
    }

    private class PlatformViewHolder extends BaseItemViewHolder<SharePlatform> {
        TextView tvName;
        ImageView ivIcon;
        RelativeLayout rlRoot;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.id_tv_share_platform_name);
            ivIcon = itemView.findViewById(R.id.id_iv_share_platform_icon);
            rlRoot = itemView.findViewById(R.id.id_rl_share_platform_root);
        }

        @Override
        public void bind(SharePlatform platform, List<SharePlatform> item, int position) {
            // A non-empty name string wins over the resource id; with neither, the label keeps
            // whatever text the recycled row showed before.
            if(!(TextUtils.isEmpty(platform.getAppNameStr()))){
                tvName.setText(platform.getAppNameStr());
            }else if(0 != platform.getAppNameRes()){
                tvName.setText(context.getString(platform.getAppNameRes()));
            }

            // The tag marks which platform this view currently shows; the async load below checks
            // it before applying a result.
            ivIcon.setTag(platform.getKey());

            // With icon resource 0 the icon view is not touched at all, so it keeps the recycled
            // row's image.
            if (0 != platform.getIconRes()) {
                // Only resolved platforms that do not need VIP get their icon from the package
                // manager; the others use the bundled resource.
                if(platform.haveResolve() && !platform.isNeedVip()) {
                    Drawable drawable = drawableCache.get(platform.getKey());
                    if (null == drawable) {
                        Task.call(new Callable<Drawable>() {
                                           @Override
                                           public Drawable call() throws Exception {
                                               return platform.loadDrawable(packageManager);
                                           }
                                       },
                                Task.BACKGROUND_EXECUTOR).continueWith(task -> {
                                    // Skips the result if the view has since been rebound to
                                    // another platform; a failed load yields null and is neither
                                    // cached nor shown.
                                    if(platform.getKey().equals(ivIcon.getTag())){
                                        Drawable innerDrawable = task.getResult();
                                        if (innerDrawable != null) {
                                            drawableCache.put(platform.getKey(),innerDrawable);
                                            ivIcon.setImageDrawable(task.getResult());
                                        }
                                    }

                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        ivIcon.setImageDrawable(drawable);
                    }
                } else {
                    ivIcon.setImageResource(platform.getIconRes());
                }
            }

            rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        // position is the value captured when this row was bound.
                        onItemClickListener.onClick2(v, platform,position);
                    }
                }
            });
        }
    }

    public interface OnPlatformClickListener {
        void onClick2(View view, SharePlatform platform ,int position);
    }

}
