package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;

/**
 * 会话详情的返回：{code, message, data}
 */
public class ChatDetailResponse {
    public String code;
    public String message;
    public ChatDetailBean data;
}
