package com.lanretia.base.listener;

import android.content.Context;
import android.content.Intent;

/**
 * SDK 内部事件（登出、关闭页面、打开桌面等）交给宿主处理的回调。
 */
public interface EMMActionCallback {

    void onEMMAction(String action);

    void onEMMAction(Context context, String action, Intent intent);
}
