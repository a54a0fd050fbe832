/*
 * Stores the single chat member carried in a get-member response, then sends a local broadcast
 * with the member-change action so that in-process listeners can refresh. Any exception is caught
 * and printed. A failure while building or storing the member therefore ends the method without a
 * broadcast, and nothing is thrown to the caller.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;

/*
 * <p>Title: 获取会话成员响应工具</p> 
 */
public class GetChatMemberResponseTool {

	/**
	 * 处理获取会话成员响应
	 * 
	 * @param protocolMessage 消息内容体
	 */
	public static void processGetChatMemberResponse(IcolleagueProtocol.Message protocolMessage) {
		try {
			IcolleagueProtocol.ChatMember chatmember = protocolMessage.getResponse().getGetChatmember().getChatmember();
			ChatMemberEntity memberEtnity = ChatMemberFactory.getInstance().buildChatMemberEntity(chatmember);
			ChatMemberDBUtil.getInstance().addChatMember(memberEtnity); //添加/更新会话成员
			Intent mIntent = new Intent();
			// The action string is built from the cached context, and LocalBroadcastManager
			// delivers it only inside this app's process.
			mIntent.setAction(Constants.getMemberChangeAction(JQIMCacheUtil.getInstance().getmContext()));
			LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
