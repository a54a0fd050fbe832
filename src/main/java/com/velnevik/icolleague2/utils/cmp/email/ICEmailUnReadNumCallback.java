package com.velnevik.icolleague2.utils.cmp.email;

/**
 * 邮件未读数回调
 */
public interface ICEmailUnReadNumCallback {
    void getUnReadMessageCount(UnReadNumBean unReadNumBean);
}
