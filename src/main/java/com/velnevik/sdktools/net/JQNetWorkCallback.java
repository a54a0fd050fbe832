package com.velnevik.sdktools.net;

import com.velnevik.sdktools.net.entity.JQBaseResponse;

/**
 * 网络请求回调。
 * @param <T>
 */
public interface JQNetWorkCallback<T extends JQBaseResponse> {


    /**
     * 网络请求成功返回
     * @param response
     */
    public void success(T response,Object... o);

    /**
     * 网络请求失败返回
     * @param resonseCode
     * @param msg
     */
    public void fail(int resonseCode, String msg,Object... o);
}
