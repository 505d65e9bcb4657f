/*
 * RecyclerView adapter that lists document pages as previews, each with its 1-based index, and
 * paints a shared watermark over each preview as it draws. The holder's draw callback reads the
 * adapter's current watermark at draw time, scaled from the page's original bitmap width to the
 * canvas width, so a new mark shows on the next redraw. setPages replaces the list and notifies
 * the view; setWaterMark swaps the mark, and refreshWatermarks asks the visible previews to
 * redraw.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.vp.pagehandler.view.PhotoPreview;

import app.export.picture.WaterMarkCreator;
import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseItemViewHolder;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.BaseViewHolder> {

    private Context context;
    private WaterMark watermark;
    /**
     * Rotation passed to every page's asynchronous bitmap load.
     */
    private int rotation;

    private List<Page> pageBuffer;

    /**
     * Image type handed to each preview when its holder is created.
     */
    private int pageType = 0;

    /**
     * Owned list; setPages copies into it rather than keeping the caller's list.
     */
    private List<Page> pages = new ArrayList<>();
    /**
     * Gives the width previews are sized to and the visible holders to refresh.
     */
    private RecyclerView recyclerView;

    public PageAdapter(Context context, int rotation, RecyclerView recyclerView) {
        pageBuffer = new ArrayList<>();
        this.context = context;
        this.rotation = rotation;
        this.recyclerView = recyclerView;
    }


    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (CollectionUtils.isValidIndex(position, pages)) {
            return pages.get(position).getType();
        } else {
            // Positions outside the list report type 1.
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(PageAdapter.BaseViewHolder holder, int position) {
        Page page = pages.get(position);
        holder.bind(page, pages, position);
    }

    @Override
    public PageAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout and the same holder class.
        View viewNew = LayoutInflater.from(this.context)
                .inflate(R.layout.item_add_watermark, parent, false);
        return new PageViewHolder(viewNew);
    }

    public void refreshWatermarks() {
        if ( recyclerView != null ) {
            // Only attached children are redrawn; holders bound later draw with the current
            // watermark anyway.
            for ( int i = 0 ; i < recyclerView.getChildCount() ; i++ ){
                View child = recyclerView.getChildAt( i );
                if ( child != null ) {
                    PageViewHolder holder = (PageViewHolder) recyclerView.getChildViewHolder( child );

                    // postInvalidate schedules a redraw and may be called from any thread.
                    holder.photoView.getIvContent().postInvalidate();
                }
            }
        }
    }

    private class PageViewHolder extends BaseViewHolder {

        private PhotoPreview photoView;
        private TextView indexView;

        public PageViewHolder(View itemView) {
            super(itemView);
            photoView = (PhotoPreview) itemView.findViewById(R.id.id_pv_project_img);
            photoView.setImageViewWidthMatch();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            int radius = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15_dip);
            photoView.setCorners(radius);
            photoView.setPageImgType(pageType);
            photoView.setOnDrawCallback(new PhotoView.OnDrawCallback() {
                @Override
                public void drawOver(Canvas canvas) {
                    // With no watermark set, the preview draws without one.
                    if (watermark != null) {
                        int[] whs = photoView.getOriginBitmapWh();
                        int controlWidth = canvas.getWidth();
                        // Scale from the original bitmap size to the drawn size
                        double ratio = (double) whs[0] / (double) controlWidth;

                        // Example: a 2000 px wide bitmap on a 500 px canvas gives ratio 4, so font
                        // size 20 draws at 5, tracking 30 at 7 after int truncation, and leading
                        // 40 at 10.
                        WaterMarkCreator.drawWaterMarkText(canvas, whs[0], whs[1], watermark.getText(),
                                photoView.getContext(), (float) (watermark.getFontSize() / ratio), (int) (watermark.getTracking() / ratio),
                                (int) (watermark.getLeading() / ratio), watermark.getColor(), watermark.getAngle());
                    }
                }
            });
        }

        @Override
        public void bind(Page page, List<Page> pages, int position) {
            // Holders are recycled, so rotation and content state are reset on each bind.
            photoView.setBaseRotate(0);
            photoView.setContentEnabled(false);
            indexView.setText(String.valueOf(position + 1));
            // Sized to the list's width before the bitmap loads asynchronously with the adapter's
            // rotation.
            photoView.resizeToWidth(page, recyclerView.getWidth());
            photoView.loadOriginalBitmapAsync(page, rotation);
        }

    }

    public abstract static class BaseViewHolder extends BaseItemViewHolder<Page> {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Null or empty input leaves the list empty. The list is told of the change, since the pages
     * can arrive after it was first laid out.
     */
    public void setPages(List<Page> pages) {
        this.pages.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            this.pages.addAll(pages);
        }
        notifyDataSetChanged();
    }

    public void setWaterMark(WaterMark waterMark) {
        // Does not redraw; refreshWatermarks shows the new mark on visible pages.
        this.watermark = waterMark;
    }
}
