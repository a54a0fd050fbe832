package com.velnevik.ui.pattern;

/**
 * 手势密码中的一个点：圆心坐标、序号和状态
 */
public class Point {
    public static final int STATE_NORMAL = 0;// 未选中
    public static final int STATE_CHECK = 1;// 选中
    public static final int STATE_CHECK_ERROR = 2;// 选中且密码错误

    public float x;
    public float y;
    public int state = STATE_NORMAL;
    public int index = 0;// 序号，0-8

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
