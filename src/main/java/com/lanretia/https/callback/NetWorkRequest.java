/*
 * Contract for objects that build an OkHttp request and accept extra headers.
 */
package com.lanretia.https.callback;

import okhttp3.Request;

public interface NetWorkRequest {

    Request getRequest();

    void addHeader(String key, String value);
}
