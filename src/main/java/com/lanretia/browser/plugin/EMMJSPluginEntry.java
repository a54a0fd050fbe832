package com.lanretia.browser.plugin;

import com.lanretia.browser.EMMBrowserInterface;
import com.lanretia.browser.EMMWebView;
import com.lanretia.log.DebugLogger;

/**
 * 插件信息：接口名与插件类，插件实例首次使用时创建
 */
public class EMMJSPluginEntry {

    /** 插件接口名 */
    public String[] service;

    /** 插件执行类 */
    public String pluginClass;

    /** 插件实例（每个浏览器一个） */
    public EMMJSPlugin plugin;

    public EMMJSPluginEntry(String[] service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }

    /**
     * 创建插件（需有公开的无参构造方法），失败时返回 null
     */
    public EMMJSPlugin createPlugin(EMMBrowserInterface ctx, EMMWebView webView) {
        if (plugin != null) {
            return plugin;
        }
        try {
            Class<?> clazz = Class.forName(pluginClass);
            if (EMMJSPlugin.class.isAssignableFrom(clazz)) {
                plugin = (EMMJSPlugin) clazz.newInstance();
                plugin.initialize(ctx, webView);
            }
        } catch (Exception e) {
            DebugLogger.log(3, "EMMJSPluginEntry", "create plugin " + pluginClass, e);
        }
        return plugin;
    }
}
