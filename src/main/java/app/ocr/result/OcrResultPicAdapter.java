/*
 * Shows each OCR page image in a RecyclerView at full screen width, with a height scaled to keep
 * the page's proportions. setPages copies the pages into the adapter's own list, onBindViewHolder
 * hands each PageInfo to the inner holder, and the holder sizes its ImageView before loading the
 * image file named by the page's label. The screen width and height are read once in the
 * constructor and shared by every holder.
 */
package app.ocr.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import app.file.CollectionUtils;
import app.file.ImageLoader;
import app.file.ScreenUtils;
import model.PageInfo;
import ui.base.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OcrResultPicAdapter extends RecyclerView.Adapter<OcrResultPicAdapter.PicViewHolder> {
    private Context context;
    private List<PageInfo> pageList = new ArrayList<>();

    private int screenWidth = 0;
    private int screenHeight = 0;

    public OcrResultPicAdapter(Context cxt) {
        context = cxt;

        screenWidth = ScreenUtils.getScreenWidth(cxt);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public int getItemCount() {
        return pageList == null ? 0 : pageList.size();

    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        holder.bind(pageList.get(position), pageList, position);
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ocr_result_pic, parent, false);
        return new PicViewHolder(view);
    }

    /**
     * Clears first, so a null or empty argument leaves the adapter with no items; the caller's
     * list object itself is not kept, only its elements are added.
     */
    public void setPages(List<PageInfo> pages) {
        pageList.clear();
        if (CollectionUtils.isNotEmpty(pages)) {
            pageList.addAll(pages);
        }
    }

    public class PicViewHolder extends BaseItemViewHolder<PageInfo> {
        ImageView imageView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_iv_ocr_result_pic);
        }

        @Override
        public void bind(PageInfo pageInfo, List<PageInfo> pageList, int position) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            // A zero pageCount or index is replaced by the screen width or screen height, and the
            // PageInfo itself is changed, so later binds of the same page reuse the fallback
            // values.
            if (pageInfo.getPageCount() == 0) {
                pageInfo.setPageCount(screenWidth);
            }
            if (pageInfo.getIndex() == 0) {
                pageInfo.setIndex(ScreenUtils.getScreenHeight(BaseApplication.getInstance()));
            }
            // pageCount acts as the image width and index as its height: a 1000 by 1500 page on a
            // 1080-wide screen gets 1500 / 1000 × 1080 = 1620 pixels, and with both fallbacks in
            // place the height comes out as the screen height.
            params.height = (int) ((pageInfo.getIndex() * 1.0 / pageInfo.getPageCount()) * (screenWidth * 1.0));
            imageView.setLayoutParams(params);
            // The image load is bounded by the screen width and the full screen height, not by the
            // view height computed above.
            ImageLoader.loadPicNoCache(imageView, pageInfo.getLabel(), params.width, screenHeight, null);
        }
    }
}
