/*
 * Routes the app's push and IM setup and teardown. The init methods store the Application in
 * JQIMCacheUtil, register observers, start the IM client from the host, port and flags in
 * JQPushSettingUtil's option config, and call registJQPush to start vendor push. Vendor push is
 * gated first by the boolean manifest meta-data JQPUSH_OPEN, then by RomUtils: HMSAgent when
 * checkIsHuaweiRom is true, MiPushClient when checkIsMiuiRom is true. The static mGetTokenHandler
 * is created only by registJQPush and used by getJQPushToken, so registration must run before a
 * token request on that branch. Teardown either calls a logout URL through JQPushHttpsUtil or,
 * when no HTTP address is set, unregisters and disconnects locally.
 */
package com.velnevik.icolleague2.push.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.push.RequestCallback;
import com.velnevik.icolleague2.push.bean.JQOptionConfig;
import com.velnevik.icolleague2.push.bean.JQPushObserverType;
import com.velnevik.icolleague2.push.bean.JQPushStatusCode;
import com.velnevik.icolleague2.push.http.JQPushHttpsUtil;
import com.velnevik.icolleague2.cmp.message.service.impl.JQICMessageObserverImpl;
import com.velnevik.icolleague2.cmp.message.service.impl.JQIMStatusCodeObserverImpl;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

/**
 * 智能推送 集中处理客户端
 */
public class JQPushClient {
    /**
     * Set by either registJQPush overload on the checkIsHuaweiRom branch. getJQPushToken requests
     * an HMS token only when this is non-null; otherwise it logs and falls through to the
     * empty-token path.
     */
    private static GetTokenHandler mGetTokenHandler;

    /**
     * 初始化推送服务
     * @param application
     */
    public static void initJQPushClient(Application application,JQOptionConfig jqOptionConfig) {
        // A null config skips everything, including caching the context. Otherwise the optional
        // push observer is copied into the shared option config before registration, so
        // getJQPushToken can later hand tokens to it.
        if(jqOptionConfig!=null) {
            JQIMCacheUtil.getInstance().setmContext(application);
            if(jqOptionConfig.jqPushObserver!=null){
                JQPushSettingUtil.getInstance().getJqPushOptionConfig().setmJQPushObserver(jqOptionConfig.jqPushObserver);
            }
            registJQPush(application);
        }
    }

    /**
     * 切换IM服务环境
     * @param servicehost
     * @param port
     */
    public static void restartIMService(Context application,String servicehost,String port,JQIMUserInfo jqUserInfo){
        // Disconnects first so the old connection is closed before host and port change. The new
        // values are stored in the shared config and then used to reconnect, with the connect flag
        // passed as true rather than read from config.
        JQIMClient.disConnect();
        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setServerPort(port);
        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setServerHost(servicehost);
        JQIMClient.initJQIMClient(application,servicehost,port,true,jqUserInfo);
    }


    /**
     * 初始化im push 服务
     *
     * @param application
     */
    public static void initPushClient(Application application) {
        // Delegates with a null user info, which is passed unchanged to JQIMClient.initJQIMClient.
        initPushClient(application, null);
    }

    /**
     * 初始化 im push 服务
     *
     * @param application
     * @param jqIMUserInfo
     */
    public static void initPushClient(Application application, JQIMUserInfo jqIMUserInfo) {
        // Order: the message service first (which also caches the context), then the IM client
        // from the stored host, port and isConnectIM flag, then vendor push registration.
        initJQMsgService(application);
        JQIMClient.initJQIMClient(application, JQPushSettingUtil.getInstance().getJqPushOptionConfig().getServerHost(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().getServerPort(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().isConnectIM(), jqIMUserInfo);
        registJQPush(application);
    }

    /**
     * 启动新消息服务
     */
    public static void initJQMsgService(Application application) {
        // The context is cached even when no message service control is configured; the control
        // hook runs only if one was set.
        JQIMCacheUtil.getInstance().setmContext(application);
        if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqMsgServiceControl() != null) {
            JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqMsgServiceControl().initJQMsgService(application);
        }
    }

    /**
     * 初始化推送服务
     *
     * @param application
     */
    public static void initJQPushClient(Application application) {
        // Any exception from observer setup, registration or IM start is caught and printed, so
        // the steps after a failure are skipped.
        try {
            JQIMCacheUtil.getInstance().setmContext(application);
            // The hasObserver guards keep repeated calls from registering the message observer
            // (under the configured msg type) or the status observer twice.
            if (!JQIMObserverManager.getInstance().hasObserver(JQICMessageObserverImpl.getInstance(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().getMsgType()))
                JQIMObserverManager.getInstance().addObserver(JQICMessageObserverImpl.getInstance(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().getMsgType());
            if (!JQIMObserverManager.getInstance().hasObserver(JQIMStatusCodeObserverImpl.getInstance(), JQIMObserverType.USER_STATUS))
                JQIMObserverManager.getInstance().addObserver(JQIMStatusCodeObserverImpl.getInstance(), JQIMObserverType.USER_STATUS);
            registJQPush(application);
            // The fresh user info carries only the stored token, and only when hasBindService
            // reports a binding; otherwise IM starts with an empty user info.
            JQIMUserInfo jqIMUserInfo = new JQIMUserInfo();
            if (JQPushSettingUtil.getInstance().hasBindService()) {
                jqIMUserInfo.setToken(JQPushSettingUtil.getInstance().getToken());
            }
            JQIMClient.initJQIMClient(application, JQPushSettingUtil.getInstance().getJqPushOptionConfig().getServerHost(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().getServerPort(), JQPushSettingUtil.getInstance().getJqPushOptionConfig().isConnectIM(), jqIMUserInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册华为/小米push推送
     *
     * @param application
     */
    public static void registJQPush(Application application) {
        try {
            // Runs only in the main process, where the current process name equals the package
            // name; other processes of the same app skip vendor registration.
            if (TextUtils.equals(application.getPackageName(), AppManagerUtil.getCurrentProcessName(application))) {
                ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getBoolean yields false when JQPUSH_OPEN is absent, so push stays off
                // unless the manifest sets it. A manifest with no meta-data leaves metaData null,
                // and the resulting exception ends up in the empty catch.
                boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
                if (jqpushflag) {
                    if (RomUtils.checkIsHuaweiRom()) {
                        // When isSupurHuaweiPush is false, HMSAgent is not initialised; the case
                        // is logged and PUSH_STATUS observers are notified with PUSH_UNSUPPORT.
                        if (RomUtils.isSupurHuaweiPush()) {
                            HMSAgent.init(application);
                        } else {
                            JQIMLogUtil.getInstance().errorLog(JQPushClient.class.getSimpleName(), "\u534e\u4e3a push \u4e0d\u652f\u6301\u4e9b\u673a\u578b\u6216\u5f53\u524d\u7cfb\u7edf\u7248\u672c");
                            JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_UNSUPPORT);
                        }
                        // The handler is stored even when HMSAgent.init was skipped. Its callback
                        // logs the return code and reports PUSH_BIND_FAIL to PUSH_STATUS observers
                        // only for code -1000.
                        mGetTokenHandler = new GetTokenHandler() {
                            @Override
                            public void onResult(int rtnCode) {
                                JQIMLogUtil.getInstance().debugLog("PushUtil", "\u534e\u4e3a\u63a8\u9001 getPushToken get token: end" + rtnCode);
                                if (rtnCode == -1000) {
                                    JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_FAIL, "push key or app sign is error");
                                }
                            }
                        };
                    } else if (RomUtils.checkIsMiuiRom()) {
                        // Both values must be non-empty. Their prefixes are stripped before
                        // registering, so "XIAO_MI_APP_ID_12345" is passed as "12345", and a value
                        // without the prefix is passed unchanged.
                        String xiaomiAid = appInfo.metaData.getString("XIAO_MI_APP_ID");
                        String xiaomiAk = appInfo.metaData.getString("XIAO_MI_APP_KEY");
                        if (!TextUtils.isEmpty(xiaomiAid) && !TextUtils.isEmpty(xiaomiAk))
                            MiPushClient.registerPush(application, xiaomiAid.replace("XIAO_MI_APP_ID_", ""), xiaomiAk.replace("XIAO_MI_APP_KEY_", ""));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 注册华为/小米push推送
     *
     * @param application
     */
    public static void registJQPush(Activity application) {
        try {
            // Same flow as the Application overload, but with no process-name check and no
            // PUSH_UNSUPPORT notification when isSupurHuaweiPush is false; exceptions are likewise
            // swallowed.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
            if (jqpushflag) {
                if (RomUtils.checkIsHuaweiRom()) {
                    if (RomUtils.isSupurHuaweiPush()) {
                        HMSAgent.init(application);
                    } else {
                        JQIMLogUtil.getInstance().errorLog(JQPushClient.class.getSimpleName(), "\u534e\u4e3a push \u4e0d\u652f\u6301\u4e9b\u673a\u578b\u6216\u5f53\u524d\u7cfb\u7edf\u7248\u672c");
                    }
                    mGetTokenHandler = new GetTokenHandler() {
                        @Override
                        public void onResult(int rtnCode) {
                            JQIMLogUtil.getInstance().debugLog("PushUtil", "\u534e\u4e3a\u63a8\u9001 getPushToken get token: end " + rtnCode);
                            if (rtnCode == -1000) {
                                JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_BIND_FAIL, "push key or app sign is error");
                            }
                        }
                    };
                } else if (RomUtils.checkIsMiuiRom()) {
                    String xiaomiAid = appInfo.metaData.getString("XIAO_MI_APP_ID");
                    String xiaomiAk = appInfo.metaData.getString("XIAO_MI_APP_KEY");
                    if (!TextUtils.isEmpty(xiaomiAid) && !TextUtils.isEmpty(xiaomiAk))
                        MiPushClient.registerPush(application, xiaomiAid.replace("XIAO_MI_APP_ID_", ""), xiaomiAk.replace("XIAO_MI_APP_KEY_", ""));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取push service token
     * @param context
     */
    public static void getJQPushToken(Context context) {
        // Each branch that starts a token request returns early. Every other outcome falls through
        // to reporting an empty token: flag off, another ROM, no handler, missing Xiaomi values,
        // or an exception.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
            if (jqpushflag) {
                if (RomUtils.checkIsHuaweiRom()) {
                    // HMSAgent delivers the result through mGetTokenHandler, so registJQPush must
                    // have run on this branch first.
                    if (mGetTokenHandler != null) {
                        HMSAgent.Push.getToken(mGetTokenHandler);
                        return;
                    } else {
                        JQIMLogUtil.getInstance().debugLog("PushUtil", "mGetTokenHandler \u672a\u521b\u5efa");
                    }
                } else if (RomUtils.checkIsMiuiRom()) {
                    String xiaomiAid = appInfo.metaData.getString("XIAO_MI_APP_ID");
                    String xiaomiAk = appInfo.metaData.getString("XIAO_MI_APP_KEY");
                    if (!TextUtils.isEmpty(xiaomiAid) && !TextUtils.isEmpty(xiaomiAk)) {
                        // This branch has no separate token call; registering again with the
                        // stripped app id and key is the request.
                        MiPushClient.registerPush(context, xiaomiAid.replace("XIAO_MI_APP_ID_", ""), xiaomiAk.replace("XIAO_MI_APP_KEY_", ""));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty token goes to the configured push observer if one exists; otherwise it is sent
        // straight to the server through updateDevice.
        if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().getmJQPushObserver() != null) {
            JQPushSettingUtil.getInstance().getJqPushOptionConfig().getmJQPushObserver().onPushToken("");
        } else {
            JQPushHttpsUtil.updateDevice(context, "");
        }

    }

    /**
     * 注销推送设备
     * @param context
     */
    public static void ungistPushDevice(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
            if (jqpushflag) {
                if (RomUtils.checkIsHuaweiRom()) {
                    // Notification receipt is disabled before the cached device token is deleted.
                    // Both calls pass null callbacks, so their results are not observed.
                    HMSAgent.Push.enableReceiveNotifyMsg(false, null);
                    HMSAgent.Push.deleteToken(JQIMCacheUtil.getInstance().getDevicePushToken(), null);
                } else if (RomUtils.checkIsMiuiRom()) {
                    // The inner try keeps a MiPushClient failure from reaching the outer handler;
                    // either way the outcome is a printed stack trace.
                    try {
                        MiPushClient.unregisterPush(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销推送服务
     */
    public static void closePushService(Context context) {
        // With no HTTP address configured, teardown is local only: unregister the vendor device,
        // clear the IM token, disconnect, and report PUSH_UNBIND_FAIL to PUSH_STATUS observers.
        String url_http = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getHttpAddress();
        if (TextUtils.isEmpty(url_http)) {
            ungistPushDevice(context);
            JQIMClient.clearToken();
            JQIMClient.disConnect();
            JQIMLogUtil.getInstance().errorLog("JQPUSH", " logout url is null");
            JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_UNBIND_FAIL, "logout url is null");
        } else {
            // The slash check avoids a doubled or missing separator: base "a/" and base "a" both
            // become "a/icolleague-web/sso/logout".
            if (url_http.endsWith("/")) {
                url_http = url_http + "icolleague-web/sso/logout";
            } else {
                url_http = url_http + "/icolleague-web/sso/logout";
            }
            // No callback is passed, so the caller is not told when the logout request finishes.
            JQPushHttpsUtil.closePushService(context, url_http, null);
        }
    }

    /**
     * 注销IM聊天
     */
    public static void closeIMService(Context context, RequestCallback requestCallback) {
        // Differs from closePushService in two ways. The IM token is not cleared, and the
        // callback's success runs before PUSH_UNBIND_FAIL is broadcast, although no server logout
        // took place.
        String url_http = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getHttpAddress();
        if (TextUtils.isEmpty(url_http)) {
            ungistPushDevice(context);
            JQIMClient.disConnect();
            if (requestCallback != null) {
                requestCallback.success();
            }
            JQPushObserverManager.getInstance().notifyObservers(JQPushObserverType.PUSH_STATUS, JQPushStatusCode.PUSH_UNBIND_FAIL, "logout url is null");
        } else {
            if (url_http.endsWith("/")) {
                url_http = url_http + "icolleague-web/sso/logout";
            } else {
                url_http = url_http + "/icolleague-web/sso/logout";
            }
            JQPushHttpsUtil.closePushService(context, url_http, requestCallback);
        }
    }

    /**
     * 绑定推送服务
     */
    public static void bindPushService(final Context context, String token, Map<String, String> other) {
        JQPushHttpsUtil.bindPushService(context, token, other);
    }

    public static void bindPushService(Context context, String token) {
        // Logs the token cached on the IM user info, not the token argument; getmJQIMUserInfo must
        // return non-null or this throws before binding.
        Log.i("info", "bindPushService = " + JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken());
        JQPushHttpsUtil.bindPushService(context, token);
    }

    /**
     * 更新设备上传
     */
    public static void updateDevice(Context context, String pushToken) {
        JQPushHttpsUtil.updateDevice(context, pushToken);
    }

    /**
     * 清除通知消息
     */
    public static void clearNotification(Context context) {
        try {
            // Uses the cached context rather than the argument to cancel all of this app's
            // notifications; if no context was cached, this step is skipped.
            if (JQIMCacheUtil.getInstance().getmContext() != null) {
                NotificationManager mNM = (NotificationManager) JQIMCacheUtil.getInstance().getmContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancelAll();
            }
            if (JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqNoticeMsgObserver() != null) {
                JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqNoticeMsgObserver().clearNotification();
            }
            // Vendor clearing runs only when JQPUSH_OPEN is set and checkIsMiuiRom is true; this
            // method has no HMS counterpart.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
            if (jqpushflag) {
                if (RomUtils.checkIsMiuiRom()) {
                    MiPushClient.clearNotification(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否开启厂商push
     *
     * @return
     */
    public static boolean hasOpenThirtPush() {
        try {
            // Reads the manifest through the cached context, so an init method must have cached it
            // first. A missing context or missing meta-data throws, is printed, and yields false.
            ApplicationInfo appInfo = JQIMCacheUtil.getInstance().getmContext().getPackageManager().getApplicationInfo(JQIMCacheUtil.getInstance().getmContext().getPackageName(), PackageManager.GET_META_DATA);
            boolean jqpushflag = appInfo.metaData.getBoolean("JQPUSH_OPEN");
            if (jqpushflag) {
                // True only when JQPUSH_OPEN is set and the device matches one of the two ROM
                // checks.
                if (RomUtils.checkIsHuaweiRom() || RomUtils.checkIsMiuiRom()) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 跳转到指定activity
     */
    public static boolean hasStartPushActivity(Intent runningIntent, Context context) {
        try {
            // Only a MiPushMessage serialized under "key_message" in the launching intent is
            // handled; other ROMs and other intents return false.
            if (RomUtils.checkIsMiuiRom()) {
                MiPushMessage miPushMessage = (MiPushMessage) runningIntent.getSerializableExtra("key_message");
                if (miPushMessage != null) {
                    MiPushClient.clearNotification(context);
                    // Receiving a vendor message marks vendor push as supported in the cache
                    // before any navigation is attempted.
                    JQIMCacheUtil.getInstance().setJQPushSurport(context, true);
                    if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("param")) {
                        String value = miPushMessage.getExtra().get("param");
                        try {
                            Intent intent = new Intent();
                            // The action is built from the package name, so package p yields
                            // "p.action.JQPUSH_ACTION", and the message's "param" extra is passed
                            // as "content". True is returned only if startActivity does not throw.
                            intent.setAction(context.getPackageName() + ".action.JQPUSH_ACTION");
                            intent.putExtra("content", value);
                            context.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
