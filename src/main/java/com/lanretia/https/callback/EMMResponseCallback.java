package com.lanretia.https.callback;

/**
 * 已解析的 EMM 请求回调：status 为 2000 时 onSuccess，其他 status 时 onFailure，
 * 网络或解析出错时 onError。
 */
public interface EMMResponseCallback<T> {
    void onStart();

    void onSuccess(T response);

    void onFailure(int errorCode, String message);

    void onError(int errorCode, String message);
}
