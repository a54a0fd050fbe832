package com.lanretia.pin.service.callback;

import com.lanretia.pin.service.response.EMMPatternLoginResponse;

/**
 * 应用锁密码验证回调：发出请求前 onStart；status 2000 为 onSuccess，其他 status 为 onFailure，请求出错为 onError。
 */
public interface EMMPatternLoginCallback {

    void onStart();

    void onSuccess(EMMPatternLoginResponse response);

    void onFailure(int errorCode, String message);

    void onError(int errorCode, String message);
}
