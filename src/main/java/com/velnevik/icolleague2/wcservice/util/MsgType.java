package com.velnevik.icolleague2.wcservice.util;

/**
 * 工作圈消息类型，value 为服务端 msg 的 type 字段
 */
public enum MsgType {

    /** 文本 */
    Text("text"),
    /** 活动 */
    Active("activity"),
    /** 投票 */
    Vote("vote"),
    /** 任务 */
    Task("task"),
    /** 工作圈内转发 */
    Share("share"),
    /** 网页分享 */
    ShareWeb("shareWeb");

    private final String value;

    MsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
