/*
 * Rejects clicks closer together than a given gap, using one timestamp shared by every caller.
 */
package com.ellevik.scannerhd.selectpiclib;

/**
 * 限制快速点击
 */
public class FastClickUtils {

	public static long lastClickTime;

	/**
	 * 是否是快速点击
	 *
	 * @return true：是
	 */
	public static boolean isFastClick(int diff) {
		long currentTime = System.currentTimeMillis();
		// Only accepted clicks move lastClickTime: with diff 500 and an accepted click at 1000 ms,
		// a tap at 1300 gives true and a tap at 1600 gives false.
		if (currentTime - lastClickTime < diff) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}

}
