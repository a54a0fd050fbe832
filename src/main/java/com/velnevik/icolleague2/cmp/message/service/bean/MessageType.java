/*
 * Enumerates message kinds, each with a fixed integer code that getVlaue returns.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public enum MessageType {
    INFO(0),            // 信息
    NOTIFY(1),          // 通知
    COMMAND(2),         // 消息中包含的命令类型
    INTERACTIVE(3);   //  意见反馈

    private int value = 0;
    private MessageType(int value){
        this.value = value;
    }

    /**
     * Returns the code written in the constant's declaration, for example 3 for INTERACTIVE.
     */
    public int getVlaue(){
        return this.value;
    }
}
