package com.velnevik.icolleague2.browserplugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;

/**
 * 浏览器容器提供给 js 插件的接口
 */
public interface EMMBrowserInterface {

    /** 宿主页面 */
    Activity getActivity();

    /** 启动页面，结果回调给发起的插件 */
    void startActivityForResult(EMMJSPlugin plugin, Intent intent, int requestCode);

    /** 选择图片的页面 */
    Intent getPictureIntent();
}
