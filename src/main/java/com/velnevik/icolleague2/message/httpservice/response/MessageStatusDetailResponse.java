package com.velnevik.icolleague2.message.httpservice.response;

import java.util.List;

/**
 * 消息已读/未读详情的返回：{code, message, data:{read:[...], unread:[...]}}
 */
public class MessageStatusDetailResponse {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public List<MessageStatusBean> read;
        public List<MessageStatusBean> unread;
    }

    public static class MessageStatusBean {
        public String userId;
        public String userName;
        public long receiveTime;
    }
}
