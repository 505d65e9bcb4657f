package com.ellevik.scannerhd.selectpiclib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures an album pick returned, read from the picker's result intent. Each keeps its Uri
 * and a path: the file's own path where the Uri resolves to one, else the Uri's last segment.
 */
public class PickedPictures {

	private final Context context;
	private final Intent data;

	public PickedPictures(Context context, Intent data) {
		this.context = context.getApplicationContext();
		this.data = data;
	}

	/**
	 * Reads the content resolver, so it runs off the main thread (PicSelector.loadAndDeliver).
	 */
	public List<SelectedPicture> getPictures() {
		List<SelectedPicture> pictures = new ArrayList<>();
		for (Uri uri : Matisse.obtainResult(context, data)) {
			File file = null;
			try {
				file = UriUtils.uri2File(uri);
			} catch (Exception ignored) {
			}
			String path = file != null ? file.getAbsolutePath() : uri.getLastPathSegment();
			pictures.add(new SelectedPicture(path, uri));
		}
		return pictures;
	}
}
