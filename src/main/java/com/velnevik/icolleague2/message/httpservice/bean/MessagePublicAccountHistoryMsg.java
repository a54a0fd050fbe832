package com.velnevik.icolleague2.message.httpservice.bean;

/**
 * 服务号历史消息列表项
 */
public class MessagePublicAccountHistoryMsg {
}
