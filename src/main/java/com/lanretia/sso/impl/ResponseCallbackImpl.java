package com.lanretia.sso.impl;

import com.lanretia.config.constant.ErrorCode;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.sso.callback.SSOCallback;

/**
 * 把请求的开始与出错转给 SSOCallback；返回内容由使用方在 onSuccess 中解析。
 */
public class ResponseCallbackImpl extends ResponseCallback {

    private SSOCallback ssoCallback;

    public ResponseCallbackImpl(SSOCallback ssoCallback) {
        this.ssoCallback = ssoCallback;
    }

    @Override
    public void onStart() {
        if (ssoCallback != null) {
            ssoCallback.onStart();
        }
    }

    @Override
    public void onSuccess(String content) {
    }

    @Override
    public void onError(int errorNo) {
        if (ssoCallback != null) {
            ssoCallback.onError(errorNo, ErrorCode.getMsg(errorNo));
        }
    }
}
