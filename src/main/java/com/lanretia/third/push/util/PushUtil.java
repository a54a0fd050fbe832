package com.lanretia.third.push.util;

import android.app.Application;

import com.velnevik.icolleague2.push.util.JQPushClient;

/**
 * EMM 的厂商推送注册（华为/小米），由清单 meta-data JQPUSH_OPEN 控制。
 */
public class PushUtil {

    public static void registEMMPush(Application application) {
        JQPushClient.registJQPush(application);
    }
}
