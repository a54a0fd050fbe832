package com.velnevik.icolleague2.message.httpservice.bean;

/**
 * 服务号图文消息中的一篇
 */
public class MessagePublicAccountBean {
    public String title;
    public String summary;
    public String picUrl;
    public String url;
}
