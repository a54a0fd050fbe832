package com.velnevik.icolleague2.message.httpservice.bean;

import java.util.List;

/**
 * 服务号图文消息内容（消息 content 的 JSON）
 */
public class MessagePublicAccountConent {
    public List<MessagePublicAccountBean> data;
}
