/*
 * Builds Say requests that send a chat message: a plain text message, an @-mention message whose
 * SayRequest type is Chating_AT, and a message carrying only an attachment. Each sets the chat id
 * and the locally generated tempId, wraps the SayRequest in a Message typed Say_Request and takes
 * the next request sequence number from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 协通拼装发送消息请求实体类。
 *
 */
public class ChatSayRequestTool {
    /**
     * Content, chat id and temp id are set on every call; attachmentId is added only when it is
     * non-empty, so null or "" leaves that field unset.
     */
    public static IcolleagueProtocol.Message buildRequestMessage(String content, String tempId, String chatId, String attachmentId) {
        IcolleagueProtocol.SayRequest.Builder builder = IcolleagueProtocol.SayRequest.newBuilder();
        builder.setContent(content);
        builder.setChatId(chatId);
        builder.setTempId(tempId);
        if (!TextUtils.isEmpty(attachmentId)) {
            builder.setAttachmentId(attachmentId);
        }
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setSay(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        // Each built message takes one sequence number, whether or not it is ever sent.
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }

    public static IcolleagueProtocol.Message buildChatAtRequestMessage(String content, String tempId, String chatId, String attachmentId) {
        IcolleagueProtocol.SayRequest.Builder builder = IcolleagueProtocol.SayRequest.newBuilder();
        builder.setContent(content);
        builder.setChatId(chatId);
        builder.setTempId(tempId);
        // This type marks the message as an @-mention; apart from it, the method matches
        // buildRequestMessage, including the optional attachment id.
        builder.setType(IcolleagueProtocol.MessageRecord.Type.Chating_AT);
        if (!TextUtils.isEmpty(attachmentId)) {
            builder.setAttachmentId(attachmentId);
        }
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setSay(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }

    /**
     * 功能描述：发送带附件的消息
     * @param chatId     会话ID
     * @param tempId     本地临时生成的消息ID
     * @param attachmentId 附件ID
     * @param sign       未使用
     * @return
     */
    public static IcolleagueProtocol.Message buildAttachRequestMessage(String chatId, String tempId, String attachmentId, String sign) {
        // No content is set here, and the attachment id is set without the empty check that the
        // other two builders apply.
        IcolleagueProtocol.SayRequest.Builder builder = IcolleagueProtocol.SayRequest.newBuilder();
        builder.setChatId(chatId);
        builder.setTempId(tempId);
        builder.setAttachmentId(attachmentId);
        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();
        reqBuilder.setSay(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
