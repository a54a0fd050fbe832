package com.lanretia.base.interfaces;

import android.content.Context;

/**
 * 悬浮球（设备管控时显示），按类名加载实现。
 */
public interface IFloatBall {

    void init(Context context);

    void destroy();
}
