package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * Codes fall in bands: chat content from 0x01, group changes from 0x64, notices from 0xC8, read
 * marks from 0xD2, transfer, invite and friend requests from 0x12C.
 */
public enum CommandType {
    CHATING(0x01),      // 群聊
    CHATING_AT(0x02),   // 艾特群某人
    JOIN_CHAT(0x64),    // 加入群
    QUIT_CHAT(0x65),    // 退出群
    KICK_CHAT(0x66),    // 踢出群
    DISSOLVE_CHAT(0x67),    // 解散群
    INTERACTIVE_HANDLE(0x68),  //意见反馈申请人的处理
    CHANGE_TITLE(0x6E),  // 群主修改群名称
    CHANGE_MEMBER_STATUS(0x6F),  // 群成员修改群名称
    CHANGE_TOP(0x70),    // 置顶
    CHANGE_SEARCHABLE(0x71), //  设置群可搜索
    CHANGE_DESC(0x72), // 修改群描述
    CHANGE_MANAGER_LEVEL(0x73), // 修改群成员等级
    NOTIFY(0xC8),       // 通知
    SHAKE_NOTIFY(0xC9),
    SET_CHATING_READ(0xD2), // 设置消息已读
    SET_CHAT_INTERACTIVE_READ(0xD3),// 群意见反馈申请人消息已查看
    SET_FRIEND_INTERACTIVE_READ(0xD4),// 好友意见反馈申请人消息已查看
    TRANSFER_CHAT(0x012C),//转让群主
    INVIT(0x012D),//邀请
    APPLY(0x012E),//申请
    ADD_FRIENDS(0x0136);//新版本添加好友

    private int value = 0;
    private CommandType(int value){
        this.value = value;
    }

    /**
     * Returns the numeric code; codes are distinct, so one code matches at most one constant.
     */
    public int getVlaue(){
        return this.value;
    }
}
