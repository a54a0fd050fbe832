// Stand-in for Huawei push (com.huawei.android.hms.agent.HMSAgent). This host has no HMS: a token
// request is answered with NO_HMS and no token ever arrives; the other calls have nothing to change.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    /** Result code of a token request here: no HMS on this host. */
    public static final int NO_HMS = -1;

    private HMSAgent() {
    }

    public static boolean init(Application application) {
        return false;
    }

    public static boolean init(Activity activity) {
        return false;
    }

    public static final class Push {

        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            if (handler == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(NO_HMS);
                }
            });
        }

        /** The callers pass no handler. */
        public static void enableReceiveNotifyMsg(boolean enable, Object handler) {
        }

        /** The callers pass no handler. */
        public static void deleteToken(String token, Object handler) {
        }
    }
}
