package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;

import java.io.Serializable;

/**
 * 搜索结果分组：标题及该组的会话类型
 */
public class SearchListGroupUiVo implements Serializable {
    private String title;
    private ChatEntityType chatType;

    public SearchListGroupUiVo(String title, ChatEntityType chatType) {
        this.title = title;
        this.chatType = chatType;
    }
}
