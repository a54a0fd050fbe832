package com.lanretia.base.listener;

import android.app.Application;

/**
 * 宿主提供的 Activity 生命周期回调，SDK 初始化时注册到 Application。
 */
public interface IEMMActivityLifecycCallback extends Application.ActivityLifecycleCallbacks {
}
