package com.velnevik.sdktools.net;

import okhttp3.Request;

/**
 * 网络请求类
 *
 * OkHttpClient 的网络请求相关接口
 */

public interface JQNetWorkRequest {
    /**
     * 设置请求头
     * @param key
     * @param value http 请求头
     */
     void addHeader(String key, String value);

    /**
     * 获取请求体
     * @return Request
     */
    Request getRequest();
}
