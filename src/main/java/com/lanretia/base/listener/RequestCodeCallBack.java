package com.lanretia.base.listener;

import java.util.List;

/**
 * 获取一次性请求码（requestCode）的回调。
 */
public interface RequestCodeCallBack {

    void onRequestSuccess(List<String> codeList);

    void onFail(String failCause);
}
