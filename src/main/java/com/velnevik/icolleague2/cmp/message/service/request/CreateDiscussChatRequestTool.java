/*
 * Builds a CreateChat request for a discussion group (chat type Discuss) that contains every given
 * user id. The request is wrapped in a Message typed CreateChat_Request with the next request
 * sequence number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

/**
 * 创建讨论组请求实体类。
 */
public class CreateDiscussChatRequestTool {
    public static IcolleagueProtocol.Message buildCreateGroupChatRequestMessage(List<String> userIds) {
        IcolleagueProtocol.CreateChatRequest.Builder builder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        builder.setChatType(IcolleagueProtocol.ChatType.Discuss);
        // No title or tempId is set and the ids are not filtered, unlike the colleague-group
        // builder; the ids are added exactly as given.
        builder.addAllUser(userIds);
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
