// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient). This host has no push service:
// registering gives no token (no registration callback ever comes), and the other calls have nothing to change.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void enablePush(Context context) {
    }

    public static void disablePush(Context context) {
    }

    public static void clearNotification(Context context) {
    }
}
