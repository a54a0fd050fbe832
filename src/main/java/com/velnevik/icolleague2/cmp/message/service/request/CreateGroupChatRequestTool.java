/*
 * Builds a CreateChat request for a colleague group (chat type Colleague) with a title, searchable
 * mode, top flag, description, local temp id and member ids. The request is wrapped in a Message
 * typed CreateChat_Request with the next request sequence number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

/**
 * 创建会话群请求工具类
 */
public class CreateGroupChatRequestTool {
    public static IcolleagueProtocol.Message buildCreateGroupChatRequestMessage(String title, int searchable, boolean isTop, String desc, String tempId, List<ContactVo> contactVoList) {
        IcolleagueProtocol.CreateChatRequest.Builder builder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        builder.setTitle(title);
        // The int is mapped with the protocol enum's valueOf, so it must be a number that the
        // Searchable enum defines.
        builder.setSearchable(IcolleagueProtocol.Chat.Searchable.valueOf(searchable));
        builder.setIsTop(isTop);
        builder.setDesc(desc);
        builder.setTempId(tempId);
        // A null or empty list is allowed and gives a group with no listed users; null contacts
        // and contacts with an empty id are skipped, so a list of three with one empty id adds two
        // users.
        if (contactVoList != null && !contactVoList.isEmpty()) {
            for (int i = 0; i < contactVoList.size(); i++) {
                if (contactVoList.get(i) != null && !TextUtils.isEmpty(contactVoList.get(i).getContactId())) {
                    builder.addUser(contactVoList.get(i).getContactId());
                }
            }
        }
        builder.setChatType(IcolleagueProtocol.ChatType.Colleague);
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
