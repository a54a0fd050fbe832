/*
 * Debounces taps with static state shared by every caller. Two checks compare the wall-clock time
 * with one shared last-click stamp, and a third keeps a sliding window of uptime stamps to tell
 * whether a view was tapped a given number of times within a duration.
 */
package com.velnevik.base.ui.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 按钮操作
 *
 */
public class BtnUtil {
    /**
     * Shared by both fast-click checks and moved forward only when a click is let through, so
     * rejected taps do not extend the blocking window.
     */
    public static long lastClickTime;
    /**
     * 防止连续点击的变量
     */
    static private long[] mHits;
    /**
     * Zero means the tap window must be rebuilt on the next clickTime call.
     */
    static private int COUNTS = 0;
    static private int VIEW_ID = 0;
    static private long DURATION = 10 * 1000;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With the last click at 10000 and now at 11200, the gap is 1200, so the click is
        // rejected; a gap of zero or less counts as a new click.
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 方法描述：防止快速点击导致数据异常(拍照相关)
     * 多次连续点击
     */
    public static boolean isCameraFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 短时间内按钮多次点击
     *
     * @param count    点击次数
     * @param duration 持续时间
     * @param view     被点击的控件
     * @return 是否在持续时间内达到点击次数
     */
    public static boolean clickTime(int count, long duration, View view) {
        // Rebuilt on first use, after a success, or when another view is tapped; with count 3, the
        // oldest of the last three taps must be within duration of now.
        if (COUNTS == 0 || VIEW_ID != view.getId()) {
            VIEW_ID = VIEW_ID != view.getId() ? view.getId() : VIEW_ID;
            COUNTS = count;
            DURATION = duration;
            mHits = new long[COUNTS];
        }

        //每次点击时，数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //为数组最后一位赋值
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();

        //最初开始和结束的差值应该为上次点击事件的差值
        if (mHits[0] >= (SystemClock.uptimeMillis() - duration)) {
            // Clearing the window forces a fresh count, so a further tap does not succeed again at
            // once.
            COUNTS = 0;
            mHits = null;
            return true;
        }

        return false;
    }


}
