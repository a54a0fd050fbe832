/*
 * Reacts to user status codes sent by the IM service. On UNLOGIN it logs out through the message
 * controller and, unless the app's EMM_OPEN metadata flag is set, sends a local session-timeout
 * broadcast. On ONLINE it loads the notification class by name and installs a new instance as the
 * push notice observer. Any other status code is ignored, and one shared instance comes from
 * getInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.imservice.JQIMStatusCodeObserver;
import com.velnevik.icolleague2.imservice.bean.StatusCode;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.JQNoticeMsgObserver;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 监听IM服务传入的用户状态码
 */
public class JQIMStatusCodeObserverImpl implements JQIMStatusCodeObserver {
    private JQIMStatusCodeObserverImpl() {
    }

    private static JQIMStatusCodeObserverImpl jqimStatusCodeObserver;

    /**
     * The class monitor is held for the whole check-and-create, so every caller gets the same
     * instance.
     */
    public static JQIMStatusCodeObserverImpl getInstance() {
        synchronized (JQIMStatusCodeObserverImpl.class) {
            if (jqimStatusCodeObserver == null) {
                synchronized (JQIMStatusCodeObserverImpl.class) {
                    if (jqimStatusCodeObserver == null) {
                        jqimStatusCodeObserver = new JQIMStatusCodeObserverImpl();
                    }
                }
            }
            return jqimStatusCodeObserver;
        }
    }

    /**
     * 用户登录状态监听
     * @param statusCode
     */
    @Override
    public void onEvent(StatusCode statusCode) {
        if (StatusCode.UNLOGIN.equals(statusCode)) {
            // When no message controller exists, nothing happens: there is no logout and no
            // broadcast.
            if (ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().logoutICService(JQIMCacheUtil.getInstance().getmContext());
                // 非EMM模式下才发送session过期广播
                if (!AppManagerUtil.getBooleanMetaDataByKey(JQIMCacheUtil.getInstance().getmContext(), "EMM_OPEN")) {
                    // The intent's action comes from Constants for the current Android context,
                    // and its "type" extra is SESSION_TIMEOUNT so receivers can tell why the
                    // logout happened; LocalBroadcastManager keeps it inside the app process.
                    Intent intent = new Intent();
                    intent.setAction(Constants.getSessionTimeOutReceiverAction(ICContext.getInstance().getAndroidContext()));
                    intent.putExtra("type", LogoutType.SESSION_TIMEOUNT);
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                }
            }
        } else if (StatusCode.ONLINE.equals(statusCode)) {
            // 上线后设置推送消息通知
            // 反射消息通知
            try {
                // Because the class is looked up by name, its absence gives null and the current
                // observer is left unchanged.
                Class<?> aClass = getClassInstance("com.velnevik.icolleague2.cmp.message.controller.impl.ICNotificationImpl");
                if (aClass != null) {
                    // A fresh observer is created on every ONLINE event; if instantiation or the
                    // cast fails, the catch below only prints the error.
                    JQPushSettingUtil.getInstance().getJqPushOptionConfig().setJqNoticeMsgObserver((JQNoticeMsgObserver) aClass.newInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取反射类，找不到时返回null
     * @param classPath
     * @return
     */
    private Class<?> getClassInstance(String classPath) {
        // Any lookup exception is swallowed, so null is the only not-found signal.
        Class<?> tempClass = null;
        try {
            tempClass = Class.forName(classPath);
        } catch (Exception e) {
        }
        return tempClass;
    }
}
