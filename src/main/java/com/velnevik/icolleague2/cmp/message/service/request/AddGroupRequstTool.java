/*
 * Builds an ApplyForJoinChat request asking to join chat roomId, with add as the additional info
 * text. The request is wrapped in a Message typed ApplyForJoinChat_Request.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 临时会话群加群申请工具类
 */
public class AddGroupRequstTool {
    public static IcolleagueProtocol.Message addGroup(String roomId, String add) {
        IcolleagueProtocol.ApplyForJoinChatRequest.Builder builder = IcolleagueProtocol.ApplyForJoinChatRequest.newBuilder();
        builder.setChatId(roomId);
        builder.setAdditionalInfo(add);

        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setApplyForJoinChat(builder.build());


        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.ApplyForJoinChat_Request);
        // Each call takes the next number from the shared SequenceContext, so building a message
        // uses up a sequence number even if it is never sent.
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
