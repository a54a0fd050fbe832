package com.velnevik.sdktools.listen;

import android.app.Application;

/**
 * 应用内 Activity 生命周期回调（由 JQInitSettings 持有）
 */
public interface IJQActivityLifecycCallback extends Application.ActivityLifecycleCallbacks {
}
