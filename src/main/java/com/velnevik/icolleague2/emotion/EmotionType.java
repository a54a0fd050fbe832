package com.velnevik.icolleague2.emotion;

/**
 * 表情显示的场景，决定表情的大小（相对文字大小的倍数）
 */
public enum EmotionType {
    /** 聊天内容、输入框 */
    CHAT_LIST(1.3f),
    /** 会话列表 */
    MESSAGE_LIST(1.1f),
    /** 消息提示条 */
    MESSAGE_TIP(1.0f);

    private final float scale;

    EmotionType(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
