package com.lanretia.base.listener;

import com.lanretia.base.entity.EMMInfo;

/**
 * 客户端版本检查回调。
 */
public interface UpdateCallback {

    void onStart();

    void onSuccess(boolean isUpdate, EMMInfo info);

    void onFailure(int statusCode, String error);

    void onError(String error);
}
