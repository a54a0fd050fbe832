package com.velnevik.icolleague2.utils.cmp.email;

/**
 * 邮件未读数
 */
public class UnReadNumBean {
    public int unReadMessageCount;
}
