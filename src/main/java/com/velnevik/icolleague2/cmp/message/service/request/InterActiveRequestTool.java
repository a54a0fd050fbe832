/*
 * Builds the Message that reports an interactive action to the server. The interActiveId and a
 * MessageRecord status go into an InterActiveRequest, which is wrapped in a Request and a Message
 * typed InterActive_Request with the next request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 点击消息体按钮上报服务器
 *
 */
public class InterActiveRequestTool {
    public static IcolleagueProtocol.Message buildRequestMessage(String interActiveId, IcolleagueProtocol.MessageRecord.MessageStatus messageStatus) {
        IcolleagueProtocol.InterActiveRequest.Builder interActiveRequest = IcolleagueProtocol.InterActiveRequest
                .newBuilder();
        interActiveRequest.setInterActiveId(interActiveId);
        // The status is the MessageRecord.MessageStatus value supplied by the caller, sent as is.
        interActiveRequest.setMessageStatus(messageStatus);
        IcolleagueProtocol.Request.Builder request = IcolleagueProtocol.Request.newBuilder();
        request.setInterActive(interActiveRequest.build());
        IcolleagueProtocol.Message.Builder msgRequest = IcolleagueProtocol.Message.newBuilder();
        msgRequest.setType(IcolleagueProtocol.MSG.InterActive_Request);
        msgRequest.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        msgRequest.setRequest(request.build());
        return msgRequest.build();
    }
}
