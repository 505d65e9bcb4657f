package com.ellevik.scannerhd.selectpiclib;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import java.util.HashSet;
import java.util.Set;

/**
 * Custom filter implementation to filter gifs with custom size.
 */
public class GifSizeFilter extends hk.a_2 {

	private int minWidth;
	private int minHeight;
	private int maxSize;

	@Override
	public Set<MimeType> a() {
		// A new set holding only GIF is built on every call.
		return new HashSet<MimeType>() {
			{
				add(MimeType.GIF);
			}
		};
	}

	@Override
	public ik.a_2 b(Context context, Item item) {
		if (!c(context, item))
			return null;

		Point size = nk.e_2.a(context.getContentResolver(), item.a());
		// One failed limit is enough: width below minWidth, height below minHeight, or item.d
		// above maxSize. Otherwise null is returned.
		if (size.x < minWidth || size.y < minHeight || item.d > maxSize) {
			return new ik.a_2(1,
					context.getString(R.string.error_gif, minWidth, String.valueOf(nk.e_2.d(maxSize))));
		}

		return null;
	}

	public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.maxSize = maxSizeInBytes;
	}
}
