/*
 * Holds one chat search result: chat and message ids, a count, time, display text and the query,
 * with its matched ranges in recordHitInfos.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

public class MsgIndexRecord {
	public String chatId;
	public int chat_type;
	public String messageId;
	public int count;
	public long time;
	public String title;
	public String headerUrl;
	public String text;
	public String query;
	public int message_type;
	public List<RecordHitInfo> recordHitInfos;
}
