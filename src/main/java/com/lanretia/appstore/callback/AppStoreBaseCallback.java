package com.lanretia.appstore.callback;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 应用商店请求回调。status 为 2000 时 onSuccess，其他 status 时 onFailure，
 * 网络或解析出错时 onError。
 */
public interface AppStoreBaseCallback<T extends EMMBaseResponse> {
    void onStart();

    void onSuccess(T response);

    void onFailure(int statusCode, String message);

    void onError(String error);
}
