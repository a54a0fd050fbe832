/*
 * Callback with three notifications: start, success with a result string, failure with a message.
 */
package com.lanretia.filereader.listener;

public interface EMMFileUncompresCallback {

    void onStart();

    void onSuccess(String result);

    void onFail(String errorMsg);
}
