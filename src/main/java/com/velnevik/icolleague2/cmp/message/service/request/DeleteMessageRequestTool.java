/*
 * Builds a DeleteMessage request for chat chatMasterId that lists the message ids to delete. The
 * request is wrapped in a Message typed DeleteMessage_Request with the next request sequence
 * number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

/**
 * 消息转达与删除消息转达事务请求工具类。
 *
 */
public class DeleteMessageRequestTool {

    /**
     * 删除消息转达请求实体类。
     * @param chatMasterId 消息转达会话主ID
     * @param msgIdList     单聊消息ID数组
     * @return
     */
    public static IcolleagueProtocol.Message buildDeleteMessageRequestMessage(String chatMasterId, List<String> msgIdList) {
        IcolleagueProtocol.DeleteMessageRequest.Builder builder = IcolleagueProtocol.DeleteMessageRequest.newBuilder();
        builder.setChatId(chatMasterId);
        // A null or empty id list is accepted and gives a request that carries only the chat id
        // and no message ids, instead of failing.
        if (msgIdList != null && !msgIdList.isEmpty()) {
            builder.addAllMsgId(msgIdList);
        }
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setDeleteMessage(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.DeleteMessage_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
