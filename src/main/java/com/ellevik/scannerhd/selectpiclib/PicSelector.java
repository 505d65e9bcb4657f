/*
 * Singleton that opens the Matisse picker with the caller's limits and later hands the picked
 * pictures to the stored listener. startSelect or startSelectWithOptions saves the listener and
 * opens the picker. loadAndDeliver reads the pictures from a PickedPictures provider on a new
 * thread, then posts delivery through the activity's decor view onto the UI thread. The listener
 * receives an OnFinishCallback whose onFinish resets Matisse and clears the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.ellevik.scannerhd.selectpiclib;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class PicSelector {

	private static PicSelector instance;
	OnSelectedListener listener;

	/**
	 * Unlike getInstance, this never creates an instance; it returns null before the first
	 * getInstance or after onFinish has cleared it.
	 */
	public static PicSelector peekInstance() {
		return instance;
	}

	/**
	 * Checks again under the class lock so that concurrent first calls create one instance.
	 */
	public static PicSelector getInstance() {
		if (instance == null) {
			synchronized (PicSelector.class) {
				if (instance == null) {
					instance = new PicSelector();
				}
			}
		}
		return instance;
	}

	public interface OnSelectedListener {
		void onSelected(Activity activity, List<SelectedPicture> pictures, OnFinishCallback onFinishCallback);
	}

	/**
	 * 在监听中通过这个对象的实现方法回调来通知，从而让PicSelector回收内存
	 */
	public interface OnFinishCallback {
		void onFinish();
	}

	private PicSelector() {
	}

	/**
	 * With no listener the result is dropped and no callback is handed out, so onFinish never runs
	 * and the singleton stays.
	 */
	final void deliverResult(Activity activity, List<SelectedPicture> pictures) {
		if (listener != null) {
			listener.onSelected(activity, pictures, new OnFinishCallback() {

				@Override
				public void onFinish() {
					Matisse.reset();
					instance = null;
				}
			});
		}
	}

	public void startSelect(Activity activity, OnSelectedListener listener, int maxSelectNum, int requestCode) {
		startSelectWithOptions(activity, listener, maxSelectNum, requestCode, false);
	}

	/**
	 * 开始选择图片 isGifFilter 是否过滤gif
	 */
	public void startSelectWithOptions(Activity activity, OnSelectedListener listener, int maxSelectNum,
	                                   int requestCode, boolean isGifFilter) {
		// Zero selects the default of nine. This runs before the null check, and negative values
		// pass through unchanged.
		maxSelectNum = maxSelectNum == 0 ? 9 : maxSelectNum;
		if (activity == null) {
			return;
		}
		Set<MimeType> selectedTypes = null;
		Set<MimeType> disableTypes = null;
		// With GIF filtering, GIF and WebP are disabled and only JPEG, PNG and BMP are offered;
		// otherwise all five types are offered and none is disabled.
		if (isGifFilter) {
			selectedTypes = MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP);
			disableTypes = MimeType.of(MimeType.GIF, MimeType.WEBP);// 过滤gif 和 WebP
		} else {
			selectedTypes = MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP, MimeType.GIF);
			disableTypes = EnumSet.noneOf(MimeType.class);
		}
		// Stored before the picker opens, so the listener is in place when loadAndDeliver runs.
		this.listener = listener;
		Matisse.from(activity)
				.types(selectedTypes, disableTypes)
				.countable(true)
				.showPreview(true)
				.maxSelectable(maxSelectNum)
				.requestTag(requestCode)
				.gridColumns(4)
				.addFilter(new GifSizeFilter(320, 320, 5242880)) // 过滤小于320*320的，以及大于5M的gif
				.orientation(1)
				.thumbnailScale(0.85f)
				.imageEngine(new GlideImageEngine())
				.forResult(100);
	}

	public void loadAndDeliver(Activity activity, PickedPictures picResultProvider) {
		if (picResultProvider == null) {
			// A null provider delivers a null list at once on the caller's thread, without a
			// background load.
			deliverResult(activity, null);
		} else {
			new Thread(new LoadResultsRunnable(this, picResultProvider, activity)).start();
		}
	}

	class LoadResultsRunnable implements Runnable {
		final PicSelector picSelector;
		final PickedPictures provider;
		final Activity activity;

		LoadResultsRunnable(PicSelector picSelector, PickedPictures provider, final Activity activity) {
			this.picSelector = picSelector;
			this.provider = provider;
			this.activity = activity;
		}

		@Override
		public void run() {
			List<SelectedPicture> list = null;
			if (provider != null) {
				list = provider.getPictures();
			}
			final List<SelectedPicture> finalList = list;
			activity.getWindow().getDecorView().post(new PostResultsRunnable(this, finalList));
		}

		class PostResultsRunnable implements Runnable {

			final LoadResultsRunnable loadRunnable;
			final List<SelectedPicture> list;

			PostResultsRunnable(LoadResultsRunnable loadRunnable, List<SelectedPicture> list) {
				this.loadRunnable = loadRunnable;
				this.list = list;

			}

			@Override
			public void run() {
				loadRunnable.picSelector.deliverResult(loadRunnable.activity, list);
			}
		}
	}

}
