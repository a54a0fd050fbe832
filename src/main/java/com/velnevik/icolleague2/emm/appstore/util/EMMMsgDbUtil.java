/*
 * Stores and reads push messages in the emm_messagetbl SQLite table as AppMsgVo objects, through
 * one shared instance built on BaseDBUtil. Writes go through buildAddValues, which turns a vo into
 * column values. Every query turns its rows back into vos with transformCursorToVo, so the two
 * must agree on the column names from MsgTableConfig. Each public method fetches a database into
 * the inherited mDatabase field, runs one statement, and calls closeDatabase in finally with the
 * same tag string, so callers need no open or close step. The message_type column splits rows into
 * "app" and "system" kinds, and errors are printed and turned into an empty list, null, 0 or -1
 * instead of being thrown.
 */
package com.velnevik.icolleague2.emm.appstore.util;

import static com.velnevik.icolleague2.emm.appstore.util.MsgTableConfig.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.List;

public class EMMMsgDbUtil extends BaseDBUtil {
	
	/**
	 * Single shared instance, created lazily by getInstance; since every method reassigns the
	 * inherited mDatabase, all callers work through this one object's field.
	 */
	private static EMMMsgDbUtil mInstance;
	
	/**
	 * The whole body runs under the class lock, so two threads calling at once still receive the
	 * same object.
	 */
	public static EMMMsgDbUtil getInstance(){
		synchronized (EMMMsgDbUtil.class) {
			if(mInstance==null){
				synchronized (EMMMsgDbUtil.class) {
					if(mInstance==null){
						mInstance=new EMMMsgDbUtil();
					}
				}
			}
			return mInstance;
		}
		
	}
	
	/**
	 * Only non-empty strings are put, so a null or "" field leaves that column out and the
	 * inserted row holds NULL there; hidden, the badge count, send time and both flags are always
	 * written.
	 */
	public static ContentValues buildAddValues(AppMsgVo vo){
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(vo.getMessageId())) {
			values.put(COLUMN_MESSAGE_ID, vo.getMessageId());
		}
		if (!TextUtils.isEmpty(vo.getTitle())) {
			values.put(COLUMN_MESSAGE_TITLE, vo.getTitle());
		}
		if (!TextUtils.isEmpty(vo.getBody())) {
			values.put(COLUMN_MESSAGE_CONTENT, vo.getBody());
		}

		if (!TextUtils.isEmpty(vo.getAppCode())) {
			values.put(COLUMN_MESSAGE_APP_CODE, vo.getAppCode());
		}
		if (!TextUtils.isEmpty(vo.getAppName())) {
			values.put(COLUMN_MESSAGE_APP_NAME, vo.getAppName());
		}
		if (!TextUtils.isEmpty(vo.getModuleCode())) {
			values.put(COLUMN_MESSAGE_MODULE_CODE, vo.getModuleCode());
		}
		if (!TextUtils.isEmpty(vo.getModuleName())) {
			values.put(COLUMN_MESSAGE_MODULE_NAME, vo.getModuleName());
		}
		if (!TextUtils.isEmpty(vo.getDetailId())) {
			values.put(COLUMN_MESSAGE_DETAIL_ID, vo.getDetailId());
		}
		if (!TextUtils.isEmpty(vo.getMsgType())) {
			values.put(COLUMN_MESSAGE_TYPE, vo.getMsgType());
		}
		values.put(COLUMN_MESSAGE_HIDDEN, vo.getHidden());
		values.put(COLUMN_MESSAGE_NOTICE_COUNT, vo.getBadge());
		values.put(COLUMN_MESSAGE_SEND_TIME, vo.getSendTime());
		// Booleans are stored as 1/0 ints, and is_visible is derived as the inverse of isRead
		// rather than taken from the vo: a read message (isRead true) is stored with is_read 1 and
		// is_visible 0.
		values.put(COLUMN_MESSAGE_IS_READ, vo.isRead() ? 1 : 0);
		values.put(COLUMN_MESSAGE_IS_VISIBLE,
				!vo.isRead() ? 1 : 0); 
		return values;

	}
	
	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved it
	 * onto a row. Each column is looked up by name, which needs a query selecting all columns;
	 * every caller here passes null for columns.
	 */
	public static AppMsgVo transformCursorToVo(Cursor cursor){
		AppMsgVo vo = new AppMsgVo();
		vo.setMessageId(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_ID)));
		vo.setTitle(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_TITLE)));
		vo.setBody(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_CONTENT)));
		vo.setAppCode(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_APP_CODE)));
		vo.setAppName(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_APP_NAME)));
		vo.setModuleCode(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_MODULE_CODE)));
		vo.setModuleName(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_MODULE_NAME)));
		vo.setBadge(cursor.getInt(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_NOTICE_COUNT)));
		// A flag becomes true only when the stored int equals 1, so 0 or NULL both read as false.
		vo.setIsVisible(cursor.getInt(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_IS_VISIBLE)) == 1);
		vo.setIsRead(cursor.getInt(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_IS_READ)) == 1);
		vo.setSendTime(cursor.getLong(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_SEND_TIME)));
		vo.setDetailId(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_DETAIL_ID)));
		vo.setHidden(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_HIDDEN)));
		vo.setMsgType(cursor.getString(cursor
				.getColumnIndex(MsgTableConfig.COLUMN_MESSAGE_TYPE)));
		
		return vo;
	}
	
	// 按应用分组查询应用消息
   public List<AppMsgVo > queryMsgSortByApp() {
		
		List<AppMsgVo > appMsgVos = new ArrayList<AppMsgVo >();
		try {
			// Groups the "app" rows by app_code, so the list holds one row per app, with the
			// groups ordered by send_time ascending.
			mDatabase=getSQLiteDatabase(0, "queryMsgSortByApp");
			Cursor cursor=mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,  COLUMN_MESSAGE_TYPE+"= ?", new String[] { "app" }, COLUMN_MESSAGE_APP_CODE, null, COLUMN_MESSAGE_SEND_TIME, null);
			while(cursor.moveToNext()){
				AppMsgVo vo= transformCursorToVo(cursor);
				appMsgVos.add(vo);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryMsgSortByApp");
		}
		return appMsgVos;
	}
   
    // 插入消息并返回未读消息数
  	public int addAppNoticeMessage(AppMsgVo vo){
  		int length = 0;
  		// The values are built before the try block, so an exception from a null vo is not caught
  		// here.
  		ContentValues values=buildAddValues(vo);
  		try {
  			mDatabase=getSQLiteDatabase(0, "addAppNoticeMessage");
  			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so a
  			// duplicate message_id is not stored, yet the unread count below is still returned.
  			mDatabase.insert(EMM_MESSAGE_TABLE_NAME, null, values);
  			// Counts unread rows of every type, the new one included when its isRead was false;
  			// for example, two stored unread messages plus a new unread one gives 3.
  			Cursor cursor=mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,  COLUMN_MESSAGE_IS_READ+"=0", null, null, null, null, null);
  		    if(cursor != null) {
  		    	length = cursor.getCount();
  		    }
  		    if(cursor != null && !cursor.isClosed()) {
  		    	cursor.close();
  		    }	
  		} catch (Exception e) {
  			e.printStackTrace();
  		}finally{
  			closeDatabase("addAppNoticeMessage");
  		}
  		return length;
  	}

  	// 查询未读消息
	public int getUnReadCountMsg() {
		int length = 0;
		try {
			mDatabase = getSQLiteDatabase(1, "getUnReadCountMsg");

			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,
					COLUMN_MESSAGE_IS_READ + "=0", null, null, null, null,
					null);
			if (cursor != null) {
				length = cursor.getCount();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("getUnReadCountMsg");
		}

		return length;
	}
	
	/**
	 * Returns the "app" messages of one app, newest first; an unknown code gives an empty list.
	 */
	public List<AppMsgVo> queryAppMsgByAppCode(String appCode) {
		List<AppMsgVo> appMsgVos = new ArrayList<AppMsgVo>();

		try {
			mDatabase=getSQLiteDatabase(1, "queryAppMsgByAppCode");
			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,
					COLUMN_MESSAGE_APP_CODE + " = ? AND " + COLUMN_MESSAGE_TYPE
							+ "= ?", new String[] { appCode, "app" }, null, null,
					COLUMN_MESSAGE_SEND_TIME + " desc", null);

			while (cursor.moveToNext()) {
				AppMsgVo vo =transformCursorToVo(cursor);
				appMsgVos.add(vo);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryAppMsgByAppCode");
		}
		return appMsgVos;
	}
	
	/**
	 * message_id is the table's primary key, so at most one row matches; returns null when none
	 * does or when the query fails.
	 */
	public AppMsgVo queryMessageByMessageId(String messageId) {
		AppMsgVo appMsgVo = null;
		try {
			mDatabase=getSQLiteDatabase(1, "queryMessageByMessageId");
			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,
					COLUMN_MESSAGE_ID + "=?", new String[] { messageId }, null, null,
					null, null);
			if (cursor.moveToNext()) {
				appMsgVo =transformCursorToVo(cursor);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryMessageByMessageId");
		}
		return appMsgVo;
	}
	
	// 查询最新一条消息
    public AppMsgVo queryLastMsg() {
		
		AppMsgVo appMsgVo = null;

		try {
			mDatabase=getSQLiteDatabase(1, "queryLastMsg");
			// There is no type filter, so this returns the newest message of any type, cut to one
			// row by the limit argument "1".
			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null, null, null, null, null,
					COLUMN_MESSAGE_SEND_TIME + " desc", "1");
			if (cursor != null && cursor.moveToNext()) {
				appMsgVo = transformCursorToVo(cursor);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryLastMsg");
		}
		return appMsgVo;
	}
	
	public List<AppMsgVo> queryAllAppMsg() {
		List<AppMsgVo> appMsgVos = new ArrayList<AppMsgVo>();
		try {
			mDatabase=getSQLiteDatabase(1, "queryAllAppMsg");
			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,
					COLUMN_MESSAGE_TYPE + "= ?", new String[] { "app" }, null, null,
					COLUMN_MESSAGE_SEND_TIME + " desc", null);
			while (cursor.moveToNext()) {
				AppMsgVo vo =transformCursorToVo(cursor);
				appMsgVos.add(vo);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryAllAppMsg");
		}
		return appMsgVos;
	}
	
	/**
	 * Works like queryAllAppMsg but selects rows whose type is "system".
	 */
	public List<AppMsgVo> queryAllEMMSysMsg() {
		List<AppMsgVo> appMsgVos = new ArrayList<AppMsgVo>();
		try {
			mDatabase=getSQLiteDatabase(1, "queryAllEMMSysMsg");
			Cursor cursor = mDatabase.query(EMM_MESSAGE_TABLE_NAME, null,
					COLUMN_MESSAGE_TYPE + "= ?", new String[] { "system" }, null, null,
					COLUMN_MESSAGE_SEND_TIME + " desc", null);
			while (cursor.moveToNext()) {
				AppMsgVo vo =transformCursorToVo(cursor);
				appMsgVos.add(vo);
			}
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("queryAllEMMSysMsg");
		}
		return appMsgVos;
	}
	
	/**
	 * Returns the number of rows deleted, 0 or 1 since message_id is unique, or -1 after a caught
	 * exception; finally closes the database after the return value is computed.
	 */
	public long deleteEMMMsg(String messageId) {
	
		try {
			mDatabase=getSQLiteDatabase(0, "deleteEMMMsg");
			return mDatabase.delete(EMM_MESSAGE_TABLE_NAME, COLUMN_MESSAGE_ID + "=?",
					new String[] { messageId });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("deleteEMMMsg");
		}
		return -1;
	}
	
    public long deleteAllAppMsg() {
		
		try {
			mDatabase=getSQLiteDatabase(0, "deleteAllAppMsg");
			// Removes every row of type "app" and leaves system messages; returns the count or -1.
			return mDatabase.delete(EMM_MESSAGE_TABLE_NAME, COLUMN_MESSAGE_TYPE + "=?",
					new String[] { "app" });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("deleteAllAppMsg");
		}
		return -1;
	}
    
    public long deleteAllSysMsg() {
		
		try {
			mDatabase=getSQLiteDatabase(0, "deleteAllSysMsg");
			return mDatabase.delete(EMM_MESSAGE_TABLE_NAME, COLUMN_MESSAGE_TYPE + "=?",
					new String[] { "system" });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("deleteAllSysMsg");
		}
		return -1;
	}
	
	/**
	 * Matches on app_code alone, so rows of either type stored with this app code are deleted.
	 */
	public long deleteAppAllMsgByAppCode(String appCode) {
		
		try {
			mDatabase=getSQLiteDatabase(0, "deleteAppAllMsgByAppCode");
			return mDatabase.delete(EMM_MESSAGE_TABLE_NAME, COLUMN_MESSAGE_APP_CODE + "=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("deleteAppAllMsgByAppCode");
		}
		return -1;
	}
	
	/**
	 * Sets only is_read, so is_visible keeps the value fixed at insert. Returns the updated row
	 * count, 0 when no row has that id, or -1 after a caught exception.
	 */
	public long updateAppMsgReadStatus(String messageId, boolean isRead) {
		long result = -1;
		ContentValues values = new ContentValues();
		values.put(COLUMN_MESSAGE_IS_READ, isRead ? 1 : 0);
		try {
			mDatabase=getSQLiteDatabase(0, "updateAppMsgReadStatus");
			result = mDatabase.update(EMM_MESSAGE_TABLE_NAME, values, COLUMN_MESSAGE_ID + "=?",
					new String[] { messageId });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			closeDatabase("updateAppMsgReadStatus");
		}
		return result;
	}
	
	// 将所有消息标记为已读
	public long updateAllAppMsgRead() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_MESSAGE_IS_READ, 1);
		try {
			mDatabase=getSQLiteDatabase(0, "updateAllAppMsgRead");
			return mDatabase.update(EMM_MESSAGE_TABLE_NAME, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase("updateAllAppMsgRead");
		}
		return -1;
	}
	

}
