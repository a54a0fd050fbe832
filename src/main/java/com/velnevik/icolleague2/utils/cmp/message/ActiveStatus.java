package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 会话成员状态：NORMAL 在会话中，OUT 已退出
 */
public enum ActiveStatus {
    NORMAL, OUT
}
