package com.velnevik.icolleague2.utils.cmp.appstore;

import java.util.List;

/**
 * 应用消息已读通知（Gson 解析）：reset 为 true 时全部已读，否则 messageIdList 中的消息已读
 */
public class AppMsgReadVo {
    private boolean reset;
    private List<String> messageIdList;

    public boolean isReset() {
        return reset;
    }

    public List<String> getMessageIdList() {
        return messageIdList;
    }
}
