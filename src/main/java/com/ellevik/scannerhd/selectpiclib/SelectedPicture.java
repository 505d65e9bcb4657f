/*
 * Pairs a picked image's file path with its content Uri; lists of these reach OnSelectedListener.
 */
package com.ellevik.scannerhd.selectpiclib;

import android.net.Uri;

/**
 * 选择的图片
 */
public class SelectedPicture {

	private String path;
	private Uri uri;

	public String getPath() {
		return path;
	}

	public Uri getUri() {
		return uri;
	}

	public SelectedPicture(String path, Uri uri) {
		this.path = path;
		this.uri = uri;
	}
}
