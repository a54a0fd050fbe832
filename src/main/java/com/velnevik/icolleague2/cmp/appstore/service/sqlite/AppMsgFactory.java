/*
 * Converts app messages between AppMsgVo objects and rows of the local message table.
 * buildAddValues produces the ContentValues for storing a message, and transformAppMsgCursorToVo
 * reads a cursor row back. The shared instance from getInstance holds no state. Read state is
 * stored twice, as is_read and as its inverse is_visible, and both are read back as booleans that
 * are true only for 1.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;

/**
 * 应用消息数据库表工厂
 */
public class AppMsgFactory {

	private static AppMsgFactory instance;
	
	private AppMsgFactory() {
		
	}
	
	public static synchronized AppMsgFactory getInstance() {
		if (instance == null) {
			instance = new AppMsgFactory();
		}
		
		return instance;
	}
	
	/**
	 * 构建将消息存入数据库时所使用的键值对
	 * @param msg
	 * @return
	 */
	public ContentValues buildAddValues(AppMsgVo msg) {
		// Text fields are added only when they are non-empty, so a message without a title, for
		// example, leaves message_title out of the values.
		ContentValues values = new ContentValues();
		if (!android.text.TextUtils.isEmpty(msg.getMessageId())) {
			values.put("message_id", msg.getMessageId());
		}
		if (!android.text.TextUtils.isEmpty(msg.getTitle())) {
			values.put("message_title", msg.getTitle());
		}
		if (!android.text.TextUtils.isEmpty(msg.getBody())) {
			values.put("message_content", msg.getBody());
		}
		if (!android.text.TextUtils.isEmpty(msg.getAppCode())) {
			values.put("app_code", msg.getAppCode());
		}
		if (!android.text.TextUtils.isEmpty(msg.getAppName())) {
			values.put("app_name", msg.getAppName());
		}
		if (!android.text.TextUtils.isEmpty(msg.getModuleCode())) {
			values.put("module_code", msg.getModuleCode());
		}
		if (!android.text.TextUtils.isEmpty(msg.getModuleName())) {
			values.put("module_name", msg.getModuleName());
		}
		if (!android.text.TextUtils.isEmpty(msg.getDetailId())) {
			values.put("detail_id", msg.getDetailId());
		}
		// hidden, notice_count and send_time are always written, taken straight from the getters.
		values.put("hidden", msg.getHidden());
		values.put("notice_count", msg.getBadge());
		values.put("send_time", msg.getSendTime());
		int isRead = msg.isRead() ? 1 : 0;
		values.put("is_read", isRead);
		// Derived from isRead, not from any visibility field: a read message stores is_read 1 and
		// is_visible 0, and an unread one stores 0 and 1.
		int isVisible = msg.isRead() ? 0 : 1;
		values.put("is_visible", isVisible);
		return values;
	}
	
	/**
	 * 将查询返回的Cursor对象转化为 AppMsgVo 类
	 * @param cursor
	 * @return
	 */
	public AppMsgVo transformAppMsgCursorToVo(Cursor cursor) {
		// The cursor must be on a valid row with every named column present. A message stored by
		// buildAddValues comes back visible exactly when it was unread.
		AppMsgVo msg = new AppMsgVo();
		msg.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
		msg.setTitle(cursor.getString(cursor.getColumnIndex("message_title")));
		msg.setBody(cursor.getString(cursor.getColumnIndex("message_content")));
		msg.setAppCode(cursor.getString(cursor.getColumnIndex("app_code")));	
		msg.setAppName(cursor.getString(cursor.getColumnIndex( "app_name" )));
		msg.setModuleCode(cursor.getString(cursor.getColumnIndex( "module_code" )));
		msg.setModuleName(cursor.getString(cursor.getColumnIndex( "module_name" )));		
		msg.setBadge(cursor.getInt(cursor.getColumnIndex("notice_count")));
		
		int isVisible = cursor.getInt(cursor.getColumnIndex("is_visible"));
		msg.setIsVisible(isVisible == 1);
		
		int isRead = cursor.getInt(cursor.getColumnIndex("is_read"));
		msg.setIsRead(isRead == 1);
		
		long sendTime = cursor.getLong(cursor.getColumnIndex("send_time"));
		msg.setSendTime(sendTime);
		
		String detailId = cursor.getString(cursor.getColumnIndex("detail_id"));
		msg.setDetailId(detailId);
		
		// Read back as a string, whatever type getHidden returned when the message was stored.
		String hidden = cursor.getString(cursor.getColumnIndex("hidden"));
		msg.setHidden(hidden);
		return msg;
	}
}
