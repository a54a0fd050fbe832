package com.lanretia.base.listener;

import android.graphics.Bitmap;

/**
 * 创建/删除私密空间应用桌面快捷方式时提供图标与名称。
 */
public interface EMMOnEmitShortcutListener {

    Bitmap getIcon(Bitmap originIcon);

    String getName(String originName);
}
