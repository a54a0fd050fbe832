package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import org.json.JSONObject;

/**
 * 会话已读指令：以 Say_Request 发送，type 为已读类型（如 SetChatingRead），content 为 {"chatId": 会话ID}；
 * 服务器据此清除该用户其他终端上的小红点
 */
public class SetReadIndicationTool {

    public static IcolleagueProtocol.Message buildCancelChatBadgeIndicationMessage(String chatId, IcolleagueProtocol.MessageRecord.Type type) {
        JSONObject content = new JSONObject();
        try {
            content.put("chatId", chatId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IcolleagueProtocol.SayRequest.Builder builder = IcolleagueProtocol.SayRequest.newBuilder();
        builder.setChatId(chatId);
        builder.setTempId(UUIDBuilder.getInstance().getRandomUUID());
        builder.setContent(content.toString());
        builder.setType(type);
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        msgBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        msgBuilder.setRequest(IcolleagueProtocol.Request.newBuilder().setSay(builder.build()).build());
        return msgBuilder.build();
    }
}
