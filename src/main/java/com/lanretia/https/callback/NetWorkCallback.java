/*
 * Callback pair reporting a network call's success with its response, or its failure state.
 */
package com.lanretia.https.callback;

import okhttp3.Response;

public interface NetWorkCallback {

    void success(String param, Response response, Object... obj);

    void fail(int state, String param, Object... obj);
}
