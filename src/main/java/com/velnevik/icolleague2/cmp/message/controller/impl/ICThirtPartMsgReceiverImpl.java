/*
 * Keeps the message-center summary row, stored as chat room "all", pointing at the newest item
 * among system messages, working-circle notices and app-store messages. The singleton's
 * constructor first deletes three chat rooms by id. dealChatRoomFromSysMsg then compares send
 * times across the sources and writes the winner's text and time into the row.
 * prosscessThirtPartMsg handles nothing and reports false.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.CustomMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;

public class ICThirtPartMsgReceiverImpl implements CustomMessageObserver {

    /**
     * Runs once, when getInstance first builds the instance, so these rooms are removed at the
     * first access in each process.
     */
    private ICThirtPartMsgReceiverImpl() {
        ChatDBUtil.getInstance().deleteChatRoom("APP_MESSAGE");
        ChatDBUtil.getInstance().deleteChatRoom("ic_sys");
        ChatDBUtil.getInstance().deleteChatRoom("wc");
    }

    private static ICThirtPartMsgReceiverImpl icThirtPartMsgReceiverImpl;

    public static ICThirtPartMsgReceiverImpl getInstance() {
        if (icThirtPartMsgReceiverImpl == null) {
            synchronized (ICThirtPartMsgReceiverImpl.class) {
                if (icThirtPartMsgReceiverImpl == null) {
                    icThirtPartMsgReceiverImpl = new ICThirtPartMsgReceiverImpl();
                }
            }
        }
        return icThirtPartMsgReceiverImpl;
    }

    /**
     * Always returns false, whatever the input.
     */
    @Override
    public boolean prosscessThirtPartMsg(boolean isSystem, int chatType, String content, String fromId, String fromName) {
        return false;
    }

    /**
     * sendTime starts at the stored row's time, or 0 without a row, and only moves forward: each
     * source wins only if it is newer than the best so far. For example, with row 100, system
     * message 150, notice 200 and app message 180, the system message is taken, the notice
     * replaces it and the app message is older, so the row gets the notice title and 200.
     * messageId is set only by a system message, so it can sit beside a later source's content.
     */
    @Override
    public boolean dealChatRoomFromSysMsg() {
        //更新消息中心,查询数据库,判断是否存在,如果存在不用保存,如果不存在更新
        MessageUiVo targetSystemMessageUiVo = MessageDBUtil.getInstance().querySystemMsgLast();
        ChatRoomUiVo chatRoomUiVo = ChatDBUtil.getInstance().queryChatRoomUiVoById("all");
        long sendTime = chatRoomUiVo != null ? chatRoomUiVo.getSendTime() : 0;
        String content = "";
        String messageId = "";
        if (targetSystemMessageUiVo != null && sendTime < targetSystemMessageUiVo.getSendTime()) {
            content = targetSystemMessageUiVo.getContent();
            try {
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    // If the JSON cannot be parsed, the raw content is kept.
                    content = "" + gson.fromJson(content, MessageIndicationBean.class).getDisp();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            messageId = targetSystemMessageUiVo.getMessageId();
            sendTime = targetSystemMessageUiVo.getSendTime();
        }
        // A working-circle notice or an app-store message wins only if it is newer than the
        // current time.
        if (ICContext.getInstance().getWCController() != null) {
            WCNoticeMsgVo wcNoticeMsgVo = ICContext.getInstance().getWCController().queryLastWCNoticeMsgVo();
            if (wcNoticeMsgVo != null && sendTime < wcNoticeMsgVo.date) {
                content = wcNoticeMsgVo.title;
                sendTime = wcNoticeMsgVo.date;
            }
        }
        if (ICContext.getInstance().getAppStoreController() != null) {
            AppMsgVo appMsgVo = ICContext.getInstance().getAppStoreController().queryLastMsg();
            if (appMsgVo != null && sendTime < appMsgVo.getSendTime()) {
                content = appMsgVo.getTitle();
                sendTime = appMsgVo.getSendTime();
            }
        }
        // When no source is newer, content and messageId stay empty and the stored time is reused.
        ContentValues initialValues = ChatFactory.getInstance().buildContentValuesByMsgCenter(
                messageId, content, sendTime, 0);
        //是否需要修改
        initialValues = ChatFactory.getInstance().setContentValuesByChatId(initialValues, "all");
        // A null result from setContentValuesByChatId skips the write, and the method still
        // returns true.
        if (initialValues != null) {
            ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(initialValues, "all");
        }
        return true;
    }
}
