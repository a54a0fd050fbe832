package com.lanretia.browser.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 浏览器额外注册的 js 插件：接口名数组 → 插件类名
 */
public class EMMJSPluginPlus implements Serializable {
    private Map<String[], String> jsPluginMap;

    public Map<String[], String> getJsPluginMap() {
        return jsPluginMap;
    }

    public void setJsPluginMap(Map<String[], String> jsPluginMap) {
        this.jsPluginMap = jsPluginMap;
    }
}
