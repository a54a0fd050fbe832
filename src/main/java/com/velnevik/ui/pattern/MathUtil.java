package com.velnevik.ui.pattern;

/**
 * 手势密码绘制用到的计算
 */
public class MathUtil {

    /**
     * 两点间距离
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 对边为 x、邻边为 y 时的角度（度），即 atan(x / y)
     */
    public static double pointTotoDegrees(double x, double y) {
        return Math.toDegrees(Math.atan2(x, y));
    }
}
