package com.velnevik.icolleague2.utils.net;

import okhttp3.Response;

/**
 * 单点登录（sso/auth）请求的回调
 */
public interface SsoCallback {

    void success(String responseString, Response response, Object... obj);

    void fail();
}
