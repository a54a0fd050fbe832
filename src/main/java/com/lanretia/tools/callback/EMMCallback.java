package com.lanretia.tools.callback;

import com.lanretia.base.entity.EMMEntity;

/**
 * EMM 请求回调：status 为 2000 时 onSuccess，其他 status 时 onFailure，网络或解析出错时 onError
 */
public interface EMMCallback {
    void onStart();

    void onSuccess(EMMEntity entity);

    void onFailure(int errorCode, String message);

    void onError(String error);
}
