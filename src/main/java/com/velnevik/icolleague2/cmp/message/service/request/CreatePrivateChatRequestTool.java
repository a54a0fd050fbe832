/*
 * Builds a CreateChat request for a private chat (chat type Private) with one other user and a
 * local temp id. The request is wrapped in a Message typed CreateChat_Request with the next
 * request sequence number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 创建逻辑会话请求工具类
 */
public class CreatePrivateChatRequestTool {
    public static IcolleagueProtocol.Message buildCreatePrivateChatRequestMessage(String tempId, String userId) {
        IcolleagueProtocol.CreateChatRequest.Builder builder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        builder.setTempId(tempId);
        // Only userId is added, so the request lists exactly one user, and it is not checked for
        // emptiness as the group builder does.
        builder.addUser(userId);
        builder.setChatType(IcolleagueProtocol.ChatType.Private);
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setCreateChat(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.CreateChat_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
