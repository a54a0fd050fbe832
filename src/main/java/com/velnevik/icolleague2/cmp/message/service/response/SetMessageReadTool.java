package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;

/**
 * 处理消息已读通知（记录类型 120）：更新本地消息的未读人数
 */
public class SetMessageReadTool {

    public static void setMessageRead(SetMessageReadBean bean) {
        if (bean.getMsgId() != null) {
            MessageDBUtil.getInstance().updateMessageUnRead(bean.getMsgId(), bean.getUnread());
        }
    }
}
