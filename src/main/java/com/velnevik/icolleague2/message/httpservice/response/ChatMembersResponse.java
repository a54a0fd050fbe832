package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;

import java.util.List;

/**
 * 会话成员分页的返回：{code, message, data:{total, list}}
 */
public class ChatMembersResponse {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public int total;
        public List<ChatMemberBean> list;
    }
}
