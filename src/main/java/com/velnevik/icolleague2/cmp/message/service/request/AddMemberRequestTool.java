/*
 * Builds an AddMember request that adds the given contacts to chat chatId. Each contact's id goes
 * into the request's user id list, and the request is wrapped in a Message typed AddMember_Request
 * with the next request sequence number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

/**
 * 会话群添加群组人员请求工具类
 */
public class AddMemberRequestTool {
    public static IcolleagueProtocol.Message buildRequestBuild(String chatId, List<ContactVo> contactVoList) {
        IcolleagueProtocol.AddMemberRequest.Builder builder = IcolleagueProtocol.AddMemberRequest.newBuilder();
        builder.setChatId(chatId);
        // The list is iterated directly, so it must not be null; an empty list gives a request
        // with no user ids, and duplicates are added as given.
        for (ContactVo contactVo : contactVoList) {
            builder.addUserId(contactVo.getContactId());
        }
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setAddMember(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.AddMember_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
