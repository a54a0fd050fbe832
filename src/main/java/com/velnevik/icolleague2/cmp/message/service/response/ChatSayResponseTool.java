package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 发送消息回执（Say_Response）：成功时以服务器消息ID替换临时ID并标记发送成功，失败时标记发送失败
 */
public class ChatSayResponseTool {

    public static void processChatInfoIndication(IcolleagueProtocol.Message protocolMessage) {
        try {
            IcolleagueProtocol.Response response = protocolMessage.getResponse();
            IcolleagueProtocol.SayResponse say = response.getSay();
            String tempId = say.getTempId();
            if (response.getResultFlag()) {
                MessageDBUtil.getInstance().updateSendMessage(tempId, say.getMsgId(), say.getSendTime(), SendEntityStatus.SEND_SUCCESS);
                ChatDBUtil.getInstance().updateChatRoomSendMsg(tempId, say.getMsgId(), say.getSendTime(), SendEntityStatus.SEND_SUCCESS);
            } else {
                MessageDBUtil.getInstance().updateSendMessage(tempId, 0L, SendEntityStatus.SEND_FAIL);
                ChatDBUtil.getInstance().updateChatRoomSendMsg(tempId, tempId, 0L, SendEntityStatus.SEND_FAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
