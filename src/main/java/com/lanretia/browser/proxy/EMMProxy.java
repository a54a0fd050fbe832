package com.lanretia.browser.proxy;

import android.content.Context;

import com.lanretia.browser.callback.EMMProxyInitCallback;

import java.util.Map;

/**
 * 浏览器访问内网的代理：初始化后把页面地址改写为经本地代理访问的地址
 */
public abstract class EMMProxy {

    /**
     * @param params 代理参数（EMMProxySettings.getProxyParamsMap）
     */
    public abstract void initialize(Context context, String appCode, Map<String, Object> params, EMMProxyInitCallback callback);

    /**
     * 改写需要经代理访问的地址，不需要时原样返回
     */
    public abstract String formatUrl(String url);

    public abstract void close();
}
