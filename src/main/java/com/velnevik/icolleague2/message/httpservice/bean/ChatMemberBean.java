/*
 * Holds one chat member and orders members by their level.
 */
package com.velnevik.icolleague2.message.httpservice.bean;

import java.io.Serializable;

public class ChatMemberBean implements Serializable,Comparable<ChatMemberBean> {

	public String userId;
	//等级1：普通成员，2：管理员，9：创建者
	public int memberLevel;
	public String nickname ;
	public String type = "";

    /**
     * Sorts ascending by memberLevel, so ordinary members (1) come before admins (2) and the
     * creator (9).
     */
    @Override
    public int compareTo(ChatMemberBean o) {
        return Integer.valueOf(memberLevel).compareTo(o.memberLevel);
    }
}
