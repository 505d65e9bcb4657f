/*
 * Contract for loading an image from a Uri into an ImageView; variants take an int resource id or
 * a Drawable ph, and the resized ones take cachePx.
 */
package app.image2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Context c, int res, int w, ImageView iv, Uri uri);
    void loadImageResized(Context c, int cachePx, int displayPx, ImageView iv, Uri uri);
    void loadImageWithDrawable(Context c, int res, Drawable ph, ImageView iv, Uri uri);
    void loadImageResizedWithDrawable(Context c, int cachePx, Drawable ph, ImageView iv, Uri uri);
}
