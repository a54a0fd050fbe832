/*
 * Declares mail login with user credentials, which reports through an ICLoginCallback, plus a
 * session-timeout hook.
 */
package com.velnevik.icolleague2.utils.cmp.email;

import android.content.Context;

import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;

public interface ICMailController {
    void loginEmail(Context context, String createUser, String createPw, ICLoginCallback callback);

    void sessionTimeOut();
}
