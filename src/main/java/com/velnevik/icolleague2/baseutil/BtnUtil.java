/*
 * Process-wide static tap throttling: one method spaces single taps, the other detects N quick
 * taps on the same view.
 */
package com.velnevik.icolleague2.baseutil;

import android.os.SystemClock;
import android.view.View;

public class BtnUtil {

	private static long lastClickTime;
	
	/**
	 * 多次点击事件 COUNTS点击次数 DURATION有效时长
	 */
	private static int COUNTS = 0;
	private static long DURATION = 10000;
	private static long[] mHits;
	private static int VIEW_ID;
	

	/**
	 * Only accepted taps update lastClickTime: after one is accepted at 1000 ms, a tap at 2000
	 * returns true and one at 2600 returns false.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 
	 * @param dwQili
	 *            COUNTS点击次数
	 * @param uptimeMillis
	 *            DURATION有效时长
	 * @return
	 */
	public static boolean clickTime(int dwQili, long uptimeMillis,View v) {
		// 每次点击控件时，控件的id必须一致
		if (COUNTS == 0 || VIEW_ID != v.getId()) {
			if (VIEW_ID != v.getId()) {
				VIEW_ID = v.getId();
			}
			COUNTS = dwQili;
			DURATION = uptimeMillis;
			mHits = new long[COUNTS];
		}

		// With 3 taps and a 2000 ms window, taps at 100, 900 and 1500 leave 100 ≥ 1500 - 2000 at
		// index 0, so it returns true and resets.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] >= (SystemClock.uptimeMillis() - uptimeMillis)) {
			COUNTS = 0;
			mHits = null;
			return true;
		}
		return false;

	}
}
