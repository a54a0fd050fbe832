/*
 * Maps a set of JS service names to a plugin class name and lazily creates a single instance of
 * that class by reflection. The instance is cached, so later calls get the same plugin bound to
 * the host and web view from its first creation, and their own arguments are ignored.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMWebView;

/**
 * 插件信息封装
 */
public class EMMJSPluginEntry {

    public String [] service; // 插件接口名

    public String pluginClass = ""; // 插件执行类

    public EMMJSPlugin plugin = null;  // 这个插件的实例 ，目前全部是单例的。

    /**
     * 构造方法
     */
    public EMMJSPluginEntry(String[] service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }

    /**  创建插件 */
    public EMMJSPlugin createPlugin(EMMBrowserInterface ctx, EMMWebView mWebView) {
        if (this.plugin != null) {
            return this.plugin;
        } else {
            try {
                Class pluginClazz = this.getClassByName(this.pluginClass);
                // An empty name or a class that is not an EMMJSPlugin subtype yields null and
                // caches nothing, so creation is tried again on the next call.
                if(this.isEMMPlugin(pluginClazz)) {
                    // newInstance needs an accessible no-argument constructor; any failure is
                    // logged and null is returned.
                    this.plugin = (EMMJSPlugin)pluginClazz.newInstance();
                    this.plugin.initialize(ctx, mWebView);
                    return this.plugin;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Error adding plugin " + this.pluginClass + ".");
            }

            return null;
        }
    }
    private Class getClassByName(String s) throws ClassNotFoundException {
        Class c = null;
        if(s != null && !"".equals(s)) {
            c = Class.forName(s);
        }

        return c;
    }
    private boolean isEMMPlugin(Class c) {
        return c != null?EMMJSPlugin.class.isAssignableFrom(c):false;
    }
}
