package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * Receipt record; the table above pairs each receipt event with its short tag and meaning.
 */
public class SysInfoBean {
    //get                           msg_get                         回执
    //message_send_did              msg_did                         已发送
    //message_receive_did           msg_rec                         已收到
    //message_user_did              msg_did                         已读

    public SysInfoBean(){}

    public String id;
    public String userId;
    public String chatId;
    public String value;
}
