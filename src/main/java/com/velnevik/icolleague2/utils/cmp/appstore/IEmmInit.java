/*
 * Declares EMM hooks an implementation supplies: SDK and virtual setup, login, PIN and
 * pattern-lock checks, server and user configuration, a user check, and main-activity create and
 * destroy callbacks.
 */
package com.velnevik.icolleague2.utils.cmp.appstore;

import android.app.Application;
import android.content.Context;

public interface IEmmInit {
    void initEMMSdk(Application application, Class mainActivity, Class emmActivity);

    boolean isEMMLogin(Context activity);

    void  setEMMServerConfig(Context activity);

    boolean isNeedOpenPatternLock(Context activity);

    void setEMMUserInfo(Context context, String account, String account1, String exinfo);

    void checkICUser(Context context);

    boolean hasPin(Context context);

    void initEMMVirtual(Context application);

    void onMainActivityCreate(Context ctx);

    void onMainActivityDestroy(Context ctx);
}
