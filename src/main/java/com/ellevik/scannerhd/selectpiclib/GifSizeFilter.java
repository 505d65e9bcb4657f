package com.ellevik.scannerhd.selectpiclib;

import android.content.Context;
import android.graphics.Point;

import com.ellevik.scannerhd.scanner.R;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import app.matisse.MimeTypeFilter;
import entity.IncapableCause;

import java.util.HashSet;
import java.util.Set;

/**
 * Custom filter implementation to filter gifs with custom size.
 */
public class GifSizeFilter extends MimeTypeFilter {

	private int minWidth;
	private int minHeight;
	private int maxSize;

	@Override
	protected Set<MimeType> getSupportedTypes() {
		// A new set holding only GIF is built on every call.
		return new HashSet<MimeType>() {
			{
				add(MimeType.GIF);
			}
		};
	}

	@Override
	public IncapableCause createIncapableCause(Context context, Item item) {
		if (!accept(context, item))
			return null;

		Point size = Matisse.imageBounds(context.getContentResolver(), item.getContentUri());
		// One failed limit is enough: width below minWidth, height below minHeight, or item.size
		// above maxSize. Otherwise null is returned.
		if (size.x < minWidth || size.y < minHeight || item.size > maxSize) {
			return new IncapableCause(1,
					context.getString(R.string.error_gif, minWidth, String.valueOf(Matisse.sizeInMegabytes(maxSize))));
		}

		return null;
	}

	public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.maxSize = maxSizeInBytes;
	}
}
