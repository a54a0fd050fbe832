/*
 * Callback contract for contacts requests, typed by the EMMBaseResponse subtype each request
 * returns.
 */
package com.lanretia.contacts.callback;

import com.lanretia.https.entity.EMMBaseResponse;

public interface ContactsBaseCallBack <T extends EMMBaseResponse>{
    void onStart();
    void onSuccess(T response);
    void onFailure(int statusCode, String message);
    void onError(String error);
}
