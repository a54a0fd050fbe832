package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

/**
 * 会话信息变更通知（ChatInfo_Indication, 1001）：indication.chat 为变更后的会话，更新本地已有的会话及成员
 */
public class ChatInfoIndicationTool {

    public static void processChatInfoIndication(IcolleagueProtocol.Message protocolMessage) {
        try {
            if (!protocolMessage.hasIndication() || !protocolMessage.getIndication().hasChat()) {
                return;
            }
            IcolleagueProtocol.Chat chat = protocolMessage.getIndication().getChat();
            ChatRoomVo chatRoom = ChatDBUtil.getInstance().queryChatRoomById(chat.getChatId());
            if (chatRoom != null && chatRoom.getChatId() != null) {
                ChatDBUtil.getInstance().updateChatRoom(ChatFactory.getInstance().buildChatRoomEntity(chat));
                if (chat.getChatMemberCount() > 0) {
                    ChatMemberDBUtil.getInstance().batchAllChatMembers(
                            ChatMemberFactory.getInstance().buildChatMemberEntityList(chat.getChatMemberList()));
                }
                LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext())
                        .sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(JQIMCacheUtil.getInstance().getmContext())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
