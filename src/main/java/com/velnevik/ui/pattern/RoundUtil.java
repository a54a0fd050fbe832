package com.velnevik.ui.pattern;

/**
 * 判断触点是否落在圆内
 */
public class RoundUtil {

    /**
     * @param sx 圆心 x
     * @param sy 圆心 y
     * @param r  半径
     * @param x  触点 x
     * @param y  触点 y
     */
    public static boolean checkInRound(float sx, float sy, float r, float x, float y) {
        return Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y)) < r;
    }
}
