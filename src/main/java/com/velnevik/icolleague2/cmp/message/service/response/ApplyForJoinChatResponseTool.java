package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 申请加入群聊的回执（ApplyForJoinChat_Response, 38）；加入后的会话由 JoinChat(100) 消息带来，
 * 界面由 MessageSubject 通知
 */
public class ApplyForJoinChatResponseTool {

    public static void JoinChatResponse(IcolleagueProtocol.Message protocolMessage) {
        IcolleagueProtocol.Response response = protocolMessage.getResponse();
        if (!response.getResultFlag()) {
            JQIMLogUtil.getInstance().errorLog("申请加入群聊失败 " + response.getErrorDescription());
        }
    }
}
