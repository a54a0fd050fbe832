package com.lanretia.message.response;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.message.entity.MessageCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：按时间排列时为 msgcard，按应用排列时为 msglist。
 */
public class MessageListResponse extends EMMBaseResponse {

    private List<MessageCard> msgcard;

    private List<MessageCard> msglist;

    public List<MessageCard> getMsgcard() {
        return msgcard == null ? new ArrayList<MessageCard>() : msgcard;
    }

    public List<MessageCard> getMsglist() {
        return msglist == null ? new ArrayList<MessageCard>() : msglist;
    }
}
