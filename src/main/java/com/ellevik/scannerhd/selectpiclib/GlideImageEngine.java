/*
 * Implements Matisse's ImageEngine with Glide. Full images load at the requested size with
 * fitCenter and high priority. Thumbnails load as bitmaps scaled to a size-by-size square with
 * centerCrop and a placeholder. Only loadGifImage plays animation.
 */
package com.ellevik.scannerhd.selectpiclib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.ImageEngine;

/**
 * Image engine implementation using Glide.
 */

public class GlideImageEngine implements ImageEngine {

	@Override
	public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		// override caps the decoded size, and fitCenter keeps the whole image visible in the view
		// at its aspect ratio.
		Glide.with(context)
				.load(uri)
				.apply(new RequestOptions()
						.override(resizeX, resizeY)
						.priority(Priority.HIGH)
						.fitCenter()
				)
				.into(imageView);
	}

	@Override
	public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		// Same as loadImage(), but asGif() forces animated GIF decoding.
		Glide.with(context)
				.asGif()
				.load(uri)
				.apply(new RequestOptions()
						.override(resizeX, resizeY)
						.priority(Priority.HIGH)// 设置优先级
						.fitCenter()
				)
				.into(imageView);
	}

	@Override
	public void loadThumbnail(Context context, int size, Drawable drawablePlaceholder,
	              ImageView imageView, Uri uri) {
		// centerCrop fills the square cell by trimming the longer side; the placeholder shows
		// until the load completes.
		Glide.with(context)
				.asBitmap()
				.load(uri)
				.apply(new RequestOptions()
						// Resize image
						.override(size, size)
						.placeholder(drawablePlaceholder)
						.centerCrop())
				.into(imageView);
	}

	/**
	 * asBitmap decodes a GIF to a single still frame, so grid thumbnails do not animate.
	 */
	@Override
	public void loadGifThumbnail(Context context, int size,
	              Drawable drawablePlaceholder, ImageView imageView,
	              Uri uri) {
		// Same request as loadThumbnail().
		Glide.with(context)
				.asBitmap()
				.load(uri)
				.apply(new RequestOptions()
						// Resize image
						.override(size, size)
						.placeholder(drawablePlaceholder)
						.centerCrop()
				)
				.into(imageView);
	}
}
