/*
 * Starts the message service. It registers the IC message, user status and EMM push observers with
 * JQIMObserverManager, adding each one only if it is not already registered, so repeated calls add
 * no duplicates. It then hands the IM cache its JQIMControl implementation, loads the server
 * configuration when no IM address is known, and starts the failed-send checker.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.MessageSendFailChecker;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.JQMsgServiceControl;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

public class JQMsgServiceControlImpl implements JQMsgServiceControl {
    @Override
    public void initJQMsgService(Context context) {
        // 添加消息监听
        if (!JQIMObserverManager.getInstance().hasObserver(JQICMessageObserverImpl.getInstance(), JQIMObserverType.IC_MESSAGE)) {
            JQIMObserverManager.getInstance().addObserver(JQICMessageObserverImpl.getInstance(), JQIMObserverType.IC_MESSAGE);
        }
        // 用户状态改变监听
        if (!JQIMObserverManager.getInstance().hasObserver(JQIMStatusCodeObserverImpl.getInstance(), JQIMObserverType.USER_STATUS)) {
            JQIMObserverManager.getInstance().addObserver(JQIMStatusCodeObserverImpl.getInstance(), JQIMObserverType.USER_STATUS);
        }
        // 初始化EMM Push消息监听
        if (!JQIMObserverManager.getInstance().hasObserver(JQEmmPushMessageObserverImpl.getInstance(), JQIMObserverType.EMM_PUSH_MESSAGE)) {
            JQIMObserverManager.getInstance().addObserver(JQEmmPushMessageObserverImpl.getInstance(), JQIMObserverType.EMM_PUSH_MESSAGE);
        }

        // 设置JQIMControl
        JQIMCacheUtil.getInstance().setJqimControl(JQIMControlImpl.getInstance());
        // 获取IM地址
        if (TextUtils.isEmpty(ServerConfig.getInstance().imServer)) {
            ConfigServerUtil.getInst().init(context);
        }
        // 启动消息发送失败检查
        MessageSendFailChecker.getInstance().startCheckMessages();
    }
}
