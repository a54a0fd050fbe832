package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

/**
 * 下载等请求的回调：success 的第一个参数为结果（例如下载后的文件路径）
 */
public interface BaseCallback {

    void success(String responseString, Response response, Object... obj);

    void fail();
}
