package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;

import java.util.List;

/**
 * 会话搜索分页的返回：{code, message, data:{total, list}}
 */
public class ChatSearchResponse {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public int total;
        public List<ChatDetailBean> list;
    }
}
