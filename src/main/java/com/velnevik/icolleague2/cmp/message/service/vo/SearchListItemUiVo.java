package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

/**
 * 搜索结果项；parent 为所属分组的会话类型值
 */
public class SearchListItemUiVo {
    private String headUrl;
    private String title;
    private int parent;
    private String content;
    private String chatId;
    private String messageId;
    private ChatRoomVo chatRoomVo;

    public SearchListItemUiVo(String headUrl, String title, int parent, String content) {
        this.headUrl = headUrl;
        this.title = title;
        this.parent = parent;
        this.content = content;
    }

    public int getParent() {
        return parent;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setChatRoomVo(ChatRoomVo chatRoomVo) {
        this.chatRoomVo = chatRoomVo;
    }
}
