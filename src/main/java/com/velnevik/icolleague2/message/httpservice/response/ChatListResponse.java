package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;

import java.util.List;

/**
 * 会话列表的返回：{code, message, data:[...]}
 */
public class ChatListResponse {
    public String code;
    public String message;
    public List<ChatDetailBean> data;
}
