/*
 * Shows a card holding a thumbnail picture and a page-count badge, and forwards taps on the card
 * to a listener. The picture comes either from a bitmap and count stored by setPictureSet and
 * pushed to the views by updateView, or from a file path handed to ImageLoader. setPageCount
 * updates the badge at once.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.ellevik.scannerhd.scanner.R;

import app.file.ImageLoader;

import logging.Logger;

public class MultiAddImgContainer extends FrameLayout {


    private Context context;
    private CardView cardView;

    private ImageView imageView;

    private TextView badgeText;

    private Bitmap picture;

    private int pageCount;

    private boolean hasPicture = false;

    private ContainerClickListener clickListener;

    public MultiAddImgContainer(@NonNull Context context) {
        this(context, null);
    }

    public MultiAddImgContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so initView runs once whichever constructor is used.
     */
    public MultiAddImgContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with attachToRoot true adds the layout as children of this container, so the
        // lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_multi_img_container, this, true);
        cardView = view.findViewById(R.id.layout_img_container);
        imageView = view.findViewById(R.id.iv_img);

        badgeText = view.findViewById(R.id.tv_badge);

        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });


    }
    public int getPageCount() {
        return pageCount;
    }

    public void setOnContainerClickListener(ContainerClickListener listener) {
        this.clickListener = listener;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Concatenating with an empty string passes a String, because TextView.setText(int) would
        // treat the number as a resource id.
        badgeText.setText("" + pageCount);
    }

    /**
     * Only stores the values; the views change on the next updateView call.
     */
    public void setPictureSet(Bitmap bitmap, int pageCount) {
        hasPicture = true;
        this.picture = bitmap;
        this.pageCount = pageCount;
    }

    public void updateView() {
        badgeText.setText("" + pageCount);
        // A recycled bitmap is skipped and the previous image is left in place, since drawing a
        // recycled bitmap throws.
        if (this.picture != null && !picture.isRecycled()) {
            imageView.setImageBitmap(picture);
        }
    }

    public void setRecentPicturePath(String path) {
        Logger.debug("setRecentPicturePath recentPicturePath=" + path);
        hasPicture = true;
        // Loads asynchronously into the same ImageView that updateView sets, so whichever finishes
        // last is shown.
        ImageLoader.loadIntoView(imageView, path, 100, 100, false);
    }

    public interface ContainerClickListener {
        void onClick(View v);
    }

}
