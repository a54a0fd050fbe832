package com.lanretia.mdm.task.impl;

/**
 * 设备信息请求回调：onFinish 收到服务端返回的文本，网络错误回调 onNetError，其他异常回调 onException
 */
public interface OKHttpCallBack {
    void onFinish(String callBackData);

    void onNetError(String error);

    void onException(Exception e);
}
