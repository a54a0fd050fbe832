/*
 * Sends a chat-list refresh broadcast once the server confirms a chat modification.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class ModifyChatResponseTool {

	public static void processModifyChatResponse(final IcolleagueProtocol.Message message) {
		// A false result flag sends nothing; a failing broadcast is printed and ignored.
		if (message.getResponse().getResultFlag()) {
			// 更新列表
			try {
				Intent intent = new Intent();
				intent.setAction(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
				LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
