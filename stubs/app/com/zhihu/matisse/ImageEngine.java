/*
 * Stand-in for Matisse's image loader plug-in: how the picker draws thumbnails and previews.
 */
package com.zhihu.matisse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadThumbnail(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri);
}
