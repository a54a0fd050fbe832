package com.velnevik.sdktools.net.listen;

import com.velnevik.sdktools.entity.JQAttachment;

/**
 * 功 能：网络请求回调接口
 */

public interface JQResponseCallback {

    /**
     * 请求开始前调用
     */
    void onStart(JQAttachment attachment);

    /**
     * 网络请求出错调用
     */
    void onError(int errorCode, Object errorMessage);

    /**
     * 网络请求成功
     */
    void onSuccess(String response);
}
