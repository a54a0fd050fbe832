/*
 * Converts the record list of a chat message response into message entities and writes them in a
 * single batch. A null or empty list writes nothing, and any exception is printed and logged
 * together with the record count.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.List;

public class ChatingMessageResponseTool {
	public static void processChatingMessageRespons(IcolleagueProtocol.Message protocolMessage) {
		List<IcolleagueProtocol.MessageRecord> messageRecordList = protocolMessage.getResponse().getChatingMessage().getMessageRecordList();
		if (messageRecordList != null) {
		try {
			List<MessageEntity> messageEntityList;
				if (!messageRecordList.isEmpty()) {
					messageEntityList = MessageFactory.getInstance().buildMessageEntityList(messageRecordList);
					// One batch call covers every record in the response, rather than one write
					// per record.
					MessageDBUtil.getInstance().batchAddMessages(messageEntityList);
				}
			} catch (Exception e) {
			e.printStackTrace();
			LogUtil.getInstance().errorLog("数据库写入异常：》 " + e.toString() + "\t/n messageRecordList.size:" + messageRecordList.size() + "\tMessageEntityList.size:0");
			}

		}

	}
}
