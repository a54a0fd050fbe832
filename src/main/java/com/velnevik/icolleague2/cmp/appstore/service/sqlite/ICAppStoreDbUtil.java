/*
 * Keeps the app store's local SQLite data for the signed-in user: the app list (appinfotbl),
 * subscribed modules (moduletbl), categories (apptype) and pushed notice messages (messagetbl).
 * Every method follows the same pattern. It stores a handle from getSQLiteDatabase in the
 * inherited mDatabase field, runs its SQL, prints and swallows any exception, and closes through
 * closeDatabase in finally with its own method name. Because of this, a failure shows up only as
 * the default return value (-1, 0, null or an empty list). After a successful change, some deletes
 * and updates call AppStoreDBObserver.notifyObserver with the table name so listeners can refresh;
 * the other writers do not notify. insertAppStoreInfos replaces the app, module and category
 * tables in bulk from server beans, while the other methods change single rows.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.utils.sqlite3.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Process-wide singleton over BaseDBUtil; all callers share one instance and therefore one
 * mDatabase field.
 */
public class ICAppStoreDbUtil extends BaseDBUtil {

	private static ICAppStoreDbUtil mInstance;

	private ICAppStoreDbUtil() {
		super();
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still produce a single instance.
	 */
	public synchronized static ICAppStoreDbUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ICAppStoreDbUtil();
		}
		return mInstance;
	}

	/**
	 * 应用商店用自己的库（见 ICAppStoreTableConfig 的 messagetbl）
	 */
	@Override
	protected synchronized DBOpenHelper getHelper() {
		// The helper is built once and cached in the inherited appStoreHelper field, using the
		// user name read from CacheUtil at that moment; later calls reuse that helper even if
		// CacheUtil's user name changes afterwards.
		if (appStoreHelper == null) {
			appStoreHelper = new DBOpenHelper(ICContext.getInstance().getAndroidContext(), CacheUtil.getInstance().getUserName(), true);
		}
		return appStoreHelper;
	}

	// ------------------------------------------------------- 应用表 --------------------------------------------------------

	/**
	 * 保存/更新相应的应用信息
	 */
	public long addAppInfo(AppBean appBean) {
		// Builds the column values before opening the database, so a failure in the factory
		// happens before any database work.
		ContentValues values = AppInfoFactory.getInstance().buildAddAppInfoValues(appBean);
		Cursor cursor = null;
		long insertRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "addAppInfo");
			// Looks up an existing row by app_code to choose between update and insert, which
			// keeps at most one row per code when this method is the writer.
			cursor = mDatabase.query("appinfotbl", null, "app_code=?",
					new String[] { appBean.appCode }, null, null, null);
			// 已存在则更新数据
			if (cursor != null && cursor.getCount() > 0) {
				// On this branch the result is the number of rows updated (for example 1), while
				// the insert branch returns the new row id (for example 42) or -1 on failure, so
				// callers should only treat -1 as failure.
				insertRows = mDatabase.update("appinfotbl", values, "app_code=?",
						new String[] { appBean.appCode });
			} else { // 不存在则插入
				insertRows = mDatabase.insert("appinfotbl", null, values);
			}
			// The cursor is closed before the finally block so it is released before closeDatabase
			// runs.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("addAppInfo");
		}
		return insertRows;
	}

	/**
	 * 删除应用
	 */
	public long deleteApp(String appCode) {
		// Stays -1 if opening the database or the delete throws, which callers can tell apart from
		// 0 (no row matched).
		long rows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "deleteApp");
			rows = mDatabase.delete("appinfotbl", "app_code=?", new String[] { appCode });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("deleteApp");
		}

		// Listeners of appinfotbl are notified only after the database is closed and only when a
		// row was actually removed.
		if (rows > 0) {
			AppStoreDBObserver.getInstance().notifyObserver("appinfotbl");
		}

		return rows;
	}

	/**
	 * 查询所有关注的应用
	 */
	public List<AppInfoVo> queryAllAttentionApps() {
		List<AppInfoVo> appUrlList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAllAttentionApps");
			// Selects every column of concerned apps (is_concerned=1); with no match the returned
			// list is empty rather than null.
			cursor = mDatabase.query("appinfotbl", null, "is_concerned=1", null, null,null, null, null);

			while (cursor.moveToNext()) {
				AppInfoVo appInfoVo = AppInfoFactory.getInstance().transformAppInfoCursorToVo(cursor);
				appUrlList.add(appInfoVo);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAllAttentionApps");
		}

		return appUrlList;
	}

	/**
	 * 根据code查询应用数据
	 */
	public AppInfoVo queryAppInfoByCode(String appCode) {
		AppInfoVo appInfoVo = null;
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAppInfoByCode");
			// The limit "1" stops extra rows for a duplicated code, and the by-time transform is
			// used here, unlike the attention list, which uses transformAppInfoCursorToVo.
			cursor = mDatabase.query("appinfotbl", null, "app_code=?",
					new String[] { appCode }, null, null, null,"1");

			if (cursor.moveToNext()) {
				appInfoVo = AppInfoFactory.getInstance().transformAppInfoByTimeCursorToVo(cursor);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAppInfoByCode");
		}

		// Null when no app has this code or when the query failed.
		return appInfoVo;
	}

	/**
	 * 查询所有关注且收到过通知的应用
	 */
	public List<AppInfoVo> queryPushEnableAndHasMsgApps() {
		List<AppInfoVo> appUrlList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(0, "queryPushEnableAndHasMsgApps");
			// The inner join drops concerned apps that have no message, and GROUP BY app_code
			// collapses the joined rows to one row per app. For example, an app with three
			// messages yields one entry, and an app with none yields nothing.
			cursor = mDatabase.rawQuery("select * from (SELECT * FROM appinfotbl INNER JOIN messagetbl ON appinfotbl.app_code = messagetbl.app_code WHERE appinfotbl.is_concerned = 1 ORDER BY messagetbl.send_time ) ss group by ss.app_code",
			new String[] {});

			while (cursor.moveToNext()) {
				AppInfoVo appInfoVo = AppInfoFactory.getInstance().transformAppInfoCursorToVo(cursor);
				appUrlList.add(appInfoVo);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryPushEnableAndHasMsgApps");
		}

		return appUrlList;
	}

	/**
	 * 查询所有开启通知的应用
	 */
	public List<AppInfoVo> queryPushEnableApps() {
		List<AppInfoVo> appUrlList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryPushEnableApps");
			// Requires both push enabled and concerned, so an app with is_push=1 but
			// is_concerned=0 is left out.
			cursor = mDatabase.query("appinfotbl", null, "is_push=1 and appinfotbl.is_concerned=1",
					null, null, null, null, null);

			while (cursor.moveToNext()) {
				AppInfoVo appInfoVo = AppInfoFactory.getInstance().transformAppInfoByTimeCursorToVo(cursor);
				appUrlList.add(appInfoVo);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryPushEnableApps");
		}

		return appUrlList;
	}

	// ------------------------------------------------------- 动态订阅表 --------------------------------------------------------

	/**
	 * 查询所有关注的应用模块
	 */
	public List<ModuleVo> queryAllConcernedModules() {
		List<ModuleVo> appModuleList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAllConcernedModules");
			// Loads modules whose module_status is 1, the same column that updateModuleStauts
			// writes.
			cursor = mDatabase.query("moduletbl", null,"module_status=1", null, null, null, null,null);
			while (cursor.moveToNext()) {
				ModuleVo appModuleVo = AppModuleFactory.getInstance().transformModuleCursorToVo(cursor);
				// The hidden-app setting is a string of app codes each followed by ';'. It is read
				// again for every row, so a change made during the loop can affect later rows.
				String hiddenApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
				// The check is a substring search for code plus ';'. With hidden value "A1;B2;",
				// code "B2" is skipped, and code "1" is also skipped because "1;" occurs inside
				// "A1;".
				if (hiddenApps.lastIndexOf(appModuleVo.getAppCode() +";")==-1){
				    appModuleList.add(appModuleVo);
				}
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAllConcernedModules");
		}

		return appModuleList;
	}

	/**
	 * 更新模块关注状态
	 */
	public long updateModuleStauts(String moduleId, boolean isNoti) {
		ContentValues contentValues = new ContentValues();
		// Stored as 1 or 0 to match the module_status=1 filter used by queryAllConcernedModules.
		contentValues.put("module_status", isNoti ? 1 : 0);

		long updateRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "updateModuleStauts");
			// The existence check changes the result for an unknown module id from 0 (what update
			// alone would give) to -1, so -1 here means either not found or failed.
			Cursor cursor = mDatabase.query("moduletbl", null, "module_ID=?",
					new String[] { moduleId }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				updateRows = mDatabase.update("moduletbl", contentValues, "module_ID=?",
						new String[] { moduleId });
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("updateModuleStauts");
		}

		return updateRows;
	}

	/**
	 * 更新模块是否接收动态状态
	 */
	public long updateModuleIsReceiveMsg(String moduleId, boolean isReceiveMsg) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isReceiveMsg", isReceiveMsg ? 1 : 0);

		long updateRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "updateModuleIsReceiveMsg");
			// Unlike updateModuleStauts there is no existence check, so an unknown module id
			// returns 0 and a failure returns -1.
			updateRows = mDatabase.update("moduletbl", contentValues, "module_ID=?",
					new String[] { moduleId });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("updateModuleIsReceiveMsg");
		}

		return updateRows;
	}

	/**
	 * 根据code查询应用模块数据
	 */
	public ModuleVo queryAppModuleByCode(String moduleCode) {
		ModuleVo appModuleVo = null;
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAppModuleByCode");
			cursor = mDatabase.query("moduletbl", null, "module_code=?",
					new String[] { moduleCode }, null, null, null,null);

			// Walks every matching row and keeps the last one, so with duplicate module codes the
			// result is whichever row the cursor returns last.
			while (cursor.moveToNext()) {
				appModuleVo = AppModuleFactory.getInstance().transformModuleCursorToVo(cursor);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAppModuleByCode");
		}

		return appModuleVo;
	}

	// ------------------------------------------------------- 消息表 --------------------------------------------------------

	/**
	 * 添加消息通知
	 * 
	 * @return 未读消息的数量
	 */
	public int addAppNoticeMessage(AppMsgVo appMsg) {
		int msgNum = 0;
		// The message's column values are built before the database is opened.
		ContentValues values = AppMsgFactory.getInstance().buildAddValues(appMsg);
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(0, "addAppNoticeMessage");

			// The insert, the app update and the count below are separate statements without a
			// transaction, so a failure partway leaves the earlier steps applied.
			mDatabase.insert("messagetbl", null, values);

			// 更新应用的最新一条消息
			ContentValues appValues = new ContentValues();
			// Points the owning app at this message and turns its red dot on, which
			// updateAppRedDotStatus can later turn off.
			appValues.put("latest_msg", appMsg.getMessageId());
			appValues.put("has_red_dot", 1);
			mDatabase.update("appinfotbl", appValues, "app_code=?",
					new String[] { appMsg.getAppCode() });

			// The count covers unread messages of every app, not only the one just added. With 2
			// unread messages in one app and 3 in another, the result is 5.
			cursor = mDatabase.query("messagetbl", null, "is_read=0", null, null, null, null, null);
			if (cursor != null) {
				msgNum = cursor.getCount();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("addAppNoticeMessage");
		}

		// Returns 0 if anything above threw, even if the insert itself had succeeded.
		return msgNum;

	}

	/**
	 * 获取未读消息数量
	 */
	public int getUnReadCountMsg() {
		int msgNum = 0;
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "getUnReadCountMsg");
			// The unread count is the cursor's row count, so every unread row is loaded to count
			// it; the result is 0 on failure or when no message is unread.
			cursor = mDatabase.query("messagetbl", null, "is_read=0", null, null, null, null,
					null);

			if (cursor != null) {
				msgNum = cursor.getCount();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("getUnReadCountMsg");
		}

		return msgNum;
	}

	/**
	 * 查询某个应用的所有消息通知
	 */
	public List<AppMsgVo> queryAppMsgByAppCode(String appCode) {
		List<AppMsgVo> appMsgList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAppMsgByAppCode");
			// Newest first by send_time; an app with no messages gives an empty list.
			cursor = mDatabase.query("messagetbl", null, "app_code = ? ", new String[] { appCode },
					null, null, "send_time desc", null);

			while (cursor.moveToNext()) {
				AppMsgVo appMsgVo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
				appMsgList.add(appMsgVo);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAppMsgByAppCode");
		}

		return appMsgList;
	}

	/**
	 * 根据消息ID查询消息内容
	 */
	public AppMsgVo queryMessageByMessageId(String msgId) {
		AppMsgVo appMsgVo = null;
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryMessageByMessageId");
			cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[] { msgId },
					null, null, null, null);

			// Takes only the first matching row, leaving null when the id is unknown.
			if (cursor.moveToNext()) {
				appMsgVo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryMessageByMessageId");
		}

		return appMsgVo;
	}

	/**
	 * 查询最后一条消息
	 */
	public AppMsgVo queryLastMsg() {
		AppMsgVo appMsgVo = null;

		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryLastMsg");
			// Orders all messages by send_time descending and keeps one, giving the newest message
			// across all apps, or null when messagetbl is empty.
			cursor = mDatabase.query("messagetbl", null, null, null, null, null, "send_time desc", "1");
			if (cursor != null && cursor.moveToNext()) {
				appMsgVo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryLastMsg");
		}

		return appMsgVo;
	}

	/**
	 * 查询所有应用订阅消息
	 */
	public List<AppMsgVo> queryAllAppMsg() {
		List<AppMsgVo> appMsgList = new ArrayList<>();
		Cursor cursor = null;
		try {
			mDatabase = getSQLiteDatabase(1, "queryAllAppMsg");
			// Returns every stored message of all apps, newest first, with no limit.
			cursor = mDatabase.query("messagetbl", null, null, null, null, null, "send_time desc",
					null);

			while (cursor.moveToNext()) {
				AppMsgVo appMsgVo = AppMsgFactory.getInstance().transformAppMsgCursorToVo(cursor);
				appMsgList.add(appMsgVo);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("queryAllAppMsg");
		}

		return appMsgList;
	}

	/**
	 * 删除消息
	 */
	public long deleteAppMsg(String messageId) {
		long rows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "deleteAppMsg");
			// Removes matching rows by message_id; the result is the number removed, 0 if none
			// matched, or -1 on failure.
			rows = mDatabase.delete("messagetbl", "message_id=?", new String[] { messageId });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("deleteAppMsg");
		}

		if (rows > 0) {
			// Listeners are told about messagetbl only when something was actually deleted.
			AppStoreDBObserver.getInstance().notifyObserver("messagetbl");
		}

		return rows;
	}

	/**
	 * 删除所有消息
	 */
	public long deleteAllMsg() {
		long rows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "deleteAllMsg");
			// A null where clause deletes every row in messagetbl, and the returned count is the
			// number of rows removed.
			rows = mDatabase.delete("messagetbl", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("deleteAllMsg");
		}

		if (rows > 0) {
			AppStoreDBObserver.getInstance().notifyObserver("messagetbl");
		}

		return rows;
	}

	/**
	 * 根据应用编号删除消息记录
	 */
	public long deleteAppAllMsgByAppCode(String appCode) {
		long rows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "deleteAppAllMsgByAppCode");
			// Deletes one app's messages. Unlike the other message deletes, this path makes no
			// observer call, so listeners are not notified from here.
			rows = mDatabase.delete("messagetbl", "app_code=?", new String[] { appCode });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("deleteAppAllMsgByAppCode");
		}

		return rows;
	}

	/**
	 * 更新消息是否已读
	 */
	public long updateAppMsgReadStatus(String messageId, boolean isRead) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_read", isRead ? 1 : 0);

		long updateRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "updateAppMsgReadStatus");
			// Writes 1 or 0 into is_read, the column that the unread counters filter on.
			updateRows = mDatabase.update("messagetbl", contentValues, "message_id=?",
					new String[] { messageId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("updateAppMsgReadStatus");
		}

		// Notification happens after closeDatabase and only when the message id matched a row.
		if (updateRows > 0) {
			AppStoreDBObserver.getInstance().notifyObserver("messagetbl");
		}
		return updateRows;
	}

	/**
	 * 更新所有未读消息为已读状态
	 */
	public long updateAllAppMsgRead() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_read", 1);

		long updateRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "updateAllAppMsgRead");
			// With no where clause, every message row is updated, including rows already read.
			// With 5 messages of which 2 are unread, the result is 5, so listeners are notified
			// whenever the table is not empty.
			updateRows = mDatabase.update("messagetbl", contentValues, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("updateAllAppMsgRead");
		}

		if (updateRows > 0) {
			AppStoreDBObserver.getInstance().notifyObserver("messagetbl");
		}

		return updateRows;
	}

	/**
	 * 更新红点状态
	 */
	public long updateAppRedDotStatus(String appCode, boolean hasRedDot) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("has_red_dot", hasRedDot ? 1 : 0);

		long updateRows = -1;
		try {
			mDatabase = getSQLiteDatabase(0, "updateAppRedDotStatus");
			// Clears or sets the per-app red dot that addAppNoticeMessage turns on; an unknown app
			// code returns 0 and skips notification.
			updateRows = mDatabase.update("appinfotbl", contentValues, "app_code=?",
					new String[] { appCode });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase("updateAppRedDotStatus");
		}
		if (updateRows > 0) {
			AppStoreDBObserver.getInstance().notifyObserver("appinfotbl");
		}
		return updateRows;
	}

	/**
	 * Synchronized on the singleton so two bulk refreshes cannot interleave their delete and
	 * insert phases; it always returns 0, whatever happens inside.
	 */
	public synchronized long insertAppStoreInfos(List<AllAppListBean.CategoryListEntity> categoryList,
			List<ModuleBean> moduleList, List<AppBean> appList) {
		try {
			mDatabase = getSQLiteDatabase(0, "insertAppStoreInfos");

			// The three deletes run outside any transaction and stay applied even if a later batch
			// fails, so a failed batch leaves its table empty. messagetbl is not cleared, so
			// stored messages survive a refresh.
			mDatabase.execSQL("delete from moduletbl");
			mDatabase.execSQL("delete from appinfotbl");
			mDatabase.execSQL("delete from apptype");

			// A null or empty list skips its batch, which leaves that table empty after the
			// deletes above.
			if (categoryList != null && categoryList.size() > 0) {
				try {
					String sql = "insert into apptype ( name , icon_url,remark) values(?,?,?)";
					// One compiled statement is rebound and executed per row inside a transaction,
					// so all rows of this batch are written together.
					SQLiteStatement stmt = mDatabase.compileStatement(sql);
					mDatabase.beginTransaction();
		
					int i;
					for (i = 0; i < categoryList.size(); i++) {
						AllAppListBean.CategoryListEntity entity = categoryList.get(i);
						// Null fields are bound as empty strings, because bindString is given no
						// nulls here.
						stmt.bindString(1, entity.name == null ? "" : entity.name);
						stmt.bindString(2, entity.icoUrl == null ? "" : entity.icoUrl);
						stmt.bindString(3, entity.remark == null ? "" : entity.remark);
						stmt.executeInsert();
					}
					// Marks the batch committed; if an insert throws first, this is skipped and
					// endTransaction in finally rolls the batch back.
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// The inTransaction check avoids calling endTransaction when beginTransaction
					// itself never ran.
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
				}
			}

			// The module batch runs in its own transaction, so a failure here rolls back only the
			// modules; the app batch below still runs.
			if (moduleList != null && moduleList.size() > 0) {
				try {
					String sql = "insert into moduletbl ( module_ID , module_code,module_NAME , module_icon,isReceiveMsg , module_status,app_code , app_installUrl,app_DefaultAttion , app_type,app_version,app_gatewayKeywords,app_appTypeName,app_remark,app_count,app_stick) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					SQLiteStatement stmt = mDatabase.compileStatement(sql);
					mDatabase.beginTransaction();
					int i;
					for (i = 0; i < moduleList.size(); i++) {
						ModuleBean module = moduleList.get(i);
						stmt.bindString(1, module.id == null ? "" : module.id);
						stmt.bindString(2, module.code == null ? "" : module.code);
						stmt.bindString(3, module.name == null ? "" : module.name);
						stmt.bindString(4, module.ico == null ? "" : module.ico);
						stmt.bindString(5, module.isReceiveMsg == null ? "" : module.isReceiveMsg);
						stmt.bindString(6, module.status == null ? "" : module.status);
						stmt.bindString(7, module.appCode == null ? "" : module.appCode);
						stmt.bindString(8, module.installUrl == null ? "" : module.installUrl);
						stmt.bindString(9, module.isDefaultAttion == null ? "" : module.isDefaultAttion);
						// appType is turned into text by string concatenation, so it needs no null
						// check, unlike the other columns.
						stmt.bindString(10, "" + module.appType);
						stmt.bindString(11, module.version == null ? "" : module.version);
						// gatewayKeywords is stored as its toString() text, or as an empty string
						// when it is null.
						stmt.bindString(12, module.gatewayKeywords == null ? "" : module.gatewayKeywords.toString());
						stmt.bindString(13, module.appTypeName == null ? "" : module.appTypeName);
						stmt.bindString(14, module.remark == null ? "" : module.remark);
						stmt.bindString(15, module.isCont == null ? "" : module.isCont);
						stmt.bindString(16, module.isStick == null ? "" : module.isStick);
						stmt.executeInsert();
					}
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
				}

			}

			// The app batch does not write has_red_dot or latest_msg, so rebuilt rows take
			// whatever defaults the table defines, and earlier red dots are not carried over.
			if (appList != null && appList.size() > 0) {
				try {
					String sql = "insert into appinfotbl ( app_code , app_name , app_type_name , version_code , version_name , install_url,icon_url , size,publish_time , module_ID,module_code , module_icon,module_NAME , type,is_push , is_concerned,gatewayKeywords,remark,is_cont,is_stick) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					SQLiteStatement stmt = mDatabase.compileStatement(sql);
					mDatabase.beginTransaction();
					int i;
					for (i = 0; i < appList.size(); i++) {
						AppBean bean = appList.get(i);
						stmt.bindString(1, bean.appCode == null ? "" : bean.appCode);
						stmt.bindString(2, bean.name == null ? "" : bean.name);
						stmt.bindString(3, bean.appTypeName == null ? "" : bean.appTypeName);
						// version_code is always written as "1"; the bean's version goes into
						// version_name.
						stmt.bindString(4, "1");
						stmt.bindString(5, bean.version == null ? "" : bean.version);
						stmt.bindString(6, bean.installUrl == null ? "" : bean.installUrl);
						stmt.bindString(7, bean.icoUrl == null ? "" : bean.icoUrl);
						stmt.bindLong(8, bean.size);
						stmt.bindString(9, bean.publishTime == null ? "" : bean.publishTime);
						stmt.bindString(10, bean.moduleId == null ? "" : bean.moduleId);
						stmt.bindString(11, bean.moduleCode == null ? "" : bean.moduleCode);
						stmt.bindString(12, bean.moduleIco == null ? "" : bean.moduleIco);
						stmt.bindString(13, bean.moduleName == null ? "" : bean.moduleName);
						stmt.bindLong(14, bean.appType);
						// The push flag comes from the bean's isReceiveMsg, stored as 1 or 0.
						stmt.bindLong(15, bean.isReceiveMsg ? 1 : 0);
						// Every app written by a refresh is marked concerned, so all of them
						// appear in queryAllAttentionApps and can satisfy the concerned filter of
						// the push queries.
						stmt.bindLong(16, 1L);
						stmt.bindString(17, bean.gatewayKeywords == null ? "" : bean.gatewayKeywords.toString());
						stmt.bindString(18, bean.remark == null ? "" : bean.remark);
						stmt.bindLong(19, bean.isCont);
						stmt.bindLong(20, bean.isStick);
						stmt.executeInsert();
					}
					// Commits the app rows; as with the other batches, a thrown SQLException skips
					// this line and the rows are rolled back.
					mDatabase.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (mDatabase.inTransaction()) {
						mDatabase.endTransaction();
					}
				}
			}

		} catch (Exception e) {
			// Catches failures outside the three batches, such as opening the database or the
			// initial deletes; it prints the error, and the method still returns 0.
			e.printStackTrace();
		} finally {
			closeDatabase("insertAppStoreInfos");
		}
		return 0;
	}
}
