/*
 * Holds the table name, column names and DDL strings for the message table that EMMMsgDbUtil reads
 * and writes, so both sides use the same names.
 */
package com.velnevik.icolleague2.emm.appstore.util;

public class MsgTableConfig {
	public static final String EMM_MESSAGE_TABLE_NAME = "emm_messagetbl";
	public static final String COLUMN_MESSAGE_TITLE = "message_title";
	public static final String COLUMN_MESSAGE_CONTENT = "message_content";
	public static final String COLUMN_MESSAGE_TYPE = "message_type";
	public static final String COLUMN_MESSAGE_APP_CODE = "app_code";
	public static final String COLUMN_MESSAGE_APP_NAME = "app_name";
	public static final String COLUMN_MESSAGE_MODULE_CODE = "module_code";
	public static final String COLUMN_MESSAGE_MODULE_NAME = "module_name";
	public static final String COLUMN_MESSAGE_DETAIL_ID = "detail_id";
	public static final String COLUMN_MESSAGE_HIDDEN = "hidden";
	public static final String COLUMN_MESSAGE_NOTICE_COUNT = "notice_count";
	public static final String COLUMN_MESSAGE_SEND_TIME = "send_time";
	public static final String COLUMN_MESSAGE_IS_VISIBLE = "is_visible";
    public static final String COLUMN_MESSAGE_IS_READ = "is_read";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    /**
     * message_id is the primary key, so a second row with the same id is rejected. Under SQLite's
     * affinity rules the "int" columns get integer affinity, while "long", which contains no INT,
     * gets numeric affinity.
     */
    public static final String SQL_CREATE_APP_MESSAGE_TABLE = "create table if not exists "
			+ EMM_MESSAGE_TABLE_NAME
			+ "("
			+ COLUMN_MESSAGE_ID
			+ " text primary key," // 消息id
			+ COLUMN_MESSAGE_TITLE + " text,"// 消息标题
			+ COLUMN_MESSAGE_CONTENT + " text,"// 消息内容
			+ COLUMN_MESSAGE_APP_CODE + " text,"// 应用编号
			+ COLUMN_MESSAGE_APP_NAME + " text,"// 应用名字
			+ COLUMN_MESSAGE_MODULE_CODE + " text,"// 模块编号
			+ COLUMN_MESSAGE_MODULE_NAME + " text,"// 模块名字
			+ COLUMN_MESSAGE_NOTICE_COUNT + " int,"// 未读数量
			+ COLUMN_MESSAGE_IS_VISIBLE + " int,"// 1可见、0不可见
            + COLUMN_MESSAGE_IS_READ + " int,"// 已读状态
            + COLUMN_MESSAGE_SEND_TIME + " long,"
            + COLUMN_MESSAGE_DETAIL_ID + " text,"
            + COLUMN_MESSAGE_HIDDEN + " text,"
            + COLUMN_MESSAGE_TYPE + " text)";

    /**
     * IF EXISTS makes this do nothing when the table is absent, so it can run before the create
     * statement without failing.
     */
    public static final String SQL_DROP_APP_MESSAGE_TABLE = "DROP TABLE IF EXISTS "
			+ EMM_MESSAGE_TABLE_NAME;
	
}
