package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 消息已读上报：以 Say_Request 发送，type 为 SetMessageRead(120)，content 为 {"msgIds": [...]}；
 * 服务器向发送者下发类型 120 的记录（SetMessageReadBean）
 */
public class SetMessageReadIndicationTool {

    public static IcolleagueProtocol.Message buildMessageReadIndicationMessage(List<String> messageIds) {
        JSONObject content = new JSONObject();
        try {
            content.put("msgIds", new JSONArray(messageIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IcolleagueProtocol.SayRequest.Builder builder = IcolleagueProtocol.SayRequest.newBuilder();
        builder.setTempId(UUIDBuilder.getInstance().getRandomUUID());
        builder.setContent(content.toString());
        builder.setType(IcolleagueProtocol.MessageRecord.Type.SetMessageRead);
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        msgBuilder.setType(IcolleagueProtocol.MSG.Say_Request);
        msgBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        msgBuilder.setRequest(IcolleagueProtocol.Request.newBuilder().setSay(builder.build()).build());
        return msgBuilder.build();
    }
}
