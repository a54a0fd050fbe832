/*
 * Builds chat requests. buildReqMessage makes a GetChat request for one chat and a last action
 * time. Each of the other small builders makes one ModifyChat entry naming a single field (dnd,
 * feedback, desc, title, top or searchable) with its new value as a string. buildModifyReqMessage
 * then wraps one such entry in a ModifyChat request for a room, so the caller builds the entry
 * first and passes it in.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 会话群或逻辑会话群详情工具类。
 */
public class ChatRoomDetailRequestTool {
    /**
     * msgId is used as the chat id of the GetChat request, and lastTime is sent as its last action
     * value.
     */
    public static IcolleagueProtocol.Message buildReqMessage(String msgId, long lastTime) {
        IcolleagueProtocol.GetChatRequest.Builder builder = IcolleagueProtocol.GetChatRequest.newBuilder();
        builder.setChatId(msgId);
        builder.setLastAction(lastTime);

        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setGetChat(builder.build());

        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.GetChat_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }

    /**
     * The string is passed through unchanged, with no check on its content; feedbackBuilder,
     * descBuilder and titleBuilder work the same way for their fields.
     */
    public static IcolleagueProtocol.ModifyChat unDisturbBuilder(String isOpen) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.dnd);
        builder.setValue(isOpen);
        return builder.build();
    }

    public static IcolleagueProtocol.ModifyChat feedbackBuilder(String isOpen) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.feedback);
        builder.setValue(isOpen);
        return builder.build();
    }

    public static IcolleagueProtocol.ModifyChat descBuilder(String desc) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.desc);
        builder.setValue(desc);
        return builder.build();
    }

    public static IcolleagueProtocol.ModifyChat titleBuilder(String title) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.title);
        builder.setValue(title);
        return builder.build();
    }

    /**
     * The integer is turned into its decimal text, so isTop 1 is sent as the value "1";
     * searchableBuilder does the same with its state.
     */
    public static IcolleagueProtocol.ModifyChat topBuilder(int isTop) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.top);
        builder.setValue(String.valueOf(isTop));
        return builder.build();
    }

    public static IcolleagueProtocol.ModifyChat searchableBuilder(int state) {
        IcolleagueProtocol.ModifyChat.Builder builder = IcolleagueProtocol.ModifyChat.newBuilder();
        builder.setChatField(IcolleagueProtocol.ModifyChat.ChatField.searchable);
        builder.setValue(String.valueOf(state));
        return builder.build();
    }

    /**
     * Each call adds exactly one ModifyChat entry through addModifyCaht, so changing two fields
     * takes two request messages, each with its own sequence number.
     */
    public static IcolleagueProtocol.Message buildModifyReqMessage(String roomId, IcolleagueProtocol.ModifyChat modifyChat) {
        try {
            IcolleagueProtocol.ModifyChatRequest.Builder builder = IcolleagueProtocol.ModifyChatRequest.newBuilder();
            builder.setChatId(roomId);
            builder.addModifyCaht(modifyChat);

            IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
            reqBuilder.setModifyChat(builder.build());

            IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
            msgBuilder.setType(IcolleagueProtocol.MSG.ModifyChat_Request);
            int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
            msgBuilder.setSequence(sequenceId);
            msgBuilder.setRequest(reqBuilder.build());
            return msgBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
